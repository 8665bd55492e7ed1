/*
 * Wraps the fragment_main_media layout, whose LinearLayout root must hold an ExpandableListView
 * with id media_elist_view. inflate builds the tree and bind checks for that one child. If it is
 * found, bind builds the holder; otherwise it throws a NullPointerException naming the id.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class FragmentMainMediaBinding implements ViewBinding {
  /**
   * Assigned from the cast in bind, so any other root type fails with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ExpandableListView mediaElistView;

  private FragmentMainMediaBinding(@NonNull LinearLayout rootView,
      @NonNull ExpandableListView mediaElistView) {
    this.rootView = rootView;
    this.mediaElistView = mediaElistView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false leaves attaching to the explicit addView. That branch runs only when attachToParent is
    // true and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_main_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainMediaBinding bind(@NonNull View rootView) {
    // One required child needs only this single check, so no labeled block is used.
    int id = R.id.media_elist_view;
    ExpandableListView mediaElistView = ViewBindings.findChildViewById(rootView, id);
    if (mediaElistView == null) {
      // Converts the int id to its package:type/entry name for the message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new FragmentMainMediaBinding((LinearLayout) rootView, mediaElistView);
  }
}
