/*
 * Binds the item_media layout to its single image view. inflate creates the tree, may attach it to
 * a parent, and then calls bind, which needs that one child and throws if it is absent.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ItemMediaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView userDesktopImage;

  /**
   * Private, so bind, after its null check, is the only source of instances.
   */
  private ItemMediaBinding(@NonNull LinearLayout rootView, @NonNull ImageView userDesktopImage) {
    this.rootView = rootView;
    this.userDesktopImage = userDesktopImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMediaBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so no layout parameters come from a parent and the view is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root itself, since attachToRoot is false. Attaching, when asked for, is
    // done just below.
    View root = inflater.inflate(R.layout.item_media, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMediaBinding bind(@NonNull View rootView) {
    int id = R.id.user_desktop_image;
    // With only one required view, a plain check replaces the labeled block used for several
    // lookups.
    ImageView userDesktopImage = ViewBindings.findChildViewById(rootView, id);
    if (userDesktopImage == null) {
      // The message ends with the resource name of user_desktop_image.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast needs the root of the layout to be a LinearLayout.
    return new ItemMediaBinding((LinearLayout) rootView, userDesktopImage);
  }
}
