/*
 * Wraps the fragment_main_chat layout, which has three required children under a LinearLayout
 * root: an EditText, a ListView and a Button. inflate builds the tree and passes it to bind. bind
 * resolves the children in that order and constructs the holder only when all three exist. If one
 * is missing, bind throws a NullPointerException naming the first missing id.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class FragmentMainChatBinding implements ViewBinding {
  /**
   * Comes from casting bind's argument, so the layout root has to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText channelImEdittext;

  @NonNull
  public final ListView channelImListview;

  @NonNull
  public final Button channelImSendbtn;

  /**
   * Private and called only by bind with views already checked non-null.
   */
  private FragmentMainChatBinding(@NonNull LinearLayout rootView,
      @NonNull EditText channelImEdittext, @NonNull ListView channelImListview,
      @NonNull Button channelImSendbtn) {
    this.rootView = rootView;
    this.channelImEdittext = channelImEdittext;
    this.channelImListview = channelImListview;
    this.channelImSendbtn = channelImSendbtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach here; parent only shapes layout params. The addView below
    // attaches when asked and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_main_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainChatBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Example: if channel_im_listview is missing, the EditText lookup succeeds, the second lookup
    // breaks out, and the Button is never searched for.
    missingId: {
      id = R.id.channel_im_edittext;
      // findChildViewById returns null when no descendant of rootView has the id.
      EditText channelImEdittext = ViewBindings.findChildViewById(rootView, id);
      if (channelImEdittext == null) {
        break missingId;
      }

      id = R.id.channel_im_listview;
      ListView channelImListview = ViewBindings.findChildViewById(rootView, id);
      if (channelImListview == null) {
        break missingId;
      }

      id = R.id.channel_im_sendbtn;
      Button channelImSendbtn = ViewBindings.findChildViewById(rootView, id);
      if (channelImSendbtn == null) {
        break missingId;
      }

      return new FragmentMainChatBinding((LinearLayout) rootView, channelImEdittext,
          channelImListview, channelImSendbtn);
    }
    // The resource name gives the exception text the readable package:id/entry form of the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
