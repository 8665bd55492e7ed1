/*
 * Binds the item_info layout, whose root is a LinearLayout, to its two text views. inflate creates
 * the tree and may attach it to a parent before calling bind. bind finds both children by ID or
 * throws, naming the first one it could not find.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ItemInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView infodetails;

  @NonNull
  public final TextView titletext;

  /**
   * Private, so every instance comes from bind with both views already found.
   */
  private ItemInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView infodetails,
      @NonNull TextView titletext) {
    this.rootView = rootView;
    this.infodetails = infodetails;
    this.titletext = titletext;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false, so the inflater returns the layout root that bind needs. A
    // non-null parent only lends layout parameters.
    View root = inflater.inflate(R.layout.item_info, parent, false);
    if (attachToParent) {
      // Called only when attachToParent is true, so parent must not be null then.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInfoBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource ID.
    int id;
    missingId: {
      // infodetails is looked up before titletext, so it is the one reported if both are missing.
      id = R.id.infodetails;
      TextView infodetails = ViewBindings.findChildViewById(rootView, id);
      if (infodetails == null) {
        break missingId;
      }

      id = R.id.titletext;
      TextView titletext = ViewBindings.findChildViewById(rootView, id);
      if (titletext == null) {
        break missingId;
      }

      // The cast expects a LinearLayout root and runs only after both lookups succeed.
      return new ItemInfoBinding((LinearLayout) rootView, infodetails, titletext);
    }
    // Converts the failing numeric ID into a name such as one ending in id/titletext for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
