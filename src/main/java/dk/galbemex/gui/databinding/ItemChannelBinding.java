/*
 * Binds the item_channel layout to typed fields. inflate builds the view tree from the layout
 * resource, may add it to a parent, and then passes the root to bind. bind looks up an icon and
 * three text views by ID and builds the binding only when all four are found. Callers then read
 * the public fields or getRoot; the class holds no other state.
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

public final class ItemChannelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView channelicon;

  @NonNull
  public final TextView channelname;

  @NonNull
  public final TextView chantopic;

  @NonNull
  public final TextView population;

  /**
   * Private, so bind is the only way to get an instance, and by then every field has been checked
   * to be non-null.
   */
  private ItemChannelBinding(@NonNull RelativeLayout rootView, @NonNull ImageView channelicon,
      @NonNull TextView channelname, @NonNull TextView chantopic, @NonNull TextView population) {
    this.rootView = rootView;
    this.channelicon = channelicon;
    this.channelname = channelname;
    this.chantopic = chantopic;
    this.population = population;
  }

  /**
   * Narrows the View return type of ViewBinding to RelativeLayout, so callers can use layout
   * methods without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to take layout parameters for the root from, and
    // nothing gets attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout root itself rather
    // than the parent. Attaching is done separately below.
    View root = inflater.inflate(R.layout.item_channel, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChannelBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource ID.
    int id;
    missingId: {
      // Lookups run in this order, so the error names the first missing view. If both chantopic
      // and population are absent, chantopic is reported.
      id = R.id.channelicon;
      ImageView channelicon = ViewBindings.findChildViewById(rootView, id);
      if (channelicon == null) {
        break missingId;
      }

      id = R.id.channelname;
      TextView channelname = ViewBindings.findChildViewById(rootView, id);
      if (channelname == null) {
        break missingId;
      }

      id = R.id.chantopic;
      TextView chantopic = ViewBindings.findChildViewById(rootView, id);
      if (chantopic == null) {
        break missingId;
      }

      id = R.id.population;
      TextView population = ViewBindings.findChildViewById(rootView, id);
      if (population == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout, and it runs only after every child
      // view was found.
      return new ItemChannelBinding((RelativeLayout) rootView, channelicon, channelname, chantopic,
          population);
    }
    // getResourceName turns the numeric ID into a readable name of the form package:id/entry, for
    // example one ending in id/channelicon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
