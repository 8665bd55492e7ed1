/*
 * Binds the item_file_transfer layout to a cancel button and two text views. inflate builds the
 * tree from the resource, may add it to a parent, and always finishes in bind. bind resolves each
 * child by ID and builds the binding only if all three exist. Otherwise it reports the first
 * missing one.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ItemFileTransferBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final TextView filename;

  @NonNull
  public final TextView progress;

  /**
   * Only bind calls this, after it has checked each view for null.
   */
  private ItemFileTransferBinding(@NonNull RelativeLayout rootView, @NonNull Button cancelBtn,
      @NonNull TextView filename, @NonNull TextView progress) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.filename = filename;
    this.progress = progress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileTransferBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout parameters from a parent and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflated root, not the parent, is returned for binding.
    // Attaching happens in the next step.
    View root = inflater.inflate(R.layout.item_file_transfer, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileTransferBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource ID.
    int id;
    missingId: {
      // The order of these lookups decides which ID the error names. If cancel_btn and progress
      // are both missing, cancel_btn is reported.
      id = R.id.cancel_btn;
      Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.filename;
      TextView filename = ViewBindings.findChildViewById(rootView, id);
      if (filename == null) {
        break missingId;
      }

      id = R.id.progress;
      TextView progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The cast requires the root of the layout to be a RelativeLayout.
      return new ItemFileTransferBinding((RelativeLayout) rootView, cancelBtn, filename, progress);
    }
    // Builds a message such as one ending in id/filename from the ID that failed the lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
