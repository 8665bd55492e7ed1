/*
 * Turns a switch toggle on a user-properties sheet into client calls. Mute and stereo switches
 * change audio settings for the sheet's user and then pump a message. User-flag switches each set
 * one bit through ServerListUtils.setUserFlag. Channel-flag switches set a bit for that user in
 * the channel and then push the channel with doUpdateChannel. Mode 0 reaches the client through
 * getClient, while every other mode uses getTeamTalk and does nothing while it returns null.
 */
package app.listeners;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import dk.galbemex.Channel;
import dk.galbemex.User;
import dk.galbemex.gui.UserPropBottomSheet;

/**
 * One listener serves every switch on a user-properties screen. Every mode drives a
 * UserPropBottomSheet. The toggled switch is found by reference
 * comparison, so each switch must be a distinct instance.
 */
public final class UserPropCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the sheet accessor used for client calls: 0 selects getClient, and any other value
     * selects getTeamTalk.
     */
    public final int mode;
    /**
     * Must be a UserPropBottomSheet in every mode, because it is cast on each toggle.
     */
    public final Object target;
    /**
     * Sent to setUserMute with the value 1 and the new checked state.
     */
    public final SwitchCompat muteVoiceSwitch;
    /**
     * The left and right switches are read together. Toggling either one sends setUserStereo with
     * 1 and the inverse of each switch's checked state, so both must be non-null whenever either
     * is toggled.
     */
    public final SwitchCompat stereoLeftSwitch;
    public final SwitchCompat stereoRightSwitch;
    /**
     * Sent to setUserMute with the value 4 and the new checked state.
     */
    public final SwitchCompat muteMediaSwitch;
    /**
     * Read as a pair like stereoLeftSwitch and stereoRightSwitch, but sent with 4.
     */
    public final SwitchCompat stereoMediaLeftSwitch;
    public final SwitchCompat stereoMediaRightSwitch;
    /**
     * Each userFlagN switch sets a single value through ServerListUtils.setUserFlag. For flags 1
     * to 13 in order, the values are 1, 2, 4, 16, 32, 64, 256, 65536, 131072, 1048576, 2097152,
     * 4194304 and 16777216.
     */
    public final SwitchCompat userFlag1;
    public final SwitchCompat userFlag2;
    public final SwitchCompat userFlag3;
    public final SwitchCompat userFlag4;
    public final SwitchCompat userFlag5;
    public final SwitchCompat userFlag6;
    public final SwitchCompat userFlag7;
    public final SwitchCompat userFlag8;
    public final SwitchCompat userFlag9;
    public final SwitchCompat userFlag10;
    public final SwitchCompat userFlag11;
    public final SwitchCompat userFlag12;
    public final SwitchCompat userFlag13;
    /**
     * May be null, in which case the channel switches are never tested.
     */
    public final Channel channel;
    /**
     * The channel switches pass 1, 2, 16, 12 and 64, in that order, to setChannelUserFlag.
     */
    public final SwitchCompat chanFlag1;
    public final SwitchCompat chanFlag2;
    public final SwitchCompat chanFlag3;
    public final SwitchCompat chanFlag4;
    public final SwitchCompat chanFlag5;

    /**
     * Stores each reference as given. A null switch never equals the toggled button, so it simply
     * never matches.
     */
    public UserPropCheckListener(Object obj, SwitchCompat muteVoiceSwitch, SwitchCompat stereoLeftSwitch, SwitchCompat stereoRightSwitch, SwitchCompat muteMediaSwitch, SwitchCompat stereoMediaLeftSwitch, SwitchCompat stereoMediaRightSwitch, SwitchCompat userFlag1, SwitchCompat userFlag2, SwitchCompat userFlag3, SwitchCompat userFlag4, SwitchCompat userFlag5, SwitchCompat userFlag6, SwitchCompat userFlag7, SwitchCompat userFlag8, SwitchCompat userFlag9, SwitchCompat userFlag10, SwitchCompat userFlag11, SwitchCompat userFlag12, SwitchCompat userFlag13, Channel channel, SwitchCompat chanFlag1, SwitchCompat chanFlag2, SwitchCompat chanFlag3, SwitchCompat chanFlag4, SwitchCompat chanFlag5, int i) {
        this.mode = i;
        this.target = obj;
        this.muteVoiceSwitch = muteVoiceSwitch;
        this.stereoLeftSwitch = stereoLeftSwitch;
        this.stereoRightSwitch = stereoRightSwitch;
        this.muteMediaSwitch = muteMediaSwitch;
        this.stereoMediaLeftSwitch = stereoMediaLeftSwitch;
        this.stereoMediaRightSwitch = stereoMediaRightSwitch;
        this.userFlag1 = userFlag1;
        this.userFlag2 = userFlag2;
        this.userFlag3 = userFlag3;
        this.userFlag4 = userFlag4;
        this.userFlag5 = userFlag5;
        this.userFlag6 = userFlag6;
        this.userFlag7 = userFlag7;
        this.userFlag8 = userFlag8;
        this.userFlag9 = userFlag9;
        this.userFlag10 = userFlag10;
        this.userFlag11 = userFlag11;
        this.userFlag12 = userFlag12;
        this.userFlag13 = userFlag13;
        this.channel = channel;
        this.chanFlag1 = chanFlag1;
        this.chanFlag2 = chanFlag2;
        this.chanFlag3 = chanFlag3;
        this.chanFlag4 = chanFlag4;
        this.chanFlag5 = chanFlag5;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Any value other than 0 falls to the default branch.
        int i = this.mode;
        Channel channel = this.channel;
        // The channel is read once, before the switch, so both branches test the channel switches
        // against the same value.
        switch (i) {
            case 0:
                UserPropBottomSheet userPropSheet = (UserPropBottomSheet) this.target;
                // The user is read from the sheet on each toggle, so it reflects whichever user
                // the sheet holds at that moment.
                User user = userPropSheet.user;
                // Tests run in a fixed order: voice mute, the voice stereo pair, media mute, the
                // media stereo pair, then user flags 1 to 13. The first reference match wins.
                if (compoundButton == this.muteVoiceSwitch) {
                    userPropSheet.getClient().setUserMute(user.nUserID, 1, isChecked);
                    // pumpMessage with 500 and the user id follows every mute and stereo call in
                    // this chain.
                    userPropSheet.getClient().pumpMessage(500, user.nUserID);
                } else {
                    if (compoundButton == this.stereoLeftSwitch || compoundButton == this.stereoRightSwitch) {
                        // For example, with the left switch checked and the right one unchecked,
                        // this sends false for left and true for right.
                        userPropSheet.getClient().setUserStereo(user.nUserID, 1, !this.stereoLeftSwitch.isChecked(), !this.stereoRightSwitch.isChecked());
                        userPropSheet.getClient().pumpMessage(500, user.nUserID);
                    } else if (compoundButton == this.muteMediaSwitch) {
                        // Media mute mirrors the voice branch, with 4 instead of 1.
                        userPropSheet.getClient().setUserMute(user.nUserID, 4, isChecked);
                        userPropSheet.getClient().pumpMessage(500, user.nUserID);
                    } else {
                        if (compoundButton == this.stereoMediaLeftSwitch || compoundButton == this.stereoMediaRightSwitch) {
                            // Either media stereo switch sends both media states inverted, with 4.
                            userPropSheet.getClient().setUserStereo(user.nUserID, 4, !this.stereoMediaLeftSwitch.isChecked(), !this.stereoMediaRightSwitch.isChecked());
                            userPropSheet.getClient().pumpMessage(500, user.nUserID);
                        } else if (compoundButton == this.userFlag1) {
                            // User-flag toggles call only setUserFlag here, with no pumpMessage
                            // after them.
                            ServerListUtils.setUserFlag(userPropSheet.getClient(), user, 1, isChecked);
                        } else if (compoundButton == this.userFlag2) {
                            ServerListUtils.setUserFlag(userPropSheet.getClient(), user, 2, isChecked);
                        } else if (compoundButton == this.userFlag3) {
                            ServerListUtils.setUserFlag(userPropSheet.getClient(), user, 4, isChecked);
                        } else if (compoundButton == this.userFlag4) {
                            ServerListUtils.setUserFlag(userPropSheet.getClient(), user, 16, isChecked);
                        } else if (compoundButton == this.userFlag5) {
                            ServerListUtils.setUserFlag(userPropSheet.getClient(), user, 32, isChecked);
                        } else if (compoundButton == this.userFlag6) {
                            ServerListUtils.setUserFlag(userPropSheet.getClient(), user, 64, isChecked);
                        } else if (compoundButton == this.userFlag7) {
                            ServerListUtils.setUserFlag(userPropSheet.getClient(), user, 256, isChecked);
                        } else if (compoundButton == this.userFlag8) {
                            ServerListUtils.setUserFlag(userPropSheet.getClient(), user, 65536, isChecked);
                        } else if (compoundButton == this.userFlag9) {
                            ServerListUtils.setUserFlag(userPropSheet.getClient(), user, 131072, isChecked);
                        } else if (compoundButton == this.userFlag10) {
                            ServerListUtils.setUserFlag(userPropSheet.getClient(), user, 1048576, isChecked);
                        } else if (compoundButton == this.userFlag11) {
                            ServerListUtils.setUserFlag(userPropSheet.getClient(), user, 2097152, isChecked);
                        } else if (compoundButton == this.userFlag12) {
                            ServerListUtils.setUserFlag(userPropSheet.getClient(), user, 4194304, isChecked);
                        } else if (compoundButton == this.userFlag13) {
                            // A toggle from a switch this listener does not hold falls through the
                            // whole chain without any call.
                            ServerListUtils.setUserFlag(userPropSheet.getClient(), user, 16777216, isChecked);
                        }
                    }
                }
                // Reached after the user chain, whatever it matched. Switches are compared by
                // reference, so a toggle already handled above matches no channel switch here and
                // returns.
                if (channel != null) {
                    if (compoundButton == this.chanFlag1) {
                        // The flag is changed on the local channel object first, and then the
                        // whole channel is sent with doUpdateChannel.
                        ServerListUtils.setChannelUserFlag(user, channel, 1, isChecked);
                        userPropSheet.getClient().doUpdateChannel(channel);
                        return;
                    } else if (compoundButton == this.chanFlag2) {
                        ServerListUtils.setChannelUserFlag(user, channel, 2, isChecked);
                        userPropSheet.getClient().doUpdateChannel(channel);
                        return;
                    } else if (compoundButton == this.chanFlag3) {
                        ServerListUtils.setChannelUserFlag(user, channel, 16, isChecked);
                        userPropSheet.getClient().doUpdateChannel(channel);
                        return;
                    } else if (compoundButton == this.chanFlag4) {
                        ServerListUtils.setChannelUserFlag(user, channel, 12, isChecked);
                        userPropSheet.getClient().doUpdateChannel(channel);
                        return;
                    } else if (compoundButton == this.chanFlag5) {
                        ServerListUtils.setChannelUserFlag(user, channel, 64, isChecked);
                        userPropSheet.getClient().doUpdateChannel(channel);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            // Same mapping as mode 0, but through getTeamTalk, which is called again for each
            // client call.
            default:
                UserPropBottomSheet userPropBottomSheet = (UserPropBottomSheet) this.target;
                User user2 = userPropBottomSheet.user;
                // When getTeamTalk returns null, the toggle has no effect on the client, and the
                // switch keeps the checked state it just took.
                if (userPropBottomSheet.getTeamTalk() != null) {
                    if (compoundButton == this.muteVoiceSwitch) {
                        // Same call as the mode-0 voice mute: the value 1 and the checked state.
                        userPropBottomSheet.getTeamTalk().setUserMute(user2.nUserID, 1, isChecked);
                        userPropBottomSheet.getTeamTalk().pumpMessage(500, user2.nUserID);
                    } else {
                        if (compoundButton == this.stereoLeftSwitch || compoundButton == this.stereoRightSwitch) {
                            userPropBottomSheet.getTeamTalk().setUserStereo(user2.nUserID, 1, !this.stereoLeftSwitch.isChecked(), !this.stereoRightSwitch.isChecked());
                            userPropBottomSheet.getTeamTalk().pumpMessage(500, user2.nUserID);
                        } else if (compoundButton == this.muteMediaSwitch) {
                            userPropBottomSheet.getTeamTalk().setUserMute(user2.nUserID, 4, isChecked);
                            userPropBottomSheet.getTeamTalk().pumpMessage(500, user2.nUserID);
                        } else {
                            if (compoundButton == this.stereoMediaLeftSwitch || compoundButton == this.stereoMediaRightSwitch) {
                                // The media stereo pair is sent with 4, again using the inverse of
                                // both switch states.
                                userPropBottomSheet.getTeamTalk().setUserStereo(user2.nUserID, 4, !this.stereoMediaLeftSwitch.isChecked(), !this.stereoMediaRightSwitch.isChecked());
                                userPropBottomSheet.getTeamTalk().pumpMessage(500, user2.nUserID);
                            } else if (compoundButton == this.userFlag1) {
                                // The flag values match the mode-0 chain one for one.
                                ServerListUtils.setUserFlag(userPropBottomSheet.getTeamTalk(), user2, 1, isChecked);
                            } else if (compoundButton == this.userFlag2) {
                                ServerListUtils.setUserFlag(userPropBottomSheet.getTeamTalk(), user2, 2, isChecked);
                            } else if (compoundButton == this.userFlag3) {
                                ServerListUtils.setUserFlag(userPropBottomSheet.getTeamTalk(), user2, 4, isChecked);
                            } else if (compoundButton == this.userFlag4) {
                                ServerListUtils.setUserFlag(userPropBottomSheet.getTeamTalk(), user2, 16, isChecked);
                            } else if (compoundButton == this.userFlag5) {
                                ServerListUtils.setUserFlag(userPropBottomSheet.getTeamTalk(), user2, 32, isChecked);
                            } else if (compoundButton == this.userFlag6) {
                                ServerListUtils.setUserFlag(userPropBottomSheet.getTeamTalk(), user2, 64, isChecked);
                            } else if (compoundButton == this.userFlag7) {
                                ServerListUtils.setUserFlag(userPropBottomSheet.getTeamTalk(), user2, 256, isChecked);
                            } else if (compoundButton == this.userFlag8) {
                                ServerListUtils.setUserFlag(userPropBottomSheet.getTeamTalk(), user2, 65536, isChecked);
                            } else if (compoundButton == this.userFlag9) {
                                ServerListUtils.setUserFlag(userPropBottomSheet.getTeamTalk(), user2, 131072, isChecked);
                            } else if (compoundButton == this.userFlag10) {
                                ServerListUtils.setUserFlag(userPropBottomSheet.getTeamTalk(), user2, 1048576, isChecked);
                            } else if (compoundButton == this.userFlag11) {
                                ServerListUtils.setUserFlag(userPropBottomSheet.getTeamTalk(), user2, 2097152, isChecked);
                            } else if (compoundButton == this.userFlag12) {
                                ServerListUtils.setUserFlag(userPropBottomSheet.getTeamTalk(), user2, 4194304, isChecked);
                            } else if (compoundButton == this.userFlag13) {
                                ServerListUtils.setUserFlag(userPropBottomSheet.getTeamTalk(), user2, 16777216, isChecked);
                            }
                        }
                    }
                    // The channel chain is the same as in mode 0 and runs only while getTeamTalk
                    // is non-null.
                    if (channel != null) {
                        if (compoundButton == this.chanFlag1) {
                            ServerListUtils.setChannelUserFlag(user2, channel, 1, isChecked);
                            // getTeamTalk is called again here, after setChannelUserFlag has
                            // changed the local channel.
                            userPropBottomSheet.getTeamTalk().doUpdateChannel(channel);
                            return;
                        } else if (compoundButton == this.chanFlag2) {
                            ServerListUtils.setChannelUserFlag(user2, channel, 2, isChecked);
                            userPropBottomSheet.getTeamTalk().doUpdateChannel(channel);
                            return;
                        } else if (compoundButton == this.chanFlag3) {
                            ServerListUtils.setChannelUserFlag(user2, channel, 16, isChecked);
                            userPropBottomSheet.getTeamTalk().doUpdateChannel(channel);
                            return;
                        } else if (compoundButton == this.chanFlag4) {
                            ServerListUtils.setChannelUserFlag(user2, channel, 12, isChecked);
                            userPropBottomSheet.getTeamTalk().doUpdateChannel(channel);
                            return;
                        } else if (compoundButton == this.chanFlag5) {
                            ServerListUtils.setChannelUserFlag(user2, channel, 64, isChecked);
                            userPropBottomSheet.getTeamTalk().doUpdateChannel(channel);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
