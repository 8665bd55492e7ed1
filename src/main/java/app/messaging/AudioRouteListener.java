/*
 * Hands the Bluetooth headset profile proxy to the shared BluetoothScoController and clears it
 * again; any other profile is ignored in both callbacks.
 */
package app.messaging;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

/** Keeps the headset proxy while the headset profile is connected; a headset already connected starts SCO. */
public final class AudioRouteListener implements BluetoothProfile.ServiceListener {
    public final BluetoothScoController controller;

    public AudioRouteListener(BluetoothScoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.HEADSET) {
            controller.headset = (BluetoothHeadset) proxy;
            // Activation needs both the controller switched on and a device already connected
            // through this proxy; otherwise only the proxy is stored.
            if (controller.enabled && !proxy.getConnectedDevices().isEmpty()) {
                BluetoothScoController.activate(controller);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            // Dropping the reference stops the controller from holding a proxy the system has
            // withdrawn.
            controller.headset = null;
        }
    }
}
