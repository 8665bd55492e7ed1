/*
 * Receives activity results for SoundThemeManagerActivity and starts the matching background work
 * through runTask, chosen by mode. Modes 0 and 1 run a SoundThemeImportTask on the returned Uri,
 * modes 2 and 3 run a SoundThemeExportTask for a pending theme name, and any other mode reloads
 * the theme list. A null Uri ends modes 0 to 3 without starting a task.
 */
package app.listeners;

import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import dk.galbemex.gui.SoundThemeManagerActivity;

public final class SoundThemeResultHandler implements ActivityResultCallback {
    public final SoundThemeManagerActivity activity;
    public final int mode;

    public SoundThemeResultHandler(SoundThemeManagerActivity soundThemeManagerActivity, int i) {
        this.mode = i;
        this.activity = soundThemeManagerActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        int i = this.mode;
        SoundThemeManagerActivity soundThemeManagerActivity = this.activity;
        switch (i) {
            case 0: {
                Uri uri = (Uri) obj;
                if (uri != null) {
                    // Task and callback get matching modes here, 0 with 0 and 1 with 1. Modes 2
                    // and 3 below pair export kinds 1 and 0 with callbacks 3 and 2.
                    soundThemeManagerActivity.runTask(new SoundThemeImportTask(soundThemeManagerActivity, uri, 0), new SoundThemeTaskCallback(soundThemeManagerActivity, 0), null);
                    return;
                }
                return;
            }
            case 1: {
                Uri uri = (Uri) obj;
                if (uri != null) {
                    soundThemeManagerActivity.runTask(new SoundThemeImportTask(soundThemeManagerActivity, uri, 1), new SoundThemeTaskCallback(soundThemeManagerActivity, 1), null);
                    return;
                }
                return;
            }
            case 2: {
                Uri uri = (Uri) obj;
                String themeName = soundThemeManagerActivity.pendingAudioEvent;
                // The pending name is cleared before the checks, so a null result does not leave
                // it set for a later, unrelated result.
                soundThemeManagerActivity.pendingAudioEvent = null;
                // This export also needs draftDir to be set, in addition to a Uri and a pending
                // name.
                if (uri == null || themeName == null || soundThemeManagerActivity.draftDir == null) {
                    return;
                }
                soundThemeManagerActivity.runTask(new SoundThemeExportTask(soundThemeManagerActivity, themeName, uri, 1), new SoundThemeTaskCallback(soundThemeManagerActivity, 3), null);
                return;
            }
            case 3: {
                Uri uri = (Uri) obj;
                String themeName = soundThemeManagerActivity.pendingExportId;
                // As in mode 2, the pending id is cleared first, so a later result cannot reuse a
                // stale id.
                soundThemeManagerActivity.pendingExportId = null;
                if (uri == null || themeName == null) {
                    return;
                }
                soundThemeManagerActivity.runTask(new SoundThemeExportTask(soundThemeManagerActivity, themeName, uri, 0), new SoundThemeTaskCallback(soundThemeManagerActivity, 2), null);
                return;
            }
            default:
                // The ActivityResult is not read; any result, including a cancel, reloads the
                // themes.
                ActivityResult result = (ActivityResult) obj;
                soundThemeManagerActivity.loadThemes();
                return;
        }
    }
}
