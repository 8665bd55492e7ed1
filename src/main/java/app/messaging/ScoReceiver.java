/*
 * Turns Bluetooth broadcasts into SCO control and audio routing. The kind fixed at construction
 * chooses which intent extra is read. The headset branch starts SCO only when the controller is
 * enabled. The audio branch writes the service's scoStarted flag before calling refreshAudioRoute,
 * which reads that flag.
 */
package app.messaging;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import dk.galbemex.backend.TeamTalkService;

/**
 * Kind 0 follows the headset connection: a connected headset starts SCO when it is enabled, a
 * disconnected one stops it. Any other kind follows the SCO audio state and sets the service's route.
 */
public final class ScoReceiver extends BroadcastReceiver {
    public final BluetoothScoController controller;
    public final int kind;

    public ScoReceiver(BluetoothScoController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0: {
                // A missing extra counts as disconnected, so SCO is deactivated.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    // The service sets enabled only when the Bluetooth permission is granted.
                    if (controller.enabled) {
                        BluetoothScoController.activate(controller);
                    }
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    controller.deactivate();
                }
                return;
            }
            default: {
                // A missing extra reads as an error, which neither state below matches, so the
                // route stays as it is.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
                TeamTalkService service = controller.serviceRef;
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED || state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    service.scoStarted = state == AudioManager.SCO_AUDIO_STATE_CONNECTED;
                    // In normal or communication mode, the speakerphone turns off while scoStarted
                    // is true.
                    service.refreshAudioRoute();
                }
            }
        }
    }
}
