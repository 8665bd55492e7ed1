/*
 * Binds the item_remote_file layout to two text views, one for file info and one for the file
 * name. inflate builds the tree from the resource, may attach it to a parent, then calls bind.
 * bind resolves both views by ID and builds the binding only when both exist. Otherwise it throws
 * with the missing view's resource name.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ItemRemoteFileBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView fileinfo;

  @NonNull
  public final TextView filename;

  /**
   * Called only from bind, after both views were found.
   */
  private ItemRemoteFileBinding(@NonNull RelativeLayout rootView, @NonNull TextView fileinfo,
      @NonNull TextView filename) {
    this.rootView = rootView;
    this.fileinfo = fileinfo;
    this.filename = filename;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRemoteFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no layout parameters from one and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRemoteFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root, since attachToRoot is false. The optional attach follows as a
    // separate step.
    View root = inflater.inflate(R.layout.item_remote_file, parent, false);
    if (attachToParent) {
      // Taken only when attachToParent is true, so parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRemoteFileBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource ID.
    int id;
    missingId: {
      // fileinfo is checked before filename, so it is the one named if both are missing.
      id = R.id.fileinfo;
      TextView fileinfo = ViewBindings.findChildViewById(rootView, id);
      if (fileinfo == null) {
        break missingId;
      }

      id = R.id.filename;
      TextView filename = ViewBindings.findChildViewById(rootView, id);
      if (filename == null) {
        break missingId;
      }

      // The cast expects the layout root to be a RelativeLayout.
      return new ItemRemoteFileBinding((RelativeLayout) rootView, fileinfo, filename);
    }
    // The readable resource name, such as one ending in id/filename, goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
