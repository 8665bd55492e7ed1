/*
 * Wraps the fragment_audiocodec_speexvbr layout, which has seven required controls: a Spinner, two
 * TextViews, a CheckBox and three SeekBars. inflate creates the tree and hands it to bind. bind
 * fetches each child by id in a fixed order and stops at the first one not found, throwing a
 * NullPointerException with that id's resource name. Success builds the binding through the
 * private constructor, so bind is the only source of instances. Each instance keeps the root and
 * the seven views in final fields for its whole life.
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

public final class FragmentAudiocodecSpeexvbrBinding implements ViewBinding {
  /**
   * Obtained by casting the view given to bind, so bind only accepts a root that is a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner speexvbrBandmodeSpin;

  @NonNull
  public final TextView speexvbrBrTextView;

  @NonNull
  public final CheckBox speexvbrDtxCheckBox;

  @NonNull
  public final SeekBar speexvbrMaxbrSeekBar;

  @NonNull
  public final SeekBar speexvbrQualitySeekBar;

  @NonNull
  public final SeekBar speexvbrTxintervalSeekBar;

  @NonNull
  public final TextView speexvbrTxintervalTextView;

  /**
   * Called only from bind, after all seven views have been found non-null.
   */
  private FragmentAudiocodecSpeexvbrBinding(@NonNull LinearLayout rootView,
      @NonNull Spinner speexvbrBandmodeSpin, @NonNull TextView speexvbrBrTextView,
      @NonNull CheckBox speexvbrDtxCheckBox, @NonNull SeekBar speexvbrMaxbrSeekBar,
      @NonNull SeekBar speexvbrQualitySeekBar, @NonNull SeekBar speexvbrTxintervalSeekBar,
      @NonNull TextView speexvbrTxintervalTextView) {
    this.rootView = rootView;
    this.speexvbrBandmodeSpin = speexvbrBandmodeSpin;
    this.speexvbrBrTextView = speexvbrBrTextView;
    this.speexvbrDtxCheckBox = speexvbrDtxCheckBox;
    this.speexvbrMaxbrSeekBar = speexvbrMaxbrSeekBar;
    this.speexvbrQualitySeekBar = speexvbrQualitySeekBar;
    this.speexvbrTxintervalSeekBar = speexvbrTxintervalSeekBar;
    this.speexvbrTxintervalTextView = speexvbrTxintervalTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudiocodecSpeexvbrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudiocodecSpeexvbrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView separately keeps root as the value bound,
    // whether or not it was attached.
    View root = inflater.inflate(R.layout.fragment_audiocodec_speexvbr, parent, false);
    // parent must be non-null when attachToParent is true; otherwise addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudiocodecSpeexvbrBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Example: a layout that has the bandmode Spinner but no speexvbr_brTextView stops at the
    // second lookup. id still holds R.id.speexvbr_brTextView when control leaves the block.
    missingId: {
      id = R.id.speexvbr_bandmodeSpin;
      // findChildViewById looks through rootView's descendants and returns null when the id is
      // absent.
      Spinner speexvbrBandmodeSpin = ViewBindings.findChildViewById(rootView, id);
      if (speexvbrBandmodeSpin == null) {
        break missingId;
      }

      id = R.id.speexvbr_brTextView;
      TextView speexvbrBrTextView = ViewBindings.findChildViewById(rootView, id);
      if (speexvbrBrTextView == null) {
        break missingId;
      }

      id = R.id.speexvbr_dtxCheckBox;
      CheckBox speexvbrDtxCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (speexvbrDtxCheckBox == null) {
        break missingId;
      }

      id = R.id.speexvbr_maxbrSeekBar;
      SeekBar speexvbrMaxbrSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (speexvbrMaxbrSeekBar == null) {
        break missingId;
      }

      id = R.id.speexvbr_qualitySeekBar;
      SeekBar speexvbrQualitySeekBar = ViewBindings.findChildViewById(rootView, id);
      if (speexvbrQualitySeekBar == null) {
        break missingId;
      }

      id = R.id.speexvbr_txintervalSeekBar;
      SeekBar speexvbrTxintervalSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (speexvbrTxintervalSeekBar == null) {
        break missingId;
      }

      id = R.id.speexvbr_txintervalTextView;
      TextView speexvbrTxintervalTextView = ViewBindings.findChildViewById(rootView, id);
      if (speexvbrTxintervalTextView == null) {
        break missingId;
      }

      return new FragmentAudiocodecSpeexvbrBinding((LinearLayout) rootView, speexvbrBandmodeSpin,
          speexvbrBrTextView, speexvbrDtxCheckBox, speexvbrMaxbrSeekBar, speexvbrQualitySeekBar,
          speexvbrTxintervalSeekBar, speexvbrTxintervalTextView);
    }
    // Turns the int id into its package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
