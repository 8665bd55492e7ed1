/*
 * Manages on-device ML Kit translation from English into the app's current language as one
 * process-wide instance. It reads preferences and the chosen locale, builds a Translator, checks
 * for or downloads its model, and translates strings through a shared TranslationCache. A
 * generation counter is bumped whenever the language, the cache or a download is reset, and each
 * asynchronous request carries its generation, so results that arrive after a reset are dropped.
 * State plus the isModelReady and isModelDownloading flags track the model, and every change is
 * posted to registered listeners on the main thread.
 */
package dk.galbemex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

import dk.galbemex.data.ClientPrefs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import testing.mrido1.gui.R;

public class DynamicTranslationManager {

    private static final String TAG = "DynamicTransManager";

    /**
     * DISABLED means the feature is off, NOT_REQUIRED means the target is English, NOT_DOWNLOADED
     * covers the model check, and FAILED follows a download failure or a watchdog timeout.
     */
    public enum State {
        DISABLED, NOT_REQUIRED, NOT_DOWNLOADED, DOWNLOADING, READY, FAILED
    }

    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile DynamicTranslationManager instance;
    /**
     * The application context is kept so the singleton never holds on to an Activity.
     */
    private final Context appContext;
    private final Handler mainHandler;
    private final TranslationCache cache;
    private final TranslationModelStorageManager storageManager;

    /**
     * Matched against the whole trimmed, lower-cased text, so "Away" is skipped but "Away from
     * desk" is still translated.
     */
    private static final Set<String> UNTRANSLATABLE_TERMS = new HashSet<>(java.util.Arrays.asList(
            "teamtalk", "away", "talkback", "channel operator"
    ));

    private boolean isFeatureEnabled = true;
    private boolean isWifiOnly = true;
    private String currentAppLanguage = ""; // The raw locale string (e.g. "nl")
    private String currentTargetLang = "";  // The mapped ML Kit language (e.g. "nl")
    
    /**
     * Captured by every async request and compared when it completes. A mismatch means the
     * language, the cache or the download was reset in between.
     */
    private long generation;
    /**
     * Null while translation is disabled, the target is English, a needed model is being deleted,
     * or a forced restart is deleting the old model.
     */
    private Translator currentTranslator;

    /**
     * Volatile because translateTextAsync and the other synchronized methods read these flags
     * alongside callback code.
     */
    private volatile boolean isModelReady = false;
    private volatile boolean isModelDownloading = false;
    /**
     * Snapshot of isWifiOnly taken when a download starts, so the UI can report the conditions of
     * the running download even after the preference changes.
     */
    private boolean downloadWifiOnly;
    /**
     * Only the initial value. The constructor's reloadPreferences always replaces it, because
     * currentTargetLang starts empty and a resolved language is never empty.
     */
    private State state = State.NOT_DOWNLOADED;

    /**
     * Holds the pending timeout task so it can be removed from mainHandler when the download
     * finishes, is cancelled or is re-armed.
     */
    private Runnable downloadWatchdogRunnable;
    private static final long DOWNLOAD_WATCHDOG_TIMEOUT_MS = 120_000L;

    /**
     * Kept free of duplicates by addStateListener. Each change posts one run per listener.
     */
    private final List<Runnable> stateListeners = new ArrayList<>();
    /**
     * Languages whose model deletion is in progress. A second deletion of the same language is
     * rejected, and no translator is built while the target or English is in this set.
     */
    private final Set<String> deletingModels = new HashSet<>();
    public interface TranslationResultCallback {
        void onResult(String originalText, String translatedText);
    }

    private DynamicTranslationManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());

        this.cache = new TranslationCache(appContext);
        this.storageManager = new TranslationModelStorageManager();

        // Must run last, because updateTargetLanguage uses the cache and storage manager created
        // above.
        reloadPreferences();
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null. A later
     * call's context is ignored.
     */
    public static DynamicTranslationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DynamicTranslationManager.class) {
                if (instance == null) {
                    instance = new DynamicTranslationManager(context);
                }
            }
        }
        return instance;
    }

    public TranslationModelStorageManager getStorageManager() {
        return storageManager;
    }

    public TranslationCache getCache() {
        return cache;
    }

    /**
     * A message to confirm before the model of this language downloads over a metered network
     * (Wi-Fi only is off), or null when the download can start right away.
     */
    public String prepareDownloadForLanguage(String lang) {
        // A null result is returned when Wi-Fi only is on (the download then waits for Wi-Fi),
        // when there is no ConnectivityManager, or when the active network is unmetered. The
        // language name is shown in the default locale.
        ConnectivityManager connectivity = appContext.getSystemService(ConnectivityManager.class);
        if (isWifiOnly() || connectivity == null || !connectivity.isActiveNetworkMetered()) {
            return null;
        }
        return appContext.getString(R.string.translation_confirm_metered_download,
                Locale.forLanguageTag(lang).getDisplayLanguage());
    }

    /**
     * Re-reads the enable flag, the Wi-Fi-only flag and the resolved language. On the first call
     * from the constructor, currentTargetLang is "" and the resolved language is at least "en", so
     * updateTargetLanguage always runs.
     */
    public synchronized void reloadPreferences() {
        SharedPreferences prefs = ClientPrefs.getGlobalPrefs(appContext);
        boolean newEnabled = prefs.getBoolean("dynamic_translation_enabled", true);
        boolean newWifiOnly = prefs.getBoolean("translation_wifi_only", true);
        String newTargetLang = resolveTargetLanguage();

        // Nothing changed, so no listener is woken.
        if (newEnabled == isFeatureEnabled && newWifiOnly == isWifiOnly && newTargetLang.equals(currentTargetLang)) {
            return;
        }

        // A change of language or of the enable flag rebuilds everything. The Wi-Fi flag is stored
        // first so a download started by the rebuild uses the new value.
        if (newEnabled != isFeatureEnabled || !newTargetLang.equals(currentTargetLang)) {
            isFeatureEnabled = newEnabled;
            isWifiOnly = newWifiOnly;
            updateTargetLanguage(newTargetLang);
        } else if (newWifiOnly != isWifiOnly) {
            // Only the Wi-Fi condition changed. A model that is already ready needs just a UI
            // refresh, while a pending download is restarted so the new DownloadConditions take
            // effect.
            isWifiOnly = newWifiOnly;
            if (isModelReady) {
                notifyStateListeners();
            } else {
                forceRestartDownload();
            }
        } else {
            notifyStateListeners();
        }
    }

    public synchronized State getState() {
        return state;
    }

    /**
     * False when disabled, when the target is English, and when no language has been resolved yet.
     */
    public synchronized boolean isTranslationActive() {
        return isFeatureEnabled && !"en".equalsIgnoreCase(currentTargetLang) && !currentTargetLang.isEmpty();
    }

    public synchronized boolean isCurrentGeneration(long myGen) {
        return this.generation == myGen;
    }

    /**
     * The callback gets null as the translation whenever nothing can be produced. Early results
     * run on the calling thread while the manager lock is held.
     */
    public synchronized void translateTextAsync(String text, TranslationResultCallback callback) {
        if (!isTranslationActive() || !isEligibleForTranslation(text)) {
            callback.onResult(text, null);
            return;
        }

        // The cache is checked before model readiness, so cached strings are still served while
        // the model downloads or after it fails.
        String cached = cache.getSynchronous(text);
        if (cached != null) {
            callback.onResult(text, cached);
            return;
        }

        // No translator or no model: the caller gets null now. Calling again once READY is
        // notified is left to the caller.
        if (currentTranslator == null || !isModelReady) {
            callback.onResult(text, null);
            return;
        }

        long myGen = generation;

        // A true result means the same text is already pending, so no second ML Kit call is made.
        // The wrapper drops the result if the generation changed before it arrived.
        if (cache.registerInFlight(text, translated -> {
            if (isCurrentGeneration(myGen)) {
                callback.onResult(text, translated);
            }
        })) {
            return;
        }

        // The callback carries the text and the generation, so a late success or failure can be
        // matched to the in-flight cache entry.
        LanguageModelCallback translateCallback = new LanguageModelCallback(this, text, myGen);
        currentTranslator.translate(text)
                .addOnSuccessListener(translateCallback)
                .addOnFailureListener(translateCallback);
    }

    /**
     * Takes no manager lock of its own beyond isTranslationActive, so it can run from UI code
     * without waiting on a translate call.
     */
    public String getCachedTranslationSynchronous(String text) {
        if (!isTranslationActive()) return null;
        return cache.getSynchronous(text);
    }

    public synchronized void addStateListener(Runnable listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public synchronized void removeStateListener(Runnable listener) {
        stateListeners.remove(listener);
    }

    /**
     * Goes through forceRestartDownload, which deletes the stored model before downloading again,
     * instead of retrying in place.
     */
    public synchronized void retryDownload() {
        if (isTranslationActive() && !isModelReady) {
            forceRestartDownload();
        }
    }

    public synchronized boolean isCurrentDownloadWifiOnly() {
        return downloadWifiOnly;
    }

    /**
     * For example, with an active target of "nl", both "nl" and the "en" source model are
     * protected, and every model is deletable once translation is inactive.
     */
    public synchronized boolean isModelProtected(String lang) {
        return isTranslationActive() && (currentTargetLang.equals(lang) || "en".equals(lang));
    }

    /**
     * The add also acts as the duplicate check: a language already being deleted fails with the
     * same "in use" error as a protected one.
     */
    public synchronized void deleteModel(String lang, TranslationModelStorageManager.OnModelsActionListener listener) {
        if (isModelProtected(lang) || !deletingModels.add(lang)) {
            listener.onFailure(new IllegalStateException("Model is in use"));
            return;
        }

        storageManager.deleteModel(lang, new TranslationModelStorageManager.OnModelsActionListener() {
            @Override
            public void onComplete() {
                finishDeletion();
                listener.onComplete();
            }

            @Override
            public void onFailure(Exception e) {
                finishDeletion();
                listener.onFailure(e);
            }

            // Runs for both success and failure, so the language always leaves deletingModels.
            private void finishDeletion() {
                synchronized (DynamicTranslationManager.this) {
                    deletingModels.remove(lang);

                    // A translator missing while translation is active means updateTargetLanguage
                    // stopped because this deletion was running, so the language setup is rerun
                    // now that it has finished.
                    if (isTranslationActive() && currentTranslator == null) {
                        updateTargetLanguage(currentTargetLang);
                        return;
                    }

                    notifyStateListeners();
                }
            }
        });
    }

    /**
     * Refuses while translation is active. In that case only a warning is logged and onComplete is
     * never called.
     */
    public synchronized void clearAllData(Runnable onComplete) {
        if (isTranslationActive()) {
            Log.w(TAG, "Disable translation before deleting active models");
            return;
        }
        cache.clearAll();
        storageManager.clearAllModels(() -> runClearAllDataCompletion(onComplete));
    }

    /**
     * Bumping the generation drops every pending translation and model callback. The branches
     * below reissue the model work that would otherwise be lost.
     */
    public synchronized void clearCache(Runnable onMainThread, java.util.function.Consumer<Exception> onFailure) {
        generation++;
        cache.cancelInFlight();
        // Pending model work is reissued under the new generation so its result is not dropped.
        if (isModelDownloading && currentTranslator == null) {
            forceRestartDownload();
        } else if (isModelDownloading && downloadWatchdogRunnable != null) {
            // A download whose translator exists keeps its TranslatorCallback, which checks only
            // the translator. The old watchdog would fail its generation check, so a new one is
            // armed under the current generation.
            cancelDownloadWatchdog();
            downloadWatchdogRunnable = new DeferredTask(this, generation, currentTranslator, currentTargetLang);
            mainHandler.postDelayed(downloadWatchdogRunnable, DOWNLOAD_WATCHDOG_TIMEOUT_MS);
        } else if (state == State.NOT_DOWNLOADED && currentTranslator != null) {
            // A model-presence check from updateTargetLanguage would be ignored under the new
            // generation, so it is asked again.
            storageManager.isModelDownloaded(currentTargetLang,
                    new LanguageModelCallback(this, currentTargetLang, generation));
        }
        // Kind 0 of ManagerRunnable leads to runClearCacheCompletion, which notifies listeners
        // before running onMainThread.
        cache.clearAll(new ManagerRunnable(this, onMainThread, 0), onFailure);
    }

    /**
     * Deletes the target model, even a partial one, then builds a fresh translator and downloads
     * again. The result of the deletion does not matter.
     */
    private synchronized void forceRestartDownload() {
        if (!isTranslationActive()) return;

        cancelDownloadWatchdog();
        closeTranslator();
        final String targetLang = currentTargetLang;
        // The restart claims a new generation, so any earlier check or watchdog is ignored, and so
        // is this restart if another reset follows.
        final long restartGen = ++generation;
        isModelDownloading = true;
        setState(State.DOWNLOADING);

        storageManager.deleteModel(targetLang, new TranslationModelStorageManager.OnModelsActionListener() {
            @Override
            public void onComplete() {
                proceed();
            }

            @Override
            public void onFailure(Exception e) {
                proceed();
            }

            // Stops if the generation or the target language moved while the deletion ran.
            private void proceed() {
                synchronized (DynamicTranslationManager.this) {
                    if (restartGen != generation || !targetLang.equals(currentTargetLang)) {
                        return;
                    }
                    // Cleared before ensureModelDownloaded, which returns early while
                    // isModelDownloading is true. It was set only to report DOWNLOADING during the
                    // deletion.
                    isModelDownloading = false;
                    TranslatorOptions options = new TranslatorOptions.Builder()
                            .setSourceLanguage(TranslateLanguage.ENGLISH)
                            .setTargetLanguage(targetLang)
                            .build();
                    currentTranslator = Translation.getClient(options);
                    ensureModelDownloaded();
                }
            }
        });
    }

    /**
     * Not synchronized itself. Every caller already holds the manager lock.
     */
    private void setState(State newState) {
        this.state = newState;
        notifyStateListeners();
    }

    /**
     * The list is copied so listeners may add or remove themselves when they run. Each one is
     * posted separately to the main thread.
     */
    private synchronized void notifyStateListeners() {
        List<Runnable> listeners = new ArrayList<>(stateListeners);
        for (Runnable listener : listeners) {
            mainHandler.post(new ManagerRunnable(this, listener, 1));
        }
    }

    /**
     * Order matters: bump the generation, cancel in-flight translations and close the old
     * translator before the new language is stored, so no late result lands in the new language's
     * cache.
     */
    private synchronized void updateTargetLanguage(String newTargetLang) {
        generation++;
        cache.cancelInFlight();
        closeTranslator();

        this.currentTargetLang = newTargetLang;
        this.isModelReady = false;
        this.isModelDownloading = false;

        // Done before the early returns, so the cache follows the language even when disabled or
        // English.
        cache.setLanguage(newTargetLang);

        if (!isFeatureEnabled) {
            setState(State.DISABLED);
            return;
        }

        if ("en".equalsIgnoreCase(newTargetLang)) {
            setState(State.NOT_REQUIRED);
            return;
        }

        setState(State.NOT_DOWNLOADED);
        // Stays NOT_DOWNLOADED without a translator. finishDeletion calls this method again once
        // the deletion ends.
        if (deletingModels.contains(newTargetLang) || deletingModels.contains(TranslateLanguage.ENGLISH)) {
            return;
        }

        TranslatorOptions options = new TranslatorOptions.Builder()
                .setSourceLanguage(TranslateLanguage.ENGLISH)
                .setTargetLanguage(newTargetLang)
                .build();

        currentTranslator = Translation.getClient(options);

        // The presence check reports back with this generation. runUpdateTargetLanguage then marks
        // the model READY or starts the download.
        final long requestGen = generation;

        storageManager.isModelDownloaded(newTargetLang,
                new LanguageModelCallback(this, newTargetLang, requestGen));
    }

    /**
     * Returns without effect when a download is already running or the model is ready, so repeated
     * triggers start only one download.
     */
    private synchronized void ensureModelDownloaded() {
        if (currentTranslator == null || isModelReady || isModelDownloading) return;

        isModelDownloading = true;
        // Recorded next to the DownloadConditions built below, so both always agree.
        downloadWifiOnly = isWifiOnly;
        setState(State.DOWNLOADING);

        cancelDownloadWatchdog();
        Translator watchdogTranslator = currentTranslator;
        long watchdogGeneration = generation;
        String targetLang = currentTargetLang;
        // The watchdog captures the translator, generation and language of this download. After
        // DOWNLOAD_WATCHDOG_TIMEOUT_MS (two minutes) it can only fail this exact download.
        downloadWatchdogRunnable = new DeferredTask(this, watchdogGeneration, watchdogTranslator, targetLang);
        mainHandler.postDelayed(downloadWatchdogRunnable, DOWNLOAD_WATCHDOG_TIMEOUT_MS);

        DownloadConditions.Builder conditionsBuilder = new DownloadConditions.Builder();
        // With requireWifi, ML Kit holds the download until Wi-Fi is available.
        if (isWifiOnly) {
            conditionsBuilder.requireWifi();
        }
        DownloadConditions conditions = conditionsBuilder.build();

        // Tied to this translator, so a result for a translator that has since been replaced
        // changes no state.
        TranslatorCallback downloadCallback = new TranslatorCallback(this, watchdogTranslator);
        currentTranslator.downloadModelIfNeeded(conditions)
                .addOnSuccessListener(downloadCallback)
                .addOnFailureListener(downloadCallback);
    }

    /**
     * Entry points for the separate callback classes: ManagerRunnable kinds 0 and 1, DeferredTask
     * kind 0, LanguageModelCallback and TranslatorCallback.
     */
    static void runNotifyStateListeners(DynamicTranslationManager manager, Runnable listener) {
        manager.runNotifyStateListeners(listener);
    }

    static void runClearCacheCompletion(DynamicTranslationManager manager, Runnable onMainThread) {
        manager.runClearCacheCompletion(onMainThread);
    }

    static void runModelDownloadTimeout(DynamicTranslationManager manager, long watchdogGeneration,
            Translator watchdogTranslator, String targetLang) {
        manager.runModelDownloadTimeout(watchdogGeneration, watchdogTranslator, targetLang);
    }

    static void runTranslateCacheCompletion(DynamicTranslationManager manager, long myGen, String text,
            String translated) {
        manager.runTranslateCacheCompletion(myGen, text, translated);
    }

    static void runTranslateFailure(DynamicTranslationManager manager, long myGen, String text, Exception e) {
        manager.runTranslateFailure(myGen, text, e);
    }

    static void runUpdateTargetLanguage(DynamicTranslationManager manager, long requestGen, String newTargetLang,
            boolean isDownloaded) {
        manager.runUpdateTargetLanguage(requestGen, newTargetLang, isDownloaded);
    }

    static void runEnsureModelDownloadedSuccess(DynamicTranslationManager manager, Translator translator,
            Void unused) {
        manager.runEnsureModelDownloadedSuccess(translator, unused);
    }

    static void runModelDownloadFailure(DynamicTranslationManager manager, Translator translator, Exception e) {
        manager.runModelDownloadFailure(translator, e);
    }

    /**
     * A listener removed after its run was posted is skipped. The listener itself runs outside the
     * lock, so UI code can call back into the manager.
     */
    private void runNotifyStateListeners(Runnable listener) {
        synchronized (this) {
            if (!stateListeners.contains(listener)) return;
        }
        listener.run();
    }

    /**
     * An entry from an older generation was already cancelled by cancelInFlight, so its result is
     * discarded.
     */
    private void runTranslateCacheCompletion(long myGen, String text, String translated) {
        synchronized (this) {
            if (myGen == generation) {
                cache.completeInFlight(text, translated);
            }
        }
    }

    private void runTranslateFailure(long myGen, String text, Exception e) {
        Log.w(TAG, "ML Kit translation failed", e);
        synchronized (this) {
            if (myGen == generation) {
                cache.completeInFlight(text, null);
            }
        }
    }

    private void runClearAllDataCompletion(Runnable onComplete) {
        if (onComplete != null) {
            mainHandler.post(onComplete);
        }
    }

    private void runClearCacheCompletion(Runnable onMainThread) {
        notifyStateListeners();
        onMainThread.run();
    }

    /**
     * Fails the download only when nothing has moved on: same generation and translator, still
     * downloading and not ready. Otherwise a finished or replaced download would be reported as
     * FAILED.
     */
    private void runModelDownloadTimeout(long watchdogGeneration, Translator watchdogTranslator, String targetLang) {
        synchronized (this) {
            if (watchdogGeneration != generation
                    || watchdogTranslator != currentTranslator
                    || !isModelDownloading
                    || isModelReady) {
                return;
            }
            Log.w(TAG, "Translation model download timed out for " + targetLang);
            isModelDownloading = false;
            setState(State.FAILED);
            // Removes the partial model so a retry starts fresh. Its outcome is ignored, since the
            // state is already FAILED.
            storageManager.deleteModel(targetLang, new TranslationModelStorageManager.OnModelsActionListener() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onFailure(Exception deleteError) {
                }
            });
        }
    }

    /**
     * The watchdog is cancelled even for a replaced translator.
     */
    private void runEnsureModelDownloadedSuccess(Translator watchdogTranslator, Void unused) {
        synchronized (this) {
            cancelDownloadWatchdog();
            if (watchdogTranslator == currentTranslator) {
                isModelReady = true;
                isModelDownloading = false;
                setState(State.READY);
            }
        }
    }

    private void runModelDownloadFailure(Translator watchdogTranslator, Exception e) {
        Log.w(TAG, "Translation model download deferred or failed for " + currentTargetLang, e);
        synchronized (this) {
            cancelDownloadWatchdog();
            if (watchdogTranslator == currentTranslator) {
                isModelReady = false;
                isModelDownloading = false;
                setState(State.FAILED);
            }
        }
    }

    /**
     * A stale check is ignored. A model already present goes straight to READY, and a missing one
     * starts the download.
     */
    private void runUpdateTargetLanguage(long requestGen, String newTargetLang, boolean isDownloaded) {
        synchronized (this) {
            if (requestGen != generation || !newTargetLang.equals(currentTargetLang)) return;

            if (isDownloaded) {
                isModelReady = true;
                isModelDownloading = false;
                setState(State.READY);
            } else {
                ensureModelDownloaded();
            }
        }
    }

    /**
     * Errors from close are swallowed. The field and both flags are reset in every case.
     */
    private synchronized void closeTranslator() {
        cancelDownloadWatchdog();
        if (currentTranslator != null) {
            try {
                currentTranslator.close();
            } catch (Exception ignored) {
            }
            currentTranslator = null;
        }
        isModelReady = false;
        isModelDownloading = false;
    }

    private synchronized void cancelDownloadWatchdog() {
        if (downloadWatchdogRunnable != null) {
            mainHandler.removeCallbacks(downloadWatchdogRunnable);
            downloadWatchdogRunnable = null;
        }
    }
    
    public static boolean isEligibleForTranslation(CharSequence cs) {
        if (cs == null) return false;
        String text = cs.toString().trim();
        if (text.length() < 2) return false;
        if (text.startsWith("http://") || text.startsWith("https://")) return false;
        if (isUntranslatableTerm(text)) return false;
        
        // At least one letter is needed, so numbers, punctuation and symbols are left as they are.
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetter(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUntranslatableTerm(String text) {
        if (text == null) return false;
        return UNTRANSLATABLE_TERMS.contains(text.trim().toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * Tries the special base-language cases, then the full tag, then the base language alone.
     * Anything unknown becomes English, which turns translation off.
     */
    public static String mapToMlKitLanguage(String localeIsoCode) {
        if (localeIsoCode == null || localeIsoCode.isEmpty()) return TranslateLanguage.ENGLISH;

        String lowerIso = localeIsoCode.toLowerCase(java.util.Locale.ROOT);
        String lang = lowerIso;

        // Either "-" or "_" separates the region. A separator at index 0 is ignored because only a
        // positive index splits the code.
        int hyphenIdx = lowerIso.indexOf('-');
        if (hyphenIdx < 0) {
            hyphenIdx = lowerIso.indexOf('_');
        }

        if (hyphenIdx > 0) {
            lang = lowerIso.substring(0, hyphenIdx);
        }

        // Worked case: "in_ID" lower-cases to "in_id", splits at "_" into "in", and maps to
        // Indonesian.
        if ("in".equals(lang)) return TranslateLanguage.INDONESIAN;
        if ("az".equals(lang)) return TranslateLanguage.TURKISH;
        if ("sr".equals(lang)) return TranslateLanguage.CROATIAN;
        if ("fil".equals(lang)) return TranslateLanguage.TAGALOG;

        // The full lower-cased tag is tried before its base language.
        String directMapped = TranslateLanguage.fromLanguageTag(lowerIso);
        if (directMapped != null) {
            return directMapped;
        }

        if (!lang.equals(lowerIso)) {
            directMapped = TranslateLanguage.fromLanguageTag(lang);
            if (directMapped != null) {
                return directMapped;
            }
        }

        // English as the fallback makes isTranslationActive false and the state NOT_REQUIRED.
        return TranslateLanguage.ENGLISH;
    }

    public synchronized long getGeneration() {
        return generation;
    }

    public synchronized String getCurrentTargetLanguage() {
        return currentTargetLang;
    }

    /**
     * Falls back to the ML Kit code when no locale has been resolved.
     */
    public synchronized String getCurrentAppLanguage() {
        return currentAppLanguage != null && !currentAppLanguage.isEmpty() ? currentAppLanguage : currentTargetLang;
    }

    public synchronized boolean isWifiOnly() {
        return isWifiOnly;
    }

    /**
     * Locale priority: the AppCompat per-app locales, then the "app_language" preference unless it
     * is "system" or empty, then the first system locale.
     */
    public String resolveTargetLanguage() {
        LocaleListCompat appLocales = AppCompatDelegate.getApplicationLocales();

        Locale selectedLocale = !appLocales.isEmpty() ? appLocales.get(0) : null;
        if (selectedLocale == null) {
            SharedPreferences prefs = ClientPrefs.getGlobalPrefs(appContext);
            String appLangStr = prefs.getString("app_language", "system");
            if (!"system".equalsIgnoreCase(appLangStr) && !TextUtils.isEmpty(appLangStr)) {
                selectedLocale = Locale.forLanguageTag(appLangStr);
            }
        }

        if (selectedLocale == null) {
            LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
            selectedLocale = localeList.get(0);
        }

        // Records the locale's raw language code as a side effect, before mapping it to an ML Kit
        // language.
        currentAppLanguage = selectedLocale.getLanguage();
        return mapToMlKitLanguage(currentAppLanguage);
    }
}
