package dk.galbemex.utils;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import app.listeners.ClickListener;
import app.listeners.MultiListAdapter;
import app.listeners.SoundThemeCatalogClickListener;

import dk.galbemex.data.SoundThemeCatalogManager.SoundThemeCatalogItem;

/**
 * The screen reader's click on a sound-system option row: kind 6 an input device, 7 a capture
 * mode, 8 a screen-sharing audio mode. It does what a tap on the row does (ClickListener 5 to 7).
 * Kind 9 is a row of the sound theme catalog (MultiListAdapter type 1): what its button does.
 */
public final class ItemActionListener implements AccessibilityViewCommand {
    public final Object adapter;
    public final int kind;
    public final Object item;

    public ItemActionListener(Object adapter, int kind, Object item) {
        this.adapter = adapter;
        this.kind = kind;
        this.item = item;
    }

    @Override
    public boolean perform(View view, CommandArguments arguments) {
        if (kind == 9) {
            new SoundThemeCatalogClickListener((MultiListAdapter) adapter, (SoundThemeCatalogItem) item, 1).onClick(view);
            return true;
        }
        new ClickListener(adapter, kind - 1, item).onClick(view);
        return true;
    }
}
