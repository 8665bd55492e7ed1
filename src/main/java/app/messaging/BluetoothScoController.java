/*
 * Manages Bluetooth SCO audio for the service. The static activate sets the active flag and asks
 * each registered listener's service to start SCO, while deactivate clears the flag, stops SCO and
 * refreshes the route for each listener. startSco and stopSco are synchronized and guarded by
 * scoActive, so repeated calls do nothing. Starting registers a receiver for SCO state updates,
 * switches to communication mode and starts SCO, and stopping undoes these steps in turn.
 */
package app.messaging;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

import dk.galbemex.backend.TeamTalkService;
import androidx.core.content.ContextCompat;

import java.util.concurrent.CopyOnWriteArraySet;

public final class BluetoothScoController {
    public final TeamTalkService serviceRef;
    public final AudioManager audioManager;
    public final BluetoothAdapter bluetoothAdapter;
    public final CopyOnWriteArraySet<BluetoothScoListener> listeners;
    public final CopyOnWriteArraySet stateListeners;
    public volatile boolean active;
    public volatile boolean enabled;
    public boolean pendingStart;
    public boolean pendingStop;
    public boolean receiverRegistered;
    public BluetoothHeadset headset;
    public final ScoReceiver headsetReceiver = new ScoReceiver(this, 0);
    public final ScoReceiver scoReceiver = new ScoReceiver(this, 1);
    public final AudioRouteListener scoStateListener = new AudioRouteListener(this);
    public boolean scoActive;

    public BluetoothScoController(TeamTalkService service) {
        this.serviceRef = service;
        this.audioManager = (AudioManager)service.getSystemService(Context.AUDIO_SERVICE);
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.listeners = new CopyOnWriteArraySet();
        this.stateListeners = new CopyOnWriteArraySet();
        this.active = false;
        this.enabled = false;
    }

    public static void activate(final BluetoothScoController controller) {
        controller.active = true;
        // Each listener is cast to TeamTalkService, so any other BluetoothScoListener
        // implementation in the set would throw ClassCastException here.
        for (final BluetoothScoListener listener : controller.listeners) {
            ((TeamTalkService) listener).bluetoothSco.startSco();
        }
    }

    public final void deactivate() {
        this.active = false;
        for (final BluetoothScoListener listener : this.listeners) {
            final TeamTalkService service = (TeamTalkService) listener;
            service.bluetoothSco.stopSco();
            service.refreshAudioRoute();
        }
    }

    public final synchronized void startSco() {
        // Returns early when the device cannot use SCO outside a call, when the controller is not
        // active, or when SCO is already started, so a second call never registers a second
        // receiver.
        if (!this.audioManager.isBluetoothScoAvailableOffCall() || !this.active || this.scoActive) {
            return;
        }

        // Flag 4 is ContextCompat.RECEIVER_NOT_EXPORTED, so only system or in-app broadcasts reach
        // this receiver.
        ContextCompat.registerReceiver(this.serviceRef, this.scoReceiver, new IntentFilter("android.media.ACTION_SCO_AUDIO_STATE_UPDATED"), 4);
        this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        this.audioManager.startBluetoothSco();
        this.receiverRegistered = true;
        this.scoActive = true;
    }

    public final synchronized void stopSco() {
        if (!this.scoActive) {
            return;
        }

        this.audioManager.stopBluetoothSco();
        // Mode 0 is AudioManager.MODE_NORMAL, which undoes the communication mode set in startSco.
        this.audioManager.setMode(0);
        // The guard matters because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        if (this.receiverRegistered) {
            this.serviceRef.unregisterReceiver(this.scoReceiver);
            this.receiverRegistered = false;
            // The SCO-disconnected notice comes after the receiver is gone, so the route is reset here.
            this.serviceRef.scoStarted = false;
        }
        this.scoActive = false;
    }
}
