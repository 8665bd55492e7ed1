/*
 * Wraps the fragment_audiocodec_speex layout. inflate builds the view tree and bind resolves four
 * required children by id: a Spinner, two SeekBars and a TextView. The result holds those views
 * and the LinearLayout root in final fields. The constructor is private, so every instance comes
 * from bind and holds all four views. A missing view makes bind throw instead of returning.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class FragmentAudiocodecSpeexBinding implements ViewBinding {
  /**
   * Filled by casting bind's argument, so a non-LinearLayout root fails with a ClassCastException
   * before any instance exists.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner speexBandmodeSpin;

  @NonNull
  public final SeekBar speexQualitySeekBar;

  @NonNull
  public final SeekBar speexTxintervalSeekBar;

  @NonNull
  public final TextView speexTxintervalTextView;

  private FragmentAudiocodecSpeexBinding(@NonNull LinearLayout rootView,
      @NonNull Spinner speexBandmodeSpin, @NonNull SeekBar speexQualitySeekBar,
      @NonNull SeekBar speexTxintervalSeekBar, @NonNull TextView speexTxintervalTextView) {
    this.rootView = rootView;
    this.speexBandmodeSpin = speexBandmodeSpin;
    this.speexQualitySeekBar = speexQualitySeekBar;
    this.speexTxintervalSeekBar = speexTxintervalSeekBar;
    this.speexTxintervalTextView = speexTxintervalTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudiocodecSpeexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudiocodecSpeexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the inflater only borrows parent for layout params. Attachment happens
    // through addView when attachToParent is true, and that path needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_audiocodec_speex, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudiocodecSpeexBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookups run in the written order, so a layout missing both SeekBars reports
    // speex_qualitySeekBar, the first one checked.
    missingId: {
      id = R.id.speex_bandmodeSpin;
      Spinner speexBandmodeSpin = ViewBindings.findChildViewById(rootView, id);
      if (speexBandmodeSpin == null) {
        break missingId;
      }

      id = R.id.speex_qualitySeekBar;
      SeekBar speexQualitySeekBar = ViewBindings.findChildViewById(rootView, id);
      if (speexQualitySeekBar == null) {
        break missingId;
      }

      id = R.id.speex_txintervalSeekBar;
      SeekBar speexTxintervalSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (speexTxintervalSeekBar == null) {
        break missingId;
      }

      id = R.id.speex_txintervalTextView;
      TextView speexTxintervalTextView = ViewBindings.findChildViewById(rootView, id);
      if (speexTxintervalTextView == null) {
        break missingId;
      }

      // Reached only after all four lookups have returned non-null.
      return new FragmentAudiocodecSpeexBinding((LinearLayout) rootView, speexBandmodeSpin,
          speexQualitySeekBar, speexTxintervalSeekBar, speexTxintervalTextView);
    }
    // The message carries the resource name, not the raw integer id, so it reads as
    // package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
