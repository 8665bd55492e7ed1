/*
 * Keeps a pending app update in the tt_update_prefs preferences and, when an activity asks, shows
 * a single non-cancellable prompt offering download or later. savePendingUpdate stores an
 * UpdateInfo. checkForUpdate reads it back, drops it once the installed version code has caught
 * up, and waits out snooze_until before calling showUpdateDialog. One lazily created instance is
 * shared through getInstance.
 */
package dk.galbemex.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.listeners.ConfirmDialogBuilder;

import java.util.concurrent.Executors;

import testing.mrido1.gui.R;

import app.listeners.ViewTranslator;

/**
 * The app update check: the update check and download run on executor, results come back through
 * mainHandler. cache holds a WeakReference to the resumed activity, dialog the update prompt or null.
 */
public final class UpdateManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    public static volatile UpdateManager instance;
    public Object executor;
    public Object mainHandler;
    public Object cache;
    /**
     * Kept so that showUpdateDialog can skip building a second prompt while one is still showing.
     */
    public Object dialog;

    // getInstance passes kind 0: one background thread and a handler on the main looper.
    public UpdateManager(int kind) {
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Removing the snooze time as well means a later checkForUpdate finds no trace of this
     * update.
     */
    public static void clearPendingUpdate(Context context) {
        context.getSharedPreferences("tt_update_prefs", 0).edit().remove("pending_version_code")
                .remove("pending_version_name").remove("pending_apk_url").remove("pending_changelog")
                .remove("snooze_until").apply();
    }

    /**
     * The first null check avoids locking once the instance exists. The second, under the class
     * lock, stops two threads from each creating one.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager(0);
                }
            }
        }
        return instance;
    }

    /**
     * snooze_until is left as it is, so a snooze set for an earlier update still delays the prompt
     * for this one.
     */
    public static void savePendingUpdate(Context context, UpdateInfo info) {
        context.getSharedPreferences("tt_update_prefs", 0).edit().putInt("pending_version_code", info.versionCode)
                .putString("pending_version_name", info.versionName).putString("pending_apk_url", info.apkUrl)
                .putString("pending_changelog", info.changelog).apply();
    }

    public void checkForUpdate(Activity activity) {
        // Does nothing for a null or finishing activity.
        if (activity != null && !activity.isFinishing()) {
            int installedVersion = 0;
            SharedPreferences sharedPreferences = activity.getSharedPreferences("tt_update_prefs", 0);
            int pendingVersion = sharedPreferences.getInt("pending_version_code", 0);
            try {
                installedVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            } catch (Exception e) {
                // The installed version stays 0 when it cannot be read.
            }
            // With pending 42 and installed 42 the record is cleared, while pending 43 goes on. A
            // pending code of 0, meaning nothing is saved, always clears.
            if (pendingVersion <= installedVersion) {
                clearPendingUpdate(activity);
                return;
            }
            long snoozeUntil = sharedPreferences.getLong("snooze_until", 0L);
            // snooze_until is compared with the wall clock in milliseconds. With no value stored,
            // the prompt is due at once.
            if (System.currentTimeMillis() >= snoozeUntil) {
                String versionName = sharedPreferences.getString("pending_version_name", "");
                String apkUrl = sharedPreferences.getString("pending_apk_url", "");
                String changelog = sharedPreferences.getString("pending_changelog", "");
                // A pending record without an APK URL shows no prompt.
                if (!apkUrl.isEmpty()) {
                    showUpdateDialog(activity, new UpdateInfo(pendingVersion, versionName, apkUrl, changelog));
                }
            }
        }
    }

    public void showUpdateDialog(Activity activity, UpdateInfo info) {
        if (activity != null && !activity.isFinishing()) {
            Dialog current = (Dialog) this.dialog;
            // A prompt that is already showing is kept, and this call does nothing. A dismissed
            // one is replaced.
            if (current == null || !current.isShowing()) {
                CharSequence title = ViewTranslator.getTranslatedText(activity, R.string.update_available_title, info.versionName);
                CharSequence downloadLabel = ViewTranslator.getTranslatedText(activity, R.string.update_btn_download);
                CharSequence laterLabel = ViewTranslator.getTranslatedText(activity, R.string.update_btn_later);
                // The prompt is built non-cancellable. Download and later go to
                // ActionClickListener and FileDialogClickListener, and both are given this manager
                // and the activity.
                Dialog dialog = new ConfirmDialogBuilder(activity).setTitle(title).setMessage(info.changelog).setCancelable(false)
                        .setPositiveButton(downloadLabel, new ActionClickListener(this, activity, info, 0))
                        .setNegativeButton(laterLabel, new FileDialogClickListener(this, 0, activity)).create();
                this.dialog = dialog;
                dialog.show();
            }
        }
    }

    /**
     * This constructor leaves executor, mainHandler, cache and dialog null. getInstance uses the
     * kind constructor instead.
     */
    public UpdateManager() {}
}
