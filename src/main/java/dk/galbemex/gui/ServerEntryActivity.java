/*
 * Edits one server entry in a form and hands it back to the caller. onCreate fills the fields from
 * the intent's entry, or from a blank one, and wires the port watchers and checkbox listeners. The
 * save item runs readEntry. Only a non-null result is returned with RESULT_OK and the activity
 * finished; otherwise the form stays open with the first invalid field focused.
 */
package dk.galbemex.gui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

import dk.galbemex.data.ServerEntry;

import app.listeners.PortValidationWatcher;
import app.listeners.ServerEntryCheckListener;
import app.listeners.ServerListUtils;
import app.tasks2.ClickRouter;
import app.ui.BaseActivity;
import app.util.ThemeHelper;
import app.view.binding.ServerEntryBinding;

import testing.mrido1.gui.R;

/**
 * Adds or edits a server entry. The entry comes in the intent (ServerListUtils.putServerEntry, with
 * its list position under "pos") and goes back the same way when it is saved with a name, a host
 * and ports from 1 to 65535.
 */
public class ServerEntryActivity extends BaseActivity {
    public ServerEntryBinding binding;
    /** The entry being edited, null for a new one. */
    public ServerEntry serverEntry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ServerEntryBinding.inflate(getLayoutInflater());
        setContentView(binding.rootView);
        ThemeHelper.applyTheme(this);

        serverEntry = ServerListUtils.readServerEntry(getIntent());
        // Reading from a blank ServerEntry lets the same setText calls serve adding and editing,
        // while serverEntry itself stays null to mark a new entry.
        ServerEntry entry = serverEntry != null ? serverEntry : new ServerEntry();
        binding.serverNameEdit.setText(entry.servername);
        binding.ipAddressEdit.setText(entry.ipaddr);
        // Ports of zero or below show as an empty field, e.g. a tcpport of 0 gives a blank field
        // rather than "0".
        binding.tcpPortEdit.setText(entry.tcpport > 0 ? String.valueOf(entry.tcpport) : "");
        binding.udpPortEdit.setText(entry.udpport > 0 ? String.valueOf(entry.udpport) : "");
        binding.encryptedCheckbox.setChecked(entry.encrypted);
        binding.usernameEdit.setText(entry.username);
        binding.passwordEdit.setText(entry.password);
        binding.nicknameEdit.setText(entry.nickname);
        binding.statusmsgEdit.setText(entry.statusmsg);
        binding.channelEdit.setText(entry.channel);
        binding.channelPasswordEdit.setText(entry.chanpasswd);
        binding.joincodeEdit.setText(entry.joincode);
        binding.joincodeSection.setVisibility(TextUtils.isEmpty(entry.joincode) ? View.GONE : View.VISIBLE);
        binding.serverStatusSection.setVisibility(View.GONE);

        binding.tcpPortEdit.addTextChangedListener(new PortValidationWatcher(binding.tcpPortEdit));
        binding.udpPortEdit.addTextChangedListener(new PortValidationWatcher(binding.udpPortEdit));
        binding.webLoginCheckbox.setChecked(ServerEntryCheckListener.WEB_LOGIN_USERNAME.equals(entry.username));
        // setChecked above ran before any listener was attached, so the listener is invoked once
        // by hand with the loaded state, and a fresh instance is then registered for later
        // changes.
        new ServerEntryCheckListener(this, 0).onCheckedChanged(binding.webLoginCheckbox, binding.webLoginCheckbox.isChecked());
        binding.webLoginCheckbox.setOnCheckedChangeListener(new ServerEntryCheckListener(this, 0));
        binding.rememberLastChannelCheckbox.setChecked(entry.rememberLastChannel);
        // Same pattern as the web login box: apply the loaded state once, then listen.
        new ServerEntryCheckListener(this, 1).onCheckedChanged(binding.rememberLastChannelCheckbox, entry.rememberLastChannel);
        binding.rememberLastChannelCheckbox.setOnCheckedChangeListener(new ServerEntryCheckListener(this, 1));
        binding.copyJoincodeButton.setOnClickListener(new ClickRouter(8, this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.server_entry, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_saveserver) {
            ServerEntry entry = readEntry();
            if (entry != null) {
                // The caller's list position goes back unchanged, or -1 when the intent had none,
                // so ServerListActivity can tell an edited row from a new one.
                Intent result = ServerListUtils.putServerEntry(new Intent(), entry).putExtra("pos", getIntent().getIntExtra("pos", -1));
                setResult(RESULT_OK, result);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The entry in the fields; null, with the field marked, when one is missing or out of range. */
    public ServerEntry readEntry() {
        // Working on a copy leaves the intent's entry untouched and keeps fields the form never
        // sets, such as joincode.
        ServerEntry entry = serverEntry != null ? serverEntry.copy() : new ServerEntry();
        entry.servername = text(binding.serverNameEdit);
        entry.ipaddr = text(binding.ipAddressEdit);
        entry.tcpport = port(binding.tcpPortEdit);
        entry.udpport = port(binding.udpPortEdit);
        // An empty name or host, or a port that port() turned into -1, rejects the whole entry
        // before the optional fields are read.
        if (entry.servername.isEmpty() || entry.ipaddr.isEmpty() || entry.tcpport <= 0 || entry.udpport <= 0) {
            for (TextInputEditText field : new TextInputEditText[] {binding.serverNameEdit, binding.ipAddressEdit, binding.tcpPortEdit, binding.udpPortEdit}) {
                if (text(field).isEmpty()) {
                    field.setError(getString(R.string.feedback_validation_required));
                }
                // Stops at the first field in form order that carries an error, whether set here
                // or already present. Fields after it are not marked this pass: an empty name and
                // host mark only the name.
                if (field.getError() != null) {
                    field.requestFocus();
                    break;
                }
            }
            return null;
        }
        entry.encrypted = binding.encryptedCheckbox.isChecked();
        entry.username = text(binding.usernameEdit);
        entry.password = text(binding.passwordEdit);
        entry.nickname = text(binding.nicknameEdit);
        entry.statusmsg = text(binding.statusmsgEdit);
        entry.channel = text(binding.channelEdit);
        entry.chanpasswd = text(binding.channelPasswordEdit);
        entry.rememberLastChannel = binding.rememberLastChannelCheckbox.isChecked();
        return entry;
    }

    private static String text(TextInputEditText field) {
        return field.getText() != null ? field.getText().toString().trim() : "";
    }

    /** The port in the field, -1 when it is no number from 1 to 65535 (PortValidationWatcher shows why). */
    private static int port(TextInputEditText field) {
        try {
            // Parses the trimmed text: "" or "abc" throw and give -1, "70000" parses but is out of
            // range and also gives -1, and "8080" comes back as is.
            int port = Integer.parseInt(text(field));
            return port >= 1 && port <= 65535 ? port : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
