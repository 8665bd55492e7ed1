/*
 * Wraps the item_channel_back layout, whose RelativeLayout root holds an ImageView and three
 * TextViews. inflate builds the tree and bind resolves the four children by id. bind constructs
 * the holder only when all are present, and throws a NullPointerException naming the first missing
 * id otherwise. Unlike the LinearLayout-rooted holders, getRoot here returns a RelativeLayout, and
 * bind's cast requires that type.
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

public final class ItemChannelBackBinding implements ViewBinding {
  /**
   * Set by casting bind's argument to RelativeLayout, so passing a view of another type fails with
   * a ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView channelicon;

  @NonNull
  public final TextView chantopic;

  @NonNull
  public final TextView parentname;

  @NonNull
  public final TextView population;

  /**
   * Private and reached only from bind, once all four lookups have returned non-null.
   */
  private ItemChannelBackBinding(@NonNull RelativeLayout rootView, @NonNull ImageView channelicon,
      @NonNull TextView chantopic, @NonNull TextView parentname, @NonNull TextView population) {
    this.rootView = rootView;
    this.channelicon = channelicon;
    this.chantopic = chantopic;
    this.parentname = parentname;
    this.population = population;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChannelBackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChannelBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps parent for layout params only. The addView below does any attaching and needs
    // parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_channel_back, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChannelBackBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Example: if chantopic is absent, the channelicon lookup succeeds, the second lookup breaks
    // out, and parentname and population are never looked up.
    missingId: {
      id = R.id.channelicon;
      // findChildViewById searches rootView's descendants and gives null when the id is not there.
      ImageView channelicon = ViewBindings.findChildViewById(rootView, id);
      if (channelicon == null) {
        break missingId;
      }

      id = R.id.chantopic;
      TextView chantopic = ViewBindings.findChildViewById(rootView, id);
      if (chantopic == null) {
        break missingId;
      }

      id = R.id.parentname;
      TextView parentname = ViewBindings.findChildViewById(rootView, id);
      if (parentname == null) {
        break missingId;
      }

      id = R.id.population;
      TextView population = ViewBindings.findChildViewById(rootView, id);
      if (population == null) {
        break missingId;
      }

      return new ItemChannelBackBinding((RelativeLayout) rootView, channelicon, chantopic,
          parentname, population);
    }
    // The message shows the missing id by resource name, in the package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
