/*
 * Handles the two buttons of the channel properties sheet, where kind 0 dismisses the sheet and
 * any other value saves the channel. Saving checks its inputs, writes the form into sheet.channel
 * through syncChannel, and then sends an update, join or create command. The returned command id
 * is kept in sheet.pendingCommandId.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import dk.galbemex.gui.ChannelPropertiesBottomSheet;

import java.util.Objects;

import testing.mrido1.gui.R;

/**
 * Click listener for the channel properties sheet, body chosen by {@code kind}.
 */
public final class ChannelPropertiesClickListener
        implements View.OnClickListener {

    /** Selects which body this instance runs. */
    public final int kind;
    public final ChannelPropertiesBottomSheet sheet;

    public ChannelPropertiesClickListener(ChannelPropertiesBottomSheet sheet, int kind) {
        this.kind = kind;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: dismissSheet(sheet, v); break;
            default: saveChannel(sheet, v); break;
        }
    }

    private static void dismissSheet(ChannelPropertiesBottomSheet sheet, View v) {
        sheet.dismiss();
    }

    private static void saveChannel(ChannelPropertiesBottomSheet sheet, View v) {
        // Without a channel object or a client connection no command can be built, so a long error
        // toast is shown and nothing is sent.
        if (sheet.channel == null || sheet.getTeamTalk() == null) {
            Toast.makeText(sheet.requireContext(), R.string.text_con_cmderr, Toast.LENGTH_LONG).show();
            return;
        }

        String channelName = sheet.channelNameEdit.getText().toString().trim();

        // An empty name, after trimming, is accepted only for the root channel; every other
        // channel needs a name.
        if (channelName.isEmpty() && sheet.channel.nChannelID != sheet.getTeamTalk().getRootChannelID()) {
            Toast.makeText(sheet.requireContext(), R.string.text_con_cmderr, Toast.LENGTH_SHORT).show();
            return;
        }

        // Sync UI and internal channel object
        sheet.syncChannel(true);

        // A positive id marks a channel that already exists on the server; zero or below means a
        // new one.
        if (sheet.channel.nChannelID > 0) {
            // Update existing channel
            sheet.pendingCommandId = sheet.getTeamTalk().doUpdateChannel(sheet.channel);
            // A negative id means the command could not be sent.
            if (sheet.pendingCommandId < 0) {
                Toast.makeText(sheet.requireContext(), sheet.getString(R.string.text_con_cmderr), 
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // add new channel
            if (sheet.joinOnExitCheck.isChecked()) {
                sheet.pendingCommandId = sheet.getTeamTalk().doJoinChannel(sheet.channel);
                // Here an id of 0 also counts as failure. On success the channel is stored as the
                // service's pendingJoinChannel; requireNonNull throws NullPointerException if the
                // connection or its service is null.
                if (sheet.pendingCommandId > 0) {
                    Objects.requireNonNull(sheet.serviceConnection != null ? sheet.serviceConnection.getService() : null).pendingJoinChannel = sheet.channel;
                } else {
                    Toast.makeText(sheet.requireContext(), sheet.getString(R.string.text_con_cmderr), 
                            Toast.LENGTH_LONG).show();
                }
            } else {
                sheet.pendingCommandId = sheet.getTeamTalk().doMakeChannel(sheet.channel);
                if (sheet.pendingCommandId < 0) {
                    Toast.makeText(sheet.requireContext(), sheet.getString(R.string.text_con_cmderr), 
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
