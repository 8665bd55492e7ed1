/*
 * Lists the sound themes of one profile and edits a working copy of a theme in a single activity
 * that switches between a list mode and an editor mode. loadThemes and openThemeEditor both go
 * through runTask, which clears the layout, shows a progress bar and queues a BackgroundActionTask
 * on the single-thread executor; results come back to showThemeList or to the lambda in
 * openThemeEditor. The editor reads and writes files named after each sound event plus ".wav"
 * inside draftDir. The editing, dirty, draftDir, draft and input fields are shared by every method
 * and survive recreation through onSaveInstanceState and onCreate. The input fields are set to
 * null whenever the layout is cleared, so buildDraftMetadata falls back to draft.
 */
package dk.galbemex.gui;

import actions.ThemeListOperation;
import app.tasks2.ClickRouter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ThemeMetadata;
import dk.galbemex.data.SoundThemeEntry;
import dk.galbemex.data.SoundThemeStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import androidx.core.view.ViewCompat;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

import handlers.LongClickHandler;

import app.util.ThemeHelper;

import androidx.appcompat.app.AlertDialog;
import app.listeners.ConfirmDialogBuilder;
import app.ui.BaseActivity;

import app.messaging.BackgroundActionTask;
import tasks.PreviewCompletionListener;

import ui.BackPressCallback;
import ui.DeleteThemeAction;
import app.listeners.DialogShowListener;
import app.listeners.FileDeleteRunnable;
import app.listeners.ViewTranslator;
import app.listeners.RunAfterClickListener;
import app.listeners.SoundThemeLoadResult;
import app.listeners.SoundThemeCardListener;
import app.listeners.SoundThemeClickListener2;
import app.listeners.SoundThemeResultHandler;
import app.listeners.SoundThemeActionHandler;
import app.listeners.TextInputWatcher;
import app.listeners.SoundThemeTaskCallback;
import app.listeners.ThemeManagerAction;
import app.listeners.ThemeOperation;
import ui.ThemeOptionsClickListener;
import app.listeners.ViewClickHandler;

import testing.mrido1.gui.R;

/**
 * Every screen change rebuilds the children of contentLayout from scratch rather than updating
 * existing views, so any view reference kept across a rebuild is stale.
 */
public class SoundThemeManagerActivity extends BaseActivity {
    // Labels of the sound events, index-aligned with ClientPrefs.soundEvents
    public static final int[] SOUND_EVENT_LABELS = {
        R.string.sound_theme_event_logged_on, R.string.sound_theme_event_logged_off,
        R.string.sound_theme_event_newuser, R.string.sound_theme_event_removeuser,
        R.string.sound_theme_event_serverlost, R.string.sound_theme_event_user_msg,
        R.string.sound_theme_event_user_msg_sent, R.string.sound_theme_event_typing,
        R.string.sound_theme_event_channel_msg, R.string.sound_theme_event_channel_msg_sent,
        R.string.sound_theme_event_broadcast_msg, R.string.sound_theme_event_hotkey,
        R.string.sound_theme_event_videosession, R.string.sound_theme_event_desktopsession,
        R.string.sound_theme_event_desktopaccessreq, R.string.sound_theme_event_fileupdate,
        R.string.sound_theme_event_filetx_complete, R.string.sound_theme_event_questionmode,
        R.string.sound_theme_event_vox_enable, R.string.sound_theme_event_vox_disable,
        R.string.sound_theme_event_vox_me_enable, R.string.sound_theme_event_vox_me_disable,
        R.string.sound_theme_event_voiceact_on, R.string.sound_theme_event_voiceact_off,
        R.string.sound_theme_event_mute_all, R.string.sound_theme_event_unmute_all,
        R.string.sound_theme_event_txqueue_start, R.string.sound_theme_event_txqueue_stop,
        R.string.sound_theme_event_intercept, R.string.sound_theme_event_intercept_end
    };

    /**
     * A single thread runs queued operations one at a time, in submission order, so a draft
     * directory queued for deletion is removed only after any task queued before it has finished.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Main-thread handler; stopPreview removes pendingPreview from its queue before releasing the
     * player.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public String profileId;
    public SoundThemeStore themeStore;
    public ScrollView scrollView;
    public LinearLayout contentLayout;
    /**
     * Player for the current preview; at most one exists because previewSound calls stopPreview
     * before creating another.
     */
    public MediaPlayer previewPlayer;
    public DeleteThemeAction pendingPreview;
    public TextInputEditText nameInput;
    public TextInputEditText authorInput;
    public TextInputEditText descriptionInput;
    /**
     * Working directory holding the draft's per-event wav files; null means no editor is open, and
     * showEditor falls back to the list in that case.
     */
    public File draftDir;
    /**
     * Snapshot of the name, author and description, used whenever the editor inputs are absent
     * (before showEditor builds them or while a task shows the progress bar).
     */
    public ThemeMetadata draft;
    /**
     * Id of the theme being edited; null gives the "new" title in showEditor.
     */
    public String editingId;
    public boolean editing;
    /**
     * When true, onBackRequested asks for confirmation before discarding the draft;
     * deleteDraftSound sets it, and reopening a theme resets it to false.
     */
    public boolean dirty;
    public String pendingAudioEvent;
    public String pendingExportId;

    /**
     * Launchers are created as field initializers so they are registered before the activity
     * starts, which registerForActivityResult requires. All five share the SoundThemeResultHandler
     * class and differ only by its integer argument, 0 to 4.
     */
    public final ActivityResultLauncher zipLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenDocument(),
        new SoundThemeResultHandler(this, 0));

    public final ActivityResultLauncher folderLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenDocumentTree(),
        new SoundThemeResultHandler(this, 1));

    public final ActivityResultLauncher fileLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenDocument(),
        new SoundThemeResultHandler(this, 2));

    public final ActivityResultLauncher documentLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenDocumentTree(),
        new SoundThemeResultHandler(this, 3));

    public final ActivityResultLauncher catalogLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new SoundThemeResultHandler(this, 4));

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // The profile id chooses which SharedPreferences selectTheme writes and addThemeCard reads
        // the active theme from.
        profileId = ClientPrefs.getProfileIdFromIntent(this, getIntent());
        themeStore = new SoundThemeStore(this);
        setContentView(R.layout.activity_sound_theme_manager);
        ThemeHelper.applyTheme(this);
        scrollView = (ScrollView) findViewById(R.id.sound_theme_manager_scroll);
        contentLayout = (LinearLayout) findViewById(R.id.sound_theme_manager_content);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Routes the system back gesture through the same dialog-or-discard logic as the Up
        // button.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 1));
        // State is restored only if the activity was in editor mode when it was saved; list mode
        // simply reloads.
        if (state != null && state.getBoolean("editing")) {
            String draftPath = state.getString("draft_path");
            draftDir = draftPath == null ? null : new File(draftPath);
            editingId = state.getString("editing_id");
            pendingAudioEvent = state.getString("pending_audio_event");
            pendingExportId = state.getString("pending_export_id");
            draft = new ThemeMetadata(
                state.getString("name", ""),
                state.getString("author", ""),
                state.getString("description", ""));
            // Editor mode resumes only if the saved draft directory still exists on disk;
            // otherwise the list is loaded even though the draft fields were restored.
            editing = draftDir != null && draftDir.isDirectory();
            dirty = state.getBoolean("dirty");
        }
        if (editing) {
            showEditor();
        } else {
            loadThemes();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sound_theme_manager, menu);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // The create, catalog and import entries appear only in list mode; invalidateOptionsMenu
        // in loadThemes and showEditor makes this run again on each mode change.
        boolean themeList = !editing;
        MenuItem create = menu.findItem(R.id.action_theme_create);
        MenuItem catalog = menu.findItem(R.id.action_theme_catalog);
        MenuItem zip = menu.findItem(R.id.action_theme_import_zip);
        MenuItem folder = menu.findItem(R.id.action_theme_import_folder);
        if (create != null) create.setVisible(themeList);
        if (catalog != null) catalog.setVisible(themeList);
        if (zip != null) zip.setVisible(themeList);
        if (folder != null) folder.setVisible(themeList);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_theme_create) {
            openThemeEditor(null, null, null);
            return true;
        } else if (id == R.id.action_theme_catalog) {
            Intent intent = new Intent(this, SoundThemeCatalogActivity.class);
            ClientPrefs.putProfileId(intent, profileId);
            catalogLauncher.launch(intent);
            return true;
        } else if (id == R.id.action_theme_import_zip) {
            zipLauncher.launch(new String[] { "*/*" });
            return true;
        } else if (id == R.id.action_theme_import_folder) {
            // A null starting location lets the system folder picker open at its default.
            folderLauncher.launch(null);
            return true;
        } else if (id == android.R.id.home) {
            onBackRequested();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackRequested();
        return true;
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean("editing", editing);
        state.putBoolean("dirty", dirty);
        state.putString("draft_path", draftDir == null ? null : draftDir.getAbsolutePath());
        state.putString("editing_id", editingId);
        state.putString("pending_audio_event", pendingAudioEvent);
        state.putString("pending_export_id", pendingExportId);
        ThemeMetadata metadata = buildDraftMetadata();
        state.putString("name", metadata.name);
        state.putString("author", metadata.author);
        state.putString("description", metadata.description);
    }

    @Override
    public final void onStop() {
        stopPreview();
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        // On a configuration change the draft directory is kept so the recreated activity can
        // reopen it from "draft_path"; on a final destroy it is queued for deletion. The task is
        // queued before shutdown, which still lets already-queued tasks run.
        if (!isChangingConfigurations() && draftDir != null)
            executor.execute(new FileDeleteRunnable(draftDir, 1));
        executor.shutdown();
        super.onDestroy();
    }

    public final void loadThemes() {
        // editing is cleared before the menu is invalidated so onPrepareOptionsMenu shows the list
        // entries again.
        editing = false;
        invalidateOptionsMenu();
        setTitle(R.string.sound_theme_manage_title);
        contentLayout.removeAllViews();
        runTask(new ThemeListOperation(9, themeStore),
            new SoundThemeTaskCallback(this, 5),
            new ThemeManagerAction(this, 3));
    }

    /**
     * The source is null when started from the create menu. A non-null third argument becomes the
     * draft's name, while author and description are taken from the loaded theme. dirty starts
     * false, so backing out without changes needs no confirmation.
     */
    public final void openThemeEditor(final String source, final String originalId, final String author) {
        runTask(new SoundThemeActionHandler(this, source, 0),
            result -> {
                // A copy starts under the suggested name; editing keeps the theme's own metadata.
                SoundThemeLoadResult loaded = (SoundThemeLoadResult) result;
                draftDir = loaded.directory;
                draft = author == null ? loaded.metadata
                    : new ThemeMetadata(author, loaded.metadata.author, loaded.metadata.description);
                editingId = originalId;
                editing = true;
                dirty = false;
                showEditor();
            },
            null);
    }

    /**
     * The built-in "default" card always comes first and is never editable. The empty-list hint is
     * added below it when the store returned no themes, so the screen is never completely blank.
     */
    public final void showThemeList(List<SoundThemeEntry> themes) {
        contentLayout.removeAllViews();
        ThemeMetadata defaultMetadata = new ThemeMetadata(
            getString(R.string.pref_sound_theme_default), "", "");
        addThemeCard("default", defaultMetadata, false, 0, true);
        for (SoundThemeEntry theme : themes) {
            addThemeCard(theme.name, theme.metadata, theme.local, theme.count, false);
        }
        if (themes.isEmpty()) {
            addText(contentLayout, ViewTranslator.getTranslatedText(this, R.string.sound_theme_empty));
        }
        ViewCompat.setAccessibilityPaneTitle(scrollView, getString(R.string.sound_theme_manage_title));
    }

    public final void addThemeCard(String id, ThemeMetadata metadata, boolean canEdit, int count, boolean builtIn) {
        View card = LayoutInflater.from(this).inflate(
            R.layout.item_sound_theme_card, contentLayout, false);
        contentLayout.addView(card);
        TextView nameText = (TextView) card.findViewById(R.id.sound_theme_card_name);
        TextView badgeText = (TextView) card.findViewById(R.id.sound_theme_card_badge);
        ImageButton overflowButton = (ImageButton) card.findViewById(R.id.sound_theme_card_more);
        TextView metaText = (TextView) card.findViewById(R.id.sound_theme_card_meta);
        TextView authorText = (TextView) card.findViewById(R.id.sound_theme_card_author);
        TextView descriptionText = (TextView) card.findViewById(R.id.sound_theme_card_desc);

        nameText.setText(metadata.name);
        SharedPreferences preferences = ClientPrefs.openProfilePrefs(this, profileId);
        // With no stored preference the value falls back to "default", so the built-in card
        // carries the active badge for a fresh profile.
        boolean active = id.equals(preferences.getString("sound_theme", "default"));
        badgeText.setVisibility(active ? View.VISIBLE : View.GONE);
        // Type label precedence: built-in wins, then editable (local), then shared. For example,
        // canEdit false and builtIn false gives the shared label.
        CharSequence themeType = ViewTranslator.getTranslatedFormattedText(getResources(), builtIn ? R.string.sound_theme_builtin : canEdit ? R.string.sound_theme_local : R.string.sound_theme_shared);
        if (builtIn) {
            metaText.setText(themeType);
            authorText.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
        } else {
            CharSequence countText = ViewTranslator.getTranslatedText(this, R.string.sound_theme_count, count);
            // Produces a line such as the count text, " • ", then the type label.
            metaText.setText(ViewTranslator.concatenateTexts(countText, " • ", themeType));
            if (!metadata.author.isEmpty()) {
                authorText.setText(metadata.author);
                authorText.setVisibility(View.VISIBLE);
            } else {
                authorText.setVisibility(View.GONE);
            }
            if (!metadata.description.isEmpty()) {
                descriptionText.setText(metadata.description);
                descriptionText.setVisibility(View.VISIBLE);
            } else {
                descriptionText.setVisibility(View.GONE);
            }
        }
        overflowButton.setContentDescription(ViewTranslator.getTranslatedFormattedText(getResources(), R.string.sound_theme_options_description, metadata.name));
        overflowButton.setOnClickListener(new ThemeOptionsClickListener(this, id, metadata, canEdit, builtIn));
        // Tapping an inactive card is announced as "use"; an active editable card is announced as
        // "edit". An active card that cannot be edited has no tap action at all.
        if (!active) {
            card.setOnClickListener(new SoundThemeClickListener2(this, id, 1));
            ViewCompat.replaceAccessibilityAction(card, AccessibilityActionCompat.ACTION_CLICK, getString(R.string.sound_theme_use), new SoundThemeActionHandler(this, id, 4));
            if (canEdit)
                ViewCompat.addAccessibilityAction(card, getString(R.string.sound_theme_edit), new SoundThemeActionHandler(this, id, 5));
        } else if (canEdit) {
            card.setOnClickListener(new SoundThemeClickListener2(this, id, 2));
            ViewCompat.replaceAccessibilityAction(card, AccessibilityActionCompat.ACTION_CLICK, getString(R.string.sound_theme_edit), new SoundThemeActionHandler(this, id, 6));
        } else {
            card.setClickable(false);
        }
        // Copy is offered on every card, export on every card except the built-in one, and delete
        // only on editable ones.
        ViewCompat.addAccessibilityAction(card, getString(R.string.sound_theme_copy), new SoundThemeCardListener(this, id, metadata));
        if (!builtIn)
            ViewCompat.addAccessibilityAction(card, getString(R.string.sound_theme_export), new SoundThemeActionHandler(this, id, 7));
        if (canEdit)
            ViewCompat.addAccessibilityAction(card, getString(R.string.sound_theme_delete), new SoundThemeActionHandler(this, id, 8));
        // The whole card is read as one description built from the name, an active marker, type,
        // count, author and description, with empty author or description left out.
        ArrayList<CharSequence> description = new ArrayList<>();
        description.add(metadata.name);
        if (active) {
            description.add(ViewTranslator.getTranslatedText(this, R.string.sound_theme_active));
        }
        description.add(themeType);
        if (!builtIn) {
            description.add(ViewTranslator.getTranslatedText(this, R.string.sound_theme_count, count));
            if (!metadata.author.isEmpty()) {
                description.add(metadata.author);
            }
            if (!metadata.description.isEmpty()) {
                description.add(metadata.description);
            }
        }
        card.setContentDescription(ViewTranslator.joinTexts(description));
        card.setTag(R.id.tag_translation_skip_description, Boolean.TRUE);
    }

    public final void showEditor() {
        // openThemeEditor or a restore may arrive without a draft directory; falling back to the
        // list prevents building rows from a null parent.
        if (draftDir == null) {
            loadThemes();
            return;
        }
        invalidateOptionsMenu();
        // Captures any text still in the old inputs before they are dropped, so rebuilding the
        // editor after a sound change keeps unsaved edits.
        draft = buildDraftMetadata();
        // Inputs are nulled before removal so buildDraftMetadata returns draft until the new
        // fields below exist.
        nameInput = null;
        authorInput = null;
        descriptionInput = null;
        contentLayout.removeAllViews();
        setTitle(editingId == null ? R.string.sound_theme_new_title : R.string.sound_theme_edit_title);
        ViewCompat.setAccessibilityPaneTitle(scrollView, getTitle());

        MaterialCardView editorCard = new MaterialCardView(this);
        editorCard.setCardBackgroundColor(getColor(R.color.pref_card_bg));
        editorCard.setStrokeColor(getColor(R.color.pref_card_stroke));
        editorCard.setStrokeWidth(dp(1));
        editorCard.setRadius(dp(12));
        editorCard.setCardElevation(0);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        LinearLayout.LayoutParams editorParams = new LinearLayout.LayoutParams(-1, -2);
        editorParams.setMargins(0, dp(4), 0, dp(6));
        contentLayout.addView(editorCard, editorParams);

        LinearLayout editorLayout = new LinearLayout(this);
        editorLayout.setOrientation(LinearLayout.VERTICAL);
        editorLayout.setPadding(dp(14), dp(14), dp(14), dp(14));
        editorCard.addView(editorLayout);
        nameInput = addTextField(editorLayout, R.string.sound_theme_name, draft.name);
        authorInput = addTextField(editorLayout, R.string.sound_theme_author, draft.author);
        descriptionInput = addTextField(
            editorLayout, R.string.sound_theme_description, draft.description);
        // A single watcher instance is shared by all three fields.
        TextInputWatcher dirtyWatcher = new TextInputWatcher(2, this);
        nameInput.addTextChangedListener(dirtyWatcher);
        authorInput.addTextChangedListener(dirtyWatcher);
        descriptionInput.addTextChangedListener(dirtyWatcher);
        addButton(editorLayout, R.string.sound_theme_save, new ThemeManagerAction(this, 1));
        addButton(editorLayout, R.string.sound_theme_cancel, new ThemeManagerAction(this, 2));
        CharSequence audioHint = ViewTranslator.getTranslatedText(this, R.string.sound_theme_audio_hint);
        addText(contentLayout, audioHint);

        // SOUND_EVENT_LABELS drives the loop and indexes ClientPrefs.soundEvents in parallel, so
        // that array must be at least as long.
        for (int index = 0; index < SOUND_EVENT_LABELS.length; index++) {
            String event = ClientPrefs.soundEvents[index];
            int labelRes = SOUND_EVENT_LABELS[index];
            View item = LayoutInflater.from(this).inflate(
                R.layout.item_sound_theme_card, contentLayout, false);
            contentLayout.addView(item);
            File customFile = new File(draftDir, event + ".wav");
            // A custom sound is simply a file named after the event plus ".wav" in the draft
            // directory.
            boolean custom = customFile.isFile();
            int defaultResource = SoundThemeStore.rawResourceFor(event);
            // Status precedence: custom file, then bundled default (resource id non-zero), then
            // missing. For example, no file and a resource id of 0 shows "missing".
            CharSequence status = ViewTranslator.getTranslatedFormattedText(getResources(),
                custom ? R.string.sound_theme_custom_sound
                    : defaultResource != 0 ? R.string.sound_theme_default_sound : R.string.sound_theme_missing_sound);
            CharSequence label = ViewTranslator.getTranslatedText(this, labelRes);

            View name = item.findViewById(R.id.sound_theme_card_name);
            name.setTag(null);
            ((TextView) name).setText(label);
            TextView summaryText = ((TextView) item.findViewById(R.id.sound_theme_card_meta));
            summaryText.setText(status);
            ImageButton optionsButton = item.findViewById(R.id.sound_theme_card_more);
            // The options button is hidden when there is nothing to play or clear.
            optionsButton.setVisibility(custom || defaultResource != 0 ? View.VISIBLE : View.GONE);
            optionsButton.setContentDescription(ViewTranslator.getTranslatedFormattedText(getResources(), R.string.sound_theme_event_options, label));
            optionsButton.setOnClickListener(new ViewClickHandler(this, event, custom, 1));
            item.setContentDescription(ViewTranslator.concatenateTexts(label, ". ", status));
            item.setOnClickListener(new SoundThemeClickListener2(this, event, 0));
            ViewCompat.setAccessibilityDelegate(item, new LongClickHandler(this, 3, event));
            // Changing is always offered, playing only when a file or default exists, and clearing
            // only when a custom file exists.
            ViewCompat.replaceAccessibilityAction(item, AccessibilityActionCompat.ACTION_CLICK, getString(R.string.sound_theme_change), new SoundThemeActionHandler(this, event, 1));
            if (custom || defaultResource != 0) {
                ViewCompat.addAccessibilityAction(item, getString(R.string.sound_theme_play), new SoundThemeActionHandler(this, event, 2));
            }
            if (custom) {
                ViewCompat.addAccessibilityAction(item, getString(R.string.sound_theme_clear), new SoundThemeActionHandler(this, event, 3));
            }
        }
    }

    public final void discardDraft() {
        // The player is released before the directory is queued for deletion.
        stopPreview();
        // Clear the fields before queuing the delete. A later onDestroy then cannot queue a second
        // delete of the same directory, and saved state cannot point at a removed draft. The next
        // editor must not read the discarded text from the old inputs either.
        File directory = draftDir;
        draftDir = null;
        editing = false;
        editingId = null;
        nameInput = null;
        authorInput = null;
        descriptionInput = null;
        if (directory != null) {
            executor.execute(new FileDeleteRunnable(directory, 0));
        }
        loadThemes();
    }

    public final void addButton(LinearLayout parent, int label, Runnable action) {
        MaterialButton button = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        button.setText(label);
        button.setAllCaps(false);
        button.setMinHeight(dp(48));
        button.setTextColor(getColor(R.color.pref_category_title));
        button.setStrokeColor(ColorStateList.valueOf(getColor(R.color.pref_text_secondary)));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0, dp(4), 0, dp(4));
        parent.addView(button, params);
        // The runnable is wrapped in ClickRouter with selector 10 rather than attached directly.
        button.setOnClickListener(new ClickRouter(10, action));
    }

    public final TextInputEditText addTextField(LinearLayout parent, int hint, String value) {
        TextInputLayout inputLayout = new TextInputLayout(this);
        inputLayout.setHint(hint);
        ColorStateList secondaryText = ColorStateList.valueOf(getColor(R.color.pref_text_secondary));
        inputLayout.setDefaultHintTextColor(secondaryText);
        inputLayout.setHintTextColor(secondaryText);
        inputLayout.setBoxStrokeColor(getColor(R.color.pref_category_title));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0, dp(8), 0, dp(8));
        parent.addView(inputLayout, params);
        // The edit text is created from the TextInputLayout's context so it takes on that layout's
        // themed styling.
        TextInputEditText input = new TextInputEditText(inputLayout.getContext());
        input.setMinHeight(dp(48));
        // Autofill is disabled because these fields are theme metadata, not user account data.
        input.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        // Only the description field may span several lines
        input.setSingleLine(hint != R.string.sound_theme_description);
        input.setText(value);
        inputLayout.addView(input);
        return input;
    }

    /**
     * Three cases: no draft at all gives empty metadata; no name input returns draft unchanged;
     * otherwise every field is read and trimmed. Author and description are null-checked on their
     * own, so a missing field becomes "" instead of failing.
     */
    public final ThemeMetadata buildDraftMetadata() {
        if (nameInput == null || draft == null)
            return draft == null ? new ThemeMetadata("", "", "") : draft;
        return new ThemeMetadata(
            (nameInput.getText() == null ? "" : nameInput.getText().toString()).trim(),
            (authorInput == null || authorInput.getText() == null ? "" : authorInput.getText().toString()).trim(),
            (descriptionInput == null || descriptionInput.getText() == null ? "" : descriptionInput.getText().toString()).trim());
    }

    public final void addText(LinearLayout parent, CharSequence text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(14);
        view.setTextColor(getColor(R.color.pref_text_secondary));
        parent.addView(view, new LinearLayout.LayoutParams(-1, -2));
    }

    public final void selectTheme(String id) {
        // apply() writes the preference asynchronously, while the in-memory value is visible at
        // once to the loadThemes rebuild below.
        ClientPrefs.openProfilePrefs(this, profileId).edit().putString("sound_theme", id).apply();
        // The chosen id is passed back to the caller as the activity result under
        // "selected_theme_id".
        setResult(Activity.RESULT_OK, new Intent().putExtra("selected_theme_id", id));
        // The list is reloaded so the active badge and click actions move to the newly chosen
        // card.
        loadThemes();
        announce(R.string.sound_theme_action_done);
    }

    public final void previewSound(String event) {
        stopPreview();
        File file = new File(draftDir, event + ".wav");
        int rawResource = SoundThemeStore.rawResourceFor(event);
        try {
            // With neither a draft file nor a bundled resource there is nothing to play, so the
            // method returns without creating a player.
            if (!file.isFile() && rawResource == 0)
                return;
            // A custom file takes priority over the bundled default. MediaPlayer.create returns an
            // already prepared player, or null on failure, so start can follow immediately.
            MediaPlayer player = file.isFile()
                ? MediaPlayer.create(this, Uri.fromFile(file))
                : MediaPlayer.create(this, rawResource);
            // previewPlayer may be set to null here when creation failed; stopPreview handles
            // that.
            previewPlayer = player;
            if (player != null) {
                player.setOnCompletionListener(new PreviewCompletionListener(3, this));
                previewPlayer.start();
            }
        } catch (RuntimeException exception) {
            Log.w("SoundThemeManager", "Unable to preview sound", exception);
            stopPreview();
        }
    }

    public final void deleteDraftSound(String event) {
        stopPreview();
        File file = new File(draftDir, event + ".wav");
        // A file that is already absent counts as success. Only a failed delete of an existing
        // file shows the error and leaves dirty and the rows unchanged.
        if (file.exists() && !file.delete()) {
            Toast.makeText(this, R.string.sound_theme_action_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        dirty = true;
        // The editor is rebuilt so the row's status changes to default or missing; showEditor
        // keeps the typed metadata.
        showEditor();
    }

    // Shows a progress bar and runs the operation on the background executor
    public final void runTask(ThemeOperation operation, Consumer resultHandler, ThemeManagerAction completion) {
        // While editing, the inputs are snapshotted into draft before the layout is cleared,
        // because the views are about to be detached. Later metadata reads then use draft until
        // showEditor builds new fields.
        if (editing) {
            draft = buildDraftMetadata();
            nameInput = null;
            authorInput = null;
            descriptionInput = null;
        }
        // The progress bar replaces the whole screen until the background task's callback rebuilds
        // it.
        contentLayout.removeAllViews();
        ProgressBar progressBar = new ProgressBar(this);
        contentLayout.addView(progressBar);
        executor.execute(new BackgroundActionTask(this, operation, resultHandler, completion, 2));
    }

    public final void onBackRequested() {
        // Three outcomes: the list closes the activity, a changed draft asks first, and an
        // unchanged draft is discarded directly.
        if (!editing) {
            finish();
        } else if (dirty) {
            showConfirmDialog(R.string.sound_theme_discard_title,
                R.string.sound_theme_discard_message,
                new ThemeManagerAction(this, 0));
        } else {
            discardDraft();
        }
    }

    /**
     * Calling this again finds both fields null and does nothing, which lets onStop, previewSound
     * and deleteDraftSound call it unconditionally.
     */
    public final void stopPreview() {
        if (pendingPreview != null) {
            handler.removeCallbacks(pendingPreview);
            pendingPreview = null;
        }
        if (previewPlayer != null) {
            previewPlayer.release();
            previewPlayer = null;
        }
    }

    public final void showConfirmDialog(int title, int message, Runnable action) {
        // The message sits in a ScrollView so long text can scroll inside the dialog. The null
        // negative listener just closes the dialog through the default AlertDialog behaviour.
        ScrollView messageScroll = new ScrollView(this);
        TextView text = new TextView(this);
        text.setText(message);
        text.setPadding(dp(24), dp(16), dp(24), dp(16));
        messageScroll.addView(text);
        AlertDialog.Builder dialogBuilder = new ConfirmDialogBuilder(this);
        dialogBuilder.setTitle(title);
        dialogBuilder.setView(messageScroll);
        dialogBuilder.setPositiveButton(android.R.string.ok, new RunAfterClickListener(action, 2));
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(new DialogShowListener(this, messageScroll, title, dialog, 0));
        dialog.show();
    }

    /**
     * Converts density-independent units to pixels with rounding. For example, at density 2.75,
     * dp(12) = round(33.0) = 33 and dp(1) = round(2.75) = 3.
     */
    public final int dp(int pixels) {
        return Math.round(pixels * getResources().getDisplayMetrics().density);
    }

    public final void announce(int message) {
        // The scroll view, present in both modes, serves as the anchor for spoken feedback to
        // accessibility services.
        scrollView.announceForAccessibility(getString(message));
    }

}
