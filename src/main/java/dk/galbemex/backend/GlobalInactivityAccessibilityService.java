package dk.galbemex.backend;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityEvent;

import dk.galbemex.data.ElapsedClock;

/**
 * Auto-away's accessibility service: whatever the user does on the phone, in any app, counts as
 * an interaction, so the idle time that auto-away measures starts again.
 */
public final class GlobalInactivityAccessibilityService extends AccessibilityService {
    private static volatile boolean running;

    public static boolean isServiceRunning() {
        return running;
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        running = true;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        ElapsedClock.update(SystemClock.elapsedRealtime());
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        running = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }
}
