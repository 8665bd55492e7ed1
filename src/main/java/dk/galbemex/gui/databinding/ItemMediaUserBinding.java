/*
 * Binds the item_media_user layout to a nickname text, an icon and an info text. inflate builds
 * the view tree from the resource, may attach it to a parent, and hands the root to bind. bind
 * finds the three children by ID in a fixed order and builds the binding only when none is
 * missing. If one is missing, it throws with that view's resource name.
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

public final class ItemMediaUserBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView mediaNicknameTextview;

  @NonNull
  public final ImageView mediaicon;

  @NonNull
  public final TextView mediainfoTextview;

  /**
   * Reachable only through bind, so each field is a view that was found and non-null.
   */
  private ItemMediaUserBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView mediaNicknameTextview, @NonNull ImageView mediaicon,
      @NonNull TextView mediainfoTextview) {
    this.rootView = rootView;
    this.mediaNicknameTextview = mediaNicknameTextview;
    this.mediaicon = mediaicon;
    this.mediainfoTextview = mediainfoTextview;
  }

  /**
   * Returns the root as a RelativeLayout, narrower than the View declared by ViewBinding.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMediaUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from one and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMediaUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root, which bind needs, rather than
    // the parent.
    View root = inflater.inflate(R.layout.item_media_user, parent, false);
    if (attachToParent) {
      // attachToParent true is valid only with a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMediaUserBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource ID.
    int id;
    missingId: {
      // The nickname view is checked first, then mediaicon, then the info view. With the last two
      // both missing, the error names mediaicon.
      id = R.id.media_nickname_textview;
      TextView mediaNicknameTextview = ViewBindings.findChildViewById(rootView, id);
      if (mediaNicknameTextview == null) {
        break missingId;
      }

      id = R.id.mediaicon;
      ImageView mediaicon = ViewBindings.findChildViewById(rootView, id);
      if (mediaicon == null) {
        break missingId;
      }

      id = R.id.mediainfo_textview;
      TextView mediainfoTextview = ViewBindings.findChildViewById(rootView, id);
      if (mediainfoTextview == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root and runs only after all three views were found.
      return new ItemMediaUserBinding((RelativeLayout) rootView, mediaNicknameTextview, mediaicon,
          mediainfoTextview);
    }
    // Looks up the readable name of the ID that failed, for example one ending in id/mediaicon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
