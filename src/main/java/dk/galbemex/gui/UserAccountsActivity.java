/*
 * Shows the server's user accounts for one client profile and lets the user add, edit, delete,
 * sort and export them. In onStart the activity binds to TeamTalkService, and in onStop it
 * unbinds. Once connected, it registers for user-account events and asks the server for the
 * account list. Each account event is posted to the UI thread and merged by username into the
 * shared accounts list, which is re-sorted and shown through the adapter. Export builds XML, holds
 * it in pendingExportXml while the document picker is open, then writes it to the chosen Uri or
 * falls back to the Downloads folder.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.PopupMenu;
import androidx.activity.result.contract.ActivityResultContracts;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.UserAccount;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ServerEntry;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.events.ClientEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.ThemeHelper;

import testing.mrido1.gui.R;

import app.messaging.ServiceBinding;
import app.messaging.ServiceCallback;

import app.ui.BaseActivity;

import app.listeners.ConfirmDialogBuilder;
import app.listeners.ServerListUtils;
import app.listeners.UserAccountAdapter;
import app.listeners.ViewTranslator;

public class UserAccountsActivity extends BaseActivity
implements ServiceCallback, ClientEventListener.OnCmdUserAccountListener {

    /**
     * The sort codes double as item indexes in the sort dialog. The order of the strings in
     * showSortDialog must match these values, because the chosen index is stored directly in
     * currentSortField.
     */
    private static final int SORT_USERNAME = 0;
    private static final int SORT_USER_TYPE = 1;
    private static final int SORT_CHANNEL = 2;
    private static final int SORT_MODIFIED = 3;
    private static final int SORT_LAST_LOGIN = 4;

    /**
     * This one list is both merged into and sorted here and handed to the adapter. Every change is
     * followed by notifyDataSetChanged so the ListView shows the current contents.
     */
    private final List<UserAccount> accounts = new ArrayList<>();
    private UserAccountAdapter adapter;
    private TextView emptyView;
    private String profileId;
    private int currentSortField = SORT_USERNAME;
    private boolean sortAscending = true;
    /**
     * Holds the XML while the document picker is open. It is set just before launch and cleared
     * once the picker result is handled or the fallback has run.
     */
    private String pendingExportXml;
    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires. The picker's Uri, which is null when the user cancels, goes to
     * handleExportUri.
     */
    private final ActivityResultLauncher<String> createDocLauncher =
        registerForActivityResult(
            new ActivityResultContracts.CreateDocument(),
            (v) -> handleExportUri((Uri)v));
    private ServiceBinding mConnection;

    public static final String TAG = "galbemex";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first because the binding's user name and every intent this screen starts carry the
        // profile id.
        profileId = ClientPrefs.getProfileIdFromIntent(this, getIntent());
        mConnection = new ServiceBinding(this);
        mConnection.setUserName(profileId);

        setContentView(R.layout.activity_user_accounts);
        ThemeHelper.applyTheme(this);

        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_activity_user_accounts);

        emptyView = findViewById(R.id.user_accounts_empty);

        ListView list = findViewById(R.id.user_accounts_list);
        adapter = new UserAccountAdapter(this, this, accounts);
        list.setAdapter(adapter);
        list.setOnItemLongClickListener((parent, view, position, id) ->
            showAccountActionsAt(parent, view, position, id));

        Button sortBtn = findViewById(R.id.btn_sort_user_accounts);
        sortBtn.setOnClickListener(v -> showSortDialogFromClick(v));

        View addBtn = findViewById(R.id.add_user_account_btn);
        // The layout may leave this button out; the options menu offers the same add action.
        if(addBtn != null) {
            addBtn.setOnClickListener(v -> onMainButtonClick(v));
        }

        list.setOnItemClickListener((parent, view, position, id) ->
            onAccountClick(parent, view, position, id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_accounts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_add_user_account) {
            openNewUserAccountEditor();
            return true;
        }
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binds only when not already connected, which avoids a second binding. onStop resets the
        // flag so the next start binds again.
        if(!mConnection.connected) {
            Intent i = new Intent(getApplicationContext(), TeamTalkService.class);
            ClientPrefs.putProfileId(i, profileId);
            bindService(i, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mConnection.connected) {
            // The listener is removed before unbinding so no account events reach a stopped
            // activity. The flag is cleared by hand so onStart binds again.
            mConnection.setUserName(profileId);
            TeamTalkService ttservice = getService();
            if(ttservice != null)
                ttservice.eventHandler.unregisterListener(this);
            unbindService(mConnection);
            mConnection.connected = false;
        }
    }

    @Override
    public void onServiceConnected(TeamTalkService service) {
        // Registers the listener before requesting the list, so every account the server returns
        // reaches onCmdUserAccount.
        service.eventHandler.registerOnCmdUserAccount(this, true);
        refreshAccounts();
    }

    @Override
    public void onServiceDisconnected(TeamTalkService service) {
        mConnection.setUserName(profileId);
    }

    @Override
    public void onCmdUserAccount(UserAccount useraccount) {
        // Moved to the UI thread because updateAccountList changes the list and the adapter.
        runOnUiThread(() -> updateAccountList(useraccount));
    }

    public TeamTalkBase getClient()
    {
        TeamTalkService service = getService();
        if(service != null)
            return service.ttclient;
        return null;
    }

    public TeamTalkService getService()
    {
        return mConnection != null ? mConnection.getService() : null;
    }

    /**
     * Empties the list and shows the empty state at once, then requests accounts starting at index
     * 0 with a count of 1000. Results arrive one at a time through onCmdUserAccount. With no
     * client, the list stays empty.
     */
    private void refreshAccounts() {
        accounts.clear();
        adapter.notifyDataSetChanged();
        updateEmptyState();
        TeamTalkBase client = getClient();
        if(client != null) {
            client.doListUserAccounts(0, 1000);
        }
    }

    /**
     * Merges by username: a stored entry with an equal name is replaced in place, otherwise the
     * account is appended. For example, with [alice, bob], an event for bob replaces entry 1 and
     * an event for carol makes three entries. Stored entries with a null name never match, so they
     * are never replaced. The whole list is re-sorted afterwards.
     */
    private void updateAccountList(UserAccount account) {
        boolean replaced = false;
        for(int i = 0; i < accounts.size(); i++) {
            if(accounts.get(i).szUsername != null
            && accounts.get(i).szUsername.equals(account.szUsername)) {
                accounts.set(i, account);
                replaced = true;
                break;
            }
        }
        if(!replaced)
            accounts.add(account);
        applySort();
        updateEmptyState();
    }

    private void updateEmptyState() {
        if(emptyView != null)
            emptyView.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openNewUserAccountEditor() {
        Intent intent = new Intent(this, UserAccountEditorActivity.class);
        ClientPrefs.putProfileId(intent, profileId);
        startActivity(intent);
    }

    /**
     * The click listener captures this account, so the menu acts on the row that was pressed even
     * if the list is re-sorted while the popup is open.
     */
    private void showAccountActions(View anchor, UserAccount account) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.setOnMenuItemClickListener(item -> onMenuItemSelected(account, item));
        android.view.MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.user_account_item, popup.getMenu());
        ViewTranslator.registerMenu(this, popup.getMenu());
        popup.show();
    }

    /**
     * The "username" extra tells the editor which account to load; openNewUserAccountEditor leaves
     * it out.
     */
    public void editAccount(UserAccount account) {
        Intent intent = new Intent(this, UserAccountEditorActivity.class);
        ClientPrefs.putProfileId(intent, profileId);
        intent.putExtra("username", account.szUsername);
        startActivity(intent);
    }

    /**
     * Nothing is sent to the server until the user picks yes in the confirmation.
     */
    public void deleteAccount(UserAccount account) {
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
        builder.setTitle(R.string.action_delete_user_account);
        CharSequence message = ViewTranslator.getTranslatedFormattedText(getResources(),
            R.string.user_account_delete_confirm, account.szUsername);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.yes,
            (dialog, which) -> confirmDeleteAccount(account, dialog, which));
        builder.setNegativeButton(android.R.string.no);
        builder.show();
    }

    public void confirmDeleteAccount(UserAccount account, DialogInterface dialog, int which) {
        TeamTalkBase client = getClient();
        // A missing client or a command result of zero or less is reported as a command error, and
        // the list is left unchanged.
        if(client == null || client.doDeleteUserAccount(account.szUsername) <= 0) {
            Toast.makeText(this, R.string.text_con_cmderr, Toast.LENGTH_SHORT).show();
            return;
        }
        // The row is removed locally right after the command is issued, without waiting for the
        // server's reply. The list entry is matched by equals against the instance that was
        // pressed.
        accounts.remove(account);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Prefers the stored server entry for this profile, else a copy of the service's current
     * entry. With no service, the entry stays null and buildExportXml decides. A null XML result
     * means an error toast and no picker.
     */
    public void exportAccountTT(UserAccount account) {
        TeamTalkService service = getService();
        ServerEntry entry = null;
        if (service != null)
        {
            entry = service.getServerEntry(profileId);
            if (entry == null && service.serverEntry != null)
                entry = service.serverEntry.copy();
        }
        String xml = ServerListUtils.buildExportXml(entry, account);
        if (xml == null)
        {
            Toast.makeText(this, R.string.err_file_write, Toast.LENGTH_SHORT).show();
            return;
        }

        // The file name is the username plus ".tt", for example "alice" gives "alice.tt". A null
        // or empty name gives "user.tt".
        String baseName = (account.szUsername == null || account.szUsername.isEmpty()) ? "user" : account.szUsername;
        String suggestedName = baseName + ".tt";
        pendingExportXml = xml;

        try
        {
            // If the picker cannot be launched, the XML is written straight to the public
            // Downloads folder. The pending XML is then cleared because the fallback has already
            // used it.
            createDocLauncher.launch(suggestedName);
        }
        catch (Exception e)
        {
            Log.w(TAG, "Storage Access Framework file picker not available, falling back to Downloads folder", e);
            fallbackSaveToDownloads(suggestedName, xml);
            pendingExportXml = null;
        }
    }

    /**
     * A cancelled picker gives a null Uri. The pending XML is dropped either way, so a later
     * result cannot write stale data.
     */
    private void handleExportUri(Uri uri)
    {
        if (uri != null && pendingExportXml != null)
        {
            writeExportToUri(uri, pendingExportXml);
        }
        pendingExportXml = null;
    }

    private void writeExportToUri(Uri uri, String xml)
    {
        // openOutputStream may return null, which is shown as a write error. Try-with-resources
        // closes the stream. Any exception is logged and shown as the same error toast.
        try (OutputStream stream = getContentResolver().openOutputStream(uri))
        {
            if (stream != null)
            {
                stream.write(xml.getBytes(StandardCharsets.UTF_8));
                Toast.makeText(this, R.string.tt_file_saved_success, Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(this, R.string.err_file_write, Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to write TT file to Uri: " + uri, e);
            Toast.makeText(this, R.string.err_file_write, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the Downloads folder when it is missing. FileOutputStream overwrites any file with
     * the same name. On success, a long toast shows the full path.
     */
    private void fallbackSaveToDownloads(String fileName, String xml)
    {
        try
        {
            File downloadsDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!downloadsDir.exists())
                downloadsDir.mkdirs();

            File outputFile = new File(downloadsDir, fileName);
            try (FileOutputStream fos = new FileOutputStream(outputFile))
            {
                fos.write(xml.getBytes(StandardCharsets.UTF_8));
            }
            String path = outputFile.getAbsolutePath();
            Toast.makeText(
                this,
                getString(R.string.tt_file_saved_to, path),
                Toast.LENGTH_LONG
            ).show();
        }
        catch (Exception fallbackError)
        {
            Log.e(TAG, "Failed to save TT file to Downloads directory", fallbackError);
            Toast.makeText(this, R.string.err_file_write, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The bounds check ignores positions outside the list. Returning true consumes the long press,
     * so the ordinary click handler does not also open the editor.
     */
    private boolean showAccountActionsAt(AdapterView<?> parent, View view, int position, long id) {
        if(position >= 0 && position < accounts.size()) {
            showAccountActions(view, accounts.get(position));
            return true;
        }
        return false;
    }

    public void showSortDialogFromClick(View view) {
        showSortDialog();
    }

    private void showSortDialog() {
        String[] items = new String[] {
            getString(R.string.sort_username),
            getString(R.string.sort_user_type),
            getString(R.string.sort_channel),
            getString(R.string.sort_modified),
            getString(R.string.sort_last_login)
        };
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
        builder.setTitle(R.string.sort_by);
        // The current field is pre-checked, so choosing it again flips the direction in
        // onSortOptionSelected.
        builder.setSingleChoiceItems(items, currentSortField,
            (dialog, which) -> onSortOptionSelected(dialog, which));
        builder.setNegativeButton(android.R.string.cancel);
        builder.show();
    }

    public void onMainButtonClick(View view) {
        openNewUserAccountEditor();
    }

    private void onAccountClick(AdapterView<?> parent, View view, int position, long id) {
        if(position >= 0 && position < accounts.size()) {
            editAccount(accounts.get(position));
        }
    }

    private boolean onMenuItemSelected(UserAccount account, MenuItem item) {
        if(item.getItemId() == R.id.action_generate_tt_file) {
            exportAccountTT(account);
            return true;
        }
        if(item.getItemId() == R.id.action_edit_account) {
            editAccount(account);
            return true;
        }
        if(item.getItemId() == R.id.action_delete_account) {
            deleteAccount(account);
            return true;
        }
        return false;
    }

    // Selecting the active sort field again flips the sort direction
    public void onSortOptionSelected(DialogInterface dialog, int which) {
        if(currentSortField == which) {
            sortAscending = !sortAscending;
        } else {
            currentSortField = which;
            // A newly chosen field always starts ascending.
            sortAscending = true;
        }
        applySort();
        dialog.dismiss();
    }

    /**
     * Sorts in place. Collections.sort is stable, so accounts with equal keys keep their earlier
     * relative order; two accounts with the same user type stay as they were.
     */
    private void applySort() {
        Collections.sort(accounts, (a, b) -> compareAccountsBy(a, b));
        adapter.notifyDataSetChanged();
    }

    /**
     * Text fields compare case-insensitively, with null treated as "", so a null value sorts
     * before any non-empty one when ascending. Timestamps compare as text, not as times.
     * Descending negates the result: "alice" comes before "Bob" ascending and after it descending.
     */
    private int compareAccountsBy(UserAccount a, UserAccount b) {
        int result;
        switch(currentSortField) {
            case SORT_USER_TYPE:
                result = Integer.compare(a.uUserType, b.uUserType);
                break;
            case SORT_CHANNEL:
                result = nullSafe(a.szInitChannel)
                        .compareToIgnoreCase(nullSafe(b.szInitChannel));
                break;
            case SORT_MODIFIED:
                result = nullSafe(a.szLastModified)
                        .compareToIgnoreCase(nullSafe(b.szLastModified));
                break;
            case SORT_LAST_LOGIN:
                result = nullSafe(a.szLastLoginTime)
                        .compareToIgnoreCase(nullSafe(b.szLastLoginTime));
                break;
            // Any unknown field value falls back to username order.
            case SORT_USERNAME:
            default:
                result = nullSafe(a.szUsername)
                        .compareToIgnoreCase(nullSafe(b.szUsername));
                break;
        }
        return sortAscending ? result : -result;
    }

    private static String nullSafe(String value) {
        return value == null ? "" : value;
    }

    /**
     * Null or blank input returns the "never" string. Otherwise each pattern is tried in order,
     * and the first successful parse is formatted as a medium date with a short time in the device
     * locale. An input with minutes but no seconds fails the first pattern and matches the second.
     * If no pattern parses, the trimmed raw text is returned unchanged.
     */
    private static String formatTimestamp(Context context, String raw) {
        if(raw == null || raw.trim().isEmpty())
            return context.getString(R.string.user_account_never);
        String trimmed = raw.trim();
        String[] patterns = new String[] {
                "yyyy/MM/dd HH:mm:ss",
                "yyyy/MM/dd HH:mm",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm"
        };
        for(String pattern : patterns) {
            try {
                // Locale.US makes parsing independent of the device locale. A new formatter is
                // built for each attempt, and a failed parse throws and moves on to the next
                // pattern.
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                Date date = format.parse(trimmed);
                if(date != null) {
                    DateFormat output = DateFormat.getDateTimeInstance(
                            DateFormat.MEDIUM,
                            DateFormat.SHORT);
                    return output.format(date);
                }
            } catch (Exception ignored) {
            }
        }
        return trimmed;
    }
}
