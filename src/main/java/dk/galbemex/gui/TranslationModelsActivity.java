/*
 * Shows the translation model for the target language and lets the user start or retry its
 * download, and clear the cache, through click listeners that receive this activity. onStart
 * reloads preferences, registers stateListener and renders; onStop dismisses any dialog, clears
 * started, bumps generation and unregisters. renderModels fills the status badge and download
 * controls from the manager's state, then starts two asynchronous queries for the downloaded
 * models and the cache size. Those queries report back through helper objects tagged with the
 * generation current when they were issued.
 */
package dk.galbemex.gui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import dk.galbemex.data.ClientPrefs;
import dk.galbemex.utils.DynamicTranslationManager;

import java.util.Locale;

import app.accessibility.AccessibilityHelper;

import app.util.ThemeHelper;

import testing.mrido1.gui.R;

import app.ui.BaseActivity;

import androidx.appcompat.app.AlertDialog;
import app.listeners.ConfirmDialogBuilder;
import app.listeners.FileSizeConsumer;
import app.listeners.RunAfterClickListener;
import app.listeners.TranslationModelsUpdater;
import app.listeners.TranslationModelsClickListener;

import app.view.binding.TranslationModelsBinding;

public class TranslationModelsActivity extends BaseActivity {

    public static final int DEFAULT_VALUE;

    public TranslationModelsBinding binding;
    public DynamicTranslationManager translationManager;
    /**
     * True only between onStart and onStop; renderModels, showStatusMessage, stateListener and the
     * dialog's dismiss handler all skip their UI work while it is false.
     */
    public boolean started;
    /**
     * Set by startDownload; while it is true, renderModels keeps the clear-cache button disabled
     * whatever the model state is.
     */
    public boolean downloadBusy;
    public String pendingLanguage;
    /**
     * Each renderModels call and each onStop raise this, so every value handed to a pending
     * callback becomes stale once the screen redraws or stops.
     */
    public int generation;
    public AlertDialog dialog;
    /**
     * Remembers the state from the previous render so that accessibility announcements fire on a
     * change, never on the first render, where this is still null.
     */
    public DynamicTranslationManager.State lastState;

    /**
     * Posts renderModels to the UI thread; it is dropped while stopped, and renderModels re-checks
     * started because the screen can stop before the posted call runs.
     */
    public final Runnable stateListener = () -> {
        if (started) {
            runOnUiThread(this::renderModels);
        }
    };

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String profileId = ClientPrefs.getProfileIdFromIntent(this, getIntent());
        // Writes the resolved profile id back into the intent, so later reads of getIntent() in
        // this activity see it.
        ClientPrefs.putProfileId(getIntent(), profileId);
        binding = TranslationModelsBinding.inflate(getLayoutInflater());
        setContentView(binding.rootView);
        ThemeHelper.applyTheme(this);
        setTitle(R.string.title_activity_translation_models);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        translationManager = DynamicTranslationManager.getInstance(this);
        AccessibilityHelper.setPaneTitle(binding.rootView, getString(R.string.title_activity_translation_models));
        AccessibilityHelper.setHeading(binding.targetHeading, true);
        AccessibilityHelper.setHeading(binding.savedHeading, true);
        AccessibilityHelper.setHeading(binding.cacheHeading, true);

        // The three buttons share one listener class; the integer picks which action the listener
        // performs for this activity.
        binding.downloadButton.setOnClickListener(new TranslationModelsClickListener(this, 0));

        binding.modelsRetryButton.setOnClickListener(new TranslationModelsClickListener(this, 1));

        binding.clearCacheButton.setOnClickListener(new TranslationModelsClickListener(this, 2));

    }

    @Override
    public final void onStart() {
        super.onStart();
        started = true;
        // Preferences are reloaded before the first render so the Wi-Fi summary reads the reloaded
        // values.
        translationManager.reloadPreferences();
        translationManager.addStateListener(stateListener);
        renderModels();
    }

    @Override
    public final void onStop() {
        if (dialog != null)
            dialog.dismiss();
        started = false;
        generation++;
        translationManager.removeStateListener(stateListener);
        super.onStop();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * The action resource serves as both the dialog title and the positive button label. The
     * dialog is kept in the field so onStop can dismiss it.
     */
    public final void showMessageDialog(int action, String message, Runnable positiveAction) {
        var scroller = new ScrollView(this);
        var view = new TextView(this);
        // Converts dp to pixels, so at density 2.0 the side padding is 48 px and the vertical
        // padding is 32 px.
        int side = (int) (24 * getResources().getDisplayMetrics().density);
        int vertical = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(side, vertical, side, vertical);
        view.setText(message);
        view.setTextSize(16f);
        view.setTextColor(getColor(R.color.pref_text_primary));
        scroller.addView(view);
        var builder = new ConfirmDialogBuilder(this);
        builder.setTitle(action);
        builder.setView(scroller);
        builder.setNegativeButton(R.string.translation_action_cancel, null);
        builder.setPositiveButton(action, new RunAfterClickListener(positiveAction, 3));
        var alertDialog = builder.create();
        dialog = alertDialog;
        alertDialog.setOnShowListener(d -> {
            var window = alertDialog.getWindow();
            if (window == null) return;
            // Posted to the scroller so that its measured height is known before the window is
            // resized.
            scroller.post(() -> {
                var metrics = getResources().getDisplayMetrics();
                int screenHeight = metrics.heightPixels;
                var statusBarInsets = window.getDecorView().getRootWindowInsets() != null
                        ? window.getDecorView().getRootWindowInsets().getInsets(
                        android.view.WindowInsets.Type.statusBars())
                        : null;
                int statusBarHeight = statusBarInsets != null ? statusBarInsets.top : 0;
                // For example, a 2000 px screen with an 80 px status bar gives 1500 − 80 = 1420
                // px.
                int maxHeight = (int) (screenHeight * 3f / 4f) - statusBarHeight;
                var params = window.getAttributes();
                // Adds 66 dp to the content height; a 600 px scroller at density 2.0 gives 732 px,
                // and min(732, 1420) keeps 732.
                int newHeight = (int) (scroller.getHeight() + 66 * metrics.density);
                int fixedHeight = Math.min(newHeight, maxHeight);
                params.height = fixedHeight;
                // This 400 px floor is in raw pixels and is applied after the cap, so it wins even
                // when maxHeight is smaller.
                if (params.height < 400) {
                    params.height = 400;
                    fixedHeight = 400;
                }
                // Places the dialog's bottom edge at three quarters of the screen: 1500 − 732 =
                // 768. A tall dialog is clamped to sit at least 20 dp below the status bar, here
                // 80 + 40 = 120.
                int topOffset = (int) (screenHeight * 0.75f) - fixedHeight;
                topOffset = Math.max((int) (statusBarHeight + 20 * metrics.density), topOffset);
                params.gravity = Gravity.TOP;
                params.y = topOffset;
                params.dimAmount = 0.3f;
                window.setAttributes(params);
                AccessibilityHelper.focusView(scroller);
            });
        });
        // Returns focus to the download button only if the screen is still started.
        alertDialog.setOnDismissListener(dialogInterface -> {
            if (started)
                binding.downloadButton.requestFocus();
        });
        alertDialog.show();
    }

    /**
     * Shows the busy UI first, then renders so the clear-cache button picks up downloadBusy, and
     * only then asks the manager to download. The operation message hidden here stays hidden,
     * because renderModels does not touch it.
     */
    public final void startDownload() {
        downloadBusy = true;
        binding.downloadProgress.setVisibility(View.VISIBLE);
        binding.downloadButton.setEnabled(false);
        binding.operationMessage.setVisibility(View.GONE);
        binding.downloadButton.setText(R.string.translation_downloading);
        renderModels();
        translationManager.retryDownload();
    }

    public final void renderModels() {
        if (!started || isDestroyed())
            return;
        // Results of older requests are ignored by comparing against this generation
        int requestGeneration = ++generation;
        var state = translationManager.getState();
        binding.targetName.setText(getTargetStateText());

        // The default branch covers FAILED and any state not listed.
        binding.modelStatus.setText(switch (state) {
            case DISABLED -> R.string.translation_state_disabled;
            case NOT_REQUIRED -> R.string.translation_state_not_required;
            case NOT_DOWNLOADED -> R.string.translation_state_not_downloaded;
            case DOWNLOADING -> R.string.translation_state_downloading;
            case READY -> R.string.translation_state_ready;
            default -> R.string.translation_state_failed;
        });

        int bgRes, iconColorRes;
        // DISABLED and NOT_DOWNLOADED fall through to the slate badge.
        switch (state) {
            case NOT_REQUIRED -> {
                bgRes = R.drawable.bg_pref_badge_blue;
                iconColorRes = R.color.pref_badge_blue_icon;
            }
            case DOWNLOADING -> {
                bgRes = R.drawable.bg_pref_badge_amber;
                iconColorRes = R.color.pref_badge_amber_icon;
            }
            case READY -> {
                bgRes = R.drawable.bg_pref_badge_emerald;
                iconColorRes = R.color.pref_badge_emerald_icon;
            }
            case FAILED -> {
                bgRes = R.drawable.bg_pref_badge_rose;
                iconColorRes = R.color.pref_badge_rose_icon;
            }
            default -> {
                bgRes = R.drawable.bg_pref_badge_slate;
                iconColorRes = R.color.pref_badge_slate_icon;
            }
        }
        binding.modelStatus.setBackgroundResource(bgRes);
        binding.modelStatus.setTextColor(getColor(iconColorRes));

        // Only a change into READY or FAILED is announced; other transitions stay silent.
        if (lastState != null && lastState != state) {
            if (state == DynamicTranslationManager.State.READY) {
                binding.modelStatus.announceForAccessibility(getString(R.string.translation_state_ready));
            } else if (state == DynamicTranslationManager.State.FAILED) {
                binding.modelStatus.announceForAccessibility(getString(R.string.translation_state_failed));
            }
        }
        lastState = state;

        boolean downloading = state == DynamicTranslationManager.State.DOWNLOADING;
        // The button shows only when a download can start, and reads Retry after a failure.
        boolean downloadAvailable = state == DynamicTranslationManager.State.NOT_DOWNLOADED
                || state == DynamicTranslationManager.State.FAILED;
        binding.downloadProgress.setVisibility(downloading ? View.VISIBLE : View.GONE);
        binding.downloadButton.setVisibility(downloadAvailable ? View.VISIBLE : View.GONE);
        binding.downloadButton.setEnabled(downloadAvailable);
        binding.downloadButton.setText(state == DynamicTranslationManager.State.FAILED ? R.string.translation_action_retry : R.string.translation_action_download);
        // NOT_REQUIRED and DISABLED take priority; otherwise the text depends on the Wi-Fi-only
        // preference.
        binding.downloadSummary.setText(state == DynamicTranslationManager.State.NOT_REQUIRED
                ? R.string.translation_not_required_summary
                : state == DynamicTranslationManager.State.DISABLED
                ? R.string.translation_enable_summary
                : translationManager.isWifiOnly() ? R.string.translation_download_wifi_summary : R.string.translation_download_network_summary);
        // If the running download was started under a different Wi-Fi setting than the current
        // one, the pending summary describes the running download's mode instead.
        if (downloading && translationManager.isCurrentDownloadWifiOnly() != translationManager.isWifiOnly()) {
            binding.downloadSummary.setText(translationManager.isCurrentDownloadWifiOnly() ? R.string.translation_pending_wifi_summary : R.string.translation_pending_network_summary);
        }
        binding.clearCacheButton.setEnabled(!downloadBusy);

        // The list is reset to its loading message before the asynchronous results arrive.
        binding.modelsRetryButton.setVisibility(View.GONE);
        binding.modelsMessage.setText(R.string.translation_models_loading);
        binding.modelsMessage.setVisibility(View.VISIBLE);
        binding.modelsList.setVisibility(View.GONE);

        // Both helpers carry the same requestGeneration; the integer distinguishes their roles.
        var downloadedListener = new TranslationModelsUpdater(this, requestGeneration, 0);
        var errorListener = new TranslationModelsUpdater(this, requestGeneration, 1);
        translationManager.getStorageManager().getDownloadedModels(downloadedListener, errorListener);

        var cacheListener = new FileSizeConsumer(this, requestGeneration);
        translationManager.getCache().getCacheSizeBytesAsync(cacheListener);
    }

    /**
     * Example: app language "da" and target "en" give "Danish (English)" when the display locale
     * is English. An empty app language, or two codes with the same display name such as "en" and
     * "en-GB", yields just the target name.
     */
    private String getTargetStateText() {
        String currentLanguage = translationManager.getCurrentAppLanguage();
        String targetLang = translationManager.getCurrentTargetLanguage();
        String targetLangName = getLanguageName(targetLang);

        if (!currentLanguage.isEmpty() &&
                !currentLanguage.equalsIgnoreCase(targetLang)) {
            String otherLangName = getLanguageName(currentLanguage);

            if (!otherLangName.equalsIgnoreCase(targetLangName)) {

                return otherLangName + " (" + targetLangName + ")";
            }
        }

        return targetLangName;
    }

    public final String getLanguageName(String code) {
        // Names are rendered in the first locale of the current configuration, not in the target
        // language.
        Locale display = getResources().getConfiguration().getLocales().get(0);
        return Locale.forLanguageTag(code).getDisplayLanguage(display);
    }

    /**
     * Ignored while stopped or destroyed; once shown, the message stays until startDownload hides
     * it.
     */
    public final void showStatusMessage(int message) {
        if (started && !isDestroyed()) {
            binding.operationMessage.setText(message);
            binding.operationMessage.setVisibility(View.VISIBLE);
        }
    }
}
