/*
 * Binds a row layout for a user account entry inside a RelativeLayout root, with an ImageView icon
 * and three TextViews for details, note and username. The inflate overloads inflate the layout and
 * delegate to bind, which looks up all four children by id. bind throws a NullPointerException
 * naming the first child it cannot find. Unlike the other row bindings, the root here is a
 * RelativeLayout, and getRoot() returns that type.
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

public final class ItemUserAccountBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView accountDetails;

  @NonNull
  public final ImageView accountIcon;

  @NonNull
  public final TextView accountNote;

  @NonNull
  public final TextView accountUsername;

  private ItemUserAccountBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView accountDetails, @NonNull ImageView accountIcon,
      @NonNull TextView accountNote, @NonNull TextView accountUsername) {
    this.rootView = rootView;
    this.accountDetails = accountDetails;
    this.accountIcon = accountIcon;
    this.accountNote = accountNote;
    this.accountUsername = accountUsername;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false lets the parent supply layout parameters while leaving attachment to
    // the addView below. Passing true with a null parent reaches parent.addView.
    View root = inflater.inflate(R.layout.item_user_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserAccountBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in the order details, icon, note, username. id is updated before each one,
    // so a break reports the first of these that is absent even when later ones are missing too.
    missingId: {
      id = R.id.account_details;
      TextView accountDetails = ViewBindings.findChildViewById(rootView, id);
      if (accountDetails == null) {
        break missingId;
      }

      id = R.id.account_icon;
      ImageView accountIcon = ViewBindings.findChildViewById(rootView, id);
      if (accountIcon == null) {
        break missingId;
      }

      id = R.id.account_note;
      TextView accountNote = ViewBindings.findChildViewById(rootView, id);
      if (accountNote == null) {
        break missingId;
      }

      id = R.id.account_username;
      TextView accountUsername = ViewBindings.findChildViewById(rootView, id);
      if (accountUsername == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, after all four children were found. A root
      // of another type therefore passes the lookups and then throws ClassCastException.
      return new ItemUserAccountBinding((RelativeLayout) rootView, accountDetails, accountIcon,
          accountNote, accountUsername);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
