package app.util;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDelegate;

import dk.galbemex.data.ClientPrefs;

/**
 * The theme mode of the display settings ("display_theme_mode" in the global settings: "light",
 * "dark", otherwise the system's). A change recreates the open screens once.
 */
public final class ThemeHelper {
    private ThemeHelper() {
    }

    public static void applyTheme(Activity activity) {
        String mode = ClientPrefs.getGlobalPrefs(activity).getString("display_theme_mode", "system");
        int nightMode = "light".equals(mode) ? AppCompatDelegate.MODE_NIGHT_NO
                : "dark".equals(mode) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        if (AppCompatDelegate.getDefaultNightMode() != nightMode) {
            AppCompatDelegate.setDefaultNightMode(nightMode);
        }
    }
}
