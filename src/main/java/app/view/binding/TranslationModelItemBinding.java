/*
 * Gives typed access to one item_translation_model row, whose root is a LinearLayout holding a
 * delete button, a divider and two text views. The inflate methods create the row and pass its
 * root to bind. bind builds the binding only when all four children are found, and otherwise
 * throws naming the first missing id.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import app.util.ViewFinder;

import testing.mrido1.gui.R;

public final class TranslationModelItemBinding {
  public final MaterialButton deleteButton;
  public final View divider;
  public final TextView modelName;
  public final TextView modelUsage;

  public final LinearLayout rootView;

  public TranslationModelItemBinding(LinearLayout rootView, MaterialButton deleteButton,
      View divider, TextView modelName, TextView modelUsage) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.divider = divider;
    this.modelName = modelName;
    this.modelUsage = modelUsage;
  }

  public static TranslationModelItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TranslationModelItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching happens below so that bind gets
    // the row's root rather than the parent, and a null parent with attachToParent true throws on
    // addView.
    View root = inflater.inflate(R.layout.item_translation_model, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks delete, divider, name and usage in that order. A root that is not a LinearLayout passes
   * all four lookups and then fails the cast with ClassCastException.
   */
  public static TranslationModelItemBinding bind(View rootView) {
    int id;
    // Every required child is looked up in turn; the first missing one leaves the block with its id.
    missingId: {
      id = R.id.translation_model_delete;
      MaterialButton deleteButton = ViewFinder.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.translation_model_divider;
      View divider = ViewFinder.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.translation_model_name;
      TextView modelName = ViewFinder.findChildViewById(rootView, id);
      if (modelName == null) {
        break missingId;
      }

      id = R.id.translation_model_usage;
      TextView modelUsage = ViewFinder.findChildViewById(rootView, id);
      if (modelUsage == null) {
        break missingId;
      }

      return new TranslationModelItemBinding((LinearLayout) rootView, deleteButton, divider,
          modelName, modelUsage);
    }
    // The message carries the full resource name of the first id in the sequence that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
