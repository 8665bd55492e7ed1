/*
 * Binds the item_serverentry layout to a name text, a summary text and an icon. inflate builds the
 * view tree from the resource and may add it to a parent before passing the root to bind. bind
 * looks up the three children by ID in a fixed order and returns a binding only when all are
 * present. Otherwise it throws with the resource name of the first absent view.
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

public final class ItemServerentryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView serverName;

  @NonNull
  public final TextView serverSummary;

  @NonNull
  public final ImageView servericon;

  /**
   * Private, so every instance comes from bind with each view already found and non-null.
   */
  private ItemServerentryBinding(@NonNull RelativeLayout rootView, @NonNull TextView serverName,
      @NonNull TextView serverSummary, @NonNull ImageView servericon) {
    this.rootView = rootView;
    this.serverName = serverName;
    this.serverSummary = serverSummary;
    this.servericon = servericon;
  }

  /**
   * Exposes the root as a RelativeLayout rather than the plain View of ViewBinding.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemServerentryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing supplies layout parameters to the root and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemServerentryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout root, which is what bind expects.
    View root = inflater.inflate(R.layout.item_serverentry, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemServerentryBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource ID.
    int id;
    missingId: {
      // Order is server_name, then server_summary, then servericon. If the summary and icon are
      // both missing, server_summary is reported.
      id = R.id.server_name;
      TextView serverName = ViewBindings.findChildViewById(rootView, id);
      if (serverName == null) {
        break missingId;
      }

      id = R.id.server_summary;
      TextView serverSummary = ViewBindings.findChildViewById(rootView, id);
      if (serverSummary == null) {
        break missingId;
      }

      id = R.id.servericon;
      ImageView servericon = ViewBindings.findChildViewById(rootView, id);
      if (servericon == null) {
        break missingId;
      }

      // The cast runs only after all three lookups pass and requires a RelativeLayout root.
      return new ItemServerentryBinding((RelativeLayout) rootView, serverName, serverSummary,
          servericon);
    }
    // Maps the failing ID to its resource name, for example one ending in id/servericon, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
