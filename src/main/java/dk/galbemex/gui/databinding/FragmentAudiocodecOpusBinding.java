/*
 * Wraps the fragment_audiocodec_opus layout so its ten controls can be used as typed fields.
 * inflate builds the view tree and passes it to bind. bind looks up each required child by id and
 * hands the views, with the LinearLayout root, to the private constructor. The constructor is
 * private, so bind is the only way to get an instance. Every instance therefore holds ten non-null
 * views; if any view is missing, no instance is made and bind throws a NullPointerException naming
 * the first missing id.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class FragmentAudiocodecOpusBinding implements ViewBinding {
  /**
   * Typed as LinearLayout so getRoot can return that type. bind gets it by casting the view it is
   * given, so a root of any other type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner opusAppSpin;

  @NonNull
  public final Spinner opusAudchanSpin;

  @NonNull
  public final SeekBar opusBitrateSeekBar;

  @NonNull
  public final TextView opusBrTextView;

  @NonNull
  public final CheckBox opusDtxCheckBox;

  @NonNull
  public final Spinner opusFsmsecSpin;

  @NonNull
  public final Spinner opusSamplerateSpin;

  @NonNull
  public final SeekBar opusTxintervalSeekBar;

  @NonNull
  public final TextView opusTxintervalTextView;

  @NonNull
  public final CheckBox opusVbrCheckBox;

  private FragmentAudiocodecOpusBinding(@NonNull LinearLayout rootView, @NonNull Spinner opusAppSpin,
      @NonNull Spinner opusAudchanSpin, @NonNull SeekBar opusBitrateSeekBar,
      @NonNull TextView opusBrTextView, @NonNull CheckBox opusDtxCheckBox,
      @NonNull Spinner opusFsmsecSpin, @NonNull Spinner opusSamplerateSpin,
      @NonNull SeekBar opusTxintervalSeekBar, @NonNull TextView opusTxintervalTextView,
      @NonNull CheckBox opusVbrCheckBox) {
    this.rootView = rootView;
    this.opusAppSpin = opusAppSpin;
    this.opusAudchanSpin = opusAudchanSpin;
    this.opusBitrateSeekBar = opusBitrateSeekBar;
    this.opusBrTextView = opusBrTextView;
    this.opusDtxCheckBox = opusDtxCheckBox;
    this.opusFsmsecSpin = opusFsmsecSpin;
    this.opusSamplerateSpin = opusSamplerateSpin;
    this.opusTxintervalSeekBar = opusTxintervalSeekBar;
    this.opusTxintervalTextView = opusTxintervalTextView;
    this.opusVbrCheckBox = opusVbrCheckBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout_* attributes on the layout's root element are ignored
   * and it gets no container layout params.
   */
  @NonNull
  public static FragmentAudiocodecOpusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudiocodecOpusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the view, so parent is used only to build layout
    // params for root. Any attaching is done by the addView below, which also means the method
    // goes on to bind root rather than parent.
    View root = inflater.inflate(R.layout.fragment_audiocodec_opus, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudiocodecOpusBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Example: if opus_bitrateSeekBar is absent, the first two lookups succeed and id is left at
    // R.id.opus_bitrateSeekBar. The remaining seven lookups never run.
    missingId: {
      id = R.id.opus_appSpin;
      // findChildViewById searches below rootView and yields null when no descendant carries the
      // id.
      Spinner opusAppSpin = ViewBindings.findChildViewById(rootView, id);
      if (opusAppSpin == null) {
        break missingId;
      }

      id = R.id.opus_audchanSpin;
      Spinner opusAudchanSpin = ViewBindings.findChildViewById(rootView, id);
      if (opusAudchanSpin == null) {
        break missingId;
      }

      id = R.id.opus_bitrateSeekBar;
      SeekBar opusBitrateSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (opusBitrateSeekBar == null) {
        break missingId;
      }

      id = R.id.opus_brTextView;
      TextView opusBrTextView = ViewBindings.findChildViewById(rootView, id);
      if (opusBrTextView == null) {
        break missingId;
      }

      id = R.id.opus_dtxCheckBox;
      CheckBox opusDtxCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (opusDtxCheckBox == null) {
        break missingId;
      }

      id = R.id.opus_fsmsecSpin;
      Spinner opusFsmsecSpin = ViewBindings.findChildViewById(rootView, id);
      if (opusFsmsecSpin == null) {
        break missingId;
      }

      id = R.id.opus_samplerateSpin;
      Spinner opusSamplerateSpin = ViewBindings.findChildViewById(rootView, id);
      if (opusSamplerateSpin == null) {
        break missingId;
      }

      id = R.id.opus_txintervalSeekBar;
      SeekBar opusTxintervalSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (opusTxintervalSeekBar == null) {
        break missingId;
      }

      id = R.id.opus_txintervalTextView;
      TextView opusTxintervalTextView = ViewBindings.findChildViewById(rootView, id);
      if (opusTxintervalTextView == null) {
        break missingId;
      }

      id = R.id.opus_vbrCheckBox;
      CheckBox opusVbrCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (opusVbrCheckBox == null) {
        break missingId;
      }

      return new FragmentAudiocodecOpusBinding((LinearLayout) rootView, opusAppSpin, opusAudchanSpin,
          opusBitrateSeekBar, opusBrTextView, opusDtxCheckBox, opusFsmsecSpin, opusSamplerateSpin,
          opusTxintervalSeekBar, opusTxintervalTextView, opusVbrCheckBox);
    }
    // getResourceName returns the package:type/entry form, so in the example above the message
    // ends in id/opus_bitrateSeekBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
