/*
 * Binds a row layout that offers a sound theme choice, with a name label, a summary label and a
 * radio button inside a LinearLayout root. Both inflate overloads create the layout and pass it to
 * bind, and bind can also take a view that is already inflated. bind looks up the three children
 * by id and throws if any is absent. The returned object keeps direct references to them, so
 * callers can set text and checked state without searching the tree again.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ItemSoundThemeOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView soundThemeOptionName;

  @NonNull
  public final RadioButton soundThemeOptionRadio;

  @NonNull
  public final TextView soundThemeOptionSummary;

  private ItemSoundThemeOptionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView soundThemeOptionName, @NonNull RadioButton soundThemeOptionRadio,
      @NonNull TextView soundThemeOptionSummary) {
    this.rootView = rootView;
    this.soundThemeOptionName = soundThemeOptionName;
    this.soundThemeOptionRadio = soundThemeOptionRadio;
    this.soundThemeOptionSummary = soundThemeOptionSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSoundThemeOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSoundThemeOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here still lets the parent supply layout parameters for the root. Attaching
    // happens separately below, so a caller passing true for attachToParent must also pass a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_sound_theme_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSoundThemeOptionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the last id tried, so after a break it names the first child that was not
    // found. The lookup order (name, radio, summary) decides which one is reported when several
    // are missing.
    missingId: {
      id = R.id.sound_theme_option_name;
      TextView soundThemeOptionName = ViewBindings.findChildViewById(rootView, id);
      if (soundThemeOptionName == null) {
        break missingId;
      }

      id = R.id.sound_theme_option_radio;
      RadioButton soundThemeOptionRadio = ViewBindings.findChildViewById(rootView, id);
      if (soundThemeOptionRadio == null) {
        break missingId;
      }

      id = R.id.sound_theme_option_summary;
      TextView soundThemeOptionSummary = ViewBindings.findChildViewById(rootView, id);
      if (soundThemeOptionSummary == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the bound root is not a LinearLayout.
      return new ItemSoundThemeOptionBinding((LinearLayout) rootView, soundThemeOptionName,
          soundThemeOptionRadio, soundThemeOptionSummary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
