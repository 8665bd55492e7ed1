/*
 * Lets a user view and edit a connected server's properties inside a bottom sheet dialog. onStart
 * binds to TeamTalkService for the profile given in the fragment arguments. Once bound,
 * onServiceConnected reads the server properties into the shared serverProperties object and fills
 * the form from it. Each button gets a ServerPropertyClickListener built with a distinct index.
 * saveServerProperties reads the form back into the same serverProperties object, adds
 * logEventMask and sends it with doUpdateServer. onStop unbinds, so every later onStart binds
 * again.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dk.galbemex.ServerProperties;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import model.LogEventFlag;

import app.accessibility.AccessibilityHelper;

import app.messaging.ServiceBinding;
import app.messaging.ServiceCallback;

import app.listeners.ServerPropertyClickListener;
import app.listeners.ViewTranslator;

import testing.mrido1.gui.R;

public class ServerPropertiesBottomSheet extends BottomSheetDialogFragment
        implements ServiceCallback {

    /**
     * Inflated layout from onCreateView, null until then, which is why onServiceConnected,
     * updateLogEventsSummary and saveServerProperties return early when it is missing.
     */
    public View rootView;
    /**
     * Connection object passed to both bindService and unbindService; its connected flag decides
     * in onStart whether to bind and in onStop whether to unbind.
     */
    public ServiceBinding serviceHelper;
    /**
     * Taken from the "profile_id" argument; stays null when the sheet was created without
     * arguments, and is then passed on as null to setUserName and to the service intent.
     */
    public String profileId;
    /**
     * One instance shared by loading and saving: getServerProperties fills it, the save copies the
     * form fields over it, and doUpdateServer sends it. Fields the form does not show keep
     * whatever getServerProperties put there.
     */
    public final ServerProperties serverProperties = new ServerProperties();
    /**
     * Working copy of the server log event bits, loaded from uServerLogEvents and copied back on
     * save; updateLogEventsSummary compares it against the flags in logEvents.
     */
    public int logEventMask = 0;

    // Server log event bits paired with their labels
    public static final LogEventFlag[] logEvents = {
            new LogEventFlag(1,
                    R.string.server_log_event_user_connected),
            new LogEventFlag(2,
                    R.string.server_log_event_user_disconnected),
            new LogEventFlag(4,
                    R.string.server_log_event_user_logged_in),
            new LogEventFlag(8,
                    R.string.server_log_event_user_logged_out),
            new LogEventFlag(16,
                    R.string.server_log_event_user_login_failed),
            new LogEventFlag(32,
                    R.string.server_log_event_user_timed_out),
            new LogEventFlag(64,
                    R.string.server_log_event_user_kicked),
            new LogEventFlag(128,
                    R.string.server_log_event_user_banned),
            new LogEventFlag(256,
                    R.string.server_log_event_user_unbanned),
            new LogEventFlag(512,
                    R.string.server_log_event_user_updated),
            new LogEventFlag(1024,
                    R.string.server_log_event_user_joined_channel),
            new LogEventFlag(2048,
                    R.string.server_log_event_user_left_channel),
            new LogEventFlag(4096,
                    R.string.server_log_event_user_moved),
            new LogEventFlag(8192,
                    R.string.server_log_event_user_private_text_message),
            new LogEventFlag(16384,
                    R.string.server_log_event_user_custom_text_message),
            new LogEventFlag(32768,
                    R.string.server_log_event_user_channel_text_message),
            new LogEventFlag(65536,
                    R.string.server_log_event_user_broadcast_text_message),
            new LogEventFlag(67108864,
                    R.string.server_log_event_user_new_stream),
            new LogEventFlag(131072,
                    R.string.server_log_event_channel_created),
            new LogEventFlag(262144,
                    R.string.server_log_event_channel_updated),
            new LogEventFlag(524288,
                    R.string.server_log_event_channel_removed),
            new LogEventFlag(1048576,
                    R.string.server_log_event_file_uploaded),
            new LogEventFlag(2097152,
                    R.string.server_log_event_file_downloaded),
            new LogEventFlag(4194304,
                    R.string.server_log_event_file_deleted),
            new LogEventFlag(8388608,
                    R.string.server_log_event_server_updated),
            new LogEventFlag(16777216,
                    R.string.server_log_event_server_config_saved),
            new LogEventFlag(33554432,
                    R.string.server_log_event_user_login_encryption_error),
    };

    /**
     * Reads the profile before building the ServiceBinding so setUserName receives it; onStart
     * runs later and relies on serviceHelper already existing.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileId = getArguments().getString("profile_id");
        }
        serviceHelper = new ServiceBinding(this);
        serviceHelper.setUserName(profileId);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        rootView = inflater.inflate(R.layout.activity_server_properties, container, false);

        // The action row is shown only when the layout has it, so a layout without
        // bottom_sheet_actions still inflates and works.
        View actions = rootView.findViewById(R.id.bottom_sheet_actions);
        if (actions != null) {
            actions.setVisibility(View.VISIBLE);
        }

        // Setting the pane title and announcing it lets screen readers report the sheet as a new
        // pane when it opens.
        AccessibilityHelper.setPaneTitle(rootView,
                getString(R.string.title_activity_server_properties));
        rootView.announceForAccessibility(getString(R.string.title_activity_server_properties));

        // Every button lookup is null-checked so a layout missing any of them still works; the
        // listeners get this fragment and the indexes 0 to 3 in the order log events, close, top
        // save, bottom save.
        Button logEventsBtn = rootView.findViewById(R.id.server_log_events_btn);
        if (logEventsBtn != null) {
            logEventsBtn.setOnClickListener(new ServerPropertyClickListener(this, 0));
        }

        Button closeBtn = rootView.findViewById(R.id.btn_close);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new ServerPropertyClickListener(this, 1));
        }

        Button saveTopBtn = rootView.findViewById(R.id.btn_save_top);
        if (saveTopBtn != null) {
            saveTopBtn.setOnClickListener(new ServerPropertyClickListener(this, 2));
        }

        Button saveBtn = rootView.findViewById(R.id.save_server_prop_btn);
        if (saveBtn != null) {
            saveBtn.setOnClickListener(new ServerPropertyClickListener(this, 3));
        }

        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The dialog is checked with instanceof before the cast; design_bottom_sheet is the
        // Material container view whose behavior controls where the sheet rests.
        if (getDialog() instanceof BottomSheetDialog) {
            BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                // Opens fully expanded and skips the collapsed state, so dragging down from
                // expanded hides the sheet instead of stopping at a half height.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
            }
        }
        // Binds only when not yet connected, so a restart does not stack a second binding on the
        // same ServiceBinding; the intent is built on the application context but the binding is
        // made on the fragment's context, and onStop releases it.
        if (!serviceHelper.connected) {
            Context context = requireContext().getApplicationContext();
            Intent intent = new Intent(context, TeamTalkService.class);
            ClientPrefs.putProfileId(intent, profileId);
            requireContext().bindService(intent, serviceHelper, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public final void onServiceConnected(TeamTalkService service) {
        // The client is read from serviceHelper rather than from the service parameter;
        // getServerProperties returning true means serverProperties was filled, and the rootView
        // check comes after it, so the properties are kept even when there is no view to show
        // them.
        TeamTalkService boundService = serviceHelper != null ? serviceHelper.getService() : null;
        TeamTalkBase ttclient = boundService != null ? boundService.ttclient : null;
        if (ttclient.getServerProperties(serverProperties)) {
            if (rootView == null) return;

            EditText serverNameEdit = rootView.findViewById(R.id.server_name);
            EditText serverMotdEdit = rootView.findViewById(R.id.server_motd);
            EditText tcpPortEdit = rootView.findViewById(R.id.tcp_port);
            EditText udpPortEdit = rootView.findViewById(R.id.udp_port);
            EditText maxUsersEdit = rootView.findViewById(R.id.max_users);
            EditText userTimeoutEdit = rootView.findViewById(R.id.user_timeout);
            CheckBox autoSaveCheck = rootView.findViewById(R.id.auto_save);

            EditText maxLoginAttemptsEdit = rootView.findViewById(R.id.max_login_attempts);
            EditText maxLoginsPerIPEdit = rootView.findViewById(R.id.max_logins_per_ip);
            EditText loginDelayEdit = rootView.findViewById(R.id.login_delay);

            EditText maxVoiceTxEdit = rootView.findViewById(R.id.max_voice_tx);
            EditText maxVideoTxEdit = rootView.findViewById(R.id.max_video_tx);
            EditText maxMediaTxEdit = rootView.findViewById(R.id.max_media_tx);
            EditText maxDesktopTxEdit = rootView.findViewById(R.id.max_desktop_tx);
            EditText maxTotalTxEdit = rootView.findViewById(R.id.max_total_tx);

            TextView serverVersionValue = rootView.findViewById(R.id.server_version);

            // Every id above must exist in the layout, because these results are used without a
            // null check.
            serverNameEdit.setText(serverProperties.szServerName);
            serverMotdEdit.setText(serverProperties.szMOTDRaw);
            tcpPortEdit.setText(String.valueOf(serverProperties.nTcpPort));
            udpPortEdit.setText(String.valueOf(serverProperties.nUdpPort));
            maxUsersEdit.setText(String.valueOf(serverProperties.nMaxUsers));
            userTimeoutEdit.setText(String.valueOf(serverProperties.nUserTimeout));
            autoSaveCheck.setChecked(serverProperties.bAutoSave);

            maxLoginAttemptsEdit.setText(String.valueOf(serverProperties.nMaxLoginAttempts));
            maxLoginsPerIPEdit.setText(String.valueOf(serverProperties.nMaxLoginsPerIPAddress));
            loginDelayEdit.setText(String.valueOf(serverProperties.nLoginDelayMSec));

            // Bandwidth limits are edited in KB per second
            maxVoiceTxEdit.setText(String.valueOf(serverProperties.nMaxVoiceTxPerSecond / 1024));
            // The integer division truncates: a server value of 1500 bytes shows as 1, and saving
            // it unchanged then sends 1 * 1024 = 1024, while 0 stays 0.
            maxVideoTxEdit.setText(String.valueOf(serverProperties.nMaxVideoCaptureTxPerSecond / 1024));
            maxMediaTxEdit.setText(String.valueOf(serverProperties.nMaxMediaFileTxPerSecond / 1024));
            maxDesktopTxEdit.setText(String.valueOf(serverProperties.nMaxDesktopTxPerSecond / 1024));
            maxTotalTxEdit.setText(String.valueOf(serverProperties.nMaxTotalTxPerSecond / 1024));

            // Builds the translated label, then ": ", then the reported version, all joined into
            // one text.
            serverVersionValue.setText(ViewTranslator.concatenateTexts(ViewTranslator.getTranslatedFormattedText(getResources(), R.string.server_prop_version), ": ", String.valueOf(serverProperties.szServerVersion)));

            // The mask is copied before the summary refresh because updateLogEventsSummary counts
            // from logEventMask, not from serverProperties.
            logEventMask = serverProperties.uServerLogEvents;
            updateLogEventsSummary();
        } else {
            // When the read fails the sheet closes, so the form is never shown with values that
            // were not loaded.
            Toast.makeText(requireContext(), "Failed to get server properties", Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    @Override
    public final void onServiceDisconnected(TeamTalkService service) {
        // Applies the profile to the binding again after the service goes away.
        serviceHelper.setUserName(profileId);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Unbinds only when connected and clears the flag, so the next onStart binds again and a
        // stop without a binding does nothing.
        if (serviceHelper.connected) {
            requireContext().unbindService(serviceHelper);
            serviceHelper.connected = false;
        }
    }

    /**
     * Counts the entries of logEvents whose bit is set in logEventMask and shows that count
     * against the total; set bits with no entry are not counted. A mask of 3 covers the connected
     * and disconnected flags and reports 2 of 27.
     */
    public final void updateLogEventsSummary() {
        if (rootView == null) return;
        TextView summary = rootView.findViewById(R.id.server_log_events_summary);
        int selectedCount = 0;
        for (LogEventFlag logEvent : logEvents) {
            if ((logEvent.flag & logEventMask) != 0)
                selectedCount++;
        }
        summary.setText(ViewTranslator.getTranslatedFormattedText(getResources(), R.string.server_prop_log_events_selected,
                selectedCount, logEvents.length));
    }

    /**
     * An empty or non-numeric field makes Integer.parseInt throw, which shows a toast and returns
     * before anything is sent; fields assigned before the failing one stay changed in
     * serverProperties.
     */
    public final void saveServerProperties() {
        if (rootView == null) return;
        EditText serverNameEdit = rootView.findViewById(R.id.server_name);
        EditText serverMotdEdit = rootView.findViewById(R.id.server_motd);
        EditText tcpPortEdit = rootView.findViewById(R.id.tcp_port);
        EditText udpPortEdit = rootView.findViewById(R.id.udp_port);
        EditText maxUsersEdit = rootView.findViewById(R.id.max_users);
        EditText userTimeoutEdit = rootView.findViewById(R.id.user_timeout);
        CheckBox autoSaveCheck = rootView.findViewById(R.id.auto_save);

        EditText maxLoginAttemptsEdit = rootView.findViewById(R.id.max_login_attempts);
        EditText maxLoginsPerIPEdit = rootView.findViewById(R.id.max_logins_per_ip);
        EditText loginDelayEdit = rootView.findViewById(R.id.login_delay);

        EditText maxVoiceTxEdit = rootView.findViewById(R.id.max_voice_tx);
        EditText maxVideoTxEdit = rootView.findViewById(R.id.max_video_tx);
        EditText maxMediaTxEdit = rootView.findViewById(R.id.max_media_tx);
        EditText maxDesktopTxEdit = rootView.findViewById(R.id.max_desktop_tx);
        EditText maxTotalTxEdit = rootView.findViewById(R.id.max_total_tx);

        serverProperties.szServerName = serverNameEdit.getText().toString();
        serverProperties.szMOTDRaw = serverMotdEdit.getText().toString();

        try {
            serverProperties.nTcpPort = Integer.parseInt(tcpPortEdit.getText().toString());
            serverProperties.nUdpPort = Integer.parseInt(udpPortEdit.getText().toString());
            serverProperties.nMaxUsers = Integer.parseInt(maxUsersEdit.getText().toString());
            serverProperties.nUserTimeout = Integer.parseInt(userTimeoutEdit.getText().toString());
            serverProperties.bAutoSave = autoSaveCheck.isChecked();

            serverProperties.nMaxLoginAttempts = Integer.parseInt(maxLoginAttemptsEdit.getText().toString());
            serverProperties.nMaxLoginsPerIPAddress = Integer.parseInt(maxLoginsPerIPEdit.getText().toString());
            serverProperties.nLoginDelayMSec = Integer.parseInt(loginDelayEdit.getText().toString());

            // Turns KB back into bytes with int multiplication; an entry of 2097152 or more
            // overflows and wraps, because 2097152 * 1024 is 2^31.
            serverProperties.nMaxVoiceTxPerSecond = Integer.parseInt(maxVoiceTxEdit.getText().toString()) * 1024;
            serverProperties.nMaxVideoCaptureTxPerSecond = Integer.parseInt(maxVideoTxEdit.getText().toString()) * 1024;
            serverProperties.nMaxMediaFileTxPerSecond = Integer.parseInt(maxMediaTxEdit.getText().toString()) * 1024;
            serverProperties.nMaxDesktopTxPerSecond = Integer.parseInt(maxDesktopTxEdit.getText().toString()) * 1024;
            serverProperties.nMaxTotalTxPerSecond = Integer.parseInt(maxTotalTxEdit.getText().toString()) * 1024;

            // Assigned last inside the try, so an invalid number leaves uServerLogEvents as it was
            // loaded.
            serverProperties.uServerLogEvents = logEventMask;
        } catch (NumberFormatException e) {
            Toast.makeText(requireContext(), "Invalid number format", Toast.LENGTH_SHORT).show();
            return;
        }

        TeamTalkService boundService = serviceHelper != null ? serviceHelper.getService() : null;
        TeamTalkBase ttclient = boundService != null ? boundService.ttclient : null;
        // cmdid is 0 when no service or client is bound, and that case shares the error toast with
        // a non-positive id from doUpdateServer.
        int cmdid = ttclient != null ? ttclient.doUpdateServer(serverProperties) : 0;
        // A positive id means the command was issued; the sheet closes at once without waiting for
        // the server's answer.
        if (cmdid > 0) {
            Toast.makeText(requireContext(), "Server update command issued", Toast.LENGTH_SHORT).show();
            dismiss();
        } else {
            Toast.makeText(requireContext(), R.string.text_con_cmderr, Toast.LENGTH_LONG).show();
        }
    }
}
