/*
 * Binds the item_private_message_thread layout to an icon and three text views for the last
 * message, nickname and time. inflate creates the tree from the resource, may attach it to a
 * parent, and calls bind. bind resolves each child by ID in a fixed order and returns a binding
 * only when all four exist. Otherwise it throws a NullPointerException naming the first missing
 * one. No state beyond the five final view references is kept.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ItemPrivateMessageThreadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView pmThreadIcon;

  @NonNull
  public final TextView pmThreadLastMessage;

  @NonNull
  public final TextView pmThreadNickname;

  @NonNull
  public final TextView pmThreadTime;

  /**
   * Private, so instances come only from bind, with every view checked for null first.
   */
  private ItemPrivateMessageThreadBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView pmThreadIcon, @NonNull TextView pmThreadLastMessage,
      @NonNull TextView pmThreadNickname, @NonNull TextView pmThreadTime) {
    this.rootView = rootView;
    this.pmThreadIcon = pmThreadIcon;
    this.pmThreadLastMessage = pmThreadLastMessage;
    this.pmThreadNickname = pmThreadNickname;
    this.pmThreadTime = pmThreadTime;
  }

  /**
   * Gives the root typed as RelativeLayout instead of the plain View of the interface.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPrivateMessageThreadBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root takes no layout parameters from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPrivateMessageThreadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the returned view is the layout root itself. A given parent only
    // supplies layout parameters, and attaching is done separately.
    View root = inflater.inflate(R.layout.item_private_message_thread, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, which requires parent to be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPrivateMessageThreadBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource ID.
    int id;
    missingId: {
      // The lookup order is icon, last message, nickname, time. A layout missing only
      // pm_thread_time passes three checks and reports pm_thread_time. One missing both nickname
      // and time reports pm_thread_nickname.
      id = R.id.pm_thread_icon;
      ImageView pmThreadIcon = ViewBindings.findChildViewById(rootView, id);
      if (pmThreadIcon == null) {
        break missingId;
      }

      id = R.id.pm_thread_last_message;
      TextView pmThreadLastMessage = ViewBindings.findChildViewById(rootView, id);
      if (pmThreadLastMessage == null) {
        break missingId;
      }

      id = R.id.pm_thread_nickname;
      TextView pmThreadNickname = ViewBindings.findChildViewById(rootView, id);
      if (pmThreadNickname == null) {
        break missingId;
      }

      id = R.id.pm_thread_time;
      TextView pmThreadTime = ViewBindings.findChildViewById(rootView, id);
      if (pmThreadTime == null) {
        break missingId;
      }

      // The cast requires the root of the layout to be a RelativeLayout, and it runs only once all
      // four lookups succeeded.
      return new ItemPrivateMessageThreadBinding((RelativeLayout) rootView, pmThreadIcon,
          pmThreadLastMessage, pmThreadNickname, pmThreadTime);
    }
    // Turns the numeric ID held when the block was left into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
