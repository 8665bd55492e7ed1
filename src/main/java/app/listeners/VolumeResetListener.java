package app.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

/**
 * The reset buttons of the user properties: each moves its volume bar back to 50 %, the normal
 * loudness (ServerListUtils.volumeToPercent); the bar's listener then sets the volume.
 */
public final class VolumeResetListener implements View.OnClickListener {
    public final Button voiceButton;
    public final SeekBar voiceBar;
    public final Button mediaButton;
    public final SeekBar mediaBar;
    public final int kind;

    public VolumeResetListener(Button voiceButton, SeekBar voiceBar, Button mediaButton, SeekBar mediaBar, int kind) {
        this.voiceButton = voiceButton;
        this.voiceBar = voiceBar;
        this.mediaButton = mediaButton;
        this.mediaBar = mediaBar;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (view == voiceButton) {
            voiceBar.setProgress(50);
        } else if (view == mediaButton) {
            mediaBar.setProgress(50);
        }
    }
}
