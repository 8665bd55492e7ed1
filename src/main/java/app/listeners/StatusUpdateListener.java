/*
 * Applies the choices of a status dialog when one of its buttons is clicked. It builds a status
 * mode from the selected radio button, stores the stream-media checkbox and the status text, and
 * sends the new status through TeamTalkService for the activity's profile. It then confirms the
 * change to the user and refreshes the options menu and the channel list. Everything it needs is
 * captured in the constructor, and the index of the clicked button is not read.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.messaging.ConnectionStatusTask;

import dk.galbemex.User;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ServerEntry;
import dk.galbemex.gui.MainActivity;

import testing.mrido1.gui.R;

public final class StatusUpdateListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final RadioGroup statusGroup;
    public final SharedPreferences prefs;
    public final User user;
    public final CheckBox streamCheckBox;
    public final EditText statusInput;
    public final ServerEntry server;
    public final TeamTalkService service;
    /**
     * The status text passed on when the input is left empty.
     */
    public final String currentStatus;

    public StatusUpdateListener(MainActivity mainActivity, RadioGroup radioGroup, SharedPreferences sharedPreferences, User user, CheckBox checkBox, EditText editText, ServerEntry serverEntry, TeamTalkService teamTalkService, String str) {
        this.activity = mainActivity;
        this.statusGroup = radioGroup;
        this.prefs = sharedPreferences;
        this.user = user;
        this.streamCheckBox = checkBox;
        this.statusInput = editText;
        this.server = serverEntry;
        this.service = teamTalkService;
        this.currentStatus = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Away maps to 1, question to 2, and any other selection, including none (-1), maps to 0.
        int checkedRadioButtonId = this.statusGroup.getCheckedRadioButtonId();
        int i3 = 0;
        if (checkedRadioButtonId == R.id.rb_status_away) {
            i3 = 1;
        } else if (checkedRadioButtonId == R.id.rb_status_question) {
            i3 = 2;
        }
        // The base value is passed through ClientPrefs.applyGenderMode together with the stored
        // gender mode before any other bit is added.
        int statusMode = ClientPrefs.applyGenderMode(i3, ClientPrefs.getGenderMode(this.prefs));
        User user2 = this.user;
        // Bit 2048 is copied from the user's current status mode, so this dialog keeps it as it
        // was. A null user leaves it off.
        if (user2 != null && (user2.nStatusMode & 2048) != 0) {
            statusMode |= 2048;
        }
        SharedPreferences sharedPreferences = this.prefs;
        CheckBox checkBox = this.streamCheckBox;
        // The checkbox preference is saved only when the dialog has that checkbox.
        if (checkBox != null) {
            sharedPreferences.edit().putBoolean("stream_media_update_status_checkbox", checkBox.isChecked()).apply();
        }
        // Whitespace-only input trims to an empty string and takes the clearing branch.
        String trim = this.statusInput.getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            // The saved message is cleared to an empty string, but the task receives currentStatus
            // with false rather than the empty text.
            ServerEntry serverEntry = this.server;
            MainActivity mainActivity = this.activity;
            if (serverEntry != null) {
                serverEntry.statusmsg = "";
            }
            ClientPrefs.saveServerStatusMessage(mainActivity, mainActivity.profileId, serverEntry, "");
            this.service.runOnSession(mainActivity.profileId, new ConnectionStatusTask(this.service, this.currentStatus, statusMode, false));
        } else {
            ServerEntry serverEntry2 = this.server;
            MainActivity mainActivity2 = this.activity;
            if (serverEntry2 != null) {
                serverEntry2.statusmsg = trim;
            }
            // The trimmed text is stored on the server entry and saved before the task sends it
            // with true.
            ClientPrefs.saveServerStatusMessage(mainActivity2, mainActivity2.profileId, serverEntry2, trim);
            this.service.runOnSession(mainActivity2.profileId, new ConnectionStatusTask(this.service, trim, statusMode, true));
        }
        MainActivity mainActivity3 = this.activity;
        // The same string is shown as a short toast (duration 0) and passed to announce.
        String string = mainActivity3.getString(R.string.msg_status_updated);
        Toast.makeText(mainActivity3, string, 0).show();
        mainActivity3.announce(string);
        mainActivity3.invalidateOptionsMenu();
        // The channel list fragment may be absent, so it is refreshed only when present.
        ChannelListFragment channelListFragment = mainActivity3.channelList;
        if (channelListFragment != null) {
            channelListFragment.notifyDataSetChanged();
        }
    }
}
