/*
 * Android screen that creates, edits or shows read-only one server user account, laid out as five
 * tabs over a single shared UserAccount object. onCreate reads the intent extras and seeds
 * defaults for a new account. Binding to TeamTalkService in onStart leads to onServiceConnected,
 * which fills the channel lists and, when editing, asks the server for its accounts so that
 * onCmdUserAccount can copy the matching one in and showAccount can push it into the widgets.
 * Edits stay in the views and in a few fields (operator channel paths, custom command limit) until
 * executeSave reads them all back into the account and sends it with doNewUserAccount. Rights move
 * between the bitmask and the checkboxes through setRightCheckbox and getRight.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import dk.galbemex.AbusePrevention;
import dk.galbemex.Channel;
import dk.galbemex.ChannelType;
import dk.galbemex.IntPtr;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.UserAccount;
import dk.galbemex.UserRight;
import dk.galbemex.UserType;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.events.ClientEventListener;
import dk.galbemex.events.TeamTalkEventHandler;

import app.listeners.ConfirmDialogBuilder;
import app.listeners.ViewTranslator;
import app.messaging.ServiceBinding;
import app.messaging.ServiceCallback;
import app.ui.BaseActivity;
import app.util.ThemeHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import testing.mrido1.gui.R;

/**
 * Acts as its own service callback and user-account listener, so this same instance is registered
 * with the event handler on connect and unregistered on stop.
 */
public class UserAccountEditorActivity extends BaseActivity implements ServiceCallback, ClientEventListener.OnCmdUserAccountListener {
    public static final String TAG = "galbemex";
    /**
     * Intent extra naming the account to edit; when it is absent the screen creates a new account.
     */
    public static final String EXTRA_USERNAME = "username";
    /**
     * Intent extra that, when true, opens the account for viewing only: no save menu, disabled
     * inputs and hidden remove buttons.
     */
    public static final String EXTRA_READONLY = "readonly";
    /**
     * Login name and suffix for which checkGalbeMexUsername hides the password field; both
     * comparisons ignore case.
     */
    public static final String GALBEMEX_USERNAME = "galbemex";
    public static final String GALBEMEX_USERNAME_POSTFIX = "@galbemex.dk";
    /**
     * Rights bitmask given to a new account, and put back by onUserTypeChanged when a non-admin
     * type is chosen while the rights are zero.
     */
    public static final int USERRIGHT_DEFAULT = 12842503;

    private TabLayout tabLayout;

    private View tabBasic;
    private View tabRights;
    private View tabOperator;
    private View tabCodec;
    private View tabAbuse;

    private Spinner userTypeSpinner;
    private EditText editUsername;
    private View layoutPassword;
    private EditText editPassword;
    private EditText editNote;
    private Spinner initChanSpinner;

    private TextView txtLastModified;
    private TextView txtLastLogin;

    private Spinner opAvailableSpinner;
    private LinearLayout opChannelsContainer;
    private TextView opChannelsEmpty;

    private EditText editCodecBps;
    private Spinner abuseSpinner;

    private ServiceBinding mConnection;
    private String profileId;

    /**
     * Single account object that every tab reads from and executeSave writes into; it is final, so
     * the server reply is copied into it rather than replacing it.
     */
    private final UserAccount account = new UserAccount();
    /**
     * Set only from the intent; null means create mode, otherwise it locks the username field and
     * filters the server replies.
     */
    private String editingUsername = null;
    private boolean isReadOnly = false;

    /**
     * Permanent channel paths from the server, sorted, with an empty first entry meaning no
     * initial channel; its indices line up with initChanAdapter.
     */
    private final List<String> availableChannelPaths = new ArrayList<>();
    /**
     * Paths chosen for automatic operator status, kept without duplicates and capped at 16 to fit
     * the account's 16 channel slots.
     */
    private final List<String> opChannelPaths = new ArrayList<>();
    /**
     * Adapters are kept as fields so loadServerChannels can refill them in place after the service
     * connects.
     */
    private ArrayAdapter<String> initChanAdapter;
    private ArrayAdapter<String> opAvailableAdapter;

    /**
     * Labels for the abuse spinner; each position must equal its LIMITCMD_* constant, and the
     * custom entry's text is rewritten by updateCustomLimitText.
     */
    private final List<String> abuseOptions = new ArrayList<>();
    private ArrayAdapter<String> abuseAdapter;
    public Button btnConfigCustomLimit;

    /**
     * Tab identifiers stored as tab tags, not positions, and matched by showTabContent.
     */
    private static final int TAB_ID_BASIC = 0;
    private static final int TAB_ID_RIGHTS = 1;
    private static final int TAB_ID_OPERATOR = 2;
    private static final int TAB_ID_CODEC = 3;
    private static final int TAB_ID_ABUSE = 4;

    /**
     * Abuse spinner positions; showAccount and executeSave map each fixed preset to a command
     * count and an interval in milliseconds.
     */
    private static final int LIMITCMD_DISABLED = 0;
    private static final int LIMITCMD_10_PER_10SEC = 1;
    private static final int LIMITCMD_10_PER_MINUTE = 2;
    private static final int LIMITCMD_60_PER_MINUTE = 3;
    private static final int LIMITCMD_CUSTOM = 4;

    /**
     * Custom command limit kept between the dialog and saving; the interval is in seconds and is
     * multiplied by 1000 when stored in the account.
     */
    private int customCmdLimit = 0;
    private int customCmdIntervalSec = 0;
    /**
     * Tracks whether the rights tab is present, since onUserTypeChanged removes it for admins and
     * adds it back for other types.
     */
    private boolean isRightsTabVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The profile id is handed to the binding here and put on the service intent in onStart,
        // so binding and service use the same profile.
        profileId = ClientPrefs.getProfileIdFromIntent(this, getIntent());
        mConnection = new ServiceBinding(this);
        mConnection.setUserName(profileId);

        setContentView(R.layout.activity_user_account_editor);
        ThemeHelper.applyTheme(this);

        MaterialToolbar toolbar = findViewById(R.id.account_editor_toolbar);
        // When the theme already supplies an action bar the toolbar is hidden, so only one bar
        // shows; otherwise the toolbar becomes the action bar.
        if (toolbar != null) {
            if (getSupportActionBar() == null) {
                setSupportActionBar(toolbar);
            }
            else {
                toolbar.setVisibility(View.GONE);
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        editingUsername = getIntent().getStringExtra(EXTRA_USERNAME);
        isReadOnly = getIntent().getBooleanExtra(EXTRA_READONLY, false);

        int titleRes;
        // Title priority: read-only wins over edit, which wins over add.
        if (isReadOnly) {
            titleRes = R.string.title_activity_user_accounts;
        }
        else if (editingUsername != null) {
            titleRes = R.string.action_edit_user_account;
        }
        else {
            titleRes = R.string.action_add_user_account;
            // Only a new account gets defaults here: the default type, USERRIGHT_DEFAULT, a fresh
            // abuse setting and 16 empty operator slots. An edited account stays blank until
            // onCmdUserAccount copies in the server's copy.
            account.uUserType = UserType.USERTYPE_DEFAULT;
            account.uUserRights = USERRIGHT_DEFAULT;
            account.abusePrevent = new AbusePrevention();
            account.autoOperatorChannels = new int[16];
        }

        setTitle(titleRes);
        if (toolbar != null) {
            toolbar.setTitle(titleRes);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleRes);
        }

        // Order matters: views must be found before the tabs and spinners are set up, and the
        // rights checkboxes are filled last from the account's current bitmask.
        initViews();
        setupTabs();
        setupUserTypeSpinner();
        setupAbuseSpinner();
        updateUserRightsCheckboxes();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binds only when not already bound; onStop clears the flag, so every start after a stop
        // binds again.
        if (!mConnection.connected) {
            Intent intent = new Intent(getApplicationContext(), TeamTalkService.class);
            ClientPrefs.putProfileId(intent, profileId);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters from the event handler before unbinding, while the service reference can
        // still be reached through the binding.
        if (mConnection.connected) {
            mConnection.setUserName(profileId);
            TeamTalkService service = getService();
            if (service != null && service.eventHandler != null) {
                service.eventHandler.unregisterListener(this);
            }
            unbindService(mConnection);
            // Reset here so that the next onStart binds again.
            mConnection.connected = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Read-only mode inflates no menu, so the save action never appears.
        if (!isReadOnly) {
            getMenuInflater().inflate(R.menu.user_account_editor, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save goes through validation, which may first ask the user to confirm an empty login
        // name.
        if (item.getItemId() == R.id.action_save_account) {
            validateAndSave();
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onServiceConnected(TeamTalkService service) {

        // Registering once the service exists lets onCmdUserAccount receive the account listing
        // requested below.
        if (service != null) {
            TeamTalkEventHandler eventHandler = service.eventHandler;
            if (eventHandler != null) {
                eventHandler.registerOnCmdUserAccount(this, true);
            }
        }

        // Channels are loaded before the account is shown, so the initial channel and operator
        // paths can be matched against spinner entries.
        loadServerChannels();

        TeamTalkBase client = getClient();
        // In edit mode the screen waits for the listing, which asks for up to 1000 accounts from
        // offset 0; a new account, or a missing client, is shown at once from the defaults set in
        // onCreate.
        if ( client != null && editingUsername != null) {
            client.doListUserAccounts(0, 1000);
        } else {
            showAccount();
        }
    }

    @Override
    public void onServiceDisconnected(TeamTalkService service) {
        mConnection.setUserName(profileId);
    }

    @Override
    public void onCmdUserAccount(UserAccount account) {
        // Each listed account arrives here; only the one whose name exactly equals the edited name
        // is copied in, and showAccount is posted to the UI thread because it touches views.
        if (editingUsername != null && editingUsername.equals(account.szUsername)) {
            this.account.copy(account);
            runOnUiThread(this::showAccount);
        }
    }

    private TeamTalkService getService() {
        // Returns null while unbound; every caller of this method and of getClient checks for null
        // before use.
        return mConnection != null ? mConnection.getService() : null;
    }

    private TeamTalkBase getClient() {
        TeamTalkService service = getService();
        return service != null ? service.ttclient : null;
    }

    private void initViews() {
        tabLayout = findViewById(R.id.account_tabs);
        tabBasic = findViewById(R.id.tab_layout_basic);
        tabRights = findViewById(R.id.tab_layout_rights);
        tabOperator = findViewById(R.id.tab_layout_operator);
        tabCodec = findViewById(R.id.tab_layout_codec);
        tabAbuse = findViewById(R.id.tab_layout_abuse);

        userTypeSpinner = findViewById(R.id.account_type_spinner);
        editUsername = findViewById(R.id.account_username);
        layoutPassword = findViewById(R.id.account_password_layout);
        editPassword = findViewById(R.id.account_password);
        editNote = findViewById(R.id.account_note);
        initChanSpinner = findViewById(R.id.account_init_chan_spinner);
        txtLastModified = findViewById(R.id.account_last_modified);
        txtLastLogin = findViewById(R.id.account_last_login);

        // Both channel adapters start empty; loadServerChannels fills them after the service
        // connects.
        initChanAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>());
        initChanSpinner.setAdapter(initChanAdapter);

        opAvailableSpinner = findViewById(R.id.op_available_channels_spinner);
        opAvailableAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList <>());
        opAvailableSpinner.setAdapter(opAvailableAdapter);

        opChannelsContainer = findViewById(R.id.op_channels_container);
        opChannelsEmpty = findViewById(R.id.op_channels_empty);
        Button btnAddOp = findViewById(R.id.btn_add_op_channel);
        btnAddOp.setOnClickListener(this::handleAddOpChannel);

        editCodecBps = findViewById(R.id.account_codec_bps);
        abuseSpinner = findViewById(R.id.account_abuse_spinner);
        btnConfigCustomLimit = findViewById(R.id.btn_config_custom_limit);
        btnConfigCustomLimit.setOnClickListener(this::handleConfigCustomLimit);

        // Every change to the username re-runs the password-visibility rule, so typing a matching
        // name hides the password field at once.
        editUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkGalbeMexUsername(s.toString());
            }
        });

        // When editing, the name identifies the account, so the field is locked and a helper text
        // explains it; showAccount applies the same lock again after the server reply.
        if (editingUsername != null) {
            editUsername.setText(editingUsername);
            editUsername.setFocusable(false);
            editUsername.setFocusableInTouchMode(false);
            editUsername.setClickable(false);
            editUsername.setLongClickable(false);
            editUsername.setTextColor(getColor(R.color.pref_text_primary));
            
            com.google.android.material.textfield.TextInputLayout usernameLayout = findViewById(R.id.account_username_layout);
            if (usernameLayout != null) {
                usernameLayout.setHelperText(app.listeners.ViewTranslator.getTranslatedFormattedText(getResources(), R.string.user_account_username_locked));
            }
        }

        // Read-only mode disables the inputs now; the rights checkboxes and the operator remove
        // buttons are disabled later, where they are filled or built.
        if (isReadOnly) {
            disableAllInputs();
        }
    }

    /**
     * Turns off every editable widget found in initViews; the username gets the same lock as in
     * edit mode and keeps a readable text color.
     */
    private void disableAllInputs() {
        userTypeSpinner.setEnabled(false);
        editUsername.setFocusable(false);
        editUsername.setFocusableInTouchMode(false);
        editUsername.setClickable(false);
        editUsername.setLongClickable(false);
        editUsername.setTextColor(getColor(R.color.pref_text_primary));
        editPassword.setEnabled(false);
        editNote.setEnabled(false);
        initChanSpinner.setEnabled(false);
        opAvailableSpinner.setEnabled(false);
        findViewById(R.id.btn_add_op_channel).setEnabled(false);
        editCodecBps.setEnabled(false);
        abuseSpinner.setEnabled(false);
        btnConfigCustomLimit.setEnabled(false);
    }

    private void setupTabs() {
        // Starts from an empty tab bar, then adds the five tabs in the order Basic, Rights,
        // Operator, Codec, Abuse, each tagged with its TAB_ID.
        tabLayout.removeAllTabs();

        TabLayout.Tab tabBasicLayout = tabLayout.newTab();
        tabBasicLayout.setText(R.string.user_account_tab_basic);
        tabBasicLayout.setTag(TAB_ID_BASIC);
        tabLayout.addTab(tabBasicLayout);

        TabLayout.Tab tabRightsLayout = tabLayout.newTab();
        tabRightsLayout.setText(R.string.user_account_tab_rights);
        tabRightsLayout.setTag(TAB_ID_RIGHTS);
        tabLayout.addTab(tabRightsLayout);

        TabLayout.Tab tabOperatorLayout = tabLayout.newTab();
        tabOperatorLayout.setText(R.string.user_account_tab_operator);
        tabOperatorLayout.setTag(TAB_ID_OPERATOR);
        tabLayout.addTab(tabOperatorLayout);

        TabLayout.Tab tabCodecLayout = tabLayout.newTab();
        tabCodecLayout.setText(R.string.user_account_tab_codec);
        tabCodecLayout.setTag(TAB_ID_CODEC);
        tabLayout.addTab(tabCodecLayout);

        TabLayout.Tab tabAbuseLayout = tabLayout.newTab();
        tabAbuseLayout.setText(R.string.user_account_tab_abuse);
        tabAbuseLayout.setTag(TAB_ID_ABUSE);
        tabLayout.addTab(tabAbuseLayout);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are identified by their tag since the rights tab may be removed
                Object tag = tab.getTag();
                if (tag instanceof Integer) {
                    showTabContent((Integer) tag);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Shows the Basic panel at first; the selection listener handles every later switch.
        showTabContent(TAB_ID_BASIC);
    }
    private void setupUserTypeSpinner() {
        // Spinner positions map to user types as 0 default, 1 admin, 2 disabled; showAccount and
        // executeSave use the same mapping.
        List<String> types = Arrays.asList(
                getString(R.string.user_type_default),
                getString(R.string.user_type_admin),
                getString(R.string.user_type_disabled)
        );
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, types);
        userTypeSpinner.setAdapter(adapter);

        // The listener runs on user choices and can also run after showAccount changes the
        // selection, so the account's type and rights follow the spinner.
        userTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onUserTypeChanged(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void onUserTypeChanged(int position) {
        // Admin: the rights tab is found by its tag and removed, and the rights bitmask is
        // cleared, matching executeSave, which saves admins with zero rights.
        if (position == 1) {
            if (isRightsTabVisible) {
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab == null || tab.getTag() == null) {
                        continue;
                    }
                    if (((Integer) tab.getTag()) == TAB_ID_RIGHTS) {
                        tabLayout.removeTab(tab);
                        isRightsTabVisible = false;
                        break;
                    }
                }
            }
            account.uUserType = UserType.USERTYPE_ADMIN;
            account.uUserRights = 0;
        } else {
            if (!isRightsTabVisible) {
                TabLayout.Tab rightsTab = tabLayout.newTab();
                rightsTab.setText(R.string.user_account_tab_rights);
                rightsTab.setTag(TAB_ID_RIGHTS);
                // Reinserted at index 1, right after Basic, or at the end if fewer tabs exist;
                // with four tabs present it goes back to position 1.
                tabLayout.addTab(rightsTab, Math.min(TAB_ID_RIGHTS, tabLayout.getTabCount()));
                isRightsTabVisible = true;
            }
            // Position 0 becomes the default type and position 2 becomes USERTYPE_NONE.
            account.uUserType = (position == 0) ? UserType.USERTYPE_DEFAULT : UserType.USERTYPE_NONE;
            // Coming back from admin leaves zero rights, so the default set is restored. Example:
            // admin with rights 0, then default, gives USERRIGHT_DEFAULT; nonzero rights are kept
            // as they are.
            if (account.uUserRights == 0) {
                account.uUserRights = USERRIGHT_DEFAULT;
            }
            // Refreshes the checkboxes from the possibly reset bitmask; the admin branch skips
            // this because its tab is hidden.
            updateUserRightsCheckboxes();
        }
    }

    public void showAccount() {
        // Can be posted from onCmdUserAccount after the activity starts closing, so it returns
        // before touching views.
        if (isFinishing() || isDestroyed()) return;

        editUsername.setText(account.szUsername != null ? account.szUsername : "");
        // Repeats the edit-mode username lock, since setText above replaced the field's content
        // with the server's value.
        if (editingUsername != null) {
            editUsername.setFocusable(false);
            editUsername.setFocusableInTouchMode(false);
            editUsername.setClickable(false);
            editUsername.setLongClickable(false);
            editUsername.setTextColor(getColor(R.color.pref_text_primary));
            
            com.google.android.material.textfield.TextInputLayout usernameLayout = findViewById(R.id.account_username_layout);
            if (usernameLayout != null) {
                usernameLayout.setHelperText(app.listeners.ViewTranslator.getTranslatedFormattedText(getResources(), R.string.user_account_username_locked));
            }
        }

        editPassword.setText(account.szPassword != null ? account.szPassword : "");
        editNote.setText(account.szNote != null ? account.szNote : "");

        // Maps the account type back to spinner positions; any type other than admin or none shows
        // as default. A changed selection can run onUserTypeChanged, which clears the rights for
        // admin.
        if (account.uUserType == UserType.USERTYPE_ADMIN) {
            userTypeSpinner.setSelection(1);
        }
        else if (account.uUserType == UserType.USERTYPE_NONE) {
            userTypeSpinner.setSelection(2);
        }
        else {
            userTypeSpinner.setSelection(0);
        }

        // Selects the initial channel only if its path is among the loaded permanent channels;
        // otherwise the spinner keeps its current item.
        if (account.szInitChannel != null && !account.szInitChannel.isEmpty()) {
            int initPos = availableChannelPaths.indexOf(account.szInitChannel);
            if (initPos >= 0) {
                initChanSpinner.setSelection(initPos);
            }
        }

        // The last-modified and last-login lines are hidden when the server sent blank text.
        if (account.szLastModified != null && !account.szLastModified.trim().isEmpty()) {
            txtLastModified.setText(
                    app.listeners.ViewTranslator.getTranslatedFormattedText(
                            getResources(),
                            R.string.user_account_last_modified,
                            formatDateTime(account.szLastModified)
                    )
            );
            txtLastModified.setVisibility(View.VISIBLE);
        } else {
            txtLastModified.setVisibility(View.GONE);
        }

        if (account.szLastLoginTime != null && !account.szLastLoginTime.trim().isEmpty()) {
            txtLastLogin.setText(
                    app.listeners.ViewTranslator.getTranslatedFormattedText(
                            getResources(),
                            R.string.user_account_last_login,
                            formatDateTime(account.szLastLoginTime)
                    )
            );
            txtLastLogin.setVisibility(View.VISIBLE);
        } else {
            txtLastLogin.setVisibility(View.GONE);
        }

        updateUserRightsCheckboxes();

        // Rebuilds the operator list from channel ids: slots of zero or below are empty, ids are
        // resolved to paths through the client, and blank or repeated paths are dropped. Without a
        // client the list stays empty.
        opChannelPaths.clear();
        TeamTalkBase client = getClient();
        if (client != null && account.autoOperatorChannels != null) {
            for (int chanId : account.autoOperatorChannels) {
                if (chanId > 0) {
                    String path = client.getChannelPath(chanId);
                    if (path != null && !path.trim().isEmpty() && !opChannelPaths.contains(path)) {
                        opChannelPaths.add(path);
                    }
                }
            }
        }
        renderOpChannels();

        // Shown in kbps: the stored bps value is divided by 1000 with integer division, so 32000
        // shows 32 and 32500 also shows 32.
        editCodecBps.setText(String.valueOf(account.nAudioCodecBpsLimit / 1000));

        // Guarantees abusePrevent exists before its fields are read.
        if (account.abusePrevent == null) {
            account.abusePrevent = new AbusePrevention();
        }

        int current = account.abusePrevent.nCommandsLimit;
        int currentPeriod = account.abusePrevent.nCommandsIntervalMSec;

        // Matches the count and interval pair against the presets. Any other pair becomes custom;
        // for example 25 commands per 45000 ms gives a custom limit of 25 per 45 seconds and shows
        // the configure button, and 1500 ms rounds down to 1 second.
        if (current == 0 && currentPeriod == 0) {
            abuseSpinner.setSelection(LIMITCMD_DISABLED);
        }
        else if (current == 10 && currentPeriod == 10000) {
            abuseSpinner.setSelection(LIMITCMD_10_PER_10SEC);
        }
        else if (current == 10 && currentPeriod == 60000) {
            abuseSpinner.setSelection(LIMITCMD_10_PER_MINUTE);
        }
        else if (current == 60 && currentPeriod == 60000) {
            abuseSpinner.setSelection(LIMITCMD_60_PER_MINUTE);
        }
        else {
            customCmdLimit = current;
            customCmdIntervalSec = currentPeriod / 1000;
            updateCustomLimitText(customCmdLimit, customCmdIntervalSec);
            abuseSpinner.setSelection(LIMITCMD_CUSTOM);
            btnConfigCustomLimit.setVisibility(View.VISIBLE);
        }

        // Applies the password-visibility rule to the loaded name.
        checkGalbeMexUsername(account.szUsername != null ? account.szUsername : "");
    }

    private void validateAndSave() {
        // The trimmed name is what gets saved, so leading and trailing spaces are dropped.
        String finalLoginName = editUsername.getText().toString().trim();

        // An empty name needs confirmation; on yes the empty name is passed on to executeSave
        // unchanged.
        if (finalLoginName.isEmpty()) {
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
            builder.setTitle(R.string.anonymous_user_confirm_title);
            builder.setMessage(ViewTranslator.getTranslatedText(builder.getContext(), R.string.anonymous_user_confirm_msg));
            builder.setPositiveButton(android.R.string.yes,
                    (dialog, which) -> handleAnonymousSaveConfirmed(finalLoginName, dialog, which));
            builder.setNegativeButton(android.R.string.no);
            builder.show();
            return;
        }

        executeSave(finalLoginName);
    }

    private void executeSave(String loginNameToSave) {
        TeamTalkBase client = getClient();
        // Without a client the account is left untouched and an error toast is shown.
        if (client == null) {
            Toast.makeText(this, R.string.text_con_cmderr, Toast.LENGTH_SHORT).show();
            return;
        }

        account.szUsername = loginNameToSave;
        account.szPassword = editPassword.getText().toString();
        account.szNote = editNote.getText().toString();

        // Choosing the empty first spinner entry saves an empty initial channel.
        if (initChanSpinner.getSelectedItem() != null) {
            account.szInitChannel = initChanSpinner.getSelectedItem().toString();
        }
        else {
            account.szInitChannel = "";
        }

        // The type is read from the spinner again, so it is correct even if the listener never
        // ran. Admins get zero rights; the other two types take their rights from the checkboxes.
        int selectedType = userTypeSpinner.getSelectedItemPosition();
        if (selectedType == 1) {
            account.uUserType = UserType.USERTYPE_ADMIN;
            account.uUserRights = 0;
        }
        else if (selectedType == 2) {
            account.uUserType = UserType.USERTYPE_NONE;
            account.uUserRights = collectUserRights();
        }
        else {
            account.uUserType = UserType.USERTYPE_DEFAULT;
            account.uUserRights = collectUserRights();
        }

        // A fresh 16-slot array is filled in list order; paths that no longer resolve to a
        // positive id are skipped without using a slot, and unused slots stay 0. Example: three
        // paths where the second is gone give id1, id3, then zeros.
        account.autoOperatorChannels = new int[16];
        int index = 0;
        for (String path : opChannelPaths) {
            if (index >= 16) {
                break;
            }
            int chanId = client.getChannelIDFromPath(path);
            if (chanId > 0) {
                account.autoOperatorChannels[index++] = chanId;
            }
        }

        // The field holds kbps; text that is not a whole number saves 0. Example: 48 becomes
        // 48000.
        int codecKbps = parseInteger(editCodecBps.getText().toString(), 0);
        account.nAudioCodecBpsLimit = codecKbps * 1000;

        if (account.abusePrevent == null) {
            account.abusePrevent = new AbusePrevention();
        }

        // The spinner position picks the limit pair; custom uses the dialog values with seconds
        // turned into milliseconds, so 5 commands per 20 s saves 5 and 20000.
        int currentPos = abuseSpinner.getSelectedItemPosition();
        switch (currentPos) {
            case LIMITCMD_10_PER_10SEC:
                account.abusePrevent.nCommandsLimit = 10;
                account.abusePrevent.nCommandsIntervalMSec = 10000;
                break;
            case LIMITCMD_10_PER_MINUTE:
                account.abusePrevent.nCommandsLimit = 10;
                account.abusePrevent.nCommandsIntervalMSec = 60000;
                break;
            case LIMITCMD_60_PER_MINUTE:
                account.abusePrevent.nCommandsLimit = 60;
                account.abusePrevent.nCommandsIntervalMSec = 60000;
                break;
            case LIMITCMD_CUSTOM:
                account.abusePrevent.nCommandsLimit = customCmdLimit;
                account.abusePrevent.nCommandsIntervalMSec = customCmdIntervalSec * 1000;
                break;
            case LIMITCMD_DISABLED:
            default:
                account.abusePrevent.nCommandsLimit = 0;
                account.abusePrevent.nCommandsIntervalMSec = 0;
                break;
        }

        // The same call is used for new and for edited accounts. A positive command id counts as
        // success, and the screen closes without waiting for the server's answer; otherwise an
        // error toast is shown and the screen stays open.
        int cmdId = client.doNewUserAccount(account);
        if (cmdId > 0) {
            Toast.makeText(
                    this,
                    getString(R.string.user_account_saved),
                    Toast.LENGTH_SHORT

            ).show();
            finish();
        }
        else {
            Toast.makeText(this, R.string.text_con_cmderr, Toast.LENGTH_LONG).show();
        }
    }

    private void addOpChannel() {
        // The cap of 16 paths matches the 16 operator slots that executeSave fills; at the cap a
        // notice is shown and nothing is added.
        if (opChannelPaths.size() >= 16) {
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
            builder.setTitle(R.string.user_account_auto_op_title);
            builder.setMessage(ViewTranslator.getTranslatedText(builder.getContext(), R.string.user_account_op_limit_reached));
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
            return;
        }

        if (opAvailableSpinner.getSelectedItem() == null) {
            return;
        }

        String path = opAvailableSpinner.getSelectedItem().toString();
        // Blank or already listed paths are ignored, which keeps the list free of duplicates.
        if (path.trim().isEmpty() || opChannelPaths.contains(path)) {
            return;
        }

        opChannelPaths.add(path);
        renderOpChannels();
    }

    private void renderOpChannels() {
        // Rows are rebuilt from opChannelPaths on every call, so that list is the only source of
        // what is shown; an empty list shows only the placeholder.
        opChannelsContainer.removeAllViews();
        if (opChannelPaths.isEmpty()) {
            opChannelsEmpty.setVisibility(View.VISIBLE);
            return;
        }

        opChannelsEmpty.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(this);

        for (String path : opChannelPaths) {
            View row = inflater.inflate(R.layout.item_operator_channel, opChannelsContainer, false);
            TextView txtPath = row.findViewById(R.id.op_channel_path);
            txtPath.setText(path);

            View btnRemove = row.findViewById(R.id.btn_remove_op_channel);
            if (isReadOnly) {
                btnRemove.setVisibility(View.GONE);
            } else {
                // Each remove button captures its own path and removes it by value.
                btnRemove.setOnClickListener(v -> handleRemoveOpChannel(path, v));
            }

            opChannelsContainer.addView(row);
        }
    }

    private void loadServerChannels() {
        TeamTalkBase client = getClient();
        if (client == null) {
            // Nothing is loaded while unbound; the adapters keep their earlier contents.
            return;
        }

        availableChannelPaths.clear();
        // The leading empty entry lets the initial-channel spinner mean no channel.
        availableChannelPaths.add("");

        IntPtr count = new IntPtr();
        // Two-call pattern: the first call with a null array only reports the count, and the
        // second fills an array of that size with Channel objects created beforehand.
        client.getServerChannels(null, count);

        if (count.value > 0) {
            Channel[] channels = new Channel[count.value];
            for (int i = 0; i < channels.length; i++) {
                channels[i] = new Channel();
            }
            client.getServerChannels(channels, count);

            List<String> paths = new ArrayList<>();
            for (Channel chan : channels) {
                if (chan == null) continue;

                // Only permanent channels are offered; the collected paths are deduplicated and
                // then sorted in natural string order.
                if ((chan.uChannelType & ChannelType.CHANNEL_PERMANENT) != 0) {
                    String path = client.getChannelPath(chan.nChannelID);
                    if (path != null && !path.trim().isEmpty() && !paths.contains(path)) {
                        paths.add(path);
                    }
                }
            }
            Collections.sort(paths);
            availableChannelPaths.addAll(paths);
        }

        initChanAdapter.clear();
        initChanAdapter.addAll(availableChannelPaths);
        initChanAdapter.notifyDataSetChanged();

        // The operator spinner gets the same list without the empty entry, since addOpChannel
        // rejects blank paths anyway.
        List<String> availableOpChannels = new ArrayList<>(availableChannelPaths);
        if (!availableOpChannels.isEmpty() && availableOpChannels.get(0).isEmpty()) {
            availableOpChannels.remove(0);
        }
        opAvailableAdapter.clear();
        opAvailableAdapter.addAll(availableOpChannels);
        opAvailableAdapter.notifyDataSetChanged();

        // Re-selects the initial channel because the account may already be loaded from before the
        // adapter was refilled.
        if (account.szInitChannel != null && !account.szInitChannel.isEmpty()) {
            int initPos = availableChannelPaths.indexOf(account.szInitChannel);
            if (initPos >= 0) {
                initChanSpinner.setSelection(initPos);
            }
        }
    }

    /**
     * Shows the panel for the given tag id and hides the other four; an unknown id hides all five.
     */
    public void showTabContent(int tabId) {
        tabBasic.setVisibility(tabId == TAB_ID_BASIC ? View.VISIBLE : View.GONE);
        tabRights.setVisibility(tabId == TAB_ID_RIGHTS ? View.VISIBLE : View.GONE);
        tabOperator.setVisibility(tabId == TAB_ID_OPERATOR ? View.VISIBLE : View.GONE);
        tabCodec.setVisibility(tabId == TAB_ID_CODEC ? View.VISIBLE : View.GONE);
        tabAbuse.setVisibility(tabId == TAB_ID_ABUSE ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the bitmask from zero out of 23 checkboxes, so any bit in the loaded rights that has
     * no checkbox here is not kept. Locked nickname is the only inverted box.
     */
    private int collectUserRights() {
        return getRight(R.id.right_multi_login, UserRight.USERRIGHT_MULTI_LOGIN, false) |
                getRight(R.id.right_locked_nickname, UserRight.USERRIGHT_LOCKED_NICKNAME, true) |
                getRight(R.id.right_view_all, UserRight.USERRIGHT_VIEW_ALL_USERS, false) |
                getRight(R.id.right_view_hidden, UserRight.USERRIGHT_VIEW_HIDDEN_CHANNELS, false) |
                getRight(R.id.right_modify_chan, UserRight.USERRIGHT_MODIFY_CHANNELS, false) |
                getRight(R.id.right_create_chan, UserRight.USERRIGHT_CREATE_TEMPORARY_CHANNEL, false) |
                getRight(R.id.right_update_srv, UserRight.USERRIGHT_UPDATE_SERVERPROPERTIES, false) |
                getRight(R.id.right_kick_users, UserRight.USERRIGHT_KICK_USERS, false) |
                getRight(R.id.right_ban_users, UserRight.USERRIGHT_BAN_USERS, false) |
                getRight(R.id.right_move_users, UserRight.USERRIGHT_MOVE_USERS, false) |
                getRight(R.id.right_operator, UserRight.USERRIGHT_OPERATOR_ENABLE, false) | getRight(R.id.right_upload, UserRight.USERRIGHT_UPLOAD_FILES, false) |
                getRight(R.id.right_download, UserRight.USERRIGHT_DOWNLOAD_FILES, false) |
                getRight(R.id.right_record_voice, UserRight.USERRIGHT_RECORD_VOICE, false) |
                getRight(R.id.right_transmit_voice, UserRight.USERRIGHT_TRANSMIT_VOICE, false) |
                getRight(R.id.right_transmit_video, UserRight.USERRIGHT_TRANSMIT_VIDEOCAPTURE, false) |
                getRight(R.id.right_transmit_desktop, UserRight.USERRIGHT_TRANSMIT_DESKTOP, false) |
                getRight(R.id.right_transmit_desktopinput, UserRight.USERRIGHT_TRANSMIT_DESKTOPINPUT, false) |
                getRight(R.id.right_transmit_media_audio, UserRight.USERRIGHT_TRANSMIT_MEDIAFILE_AUDIO, false) |
                getRight(R.id.right_transmit_media_video, UserRight.USERRIGHT_TRANSMIT_MEDIAFILE_VIDEO, false) |
                getRight(R.id.right_text_user, UserRight.USERRIGHT_TEXTMESSAGE_USER, false) |
                getRight(R.id.right_text_channel, UserRight.USERRIGHT_TEXTMESSAGE_CHANNEL, false) |
                getRight(R.id.right_broadcast, UserRight.USERRIGHT_TEXTMESSAGE_BROADCAST, false);
    }

    // Inverted checkboxes grant the right when they are unchecked
    private int getRight(int viewId, int rightFlag, boolean unchecked) {
        // A checkbox absent from the layout contributes no right.
        CheckBox checkbox = (CheckBox) findViewById(viewId);
        if (checkbox == null) {
            return 0;
        }

        if (unchecked) {
            return checkbox.isChecked() ? 0 : rightFlag;
        }

        return checkbox.isChecked() ? rightFlag : 0;
    }

    /**
     * Counterpart of getRight: sets a checkbox from the account's bitmask, leaving the inverted
     * box unchecked when its bit is set, and disables the box in read-only mode.
     */
    private void setRightCheckbox(int viewId, int rightFlag, boolean unchecked) {
        CheckBox checkbox = (CheckBox) findViewById(viewId);
        if (checkbox == null) {
            return;
        }

        if (unchecked) {
            checkbox.setChecked((account.uUserRights & rightFlag) == 0);
        } else {
            checkbox.setChecked((account.uUserRights & rightFlag) != 0);
        }

        if (isReadOnly) {
            checkbox.setEnabled(false);
        }
    }

    private void updateUserRightsCheckboxes() {
        // Uses the same 23 view and flag pairs, with the same inversion, as collectUserRights, so
        // loading and then saving keeps these bits unchanged.
        setRightCheckbox(R.id.right_multi_login, UserRight.USERRIGHT_MULTI_LOGIN, false);
        setRightCheckbox(R.id.right_locked_nickname, UserRight.USERRIGHT_LOCKED_NICKNAME, true);
        setRightCheckbox(R.id.right_view_all, UserRight.USERRIGHT_VIEW_ALL_USERS, false);
        setRightCheckbox(R.id.right_view_hidden, UserRight.USERRIGHT_VIEW_HIDDEN_CHANNELS, false);
        setRightCheckbox(R.id.right_modify_chan, UserRight.USERRIGHT_MODIFY_CHANNELS, false);
        setRightCheckbox(R.id.right_create_chan, UserRight.USERRIGHT_CREATE_TEMPORARY_CHANNEL, false);
        setRightCheckbox(R.id.right_update_srv, UserRight.USERRIGHT_UPDATE_SERVERPROPERTIES, false);
        setRightCheckbox(R.id.right_kick_users, UserRight.USERRIGHT_KICK_USERS, false);
        setRightCheckbox(R.id.right_ban_users, UserRight.USERRIGHT_BAN_USERS, false);
        setRightCheckbox(R.id.right_move_users, UserRight.USERRIGHT_MOVE_USERS, false);
        setRightCheckbox(R.id.right_operator, UserRight.USERRIGHT_OPERATOR_ENABLE, false);
        setRightCheckbox(R.id.right_upload, UserRight.USERRIGHT_UPLOAD_FILES, false);
        setRightCheckbox(R.id.right_download, UserRight.USERRIGHT_DOWNLOAD_FILES, false);
        setRightCheckbox(R.id.right_record_voice, UserRight.USERRIGHT_RECORD_VOICE, false);
        setRightCheckbox(R.id.right_transmit_voice, UserRight.USERRIGHT_TRANSMIT_VOICE, false);
        setRightCheckbox(R.id.right_transmit_video, UserRight.USERRIGHT_TRANSMIT_VIDEOCAPTURE, false);
        setRightCheckbox(R.id.right_transmit_desktop, UserRight.USERRIGHT_TRANSMIT_DESKTOP, false);
        setRightCheckbox(R.id.right_transmit_desktopinput, UserRight.USERRIGHT_TRANSMIT_DESKTOPINPUT, false);
        setRightCheckbox(R.id.right_transmit_media_audio, UserRight.USERRIGHT_TRANSMIT_MEDIAFILE_AUDIO, false);
        setRightCheckbox(R.id.right_transmit_media_video, UserRight.USERRIGHT_TRANSMIT_MEDIAFILE_VIDEO, false);
        setRightCheckbox(R.id.right_text_user, UserRight.USERRIGHT_TEXTMESSAGE_USER, false);
        setRightCheckbox(R.id.right_text_channel, UserRight.USERRIGHT_TEXTMESSAGE_CHANNEL, false);
        setRightCheckbox(R.id.right_broadcast, UserRight.USERRIGHT_TEXTMESSAGE_BROADCAST, false);
    }

    private void setupAbuseSpinner() {
        // Entries are added in LIMITCMD_* order so that spinner positions equal the constants.
        abuseOptions.clear();
        abuseOptions.add(getString(R.string.limit_cmd_disabled));
        abuseOptions.add(getString(R.string.limit_cmd_10_per_10sec));
        abuseOptions.add(getString(R.string.limit_cmd_10_per_minute));
        abuseOptions.add(getString(R.string.limit_cmd_60_per_minute));
        abuseOptions.add(getString(R.string.limit_cmd_custom));

        abuseAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, abuseOptions);
        abuseSpinner.setAdapter(abuseAdapter);
        abuseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The configure button is visible only while the custom entry is selected.
                btnConfigCustomLimit.setVisibility(position == LIMITCMD_CUSTOM ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void showCustomLimitDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_custom_cmd_limit, null);
        EditText inputLimit = view.findViewById(R.id.input_custom_cmd_limit);
        EditText inputInterval = view.findViewById(R.id.input_custom_cmd_interval);

        // Pre-fills the current values; the interval shows at least 1, so an unset custom limit
        // opens as 0 per 1.
        inputLimit.setText(String.valueOf(customCmdLimit));
        inputInterval.setText(String.valueOf(Math.max(1, customCmdIntervalSec)));

        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
        builder.setTitle(R.string.custom_cmd_dialog_title);
        builder.setView(view);
        // Values are applied only on OK; cancel leaves the previous custom limit in place.
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> handleCustomLimitConfirmed(inputLimit, inputInterval, dialog, which));
        builder.setNegativeButton(android.R.string.cancel);
        builder.show();
    }

    private void updateCustomLimitText(int limit, int interval) {
        String customText = getString(R.string.limit_cmd_custom_format, limit, interval);

        // Replaces only the custom entry's label with the formatted limit and interval; the size
        // guard skips this if the options were not built yet.
        if (abuseOptions.size() > LIMITCMD_CUSTOM) {
            abuseOptions.set(LIMITCMD_CUSTOM, customText);
            abuseAdapter.notifyDataSetChanged();
        }
    }

    public void checkGalbeMexUsername(String username) {
        // The check ignores case: a name equal to GALBEMEX_USERNAME, or one that contains
        // GALBEMEX_USERNAME_POSTFIX anywhere after lower-casing in Locale.ROOT, hides the password
        // field; any other name shows it again.
        if (GALBEMEX_USERNAME.equalsIgnoreCase(username) || username.toLowerCase(Locale.ROOT).contains(GALBEMEX_USERNAME_POSTFIX)) {
            layoutPassword.setVisibility(View.GONE);
            return;
        }

        layoutPassword.setVisibility(View.VISIBLE);
    }

    /**
     * Trims before parsing; null, blank, non-numeric or out-of-range text all return the given
     * default.
     */
    private int parseInteger(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public void handleAddOpChannel(View v) {
        addOpChannel();
    }

    public void handleConfigCustomLimit(View v) {
        showCustomLimitDialog();
    }

    public void handleRemoveOpChannel(String path, View v) {
        opChannelPaths.remove(path);
        renderOpChannels();
    }

    public void handleCustomLimitConfirmed(EditText inputLimit, EditText inputInterval, DialogInterface dialog, int which) {
        // A bad limit falls back to 0 and a bad interval to 1; an interval below 1 is raised to 1,
        // so 0 or -5 becomes 1 second. The limit itself is not clamped.
        int newLimit = parseInteger(inputLimit.getText().toString(), 0);
        int newInterval = parseInteger(inputInterval.getText().toString(), 1);

        if (newInterval < 1) {
            newInterval = 1;
        }

        customCmdLimit = newLimit;
        customCmdIntervalSec = newInterval;
        updateCustomLimitText(newLimit, newInterval);
    }

    public void handleAnonymousSaveConfirmed(String username, DialogInterface dialog, int which) {
        // Reached from the empty-name confirmation, so the name passed in is the empty trimmed
        // name.
        executeSave(username);
    }

    /**
     * Tries the patterns in order with the US locale and formats the first successful parse as a
     * medium date with a short time in the default locale; if none parses, the trimmed raw text is
     * returned.
     */
    private String formatDateTime(String rawValue) {
        // Blank input gives the never text, though the callers in showAccount already skip blank
        // values.
        if (rawValue == null || rawValue.trim().isEmpty()) {
            return getString(R.string.user_account_never);
        }
        String cleanValue = rawValue.trim();
        String[] patterns = {
                "yyyy/MM/dd HH:mm:ss",
                "yyyy/MM/dd HH:mm",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm"
        };
        // SimpleDateFormat.parse needs only a matching prefix, so order decides which pattern
        // wins; a dash-separated value with a space fails both slash patterns and the T pattern,
        // then matches the fourth.
        for (String pattern : patterns) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            try {
                Date parsed = sdf.parse(cleanValue);
                if (parsed != null) {
                    return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                            .format(parsed);
                }
            } catch (Exception ignored) {

            }
        }
        return cleanValue;
    }
}
