/*
 * Wraps the fragment_main_private_messages layout, which has a TextView and a ListView under a
 * LinearLayout root. inflate produces the tree and bind looks up both children. The private
 * constructor runs only when both are present; otherwise bind throws a NullPointerException naming
 * the first missing id.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class FragmentMainPrivateMessagesBinding implements ViewBinding {
  /**
   * Taken from the cast in bind, so the layout root must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyPrivateMessages;

  @NonNull
  public final ListView listPrivateMessages;

  private FragmentMainPrivateMessagesBinding(@NonNull LinearLayout rootView,
      @NonNull TextView emptyPrivateMessages, @NonNull ListView listPrivateMessages) {
    this.rootView = rootView;
    this.emptyPrivateMessages = emptyPrivateMessages;
    this.listPrivateMessages = listPrivateMessages;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainPrivateMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainPrivateMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; when attachToParent is true, addView does that, and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_main_private_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainPrivateMessagesBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The TextView is checked before the ListView, so a layout missing both reports
    // emptyPrivateMessages.
    missingId: {
      id = R.id.emptyPrivateMessages;
      TextView emptyPrivateMessages = ViewBindings.findChildViewById(rootView, id);
      if (emptyPrivateMessages == null) {
        break missingId;
      }

      id = R.id.listPrivateMessages;
      ListView listPrivateMessages = ViewBindings.findChildViewById(rootView, id);
      if (listPrivateMessages == null) {
        break missingId;
      }

      return new FragmentMainPrivateMessagesBinding((LinearLayout) rootView, emptyPrivateMessages,
          listPrivateMessages);
    }
    // The message names the view by resource name, in the package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
