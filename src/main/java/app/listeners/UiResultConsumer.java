package app.listeners;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import dk.galbemex.gui.TranslationModelsActivity;

import java.util.function.Consumer;

import testing.mrido1.gui.R;

import com.google.android.material.tabs.TabLayout;

/**
 * Applies a translated value to target according to kind: 0 sets the content description, 1 the tab
 * text, 2 the activity title and 3 the menu item title. target must be the matching class,
 * or the cast throws ClassCastException.
 */
public final class UiResultConsumer implements Consumer {
    public final int kind;
    public final Object target;

    public UiResultConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                ((View) this.target).setContentDescription((CharSequence) obj);
                return;
            case 1:
                TabLayout.Tab summaryView = (TabLayout.Tab) this.target;
                summaryView.setText((CharSequence) obj);
                return;
            case 2:
                ((Activity) this.target).setTitle((CharSequence) obj);
                return;
            case 3:
                ((MenuItem) this.target).setTitle((CharSequence) obj);
                return;
            default:
                // Any other kind ignores the value and reports that clearing the translation cache
                // failed.
                TranslationModelsActivity translationModelsActivity = (TranslationModelsActivity) this.target;
                translationModelsActivity.downloadBusy = false;
                translationModelsActivity.showStatusMessage(R.string.translation_cache_clear_failed);
                translationModelsActivity.renderModels();
                return;
        }
    }
}
