package dk.galbemex.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public final class SessionPreferences {
    public static final String EXTRA_PROFILE_ID = "dk.galbemex.extra.PROFILE_ID";

    private static final String GLOBAL_SUFFIX = "_global_preferences";

    private SessionPreferences() {
    }

    public static String getPreferencesName(Context context, String profileId) {
        String base = context.getPackageName() + "_preferences";
        // Null, empty and "default" all map to the default preferences file name, so the default
        // profile keeps that file; e.g. package "a.b" with profile "x" gives "a.b_preferences_x".
        if (TextUtils.isEmpty(profileId) || "default".equals(profileId)) {
            return base;
        }
        return base + "_" + profileId;
    }

    public static SharedPreferences get(Context context) {
        return get(context, ClientProfileManager.getActiveProfileId(context));
    }

    public static SharedPreferences get(Context context, String profileId) {
        SharedPreferences prefs = context.getSharedPreferences(getPreferencesName(context, profileId), Context.MODE_PRIVATE);
        // The migration runs on every lookup, so each profile's file is migrated when first
        // opened.
        GenderPreferenceHelper.migrateLegacyGenderPreference(prefs);
        return prefs;
    }

    public static String getGlobalPreferencesName(Context context) {
        // Shared by all profiles.
        return context.getPackageName() + GLOBAL_SUFFIX;
    }

    public static SharedPreferences getGlobal(Context context) {
        return context.getSharedPreferences(getGlobalPreferencesName(context), Context.MODE_PRIVATE);
    }

    public static String resolveProfileId(Context context, Intent intent) {
        if (intent != null) {
            String profileId = intent.getStringExtra(EXTRA_PROFILE_ID);
            // An empty extra counts as absent.
            if (!TextUtils.isEmpty(profileId)) {
                return profileId;
            }
        }
        return ClientProfileManager.getActiveProfileId(context);
    }

    public static Intent putProfileExtra(Intent intent, String profileId) {
        // A null or empty id adds no extra, so the receiver falls back to the active profile.
        if (intent != null && !TextUtils.isEmpty(profileId)) {
            intent.putExtra(EXTRA_PROFILE_ID, profileId);
        }
        return intent;
    }

    public static void configure(PreferenceManager preferenceManager, Context context,
                                 String profileId) {
        // Null arguments leave the manager's current file unchanged.
        if (preferenceManager == null || context == null) {
            return;
        }
        preferenceManager.setSharedPreferencesName(getPreferencesName(context, profileId));
        preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
    }
}
