/*
 * Records version 2 of the manage-storage prompt when its dialog is cancelled, writing the same
 * preference value that DialogClickListener2 kind 0 writes on a click.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class ManageStoragePromptCancelListener implements DialogInterface.OnCancelListener {
    public final SharedPreferences prefs;

    public ManageStoragePromptCancelListener(SharedPreferences sharedPreferences) {
        this.prefs = sharedPreferences;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.prefs.edit().putInt("manage_storage_prompt_version", 2).apply();
    }
}
