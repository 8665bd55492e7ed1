/*
 * Shows a sound theme catalog as a list and lets the user download, update or reinstall a theme
 * from it. onCreate picks the catalog URL and runs an EventTask on a single-thread executor.
 * startInstall announces a download or update and runs a ServerJoinTask on that same executor, so
 * catalog loading and installs run one at a time in the order they were queued. pendingItemId
 * marks the item in progress. getActionLabel and getStatusText derive each row's text from
 * pendingItemId and from SoundThemeCatalogManager's installed and update checks.
 */
package dk.galbemex.gui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.SoundThemeCatalogManager;
import dk.galbemex.data.SoundThemeCatalogManager.SoundThemeCatalogItem;
import dk.galbemex.events.EventTask;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.BaseActivity;
import app.util.ThemeHelper;
import app.messaging.ServerJoinTask;
import androidx.appcompat.app.AlertDialog;
import app.listeners.ConfirmDialogBuilder;
import app.listeners.MultiListAdapter;
import app.listeners.SoundThemeClickListener;
import app.listeners.ViewTranslator;

import testing.mrido1.gui.R;

public class SoundThemeCatalogActivity extends BaseActivity {

    public static final int defaultMode = 0;

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyView;
    public MultiListAdapter adapter;
    /**
     * A single thread runs every background task of this screen, so they never overlap; onDestroy
     * shuts it down.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ArrayList<SoundThemeCatalogItem> items = new ArrayList<>();
    public String profileId;
    /**
     * Id of the item whose install was last started, null until startInstall sets it;
     * getActionLabel checks it before anything else.
     */
    public String pendingItemId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profileId = ClientPrefs.getProfileIdFromIntent(this, getIntent());
        setContentView(R.layout.activity_sound_theme_catalog);
        ThemeHelper.applyTheme(this);
        setTitle(R.string.title_activity_sound_theme_catalog);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = findViewById(R.id.sound_theme_catalog_recycler_view);
        progressBar = findViewById(R.id.sound_theme_catalog_progress);
        emptyView = findViewById(R.id.sound_theme_catalog_empty_view);

        adapter = new MultiListAdapter(1, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The loading state is set before the task is queued, so the list and the empty view are
        // hidden while the catalog is fetched.
        showLoading(true);
        // The built-in catalog URL wins; the profile setting is only read when it is empty. The
        // default catalog's host follows the web services setting.
        String catalogUrl = BuildConfig.FIXED_SOUND_THEME_CATALOG_URL;
        if (TextUtils.isEmpty(BuildConfig.FIXED_SOUND_THEME_CATALOG_URL)) {
            String storedUrl = ClientPrefs.openProfilePrefs(this, profileId).getString("sound_theme_catalog_url", null);
            // A stored URL is trimmed before use; a missing or empty one falls back to the default
            // catalog URL resolved through ClientPrefs.serviceUrl.
            catalogUrl = !TextUtils.isEmpty(storedUrl) ? storedUrl.trim() : ClientPrefs.serviceUrl(this, getString(R.string.pref_default_sound_theme_catalog_url));
        }
        EventTask eventTask = new EventTask(this, 20, catalogUrl);
        executor.execute(eventTask);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdownNow drops queued tasks and interrupts the running one when the activity is
        // destroyed.
        executor.shutdownNow();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like Back.
        onBackPressed();
        return true;
    }

    public final void announce(String message) {
        View target = findViewById(android.R.id.content);
        if (target != null) {
            target.announceForAccessibility(message);
        }
    }

    /**
     * Shows either the progress bar or the list, never both; the empty view is hidden while
     * loading but left as it is when loading ends.
     */
    public final void showLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
        if (loading) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the label by priority: the pending item shows the working label, then an available
     * update, then reinstall for an installed theme, otherwise download.
     */
    public static CharSequence getActionLabel(SoundThemeCatalogActivity activity, SoundThemeCatalogItem item) {
        if (TextUtils.equals(activity.pendingItemId, item.id)) {
            return ViewTranslator.getTranslatedFormattedText(activity.getResources(), R.string.sound_theme_catalog_action_working);
        }
        if (SoundThemeCatalogManager.hasUpdate(activity, item)) {
            return ViewTranslator.getTranslatedFormattedText(activity.getResources(), R.string.sound_theme_catalog_action_update);
        }
        if (SoundThemeCatalogManager.isThemeInstalled(activity, item.id)) {
            return ViewTranslator.getTranslatedFormattedText(activity.getResources(), R.string.sound_theme_catalog_action_reinstall);
        }
        return ViewTranslator.getTranslatedFormattedText(activity.getResources(), R.string.sound_theme_catalog_action_download);
    }

    public final String getStatusText(SoundThemeCatalogItem item) {
        if (SoundThemeCatalogManager.hasUpdate(this, item)) {
            return getString(R.string.sound_theme_catalog_status_update_available);
        }
        if (SoundThemeCatalogManager.isThemeInstalled(this, item.id)) {
            return getString(R.string.sound_theme_catalog_status_installed);
        }
        return getString(R.string.sound_theme_catalog_status_not_installed);
    }

    /**
     * pendingItemId is set before notifyDataSetChanged so the rebuilt rows show the working label
     * for this item; only one id is kept, so starting a second install replaces the first.
     */
    public final void startInstall(SoundThemeCatalogItem item, boolean updating) {
        pendingItemId = item.id;
        adapter.notifyDataSetChanged();
        announce(getString(updating ? R.string.sound_theme_catalog_updating : R.string.sound_theme_catalog_downloading, item.name));

        ServerJoinTask serverJoinTask = new ServerJoinTask(this, item, updating, 3);
        executor.execute(serverJoinTask);
    }

    /**
     * A theme that is not installed starts at once with updating false; an installed one asks
     * first, where OK goes to a SoundThemeClickListener with index 0 and Cancel only closes the
     * dialog.
     */
    public static void confirmOverwrite(SoundThemeCatalogActivity activity, SoundThemeCatalogItem item) {
        if (!SoundThemeCatalogManager.isThemeInstalled(activity, item.id)) {
            activity.startInstall(item, false);
            return;
        }
        AlertDialog.Builder builder = new ConfirmDialogBuilder(activity);
        builder.setTitle(R.string.sound_theme_catalog_overwrite_title);
        builder.setMessage(ViewTranslator.getTranslatedFormattedText(activity.getResources(), R.string.sound_theme_catalog_overwrite_message, item.name))
                .setPositiveButton(android.R.string.ok, new SoundThemeClickListener(activity, item, 0))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
