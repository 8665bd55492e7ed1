/*
 * Binds the item_sound_theme_catalog layout to an action button and two text views for metadata
 * and name. inflate builds the tree from the resource, may attach it to a parent, and passes the
 * root to bind. bind finds the three children by ID in a fixed order and builds the binding only
 * when all are present. Otherwise it throws a NullPointerException naming the first missing view.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ItemSoundThemeCatalogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button soundThemeItemAction;

  @NonNull
  public final TextView soundThemeItemMeta;

  @NonNull
  public final TextView soundThemeItemName;

  /**
   * Private, so instances exist only after bind has found every view.
   */
  private ItemSoundThemeCatalogBinding(@NonNull LinearLayout rootView,
      @NonNull Button soundThemeItemAction, @NonNull TextView soundThemeItemMeta,
      @NonNull TextView soundThemeItemName) {
    this.rootView = rootView;
    this.soundThemeItemAction = soundThemeItemAction;
    this.soundThemeItemMeta = soundThemeItemMeta;
    this.soundThemeItemName = soundThemeItemName;
  }

  /**
   * Returns the root typed as LinearLayout instead of the plain View of ViewBinding.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSoundThemeCatalogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no layout parameters come from one and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSoundThemeCatalogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root itself, which bind needs.
    // Attaching is done separately.
    View root = inflater.inflate(R.layout.item_sound_theme_catalog, parent, false);
    if (attachToParent) {
      // attachToParent true only works with a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSoundThemeCatalogBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource ID.
    int id;
    missingId: {
      // Order is action, meta, name. If the meta and name views are both missing,
      // sound_theme_item_meta is the one named.
      id = R.id.sound_theme_item_action;
      Button soundThemeItemAction = ViewBindings.findChildViewById(rootView, id);
      if (soundThemeItemAction == null) {
        break missingId;
      }

      id = R.id.sound_theme_item_meta;
      TextView soundThemeItemMeta = ViewBindings.findChildViewById(rootView, id);
      if (soundThemeItemMeta == null) {
        break missingId;
      }

      id = R.id.sound_theme_item_name;
      TextView soundThemeItemName = ViewBindings.findChildViewById(rootView, id);
      if (soundThemeItemName == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout and runs after all three lookups
      // pass.
      return new ItemSoundThemeCatalogBinding((LinearLayout) rootView, soundThemeItemAction,
          soundThemeItemMeta, soundThemeItemName);
    }
    // Looks up the resource name of the failing ID, for example one ending in
    // id/sound_theme_item_name, for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
