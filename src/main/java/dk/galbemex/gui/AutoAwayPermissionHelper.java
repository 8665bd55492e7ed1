/*
 * Decides whether to ask the user to turn on GlobalInactivityAccessibilityService, and runs that
 * request. Two flags in the global preferences, the auto-away switch and a prompt-suppressed flag,
 * are combined with live detection of the service in shouldPromptForAccessibility. A caller that
 * gets true shows the dialog. Accepting opens the system accessibility settings, while declining
 * writes both flags so the prompt condition turns false from then on. Every entry point handles a
 * null Context or Activity by doing nothing or returning false.
 */
package dk.galbemex.gui;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import dk.galbemex.backend.GlobalInactivityAccessibilityService;
import dk.galbemex.data.ClientPrefs;

import java.util.List;

/**
 * Has only static methods and cannot be instantiated, so all state lives in the preferences
 * returned by ClientPrefs.getGlobalPrefs.
 */
public final class AutoAwayPermissionHelper {
    private AutoAwayPermissionHelper() {}

    /**
     * Tries three detections in turn and returns true at the first one that finds the service.
     * Exceptions inside the two settings-based checks are swallowed, so a failure only falls
     * through to the next check and never reaches the caller.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        if (context == null)
            return false;
        // A running service instance counts as enabled regardless of the settings checks below.
        if (GlobalInactivityAccessibilityService.isServiceRunning()) {
            return true;
        }
        try {
            // The secure setting holds the enabled services as one colon-separated string of
            // flattened component names.
            String value = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (value == null || value.isEmpty()) {
                // Nothing to match here; the AccessibilityManager check below still runs.
            } else {
                ComponentName expectedComponent = new ComponentName(context,
                                                                   GlobalInactivityAccessibilityService.class);
                // Either flattened form counts as a match, and case is ignored. With package p and
                // class p.S, the short form is p/.S and the long form is p/p.S.
                String expectedShort = expectedComponent.flattenToShortString();
                String expectedLong = expectedComponent.flattenToString();
                for (String enabledService : value.split(":")) {
                    if (enabledService.equalsIgnoreCase(expectedShort) || enabledService.equalsIgnoreCase(expectedLong))
                        return true;
                }
            }
        } catch (Exception ignored) {
        }

        // Fall back to the list of enabled services reported by AccessibilityManager.
        try {
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // When the manager reports accessibility off, the result is false without scanning the
            // list.
            if (accessibilityManager == null || !accessibilityManager.isEnabled()) {
                return false;
            }

            String expectedId = new ComponentName(context,
                    GlobalInactivityAccessibilityService.class).flattenToString();
            // FEEDBACK_ALL_MASK requests enabled services of every feedback type, so the lookup
            // does not depend on which feedback type the service declares.
            List<AccessibilityServiceInfo> enabledServices =
                    accessibilityManager.getEnabledAccessibilityServiceList(
                            AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            for (AccessibilityServiceInfo serviceInfo : enabledServices) {
                // Unlike the settings check, this comparison is exact and case-sensitive, and it
                // uses only the long flattened form.
                if (expectedId.equals(serviceInfo.getId())) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no check matched, or when both settings checks threw.
        return false;
    }

    public static boolean isAutoAwayEnabled(Context context) {
        if (context == null)
            return false;
        // An unset preference defaults to true, so auto-away counts as on until something writes
        // false. A null context reports false.
        return ClientPrefs.getGlobalPrefs(context).getBoolean("auto_away_checkbox", true);
    }

    public static void setAutoAwayEnabled(Context context, boolean enabled) {
        if (context == null)
            return;
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following isAutoAwayEnabled already sees the new value.
        ClientPrefs.getGlobalPrefs(context).edit()
                .putBoolean("auto_away_checkbox", enabled)
                .apply();
    }

    public static void setPromptSuppressed(Context context, boolean suppressed) {
        if (context == null)
            return;
        // Same key that isPromptSuppressed reads. Once it is true, shouldPromptForAccessibility
        // returns false whatever the other checks give.
        ClientPrefs.getGlobalPrefs(context).edit()
                .putBoolean("auto_away_accessibility_prompt_suppressed", suppressed)
                .apply();
    }

    public static boolean isPromptSuppressed(Context context) {
        if (context == null)
            return false;
        // Defaults to false, so prompting is allowed until a denial stores true.
        return ClientPrefs.getGlobalPrefs(context)
                .getBoolean("auto_away_accessibility_prompt_suppressed", false);
    }

    public static void openAccessibilitySettings(Activity activity) {
        if (activity == null)
            return;
        // Opens the general accessibility settings screen rather than a page for this service.
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        activity.startActivity(intent);
    }

    public static void showEnableAccessibilityDialog(Activity activity, boolean fromSettings) {
        // Shows the dialog without allow or deny callbacks.
        showEnableAccessibilityDialog(activity, fromSettings, null, null);
    }

    public static void showEnableAccessibilityDialog(Activity activity,
                                                     boolean fromSettings,
                                                     Runnable onAllow,
                                                     Runnable onDeny) {
        if (activity == null)
            return;

        // fromSettings true selects the retry title and message; false selects the other pair.
        int titleRes = fromSettings ? R.string.auto_away_accessibility_title_retry : R.string.auto_away_accessibility_title;
        int messageRes = fromSettings ? R.string.auto_away_accessibility_message_retry : R.string.auto_away_accessibility_message;

        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(R.string.auto_away_accessibility_open_settings, (dialog, which) -> {
                    // onAllow runs before the settings screen is launched, so the caller's work
                    // happens before the activity is left.
                    if (onAllow != null)
                        onAllow.run();
                    openAccessibilitySettings(activity);
                })
                .setNegativeButton(R.string.auto_away_accessibility_dont_allow, (dialog, which) -> {
                    // Both preferences are written before onDeny runs, so the callback already
                    // sees auto-away off and the prompt suppressed. From then on,
                    // shouldPromptForAccessibility returns false.
                    setPromptSuppressed(activity, true);
                    setAutoAwayEnabled(activity, false);
                    if (onDeny != null)
                        onDeny.run();
                    // If the activity has no window, there is no decor view to announce from, so
                    // the spoken notice is skipped.
                    View root = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
                    if (root != null)
                        root.announceForAccessibility(activity.getString(R.string.auto_away_disabled_by_permission_denial));
                })
                .show();
    }

    public static boolean shouldPromptForAccessibility(Context context) {
        // Because of short-circuit evaluation, service detection runs only when auto-away is on.
        // With both flags at their defaults (true and false), the result is true exactly when none
        // of the three detections finds the service.
        return isAutoAwayEnabled(context) && !isAccessibilityServiceEnabled(context) && !isPromptSuppressed(context);
    }
}
