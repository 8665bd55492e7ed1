package dk.galbemex.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.core.graphics.drawable.IconCompat;

import collection.IndexedMap;
import collection.LongKeyArray;

import emojientry.EmojiMetadataEntry;
import emojimeta.EmojiMetadataTable;

import notifications.ActionSpec;
import notifications.Api28Actions;
import notifications.Api29Actions;
import notifications.Api31Actions;
import notifications.RemoteInputSpec;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.concurrent.Executors;

import testing.mrido1.gui.R;

import util.Checks;

import app.listeners.DialogBuilder;
import app.listeners.ViewTranslator;

/**
 * The slots are untyped, and each constructor decides what they hold. addAction expects secondary
 * to be a Notification.Builder. showUpdateDialog expects quaternary to be an AlertDialog or null.
 */
public final class UpdateManager {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so other threads see a
     * fully built instance.
     */
    public static volatile UpdateManager instance;
    public Object primary;
    public Object secondary;
    public Object tertiary;
    public Object quaternary;

    // Reads the emoji metadata list and indexes every entry by its codepoints.
    public UpdateManager(Typeface typeface, EmojiMetadataTable metadata) {
        this.quaternary = typeface;
        this.primary = metadata;
        this.tertiary = new androidx.emoji2.text.w_2(1024);
        // A zero field offset means the list is absent, which gives an empty table. Otherwise the
        // int stored at the field is a relative offset to the vector, and the vector's first int
        // is its length.
        int listOffset = metadata.fieldOffset(6);
        int listLength;
        if (listOffset != 0) {
            int vectorPosition = listOffset + metadata.position;
            int vectorStart = ((ByteBuffer) metadata.buffer).getInt(vectorPosition) + vectorPosition;
            listLength = ((ByteBuffer) metadata.buffer).getInt(vectorStart);
        } else {
            listLength = 0;
        }
        // Each entry gets two chars, enough for any codepoint written as a surrogate pair. Entry i
        // starts at index i * 2, so entry 3 starts at index 6.
        secondary = new char[listLength * 2];
        int countOffset = metadata.fieldOffset(6);
        int count;
        if (countOffset != 0) {
            int vectorPosition = countOffset + metadata.position;
            int vectorStart = ((ByteBuffer) metadata.buffer).getInt(vectorPosition) + vectorPosition;
            count = ((ByteBuffer) metadata.buffer).getInt(vectorStart);
        } else {
            count = 0;
        }
        for (int index = 0; index < count; index++) {
            androidx.emoji2.text.z_2 rasterizer = new androidx.emoji2.text.z_2(this, index);
            EmojiMetadataEntry entry = rasterizer.b();
            int idOffset = entry.fieldOffset(4);
            // An entry without an id field writes codepoint 0 into its slot.
            Character.toChars(idOffset != 0 ? ((ByteBuffer) entry.buffer).getInt(idOffset + entry.position) : 0,
                    (char[]) secondary, index * 2);
            EmojiMetadataEntry lengthEntry = rasterizer.b();
            int codepointsOffset = lengthEntry.fieldOffset(16);
            int codepointCount;
            if (codepointsOffset != 0) {
                int vectorPosition = codepointsOffset + lengthEntry.position;
                int vectorStart = ((ByteBuffer) lengthEntry.buffer).getInt(vectorPosition) + vectorPosition;
                codepointCount = ((ByteBuffer) lengthEntry.buffer).getInt(vectorStart);
            } else {
                codepointCount = 0;
            }
            // Every entry must list at least one codepoint, or the metadata is rejected here.
            Checks.require("invalid metadata codepoint length", codepointCount > 0);
            androidx.emoji2.text.w_2 root = (androidx.emoji2.text.w_2) this.tertiary;
            EmojiMetadataEntry endEntry = rasterizer.b();
            int endOffset = endEntry.fieldOffset(16);
            int codepointsLength;
            if (endOffset != 0) {
                int vectorPosition = endOffset + endEntry.position;
                int vectorStart = ((ByteBuffer) endEntry.buffer).getInt(vectorPosition) + vectorPosition;
                codepointsLength = ((ByteBuffer) endEntry.buffer).getInt(vectorStart);
            } else {
                codepointsLength = 0;
            }
            // The range is inclusive of both ends, so a three-codepoint sequence passes 0 to 2.
            root.a(rasterizer, 0, codepointsLength - 1);
        }
    }

    // Kind 4 creates the lookup tables; any other kind creates a background executor and a main-thread handler.
    public UpdateManager(int kind) {
        switch (kind) {
            case 4:
                primary = new IndexedMap(0);
                secondary = new SparseArray<>();
                tertiary = new LongKeyArray();
                quaternary = new IndexedMap(0);
                return;
            default:
                // Any kind other than 4, including the 0 used by getInstance, gets one background
                // thread and a handler on the main looper.
                primary = Executors.newSingleThreadExecutor();
                secondary = new Handler(Looper.getMainLooper());
                return;
        }
    }

    /**
     * Removing the snooze time as well means a later showPendingUpdate finds no trace of this
     * update.
     */
    public static void clearPendingUpdate(Context context) {
        context.getSharedPreferences("tt_update_prefs", 0).edit().remove("pending_version_code")
                .remove("pending_version_name").remove("pending_apk_url").remove("pending_changelog")
                .remove("snooze_until").apply();
    }

    public static UpdateManager getInstance() {
        // The outer check avoids locking once the instance exists. The inner check stops two
        // threads from both creating it.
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
     * This leaves snooze_until untouched, so an existing snooze still delays the newly saved
     * version.
     */
    public static void savePendingUpdate(Context context, UpdateInfo info) {
        context.getSharedPreferences("tt_update_prefs", 0).edit().putInt("pending_version_code", info.versionCode)
                .putString("pending_version_name", info.versionName).putString("pending_apk_url", info.apkUrl)
                .putString("pending_changelog", info.changelog).apply();
    }

    /**
     * Converts an ActionSpec into a platform Notification.Action and adds it to the builder held
     * in secondary.
     */
    public void addAction(ActionSpec action) {
        IconCompat compat = action.getIconCompat();
        int semanticAction = action.semanticAction;
        boolean allowGeneratedReplies = action.allowGeneratedReplies;
        Bundle extras = action.extras;
        Icon icon = compat != null ? compat.toIcon(null) : null;
        CharSequence title = action.title;
        PendingIntent actionIntent = action.actionIntent;
        Notification.Action.Builder builder = new Notification.Action.Builder(icon, title, actionIntent);
        RemoteInputSpec[] remoteInputs = action.remoteInputs;
        if (remoteInputs != null) {
            RemoteInput[] inputs = new RemoteInput[remoteInputs.length];
            for (int index = 0; index < remoteInputs.length; index++) {
                RemoteInputSpec spec = remoteInputs[index];
                RemoteInput.Builder inputBuilder = new RemoteInput.Builder(spec.resultKey).setLabel(spec.label)
                        .setChoices(spec.choices).setAllowFreeFormInput(spec.allowFreeFormInput)
                        .addExtras(spec.extras);
                // allowedDataTypes is cast to HashSet and iterated, so a null set throws here.
                for (String s : (HashSet<String>) spec.allowedDataTypes) {
                    inputBuilder.setAllowDataType(s, true);
                }
                // This setter exists only from API 29, so older versions drop the flag.
                if (Build.VERSION.SDK_INT >= 29) {
                    Api29Actions.setEditChoicesBeforeSending(inputBuilder, spec.editChoicesBeforeSending);
                }
                inputs[index] = inputBuilder.build();
            }
            for (RemoteInput input : inputs) {
                builder.addRemoteInput(input);
            }
        }
        Bundle bundle;
        if (extras != null) {
            // The extras are copied, so the keys added below do not change the spec's own bundle.
            bundle = new Bundle(extras);
        } else {
            bundle = new Bundle();
        }
        // The flags are also written into extras under support-library keys. They travel with the
        // action even where the platform setter below is skipped.
        bundle.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies);
        int sdkInt = Build.VERSION.SDK_INT;
        builder.setAllowGeneratedReplies(allowGeneratedReplies);
        bundle.putInt("android.support.action.semanticAction", semanticAction);
        if (sdkInt >= 28) {
            Api28Actions.setSemanticAction(builder, semanticAction);
        }
        if (sdkInt >= 29) {
            Api29Actions.setContextual(builder, action.contextual);
        }
        if (sdkInt >= 31) {
            Api31Actions.setAuthenticationRequired(builder, action.authenticationRequired);
        }
        bundle.putBoolean("android.support.action.showsUserInterface", action.showsUserInterface);
        builder.addExtras(bundle);
        ((Notification.Builder) secondary).addAction(builder.build());
    }

    public void showPendingUpdate(Activity activity) {
        // Nothing is shown for a missing or finishing activity.
        if (activity != null && !activity.isFinishing()) {
            int installedVersion = 0;
            SharedPreferences sharedPreferences = activity.getSharedPreferences("tt_update_prefs", 0);
            int pendingVersion = sharedPreferences.getInt("pending_version_code", 0);
            try {
                installedVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            } catch (Exception e) {
                // The installed version stays 0 when it cannot be read.
            }
            // If the installed version cannot be read it stays 0, so any positive pending version
            // counts as newer. A missing or non-newer pending version is stale and is cleared.
            if (pendingVersion <= installedVersion) {
                clearPendingUpdate(activity);
                return;
            }
            long snoozeUntil = sharedPreferences.getLong("snooze_until", 0L);
            // The snooze time is in epoch milliseconds. The default of 0 means the update is not
            // snoozed.
            if (System.currentTimeMillis() >= snoozeUntil) {
                String versionName = sharedPreferences.getString("pending_version_name", "");
                String apkUrl = sharedPreferences.getString("pending_apk_url", "");
                String changelog = sharedPreferences.getString("pending_changelog", "");
                // Without a download URL the update stays stored, but no dialog is shown.
                if (!apkUrl.isEmpty()) {
                    showUpdateDialog(activity, new UpdateInfo(pendingVersion, versionName, apkUrl, changelog));
                }
            }
        }
    }

    public void showUpdateDialog(Activity activity, UpdateInfo info) {
        if (activity != null && !activity.isFinishing()) {
            Dialog current = (AlertDialog) this.quaternary;
            // Only one dialog at a time: while the last one is still showing, no new one is
            // created.
            if (current == null || !current.isShowing()) {
                CharSequence title = ViewTranslator.getText(activity, R.string.update_available_title, info.versionName);
                CharSequence downloadLabel = ViewTranslator.getText(activity, R.string.update_btn_download);
                CharSequence laterLabel = ViewTranslator.getText(activity, R.string.update_btn_later);
                // The dialog is not cancelable, so the user has to choose download or later.
                Dialog dialog = new DialogBuilder(activity).setTitle(title).setMessage(info.changelog).setCancelable(false)
                        .setPositiveButton(downloadLabel, new UpdateActionListener(this, activity, info, 0))
                        .setNegativeButton(laterLabel, new ActivityActionListener(this, 0, activity)).create();
                // The dialog is kept so the next call can tell whether it is still showing.
                this.quaternary = dialog;
                dialog.show();
            }
        }
    }

    public UpdateManager() {}
}
