/*
 * Dialog button handler for one catalog sound theme. Mode 0 starts installing the item. Any other
 * mode makes it the profile's active theme: it writes the id to the profile's preferences, returns
 * it to the caller as both the installed and the selected theme, announces it, and closes the
 * catalog.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.SoundThemeCatalogManager.SoundThemeCatalogItem;
import dk.galbemex.gui.SoundThemeCatalogActivity;

import testing.mrido1.gui.R;

public final class SoundThemeClickListener implements DialogInterface.OnClickListener {
    public final SoundThemeCatalogActivity activity;
    public final SoundThemeCatalogItem item;
    public final int mode;

    public SoundThemeClickListener(SoundThemeCatalogActivity soundThemeCatalogActivity, SoundThemeCatalogItem soundThemeCatalogItem, int mode) {
        this.mode = mode;
        this.activity = soundThemeCatalogActivity;
        this.item = soundThemeCatalogItem;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        SoundThemeCatalogItem soundThemeCatalogItem = this.item;
        SoundThemeCatalogActivity soundThemeCatalogActivity = this.activity;
        switch (mode) {
            case 0:
                int defaultMode = SoundThemeCatalogActivity.defaultMode;
                soundThemeCatalogActivity.startInstall(soundThemeCatalogItem, true);
                return;
            default:
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                ClientPrefs.openProfilePrefs(soundThemeCatalogActivity, soundThemeCatalogActivity.profileId).edit().putString("sound_theme", soundThemeCatalogItem.id).apply();
                // Set before finish so the calling activity receives RESULT_OK with both extras
                // equal to the item id.
                soundThemeCatalogActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("installed_theme_id", soundThemeCatalogItem.id).putExtra("selected_theme_id", soundThemeCatalogItem.id));
                soundThemeCatalogActivity.announce(soundThemeCatalogActivity.getString(R.string.sound_theme_catalog_using_now, soundThemeCatalogItem.name));
                soundThemeCatalogActivity.finish();
                return;
        }
    }
}
