/*
 * Gives typed access to the cache, download, model list, operation message and target views of the
 * activity_translation_models layout. Both inflate methods funnel into bind, which can also take a
 * root inflated elsewhere. bind requires every listed child, including three cards it keeps no
 * field for, and builds the binding only when all are present. A missing child ends bind with a
 * NullPointerException naming the first missing id, and the root must be a ScrollView.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.util.ViewFinder;

import testing.mrido1.gui.R;

public final class TranslationModelsBinding {
  public final TextView cacheHeading;
  public final TextView cacheSize;
  public final MaterialButton clearCacheButton;
  public final MaterialButton downloadButton;
  public final LinearProgressIndicator downloadProgress;
  public final TextView downloadSummary;
  public final TextView modelStatus;
  public final LinearLayout modelsList;
  public final TextView modelsMessage;
  public final MaterialButton modelsRetryButton;
  public final TextView operationMessage;
  public final TextView savedHeading;
  public final TextView targetHeading;
  public final TextView targetName;

  /**
   * Set from the cast made partway through bind rather than in the final constructor call.
   */
  public final ScrollView rootView;

  /**
   * Stores the views without any null checks. Several neighbouring parameters are TextViews, such
   * as savedHeading and targetHeading, so a swapped argument would compile and bind the wrong view
   * to a field.
   */
  public TranslationModelsBinding(ScrollView rootView, TextView cacheHeading, TextView cacheSize,
      MaterialButton clearCacheButton, MaterialButton downloadButton,
      LinearProgressIndicator downloadProgress, TextView downloadSummary, TextView modelStatus,
      LinearLayout modelsList, TextView modelsMessage, MaterialButton modelsRetryButton,
      TextView operationMessage, TextView savedHeading, TextView targetHeading,
      TextView targetName) {
    this.rootView = rootView;
    this.cacheHeading = cacheHeading;
    this.cacheSize = cacheSize;
    this.clearCacheButton = clearCacheButton;
    this.downloadButton = downloadButton;
    this.downloadProgress = downloadProgress;
    this.downloadSummary = downloadSummary;
    this.modelStatus = modelStatus;
    this.modelsList = modelsList;
    this.modelsMessage = modelsMessage;
    this.modelsRetryButton = modelsRetryButton;
    this.operationMessage = operationMessage;
    this.savedHeading = savedHeading;
    this.targetHeading = targetHeading;
    this.targetName = targetName;
  }

  public static TranslationModelsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TranslationModelsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false so that bind receives the layout root rather than the parent,
    // and attaching is left to addView below. With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_translation_models, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order written, so the first missing id in this sequence is the one reported
   * even if later ones are missing too. For example, with both translation_models_retry and
   * translation_target_name absent, only the retry id appears in the message.
   */
  public static TranslationModelsBinding bind(View rootView) {
    int id;
    // Every required child is looked up in turn; the first missing one leaves the block with its id.
    missingId: {
      // Required although no field keeps it, as are the saved and target cards below. A layout
      // without any of the three makes bind throw.
      id = R.id.translation_cache_card;
      MaterialCardView cacheCard = ViewFinder.findChildViewById(rootView, id);
      if (cacheCard == null) {
        break missingId;
      }

      id = R.id.translation_cache_heading;
      TextView cacheHeading = ViewFinder.findChildViewById(rootView, id);
      if (cacheHeading == null) {
        break missingId;
      }

      id = R.id.translation_cache_size;
      TextView cacheSize = ViewFinder.findChildViewById(rootView, id);
      if (cacheSize == null) {
        break missingId;
      }

      id = R.id.translation_clear_cache;
      MaterialButton clearCacheButton = ViewFinder.findChildViewById(rootView, id);
      if (clearCacheButton == null) {
        break missingId;
      }

      id = R.id.translation_download_button;
      MaterialButton downloadButton = ViewFinder.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.translation_download_progress;
      LinearProgressIndicator downloadProgress = ViewFinder.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.translation_download_summary;
      TextView downloadSummary = ViewFinder.findChildViewById(rootView, id);
      if (downloadSummary == null) {
        break missingId;
      }

      id = R.id.translation_model_status;
      TextView modelStatus = ViewFinder.findChildViewById(rootView, id);
      if (modelStatus == null) {
        break missingId;
      }

      id = R.id.translation_models_list;
      LinearLayout modelsList = ViewFinder.findChildViewById(rootView, id);
      if (modelsList == null) {
        break missingId;
      }

      id = R.id.translation_models_message;
      TextView modelsMessage = ViewFinder.findChildViewById(rootView, id);
      if (modelsMessage == null) {
        break missingId;
      }

      id = R.id.translation_models_retry;
      MaterialButton modelsRetryButton = ViewFinder.findChildViewById(rootView, id);
      if (modelsRetryButton == null) {
        break missingId;
      }

      // The cast sits between lookups. A root that is not a ScrollView fails here with
      // ClassCastException once the first eleven lookups succeed, so the six later ids are never
      // checked in that case.
      ScrollView rootView_ = (ScrollView) rootView;

      id = R.id.translation_operation_message;
      TextView operationMessage = ViewFinder.findChildViewById(rootView, id);
      if (operationMessage == null) {
        break missingId;
      }

      id = R.id.translation_saved_card;
      MaterialCardView savedCard = ViewFinder.findChildViewById(rootView, id);
      if (savedCard == null) {
        break missingId;
      }

      id = R.id.translation_saved_heading;
      TextView savedHeading = ViewFinder.findChildViewById(rootView, id);
      if (savedHeading == null) {
        break missingId;
      }

      id = R.id.translation_target_card;
      MaterialCardView targetCard = ViewFinder.findChildViewById(rootView, id);
      if (targetCard == null) {
        break missingId;
      }

      id = R.id.translation_target_heading;
      TextView targetHeading = ViewFinder.findChildViewById(rootView, id);
      if (targetHeading == null) {
        break missingId;
      }

      id = R.id.translation_target_name;
      TextView targetName = ViewFinder.findChildViewById(rootView, id);
      if (targetName == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups returned non-null. Fourteen of the found views
      // become fields, and the cast root fills the fifteenth.
      return new TranslationModelsBinding(rootView_, cacheHeading, cacheSize, clearCacheButton,
          downloadButton, downloadProgress, downloadSummary, modelStatus, modelsList,
          modelsMessage, modelsRetryButton, operationMessage, savedHeading, targetHeading,
          targetName);
    }
    // getResourceName turns the int id into package:type/entry form. A layout lacking only
    // translation_target_name yields a message ending in id/translation_target_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
