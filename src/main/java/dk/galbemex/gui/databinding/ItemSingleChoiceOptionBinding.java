/*
 * Binds the item_single_choice_option layout to a name text, a radio button and a summary text.
 * inflate creates the tree from the resource, may attach it to a parent, and calls bind with the
 * root. bind resolves the three children by ID in a fixed order. It builds the binding only when
 * every one is found, and otherwise throws, naming the first missing view.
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

public final class ItemSingleChoiceOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView singleChoiceOptionName;

  @NonNull
  public final RadioButton singleChoiceOptionRadio;

  @NonNull
  public final TextView singleChoiceOptionSummary;

  /**
   * Private, so bind is the only caller, and it has already checked each view for null.
   */
  private ItemSingleChoiceOptionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView singleChoiceOptionName, @NonNull RadioButton singleChoiceOptionRadio,
      @NonNull TextView singleChoiceOptionSummary) {
    this.rootView = rootView;
    this.singleChoiceOptionName = singleChoiceOptionName;
    this.singleChoiceOptionRadio = singleChoiceOptionRadio;
    this.singleChoiceOptionSummary = singleChoiceOptionSummary;
  }

  /**
   * Returns the root typed as LinearLayout, narrower than the View return type of the interface.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSingleChoiceOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout parameters from one and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSingleChoiceOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the result is the layout root rather than the parent. A non-null
    // parent only lends layout parameters.
    View root = inflater.inflate(R.layout.item_single_choice_option, parent, false);
    if (attachToParent) {
      // Entered only when attachToParent is true, so parent must not be null then.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSingleChoiceOptionBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource ID.
    int id;
    missingId: {
      // Checked in the order name, radio, summary. If the radio and summary views are both
      // missing, single_choice_option_radio is the one reported.
      id = R.id.single_choice_option_name;
      TextView singleChoiceOptionName = ViewBindings.findChildViewById(rootView, id);
      if (singleChoiceOptionName == null) {
        break missingId;
      }

      id = R.id.single_choice_option_radio;
      // The found view must be a RadioButton, because the result is assigned to that type.
      RadioButton singleChoiceOptionRadio = ViewBindings.findChildViewById(rootView, id);
      if (singleChoiceOptionRadio == null) {
        break missingId;
      }

      id = R.id.single_choice_option_summary;
      TextView singleChoiceOptionSummary = ViewBindings.findChildViewById(rootView, id);
      if (singleChoiceOptionSummary == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and runs only after every lookup succeeds.
      return new ItemSingleChoiceOptionBinding((LinearLayout) rootView, singleChoiceOptionName,
          singleChoiceOptionRadio, singleChoiceOptionSummary);
    }
    // Converts the ID held at the break into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
