/*
 * Sends a seek bar's position as a volume for the sheet's user. The voice bar sets the volume with
 * 1 and the media bar with 4, each value converted through ServerListUtils.toVolume, and
 * pumpMessage with 500 and the user id follows. Mode 0 uses getClient. Any other mode uses
 * getTeamTalk, also responds to programmatic changes, and updates the bar's content description
 * with the new percentage.
 */
package app.listeners;

import android.widget.SeekBar;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;
import dk.galbemex.gui.UserPropBottomSheet;

import testing.mrido1.gui.R;

/**
 * Every mode drives a UserPropBottomSheet; mode 0 reacts only to the user's own moves.
 */
public final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * 0 selects the getClient branch; any other value selects the getTeamTalk branch.
     */
    public final int mode;
    public final Object target;
    public final SeekBar voiceBar;
    public final SeekBar mediaBar;

    /**
     * The voice bar is the second argument and the media bar the third; both are later compared
     * with the changed bar by reference.
     */
    public VolumeSeekListener(Object obj, SeekBar seekBar, SeekBar seekBar2, int i) {
        this.mode = i;
        this.target = obj;
        this.voiceBar = seekBar;
        this.mediaBar = seekBar2;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        int i2 = this.mode;
        SeekBar seekBar2 = this.mediaBar;
        SeekBar seekBar3 = this.voiceBar;
        Object obj = this.target;
        switch (i2) {
            case 0:
                UserPropBottomSheet userPropSheet = (UserPropBottomSheet) obj;
                User user = userPropSheet.user;
                if (fromUser) {
                    TeamTalkBase client = userPropSheet.getClient();
                    if (client != null) {
                        // A bar that is neither the voice nor the media bar sets no volume, but
                        // pumpMessage still runs.
                        if (seekBar == seekBar3) {
                            client.setUserVolume(user.nUserID, 1, ServerListUtils.toVolume(i));
                        } else if (seekBar == seekBar2) {
                            client.setUserVolume(user.nUserID, 4, ServerListUtils.toVolume(i));
                        }
                        client.pumpMessage(500, user.nUserID);
                        return;
                    }
                    return;
                }
                return;
            default:
                UserPropBottomSheet userPropBottomSheet = (UserPropBottomSheet) obj;
                User user2 = userPropBottomSheet.user;
                // Nothing happens while getTeamTalk returns null, including the description
                // update.
                if (userPropBottomSheet.getTeamTalk() != null) {
                    if (seekBar == seekBar3) {
                        userPropBottomSheet.getTeamTalk().setUserVolume(user2.nUserID, 1, ServerListUtils.toVolume(i));
                        // The description joins the translated title, ": " and the progress with a
                        // percent sign, so progress 40 reads as the title followed by ": 40%".
                        seekBar.setContentDescription(ViewTranslator.concatenateTexts(ViewTranslator.getTranslatedFormattedText(userPropBottomSheet.getResources(), R.string.user_prop_title_voice_volume), ": ", String.valueOf(i + "%")));
                    } else if (seekBar == seekBar2) {
                        userPropBottomSheet.getTeamTalk().setUserVolume(user2.nUserID, 4, ServerListUtils.toVolume(i));
                        seekBar.setContentDescription(ViewTranslator.concatenateTexts(ViewTranslator.getTranslatedFormattedText(userPropBottomSheet.getResources(), R.string.user_prop_title_media_volume), ": ", String.valueOf(i + "%")));
                    }
                    // pumpMessage runs after either bar's update, even when the changed bar
                    // matched neither.
                    userPropBottomSheet.getTeamTalk().pumpMessage(500, user2.nUserID);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Touch start and stop do nothing in any mode, since the volume is applied on every
        // progress change instead.
        switch (this.mode) {
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
        }
    }
}
