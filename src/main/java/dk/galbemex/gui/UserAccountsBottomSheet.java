package dk.galbemex.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.PopupMenu;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.UserAccount;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ServerEntry;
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

import app.accessibility.AccessibilityHelper;

import testing.mrido1.gui.R;

import app.messaging.ServiceBinding;
import app.messaging.ServiceCallback;

import app.listeners.ConfirmDialogBuilder;
import app.listeners.DialogActionListener;
import app.listeners.UserAccountAdapter;
import app.listeners.ServerListUtils;
import app.listeners.ViewTranslator;

public class UserAccountsBottomSheet extends BottomSheetDialogFragment implements ServiceCallback,
        ClientEventListener.OnCmdUserAccountListener {

    // Profile ID this sheet belongs to.
    private String profileId;

    public static final String TAG = "galbemex";

    // Argument keys used when creating the fragment
    private static final String ARG_PROFILE_ID = "profile_id";

    private final List<UserAccount> accounts = new ArrayList<>();
    private UserAccountAdapter adapter;
    private TextView emptyView;
    private View root;

    private ServiceBinding mConnection;

    /**
     * The profile ID travels in the arguments bundle because, unlike constructor parameters, the
     * bundle is restored when the system recreates the fragment.
     */
    public static UserAccountsBottomSheet newInstance(String profileId) {
        UserAccountsBottomSheet sheet = new UserAccountsBottomSheet();
        Bundle args = new Bundle();
        args.putString(ARG_PROFILE_ID, profileId);
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public void onCmdUserAccount(UserAccount newAccount) {
        if (getActivity() == null) return;

        // Events can arrive off the main thread. The list is also the adapter's data, so every
        // change must happen on the UI thread.
        getActivity().runOnUiThread(() -> {
            boolean found = false;
            // Matching is by username, so a repeated or updated entry replaces the old one instead
            // of being listed twice. Accounts whose username is null never match and are always
            // appended.
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).szUsername != null &&
                        accounts.get(i).szUsername.equals(newAccount.szUsername)) {
                    accounts.set(i, newAccount);
                    found = true;
                    break;
                }
            }
            if (!found) {
                accounts.add(newAccount);
            }

            applySort();
            updateEmptyState();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout from file
        root = inflater.inflate(R.layout.activity_user_accounts, container, false);
        // Set screen reader pane title for accessibility
        AccessibilityHelper.setPaneTitle(root, getString(R.string.title_activity_user_accounts));

        // Find the drag handle view and make it visible so the sheet can be dragged by this handle.
        View dragHandle = root.findViewById(R.id.drag_handle);
        if (dragHandle != null) dragHandle.setVisibility(View.VISIBLE);

        // Close button: dismiss the sheet when tapped.
        View closeBtn = root.findViewById(R.id.btn_close_user_accounts);
        if (closeBtn != null) {
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(v -> dismiss());
        }

        emptyView = root.findViewById(R.id.user_accounts_empty);
        // Find the ListView that shows the items within the bottom sheet layout.
        ListView lv = root.findViewById(R.id.user_accounts_list);
        // Create an adapter that will provide items to the ListView.
        adapter = new UserAccountAdapter(this, requireContext(), accounts);
        lv.setAdapter(adapter);

        lv.setOnItemLongClickListener((parent, view, position, id) -> {
            // If the long press position is valid and within bounds...
            if (position >= 0 && position < accounts.size()) {
                // Show context menu for that account anchored to the view that was long-clicked.
                showAccountActions(view, accounts.get(position));
                // Consume the event so regular click doesn't fire too.
                return true;
            }
            return false;
        });

        Button sortBtn = root.findViewById(R.id.btn_sort_user_accounts);
        if (sortBtn != null) sortBtn.setOnClickListener(v -> showSortDialog());
        View addBtn = root.findViewById(R.id.add_user_account_btn);
        if (addBtn != null) addBtn.setOnClickListener(v -> openNewUserAccountEditor());

        lv.setOnItemClickListener((parent, view, position, id) -> {
            // Same bounds check as the long-press handler, so positions outside the list are
            // ignored.
            if (position >= 0 && position < accounts.size()) {
                UserAccount a1 = accounts.get(position);
                editAccount(a1);
            }
        });

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retrieve the profileId saved as fragment arguments when this
        // fragment was created.
        if (getArguments() != null) {
            // Without arguments, profileId stays null. It is still passed to the binding and to
            // every editor intent.
            profileId = getArguments().getString(ARG_PROFILE_ID);
        }
        mConnection = new ServiceBinding(this);
        mConnection.setUserName(profileId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forces the sheet fully open so the list is not cut off at the collapsed peek height.
        if (getDialog() instanceof BottomSheetDialog) {
            BottomSheetDialog d = (BottomSheetDialog) getDialog();
            View sheet = d.findViewById(R.id.design_bottom_sheet);
            if (sheet != null) {
                BottomSheetBehavior<View> b = BottomSheetBehavior.from(sheet);
                b.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
        // Bind to the TeamTalk service if not already connected so we can
        // issue commands and receive events while the dialog is active.
        if (!mConnection.connected) {
            Intent intent = new Intent(requireContext().getApplicationContext(), TeamTalkService.class);
            ClientPrefs.putProfileId(intent, profileId);
            requireContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Android does not call onServiceDisconnected for a deliberate unbind, so the flag is
        // cleared here. That lets the next onStart bind again. The listener is removed first,
        // while the service is still reachable.
        if (mConnection.connected) {
            TeamTalkService service = getService();
            if (service != null) {
                service.eventHandler.unregisterListener(this);
            }
            requireContext().unbindService(mConnection);
            mConnection.connected = false;
        }
    }

    @Override
    public void onServiceConnected(TeamTalkService service) {
        // When the service is connected, register this dialog as a listener for
        // UserAccount command events and refresh the list of accounts.
        service.eventHandler.registerOnCmdUserAccount(this, true);
        refreshAccounts();
    }

    @Override
    public void onServiceDisconnected(TeamTalkService service) {
        // Set the profile ID on the connection binding again.
        mConnection.setUserName(profileId);
    }

    public TeamTalkService getService() {
        return mConnection != null ? mConnection.getService() : null;
    }

    public TeamTalkBase getClient() {
        TeamTalkService s = getService();
        return s != null ? s.ttclient : null;
    }

    /**
     * The list is cleared first so that the replies to the list command repopulate it one by one
     * through onCmdUserAccount. Until they arrive, the empty view is shown. Without a client, the
     * list stays empty.
     */
    private void refreshAccounts() {
        accounts.clear();
        adapter.notifyDataSetChanged();
        updateEmptyState();
        TeamTalkBase ttclient = getClient();
        // Requests accounts starting at index 0, at most 1000 of them.
        if (ttclient != null)
            ttclient.doListUserAccounts(0, 1000);
    }

    private void updateEmptyState() {
        if (emptyView != null)
            emptyView.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static final int SORT_USERNAME = 0;
    private static final int SORT_USER_TYPE = 1;
    private static final int SORT_CHANNEL = 2;
    private static final int SORT_MODIFIED = 3;
    private static final int SORT_LAST_LOGIN = 4;
    private int currentSortField = SORT_USERNAME;
    private boolean sortAscending = true;

    public void openNewUserAccountEditor() {
        Intent intent = new Intent(requireContext(), UserAccountEditorActivity.class);
        ClientPrefs.putProfileId(intent, profileId);
        // no username extra for a new account
        startActivity(intent);
    }

    public void editAccount(UserAccount account) {
        Intent intent = new Intent(requireContext(), UserAccountEditorActivity.class);
        ClientPrefs.putProfileId(intent, profileId);
        // The "username" extra tells the editor which account to open. The new-account path leaves
        // it out.
        intent.putExtra("username", account.szUsername);
        startActivity(intent);
    }

    public void showSortDialog() {
        String[] options = {
                getString(R.string.sort_username),
                getString(R.string.sort_user_type),
                getString(R.string.sort_channel),
                getString(R.string.sort_modified),
                getString(R.string.sort_last_login)
        };

        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(requireContext());
        builder.setTitle(R.string.sort_by);

        // Picking the current field again flips the direction. Picking a new field starts
        // ascending. For example, choosing Channel twice gives descending channel order, and then
        // choosing Username gives ascending username order.
        builder.setSingleChoiceItems(options, currentSortField, this::onSortOptionSelected);

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /** A sort field picked. */
    public void onSortOptionSelected(DialogInterface dialog, int which) {
        if (currentSortField == which) {
            sortAscending = !sortAscending;
        } else {
            currentSortField = which;
            sortAscending = true;
        }

        applySort();

        dialog.dismiss();
    }

    /**
     * Sorts the backing list in place and notifies the adapter, so callers only need to refresh
     * the empty state. Null text fields compare as "", which puts them first in ascending order
     * and last in descending order.
     */
    private void applySort() {
        Collections.sort(accounts, (a1, a2) -> {
            int comp;
            switch (currentSortField) {
                case SORT_USER_TYPE:
                    comp = Integer.compare(a1.uUserType, a2.uUserType);
                    break;
                case SORT_CHANNEL:
                    comp = (a1.szInitChannel != null ? a1.szInitChannel : "").compareToIgnoreCase(a2.szInitChannel != null ? a2.szInitChannel : "");
                    break;
                case SORT_MODIFIED:
                    comp = (a1.szLastModified != null ? a1.szLastModified : "").compareToIgnoreCase(a2.szLastModified != null ? a2.szLastModified : "");
                    break;
                case SORT_LAST_LOGIN:
                    comp = (a1.szLastLoginTime != null ? a1.szLastLoginTime : "").compareToIgnoreCase(a2.szLastLoginTime != null ? a2.szLastLoginTime : "");
                    break;
                case SORT_USERNAME:
                default:
                    comp = (a1.szUsername != null ? a1.szUsername : "").compareToIgnoreCase(a2.szUsername != null ? a2.szUsername : "");
                    break;
            }
            return sortAscending ? comp : -comp;
        });
        adapter.notifyDataSetChanged();
    }

    private void showAccountActions(View anchor, UserAccount account) {
        // Create a PopupMenu anchored to the long-pressed view and inflate the menu resource.
        PopupMenu popup = new PopupMenu(requireContext(), anchor);
        popup.getMenuInflater().inflate(R.menu.user_account_item, popup.getMenu());
        // Attach a listener to handle menu item clicks
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_generate_tt_file) {
                exportAccountTT(account);
                return true;
            }
            // If the user selected "edit_account"...
            if (item.getItemId() == R.id.action_edit_account) {
                // Launch the editor for this account
                editAccount(account);
                // Indicate we've handled the click
                return true;
            }
            // If the user selected "delete_account"...
            if (item.getItemId() == R.id.action_delete_account) {
                deleteAccount(account);
                return true;
            }
            // Not one of our actions — don't consume it
            return false;
        });
        // Register the popup menu with the translator helper.
        ViewTranslator.registerMenu(requireContext(), popup.getMenu());
        // Show the popup menu on screen
        popup.show();
    }

    public void deleteAccount(UserAccount account) {
        // Create a confirmation dialog to avoid accidental deletions.
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(requireContext());
        builder.setTitle(R.string.action_delete_user_account);
        // Set a message that includes the account username so the user knows which account will be deleted.
        builder.setMessage(ViewTranslator.getTranslatedFormattedText(getResources(), R.string.user_account_delete_confirm, account.szUsername));
        // Set up the "Yes" button and attach a listener that will actually perform the deletion.
        builder.setPositiveButton(android.R.string.yes, new DialogActionListener(this, 10, account));
        // Set up the "No"/cancel button.
        builder.setNegativeButton(android.R.string.no, null);
        // Show the dialog.
        builder.show();
    }

    /** The deletion confirmed (DialogActionListener). */
    public void onAccountAction(UserAccount account, DialogInterface dialog, int which) {
        TeamTalkBase ttclient = getClient();
        // Ask the client to delete the account; a positive command ID means it was issued.
        if (ttclient == null || ttclient.doDeleteUserAccount(account.szUsername) <= 0)
            // If deletion couldn't be initiated, notify the user.
            Toast.makeText(requireContext(), R.string.text_con_cmderr, Toast.LENGTH_SHORT).show();
        else {
            // The row is removed locally as soon as the delete command is issued, without
            // waiting for the server's reply.
            accounts.remove(account);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    // Callback for the file picker launcher. It receives a Uri chosen by the user
    // (or null if the user cancelled). We keep the generated XML in
    // `pendingExportXml` until the save flow completes.
    private String pendingExportXml;
    /**
     * This must be registered during fragment construction, before the fragment is started, which
     * is why it is a field initializer. The pending XML is cleared on every result, including a
     * cancel, so an old export is never written by a later pick.
     */
    private final ActivityResultLauncher<String> createDocLauncher = registerForActivityResult(new ActivityResultContracts.CreateDocument(), uri -> {
        if (uri != null && pendingExportXml != null)
            writeExportToUri(uri, pendingExportXml);
        pendingExportXml = null;
    });

    private void writeExportToUri(Uri uri, String xml) {
        // Write the generated XML to the Uri provided by the file picker.
        // Use a try-with-resources to ensure the output stream is closed.
        try (OutputStream out = requireContext().getContentResolver().openOutputStream(uri)) {
            if (out != null) {
                // Convert the XML string to UTF-8 bytes and write them to the stream.
                out.write(xml.getBytes(StandardCharsets.UTF_8));
                // Inform the user the file was saved successfully.
                Toast.makeText(requireContext(), R.string.tt_file_saved_success, Toast.LENGTH_SHORT).show();
            } else {
                // If we couldn't obtain an OutputStream, notify the user of a write error.
                Toast.makeText(requireContext(), R.string.err_file_write, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Log the exception and show a generic write error to the user.
            Log.e(TAG, "Failed to write TT file to Uri: " + uri, e);
            Toast.makeText(requireContext(), R.string.err_file_write, Toast.LENGTH_SHORT).show();
        }
    }

    private void fallbackSaveToDownloads(String fileName, String xml) {
        try {
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The result of mkdirs is not checked. If the directory still does not exist, the
            // write below throws and the error toast is shown.
            if (!downloadsDir.exists()) downloadsDir.mkdirs();
            File outFile = new File(downloadsDir, fileName);

            // FileOutputStream truncates any existing file with the same name in Downloads, so an
            // earlier export of the same account is overwritten.
            try (FileOutputStream fos = new FileOutputStream(outFile)) {
                fos.write(xml.getBytes(StandardCharsets.UTF_8));
            }

            Toast.makeText(requireContext(), getString(R.string.tt_file_saved_to, outFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG, "Failed to save TT file to Downloads directory", e);
            Toast.makeText(requireContext(), R.string.err_file_write, Toast.LENGTH_SHORT).show();
        }
    }

    public static String formatAccountTimestamp(Context context, String raw) {
        // If timestamp is not set, show a localized 'never' string instead.
        if (raw == null || raw.trim().isEmpty()) return context.getString(R.string.user_account_never);
        String trimmed = raw.trim();
        // Try several common timestamp formats and show the first that matches.
        String[] candidates = new String[]{
                "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};

        // SimpleDateFormat.parse does not need to consume the whole string. That is why the
        // pattern with seconds must come before the same pattern without seconds, or the seconds
        // would be silently dropped. Parsing uses Locale.US so the digits and separators match
        // whatever the device locale is. The output uses the device's default locale.
        for (String pattern : candidates) {
            // Try parsing using this pattern and then reformat to a localized display string.
            // If any parse fails we skip to the next candidate.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
                Date date = sdf.parse(trimmed);
                if (date != null)
                    return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                            .format(date);
            } catch (Exception ignored) {
            }
        }
        // Text that matches none of the patterns is shown as is, trimmed.
        return trimmed;
    }

    public void exportAccountTT(UserAccount account) {
        // Prefers the entry stored for this profile, then a copy of the service's current entry.
        // If the service is not bound, entry stays null and is still passed on to the XML builder.
        ServerEntry entry = null;
        if (getService() != null) {
            entry = getService().getServerEntry(profileId);
            if (entry == null) {
                ServerEntry copy = getService().serverEntry;
                if (copy != null) entry = copy.copy();
            }
        }

        String xml = ServerListUtils.buildExportXml(entry, account);
        if (xml == null) {
            Toast.makeText(requireContext(), R.string.err_file_write, Toast.LENGTH_SHORT).show();
            return;
        }

        // Falls back to "user.tt" when the username is null or empty. A username of "guest" gives
        // "guest.tt".
        String suggestedName = (account.szUsername != null && !account.szUsername.isEmpty() ? account.szUsername : "user") + ".tt";
        pendingExportXml = xml;
        // launch returns immediately, and the write happens later in the launcher callback. If no
        // document picker can handle the request, launch throws and the file is written straight
        // to Downloads instead.
        try {
            createDocLauncher.launch(suggestedName);
        } catch (Exception e) {
            Log.w(TAG, "Storage Access Framework file picker not available, falling back to Downloads folder", e);
            fallbackSaveToDownloads(suggestedName, xml);
            pendingExportXml = null;
        }
    }
}
