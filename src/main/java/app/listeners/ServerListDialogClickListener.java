/*
 * Passes a dialog's EditText to ServerListActivity.handleDialogInput when a dialog button is
 * clicked. Every mode takes the same path, and the clicked button is not checked, so any button
 * wired to this listener triggers the same handling.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import dk.galbemex.gui.ServerListActivity;

/**
 * Click listener for server list dialogs that hands the dialog's
 * input field to the server list activity.
 */
public final class ServerListDialogClickListener implements DialogInterface.OnClickListener{
        public final int mode;

        public final ServerListActivity activity;

        /**
         * The activity reads this field; the listener itself never touches its text.
         */
        public final EditText input;

        public ServerListDialogClickListener(ServerListActivity serverListActivity, EditText editText, int mode) {
            this.mode=mode;
            this.activity = serverListActivity;
            this.input = editText;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            switch ( mode ) {

                default:
                    activity.handleDialogInput(input);
                break;
        
                case 0:
                     activity.handleDialogInput(input);
            }
        }

}
