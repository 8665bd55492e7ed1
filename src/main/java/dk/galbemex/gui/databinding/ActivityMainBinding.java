/*
 * Binds the activity_main layout: a LinearLayout root with twelve required children. These are a
 * ViewPager, a TabLayout, two SeekBars, two ImageButtons, one Button and five TextViews. inflate
 * produces the view tree and passes it to bind, which finds each child by id in a fixed order.
 * bind throws a NullPointerException naming the first absent id, so a binding that is returned has
 * every field set. getRoot hands back the same LinearLayout that bind received.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import dk.galbemex.gui.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The root is never null on a returned binding, because bind casts its non-null argument.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView connectionstatTextview;

  @NonNull
  public final SeekBar masterVolSeekBar;

  @NonNull
  public final SeekBar micGainSeekBar;

  @NonNull
  public final TextView miclevelText;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final TextView pingstatTextview;

  @NonNull
  public final ImageButton speakerBtn;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView totalstatTextview;

  @NonNull
  public final Button transmitVoice;

  @NonNull
  public final TextView vollevelText;

  @NonNull
  public final ImageButton voxSwitch;

  /**
   * Private, so every instance comes from bind, which has checked each argument for null.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull TextView connectionstatTextview, @NonNull SeekBar masterVolSeekBar,
      @NonNull SeekBar micGainSeekBar, @NonNull TextView miclevelText, @NonNull ViewPager pager,
      @NonNull TextView pingstatTextview, @NonNull ImageButton speakerBtn,
      @NonNull TabLayout tabLayout, @NonNull TextView totalstatTextview,
      @NonNull Button transmitVoice, @NonNull TextView vollevelText, @NonNull ImageButton voxSwitch) {
    this.rootView = rootView;
    this.connectionstatTextview = connectionstatTextview;
    this.masterVolSeekBar = masterVolSeekBar;
    this.micGainSeekBar = micGainSeekBar;
    this.miclevelText = miclevelText;
    this.pager = pager;
    this.pingstatTextview = pingstatTextview;
    this.speakerBtn = speakerBtn;
    this.tabLayout = tabLayout;
    this.totalstatTextview = totalstatTextview;
    this.transmitVoice = transmitVoice;
    this.vollevelText = vollevelText;
    this.voxSwitch = voxSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the result is the layout root rather than the parent. The parent, when
    // given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // A true attachToParent with a null parent fails here, so callers that attach must pass a
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out of this labeled block, skipping the constructor call and reaching
    // the error path.
    missingId: {
      id = R.id.connectionstat_textview;
      TextView connectionstatTextview = ViewBindings.findChildViewById(rootView, id);
      if (connectionstatTextview == null) {
        break missingId;
      }

      // Ids here mix naming styles, and each field name is a camel-case form of its id. For
      // example, master_volSeekBar becomes masterVolSeekBar and tab_layout becomes tabLayout.
      id = R.id.master_volSeekBar;
      SeekBar masterVolSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (masterVolSeekBar == null) {
        break missingId;
      }

      id = R.id.mic_gainSeekBar;
      SeekBar micGainSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (micGainSeekBar == null) {
        break missingId;
      }

      id = R.id.miclevel_text;
      TextView miclevelText = ViewBindings.findChildViewById(rootView, id);
      if (miclevelText == null) {
        break missingId;
      }

      id = R.id.pager;
      // If the view with this id is not a ViewPager, the implicit cast throws ClassCastException
      // rather than breaking out.
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.pingstat_textview;
      TextView pingstatTextview = ViewBindings.findChildViewById(rootView, id);
      if (pingstatTextview == null) {
        break missingId;
      }

      id = R.id.speakerBtn;
      ImageButton speakerBtn = ViewBindings.findChildViewById(rootView, id);
      if (speakerBtn == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      // TabLayout comes from the Material components library, so the layout must declare that type
      // for this lookup to cast.
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.totalstat_textview;
      TextView totalstatTextview = ViewBindings.findChildViewById(rootView, id);
      if (totalstatTextview == null) {
        break missingId;
      }

      id = R.id.transmit_voice;
      Button transmitVoice = ViewBindings.findChildViewById(rootView, id);
      if (transmitVoice == null) {
        break missingId;
      }

      id = R.id.vollevel_text;
      TextView vollevelText = ViewBindings.findChildViewById(rootView, id);
      if (vollevelText == null) {
        break missingId;
      }

      id = R.id.voxSwitch;
      ImageButton voxSwitch = ViewBindings.findChildViewById(rootView, id);
      if (voxSwitch == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeeded. The cast requires the root itself to be a
      // LinearLayout.
      return new ActivityMainBinding((LinearLayout) rootView, connectionstatTextview,
          masterVolSeekBar, micGainSeekBar, miclevelText, pager, pingstatTextview, speakerBtn,
          tabLayout, totalstatTextview, transmitVoice, vollevelText, voxSwitch);
    }
    // id holds the id whose lookup failed, because each id is assigned just before its lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
