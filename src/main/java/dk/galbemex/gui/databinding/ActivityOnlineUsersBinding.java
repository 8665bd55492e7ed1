/*
 * Binds the activity_online_users layout, whose LinearLayout root must contain one ListView. bind
 * either returns a binding holding that list or throws a NullPointerException naming its id.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ActivityOnlineUsersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView onlineUsersList;

  private ActivityOnlineUsersBinding(@NonNull LinearLayout rootView,
      @NonNull ListView onlineUsersList) {
    this.rootView = rootView;
    this.onlineUsersList = onlineUsersList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnlineUsersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnlineUsersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the layout root. A true attachToParent then needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_online_users, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnlineUsersBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With a single required view, the exception can only ever name online_users_list.
      id = R.id.online_users_list;
      ListView onlineUsersList = ViewBindings.findChildViewById(rootView, id);
      if (onlineUsersList == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ActivityOnlineUsersBinding((LinearLayout) rootView, onlineUsersList);
    }
    // Reached only when the list lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
