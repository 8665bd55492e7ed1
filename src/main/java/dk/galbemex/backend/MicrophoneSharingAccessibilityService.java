/*
 * Publishes whether this accessibility service is connected through a static volatile flag and a
 * static set of Runnable listeners, which every state change runs. On connect it moves its
 * preference listener onto the global prefs, then either reports disconnected and disables itself
 * when microphone sharing is off, or limits events to this app's package and reports connected.
 * Unbinding and destruction both unregister the listener, clear prefs and report disconnected.
 */
package dk.galbemex.backend;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.accessibility.AccessibilityEvent;

import dk.galbemex.data.ClientPrefs;

import java.util.concurrent.CopyOnWriteArraySet;

import app.messaging.PreferenceListener;

public final class MicrophoneSharingAccessibilityService extends AccessibilityService
{
    /**
     * A copy-on-write set lets notifyListeners iterate while other threads add or remove
     * listeners, and adding the same listener twice has no effect.
     */
    public static final CopyOnWriteArraySet<Runnable> listeners =
        new CopyOnWriteArraySet<>();
    public static volatile boolean connected;

    public SharedPreferences prefs;
    public final PreferenceListener prefsListener = new PreferenceListener(0, this);

    /**
     * Runs each listener synchronously on the calling thread, so an exception thrown by one skips
     * the listeners after it.
     */
    public static void notifyListeners() {
        for (Runnable listener : listeners)
            listener.run();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onServiceConnected()
    {
        super.onServiceConnected();
        // Drops the registration on any earlier prefs object before it is replaced.
        if (prefs != null)
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        prefs = ClientPrefs.getGlobalPrefs(this);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        if (prefs != null && !ClientPrefs.isMicrophoneSharing(prefs))
        {
            // The flag is cleared and listeners are told before disableSelf stops the service.
            connected = false;
            MicrophoneSharingAccessibilityService.notifyListeners();
            disableSelf();
            return;
        }
        AccessibilityServiceInfo info = getServiceInfo();
        // Only receive events from this app's own package.
        info.packageNames = new String[]{
            getPackageName()
        };
        setServiceInfo(info);
        connected = true;
        MicrophoneSharingAccessibilityService.notifyListeners();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
            // Setting prefs to null means a later onDestroy skips a second unregister, but it
            // still clears the flag and notifies listeners again.
            prefs = null;
        }
        connected = false;
        notifyListeners();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy()
    {
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
            prefs = null;
        }
        connected = false;
        notifyListeners();
        super.onDestroy();
    }
}
