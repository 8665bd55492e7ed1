/*
 * Click handler for a sound theme catalog row that asks the catalog activity to confirm
 * overwriting with item, which is fixed when the listener is built for its row. adapter.data must
 * hold the SoundThemeCatalogActivity, since it is cast on each click.
 */
package app.listeners;

import android.view.View;

import dk.galbemex.data.SoundThemeCatalogManager;
import dk.galbemex.gui.SoundThemeCatalogActivity;

public final class SoundThemeCatalogClickListener implements View.OnClickListener {
    public final int kind;
    public final MultiListAdapter adapter;
    public final SoundThemeCatalogManager.SoundThemeCatalogItem item;

    public SoundThemeCatalogClickListener(MultiListAdapter multiListAdapter, SoundThemeCatalogManager.SoundThemeCatalogItem soundThemeCatalogManager$SoundThemeCatalogItem, int i) {
        this.kind = i;
        this.adapter = multiListAdapter;
        this.item = soundThemeCatalogManager$SoundThemeCatalogItem;
    }

    @Override
    public final void onClick(View view) {
        // Both branches make the same call, so kind does not change the result.
        switch (this.kind) {
            case 0:
                SoundThemeCatalogActivity.confirmOverwrite((SoundThemeCatalogActivity) this.adapter.data, this.item);
                return;
            default:
                SoundThemeCatalogActivity.confirmOverwrite((SoundThemeCatalogActivity) this.adapter.data, this.item);
                return;
        }
    }
}
