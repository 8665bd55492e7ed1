/*
 * Holds typed references to the views of the activity_banned_users layout: a TextView, a ListView
 * and a close Button under a LinearLayout root. inflate builds the layout and hands it to bind.
 * bind looks up each required view by id and throws a NullPointerException naming the first id it
 * cannot find. A returned binding therefore never has a null field.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ActivityBannedUsersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bannedUsersEmpty;

  @NonNull
  public final ListView bannedUsersList;

  @NonNull
  public final Button btnClose;

  private ActivityBannedUsersBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bannedUsersEmpty, @NonNull ListView bannedUsersList,
      @NonNull Button btnClose) {
    this.rootView = rootView;
    this.bannedUsersEmpty = bannedUsersEmpty;
    this.bannedUsersList = bannedUsersList;
    this.btnClose = btnClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBannedUsersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBannedUsersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters from it. Attach is false so the
    // returned view is the layout root and not the parent. Attaching happens separately below and
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_banned_users, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBannedUsersBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when a break leaves this block it still names the view that
    // was missing.
    missingId: {
      id = R.id.banned_users_empty;
      TextView bannedUsersEmpty = ViewBindings.findChildViewById(rootView, id);
      if (bannedUsersEmpty == null) {
        break missingId;
      }

      id = R.id.banned_users_list;
      ListView bannedUsersList = ViewBindings.findChildViewById(rootView, id);
      if (bannedUsersList == null) {
        break missingId;
      }

      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityBannedUsersBinding((LinearLayout) rootView, bannedUsersEmpty,
          bannedUsersList, btnClose);
    }
    // getResourceName gives the full package:type/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
