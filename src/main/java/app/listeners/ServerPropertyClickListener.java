/*
 * Click handler for the server properties sheet whose mode picks the action: 0 opens a
 * multi-choice dialog over the log event mask, 1 dismisses the sheet, and 2 or any other mode
 * saves the properties.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import dk.galbemex.gui.ServerPropertiesBottomSheet;

import model.LogEventFlag;

import testing.mrido1.gui.R;

public final class ServerPropertyClickListener implements View.OnClickListener {
    public final ServerPropertiesBottomSheet sheet;

    public final int mode;

    public ServerPropertyClickListener(ServerPropertiesBottomSheet serverPropertiesBottomSheet, int mode) {
        this.mode = mode;
        this.sheet = serverPropertiesBottomSheet;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Assumes logEvents has at least 27 flags. Each flag gets a label, and it shows as
                // checked when any of its bits is set in the mask.
                String[] labels = new String[27];
                boolean[] checked = new boolean[27];
                ServerPropertiesBottomSheet serverPropertiesBottomSheet = this.sheet;
                int mask = serverPropertiesBottomSheet.logEventMask;
                for (int i = 0; i < 27; i++) {
                    LogEventFlag[] logEventFlags = ServerPropertiesBottomSheet.logEvents;
                    labels[i] = serverPropertiesBottomSheet.getString(logEventFlags[i].labelRes);
                    checked[i] = (logEventFlags[i].flag & mask) != 0;
                }
                // One-element array, so the choice listener and the positive-button listener share
                // and update the same copy; this method leaves the sheet's logEventMask as it is.
                final int[] maskHolder = {mask};

                AlertDialog.Builder dialogBuilder = new ConfirmDialogBuilder(serverPropertiesBottomSheet.requireContext());
                dialogBuilder.setTitle(R.string.server_prop_log_events);
                // The negative button gets a null listener, so only the positive button hands
                // maskHolder on, through DialogActionListener.
                dialogBuilder.setMultiChoiceItems(labels, checked, new MultiChoiceListener2(maskHolder, 1)).setPositiveButton(17039370, new DialogActionListener(serverPropertiesBottomSheet, 7, maskHolder)).setNegativeButton(17039360, null).show();
                return;
            case 1:
                this.sheet.dismiss();
                return;
            case 2:
                this.sheet.saveServerProperties();
                return;
            default:
                this.sheet.saveServerProperties();
                return;
        }
    }
}
