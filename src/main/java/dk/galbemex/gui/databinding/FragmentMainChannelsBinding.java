/*
 * Wraps the fragment_main_channels layout, whose LinearLayout root must contain a ListView with id
 * listChannels. inflate creates the tree and bind checks for that single child before building the
 * private-constructed holder. If the child is absent, bind throws a NullPointerException naming
 * the id.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class FragmentMainChannelsBinding implements ViewBinding {
  /**
   * Set from the cast in bind; a root that is not a LinearLayout ends bind with a
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listChannels;

  private FragmentMainChannelsBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listChannels) {
    this.rootView = rootView;
    this.listChannels = listChannels;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainChannelsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainChannelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, parent only provides layout params; any attaching is done by the addView call
    // and needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_main_channels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainChannelsBinding bind(@NonNull View rootView) {
    // With a single required view there is nothing to skip, so one null check replaces the labeled
    // block.
    int id = R.id.listChannels;
    ListView listChannels = ViewBindings.findChildViewById(rootView, id);
    if (listChannels == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Reached only when listChannels was found.
    return new FragmentMainChannelsBinding((LinearLayout) rootView, listChannels);
  }
}
