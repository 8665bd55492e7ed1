/*
 * Binds the views of the activity_server_list layout. inflate builds the tree and passes its root
 * to bind, which finds each required child by id and either returns an object holding all of them
 * or throws a NullPointerException naming the first absent id. getRoot returns the LinearLayout
 * root.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ActivityServerListBinding implements ViewBinding {
  /**
   * bind casts the received view to LinearLayout, so a layout with a different root class fails
   * with ClassCastException after all lookups pass.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dllversionTextview;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final RecyclerView serversRecyclerView;

  @NonNull
  public final TextView versionTextview;

  private ActivityServerListBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dllversionTextview, @NonNull TextView emptyView,
      @NonNull EditText searchEditText, @NonNull RecyclerView serversRecyclerView,
      @NonNull TextView versionTextview) {
    this.rootView = rootView;
    this.dllversionTextview = dllversionTextview;
    this.emptyView = emptyView;
    this.searchEditText = searchEditText;
    this.serversRecyclerView = serversRecyclerView;
    this.versionTextview = versionTextview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityServerListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityServerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_server_list, parent, false);
    // Passing true with a null parent makes addView throw NullPointerException. The root is
    // attached before bind checks its children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityServerListBinding bind(@NonNull View rootView) {
    // On the first view not found, leave the block with its id for the error message.
    int id;
    missingId: {
      // Lookups run in this order, so if both empty_view and version_textview are absent, the
      // message names empty_view.
      id = R.id.dllversion_textview;
      TextView dllversionTextview = ViewBindings.findChildViewById(rootView, id);
      if (dllversionTextview == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.search_edit_text;
      EditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.servers_recycler_view;
      // A view with this id that is not a RecyclerView fails here with ClassCastException rather
      // than at the null check.
      RecyclerView serversRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (serversRecyclerView == null) {
        break missingId;
      }

      id = R.id.version_textview;
      TextView versionTextview = ViewBindings.findChildViewById(rootView, id);
      if (versionTextview == null) {
        break missingId;
      }

      return new ActivityServerListBinding((LinearLayout) rootView, dllversionTextview, emptyView,
          searchEditText, serversRecyclerView, versionTextview);
    }
    // Reached only through a break, so id is the first absent id, reported by its full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
