/*
 * Runnable that finishes a sound theme install in the catalog activity. Both kinds first clear
 * pendingItemId and redraw the adapter. Kind 0 then reports success, sets the activity result and
 * offers to use the theme now; any other kind reports failure. Each message is shown as a toast
 * and also passed to announce, with the theme's name filled into the format string.
 */
package app.listeners;

import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dk.galbemex.data.SoundThemeCatalogManager;
import dk.galbemex.gui.SoundThemeCatalogActivity;

import testing.mrido1.gui.R;

public final class SoundThemeInstallTask implements Runnable {
    public final SoundThemeCatalogActivity activity;
    public final SoundThemeCatalogManager.SoundThemeCatalogItem item;
    public final int kind;

    public SoundThemeInstallTask(SoundThemeCatalogActivity activity, SoundThemeCatalogManager.SoundThemeCatalogItem item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SoundThemeCatalogActivity soundThemeCatalogActivity = this.activity;
                // Cleared before the redraw so that the adapter sees no pending item.
                soundThemeCatalogActivity.pendingItemId = null;
                soundThemeCatalogActivity.adapter.notifyDataSetChanged();
                Intent intent = new Intent();
                SoundThemeCatalogManager.SoundThemeCatalogItem soundThemeCatalogManager$SoundThemeCatalogItem = this.item;
                // -1 is RESULT_OK; whatever started this activity for a result gets the installed
                // theme's id under the "installed_theme_id" extra.
                soundThemeCatalogActivity.setResult(-1, intent.putExtra("installed_theme_id", soundThemeCatalogManager$SoundThemeCatalogItem.id));
                int i = R.string.sound_theme_catalog_install_success;
                Object[] copyOf = new Object[1];
                String str = soundThemeCatalogManager$SoundThemeCatalogItem.name;
                copyOf[0] = str;
                // Length 0 is a short toast; the same formatted text is then built again for
                // announce.
                Toast.makeText(soundThemeCatalogActivity, soundThemeCatalogActivity.getString(i, copyOf), 0).show();
                int i2 = R.string.sound_theme_catalog_install_success;
                Object[] copyOf2 = new Object[1];
                String str2 = soundThemeCatalogManager$SoundThemeCatalogItem.name;
                copyOf2[0] = str2;
                soundThemeCatalogActivity.announce(soundThemeCatalogActivity.getString(i2, copyOf2));
                AlertDialog.Builder dialogBuilder = new ConfirmDialogBuilder(soundThemeCatalogActivity);
                dialogBuilder.setTitle(R.string.sound_theme_catalog_install_success_title);
                String name = soundThemeCatalogManager$SoundThemeCatalogItem.name;
                // "Use now" hands the item to SoundThemeClickListener kind 1, while "use later"
                // has no listener and only closes the dialog. Because the dialog is built with
                // ConfirmDialogBuilder, its texts are translated and it is tracked.
                dialogBuilder.setMessage(ViewTranslator.getTranslatedFormattedText(soundThemeCatalogActivity.getResources(), R.string.sound_theme_catalog_install_success_message, name)).setPositiveButton(R.string.sound_theme_catalog_use_now, new SoundThemeClickListener(soundThemeCatalogActivity, soundThemeCatalogManager$SoundThemeCatalogItem, 1)).setNegativeButton(R.string.sound_theme_catalog_use_later, null).show();
                return;
            default:
                SoundThemeCatalogActivity soundThemeCatalogActivity2 = this.activity;
                soundThemeCatalogActivity2.pendingItemId = null;
                soundThemeCatalogActivity2.adapter.notifyDataSetChanged();
                Object[] copyOf3 = new Object[1];
                String str3 = this.item.name;
                copyOf3[0] = str3;
                // Failure uses length 1, a long toast. It shows no dialog and sets no activity
                // result.
                Toast.makeText(soundThemeCatalogActivity2, soundThemeCatalogActivity2.getString(R.string.sound_theme_catalog_install_failed, copyOf3), 1).show();
                int i3 = R.string.sound_theme_catalog_install_failed;
                Object[] copyOf4 = new Object[1];
                String name2 = this.item.name;
                copyOf4[0] = name2;
                soundThemeCatalogActivity2.announce(soundThemeCatalogActivity2.getString(i3, copyOf4));
                return;
        }
    }
}
