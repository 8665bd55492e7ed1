/*
 * Keeps translations in a bounded in-memory LRU map backed by one JSON file per language, with
 * every file operation run in order on a single disk thread. A put stores the entry in memory,
 * queues it as pending and arms one debounced flush, which snapshots the pending entries and has
 * the disk thread merge them into the language's file. setLanguage bumps a generation counter,
 * clears all memory state and reads the new language's file; the loaded entries are posted back
 * and applied only if the generation and language have not changed since. registerInFlight and
 * completeInFlight merge concurrent lookups for one key so all waiters get one result. Until a
 * one-time wipe of old files is recorded in preferences, disk reads and writes are switched off.
 */
package dk.galbemex.utils;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.tasks2.TaskRunnable;
import dk.galbemex.data.ClientPrefs;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.LongConsumer;

/**
 * Two-level cache for translations.
 * L1: LRU memory map, instant synchronous reads.
 * L2: Per-language disk file (gson), loaded when the language is set.
 * Disk saves are debounced.
 */
public class TranslationCache implements ComponentCallbacks2 {
    private static final String TAG = "TranslationCache";
    /**
     * Maximum number of entries in memory before the least recently used one is evicted.
     */
    private static final int DEFAULT_L1_CAPACITY = 2000;
    /**
     * Puts made within this window after the first one share a single flush.
     */
    private static final long DISK_SAVE_DEBOUNCE_MS = 1000;

    /**
     * completeInFlight passes its result through unchanged, so a callback can receive null or an
     * empty string.
     */
    public interface Callback {
        void onTranslationReady(String translation);
    }

    private final Context appContext;
    private final File cacheDirectory;
    /**
     * Access-ordered, so reads as well as writes count as use for LRU eviction.
     */
    private final Map<String, String> l1MemoryCache;
    /**
     * Maps a key to the callbacks waiting on the one lookup for that key that is currently
     * running.
     */
    private final Map<String, List<Callback>> inFlightRequests;
    /**
     * Entries put since the last flush that have not yet been handed to the disk thread.
     */
    private final Map<String, String> pendingDiskEntries;
    /**
     * Stays true from the moment a flush is armed until it starts, so only one flush is pending at
     * a time.
     */
    private final AtomicBoolean diskSaveScheduled;
    /**
     * A single thread runs loads, writes, deletes and the migration in submission order, so a
     * write queued before a clear finishes before the files are deleted.
     */
    private final ExecutorService diskExecutor;
    private final Handler mainHandler;
    private final Gson gson;
    /**
     * Empty means no language is set yet, and reads and puts do nothing until setLanguage is
     * called.
     */
    private volatile String currentLanguage;
    /**
     * Raised by setLanguage and clearAll; disk loads compare it with the value they captured and
     * drop results that arrive after a switch or clear.
     */
    private volatile long languageGeneration;

    /**
     * Uses a "translations" folder under the app cache, the main looper and the global
     * preferences, so the migration check runs.
     */
    public TranslationCache(Context context) {
        this(context.getApplicationContext(),
                new File(context.getCacheDir(), "translations"),
                new Handler(Looper.getMainLooper()),
                ClientPrefs.getGlobalPrefs(context));
    }

    /**
     * Creates a cache without the disk cache migration check.
     */
    public TranslationCache(Context context, File cacheDirectory, Handler mainHandler) {
        this(context, cacheDirectory, mainHandler, null);
    }

    /**
     * With a null mainHandler, callbacks and loaded entries run on the calling or disk thread and
     * each put flushes at once; with null prefs the migration is skipped.
     */
    public TranslationCache(Context context, File cacheDirectory, Handler mainHandler, SharedPreferences prefs) {
        currentLanguage = "";
        int cacheCapacity = DEFAULT_L1_CAPACITY;
        l1MemoryCache = Collections.synchronizedMap(new LinkedHashMap<String, String>(128, 0.75f, true) {
            @Override
            public boolean removeEldestEntry(Map.Entry<String, String> eldest) {
                // With capacity 2000, inserting the 2001st entry removes the least recently used
                // one.
                return size() > cacheCapacity;
            }
        });
        inFlightRequests = new ConcurrentHashMap<>();
        pendingDiskEntries = new ConcurrentHashMap<>();
        diskSaveScheduled = new AtomicBoolean(false);
        appContext = context;
        gson = new Gson();
        this.mainHandler = mainHandler;
        diskExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
        this.cacheDirectory = cacheDirectory;
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }
        if (context != null) {
            // Registering lets the system's low-memory and trim signals empty the memory cache.
            context.registerComponentCallbacks(this);
        }
        // The migration task is queued first on the disk thread, so it runs before any load or
        // save submitted later.
        if (prefs != null && prefs.getInt("translation_cache_migrated_version", 0) < CACHE_MIGRATION_VERSION) {
            diskCacheEnabled = false;
            diskExecutor.execute(() -> migrateLegacyCache(prefs));
        }
    }

    /**
     * A daemon thread does not keep the JVM running when only daemon threads remain.
     */
    public static Thread newWorkerThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "TranslationCache-Disk");
        thread.setDaemon(true);
        return thread;
    }

    /**
     * A miss and an unset language both return null.
     */
    public String getSynchronous(String fullKey) {
        if (currentLanguage.isEmpty()) {
            return null; // No language set yet
        } else {
            return l1MemoryCache.get(fullKey);
        }
    }

    public void put(String fullKey, String translation) {
        // Entries with an empty key, or put before a language is set, are dropped.
        if (!currentLanguage.isEmpty() && !fullKey.isEmpty()) {
            l1MemoryCache.put(fullKey, translation);
            pendingDiskEntries.put(fullKey, translation);
            scheduleDiskSave();
        }
    }

    /**
     * Returns true if a lookup for the key is already running and the callback was added to it;
     * false means the caller is first and must run the lookup, then call completeInFlight.
     */
    public boolean registerInFlight(String fullKey, Callback callback) {
        List<Callback> callbackList = inFlightRequests.get(fullKey);
        if (callbackList != null) {
            synchronized (callbackList) {
                callbackList.add(callback);
            }
            return true;
        } else {
            callbackList = Collections.synchronizedList(new ArrayList<>());
            callbackList.add(callback);
            inFlightRequests.put(fullKey, callbackList);
            return false;
        }
    }

    public void completeInFlight(String fullKey, String translation) {
        // A null or empty result is not cached, but it is still passed to every waiter.
        if (translation != null && !translation.isEmpty()) {
            put(fullKey, translation);
        }

        // Removing the list before notifying means a later registerInFlight for the key starts a
        // new lookup.
        List<Callback> callbacks = inFlightRequests.remove(fullKey);
        if (callbacks != null) {
            Runnable runnable = () -> {
                synchronized (callbacks) {
                    for (Callback callback : callbacks) {
                        // Each callback has its own try, so one that throws does not stop the
                        // rest.
                        try {
                            callback.onTranslationReady(translation);
                        } catch (Throwable e) {
                            Log.e(TAG, "Error invoking translation callback", e);
                        }
                    }
                }
            };
            if (mainHandler != null) {
                mainHandler.post(runnable);
            } else {
                runnable.run();
            }
        }
    }

    public synchronized void setLanguage(String language) {
        // Setting the same language again keeps the memory cache as it is.
        if (currentLanguage.equals(language)) {
            return;
        }

        // Flushing while currentLanguage still holds the old value writes the pending entries to
        // the old language's file.
        flushPendingDiskWritesAsync();
        languageGeneration++;
        currentLanguage = language;
        l1MemoryCache.clear();
        // Callbacks waiting on lookups started before the switch are dropped and never called.
        inFlightRequests.clear();
        pendingDiskEntries.clear();
        loadDiskCacheAsync(language);
    }

    private void loadDiskCacheAsync(String language) {
        // Captured on the calling thread after setLanguage raised it, for the check in
        // applyLoadedDiskEntries.
        long generation = languageGeneration;
        diskExecutor.execute(() -> {
            // Checked on the disk thread, after any migration queued earlier has had its chance to
            // switch disk use back on.
            if (!diskCacheEnabled) {
                return;
            }
            File cacheFile = getCacheFile(language);
            if (!cacheFile.exists()) {
                return;
            }

            try (Reader reader = new FileReader(cacheFile)) {
                Type type = new TypeToken<Map<String, String>>() {}.getType();
                Map<String, String> diskEntries = gson.fromJson(reader, type);
                // A missing, empty or null file posts nothing.
                if (diskEntries == null || diskEntries.isEmpty()) {
                    return;
                }

                Runnable runnable = new DeferredTask(this, generation, language, diskEntries);
                if (mainHandler != null) {
                    mainHandler.post(runnable);
                } else {
                    runnable.run();
                }
            } catch (Exception e) {
                Log.w(TAG, "Failed to read translation disk cache: " + cacheFile.getName(), e);
            }
        });
    }

    private void applyLoadedDiskEntries(long generation, String language, Map<String, String> diskEntries) {
        // Entries already in memory win over disk values, because they were put after the language
        // was set.
        if (generation == languageGeneration && currentLanguage.equals(language)) {
            for (Map.Entry<String, String> entry : diskEntries.entrySet()) {
                if (l1MemoryCache.get(entry.getKey()) == null) {
                    l1MemoryCache.put(entry.getKey(), entry.getValue());
                }
            }

        }
    }

    private void scheduleDiskSave() {
        // Puts at 0, 300 and 800 ms: the first arms the flag and posts the task, the other two
        // find it armed, and one flush near 1000 ms writes all three.
        if (diskSaveScheduled.compareAndSet(false, true)) {
            if (mainHandler != null) {
                mainHandler.postDelayed(new TaskRunnable(10, this), DISK_SAVE_DEBOUNCE_MS);
            } else {
                flushPendingDiskWritesAsync();
            }
        }
    }

    private void flushPendingDiskWritesAsync() {
        // Clearing the flag first lets a put made during or after this flush arm a new one.
        diskSaveScheduled.set(false);
        if (pendingDiskEntries.isEmpty() || currentLanguage.isEmpty()) {
            return;
        }

        String language = currentLanguage;
        Map<String, String> snapshot = new HashMap<>(pendingDiskEntries);
        // remove(key, value) removes an entry only if its value is unchanged, so a newer put for
        // the same key stays pending for the next flush.
        for (Map.Entry<String, String> entry : snapshot.entrySet()) {
            pendingDiskEntries.remove(entry.getKey(), entry.getValue());
        }

        // The language is captured now, so the write goes to the file of the language these
        // entries were put under.
        diskExecutor.execute(() -> writeDiskEntries(language, snapshot));
    }

    private void writeDiskEntries(String language, Map<String, String> entries) {
        saveToDiskFile(language, entries);
    }

    private File getCacheFile(String language) {
        // For "en" this gives cache_en.json.
        return new File(cacheDirectory, "cache_" + language + ".json");
    }

    /**
     * Reads the current file, lays the new entries over it so they replace equal keys, trims it
     * and writes it back.
     */
    private void saveToDiskFile(String language, Map<String, String> entries) {
        if (!diskCacheEnabled || entries.isEmpty()) {
            return;
        }

        File cacheFile = getCacheFile(language);
        File tempFile = new File(cacheDirectory, cacheFile.getName() + ".tmp");

        Map<String, String> mergedEntries = new HashMap<>();
        if (cacheFile.exists()) {
            try (Reader reader = new FileReader(cacheFile)) {
                Type type = new TypeToken<Map<String, String>>() {}.getType();
                Map<String, String> existingEntries = gson.fromJson(reader, type);
                if (existingEntries != null) {
                    mergedEntries.putAll(existingEntries);
                }
            } catch (Exception ignored) {
                // Overwrite unreadable cache below.
            }
        }
        mergedEntries.putAll(entries);

        // Enforce disk size limit: if over limit, drop entries in the map's iteration order
        int diskLimit = 5000;
        if (mergedEntries.size() > diskLimit) {
            // 5200 merged entries give 200 removals.
            int toRemove = mergedEntries.size() - diskLimit;
            Iterator<String> it = mergedEntries.keySet().iterator();
            while (it.hasNext() && toRemove > 0) {
                it.next();
                it.remove();
                toRemove--;
            }
        }

        // Writing to a temp file and renaming it leaves the old file intact if the write fails.
        try (Writer writer = new FileWriter(tempFile)) {
            gson.toJson(mergedEntries, writer);
            writer.flush();
            // If the rename fails, the target is deleted and the rename retried; failure at either
            // step is logged below.
            if (!tempFile.renameTo(cacheFile)
                    && (!cacheFile.delete() || !tempFile.renameTo(cacheFile))) {
                throw new IOException("Could not replace translation cache");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to write translation cache to disk: " + cacheFile.getName(), e);
        } finally {
            // After a successful rename the temp file no longer exists, so this removes only what
            // a failed write left behind.
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    /**
     * Entry points for the separate task classes: DeferredTask kind 1, TaskRunnable kind 10,
     * ErrorConsumer kind 0 and ErrorTask kind 0.
     */
    static void applyLoadedDiskEntries(TranslationCache cache, long generation, String language,
            Map<String, String> diskEntries) {
        cache.applyLoadedDiskEntries(generation, language, diskEntries);
    }

    public static void flushPendingWrites(TranslationCache cache) {
        cache.flushPendingDiskWritesAsync();
    }

    public static void logClearFailure(Exception e) {
        Log.w(TAG, "Failed to clear translation cache", e);
    }

    public static void acceptClearError(Consumer<Exception> errorCallback, Exception e) {
        errorCallback.accept(e);
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * Sums every file in the folder, temp files included, using blocking file calls; an unlistable
     * folder gives 0.
     */
    public long getCacheSizeBytes() {
        long totalBytes = 0;
        File[] cacheFiles = cacheDirectory.listFiles();
        if (cacheFiles != null) {
            for (File cacheFile : cacheFiles) {
                totalBytes += cacheFile.length();
            }
        }
        return totalBytes;
    }

    public void getCacheSizeBytesAsync(LongConsumer callback) {
        // Queued behind earlier writes, so the size includes them.
        diskExecutor.execute(() -> {
            long totalBytes = getCacheSizeBytes();
            if (mainHandler != null) {
                mainHandler.post(() -> callback.accept(totalBytes));
            } else {
                callback.accept(totalBytes);
            }
        });
    }

    /**
     * Clear all cached data. The disk files are deleted on the disk thread; failures are logged.
     */
    public synchronized void clearAll() {
        // Passes no completion callback.
        clearAll(null, new ErrorConsumer(0));
    }

    public synchronized void clearAll(Runnable completionCallback, Consumer<Exception> errorCallback) {
        // Raising the generation makes loads still running discard their results; the current
        // language is kept, so puts go on working.
        languageGeneration++;
        l1MemoryCache.clear();
        pendingDiskEntries.clear();
        inFlightRequests.clear();
        diskExecutor.execute(() -> clearFilesThenNotify(errorCallback, completionCallback));
    }

    /**
     * The completion callback runs only if every file was deleted; on failure only the error
     * callback runs.
     */
    private void clearFilesThenNotify(Consumer<Exception> errorCallback, Runnable completionCallback) {
        try {
            deleteCacheFiles();
        } catch (Exception e) {
            if (mainHandler != null) {
                mainHandler.post(new ErrorTask(errorCallback, e, 0));
            } else {
                errorCallback.accept(e);
            }
            return;
        }

        if (completionCallback != null) {
            if (mainHandler != null) {
                mainHandler.post(completionCallback);
            } else {
                completionCallback.run();
            }
        }
    }

    private void deleteCacheFiles() throws IOException {
        File[] cacheFiles = cacheDirectory.listFiles();
        // A folder that does not exist counts as already cleared, while one that exists but cannot
        // be listed is an error.
        if (cacheFiles == null) {
            if (cacheDirectory.exists()) {
                throw new IOException("Could not list translation cache");
            }
            return;
        }
        for (File cacheFile : cacheFiles) {
            // Stops at the first file that cannot be deleted.
            if (cacheFile.exists() && !cacheFile.delete()) {
                throw new IOException("Could not delete translation cache");
            }
        }
    }

    public void cancelInFlight() {
        // Drops the waiting callbacks without calling them.
        inFlightRequests.clear();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        // Pending disk entries are kept, so they are still written.
        l1MemoryCache.clear();
    }

    @Override
    public void onTrimMemory(int level) {
        // Clears memory at RUNNING_CRITICAL and at every higher level; lower levels such as
        // RUNNING_MODERATE and RUNNING_LOW return early.
        if (level < TRIM_MEMORY_RUNNING_CRITICAL && level != TRIM_MEMORY_COMPLETE) {
            return;
        }
        l1MemoryCache.clear();
    }

    private void migrateLegacyCache(SharedPreferences prefs) {
        try {
            deleteCacheFiles();
            // Disk use is switched back on only if the version was committed; otherwise it stays
            // off for this process and the stored version stays low, so the wipe runs again next
            // launch.
            diskCacheEnabled = prefs.edit().putInt("translation_cache_migrated_version", CACHE_MIGRATION_VERSION).commit();
            if (!diskCacheEnabled) {
                Log.w(TAG, "Could not persist translation cache migration; retrying next launch");
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not prune old translation cache; retrying next launch", e);
        }
    }

    /**
     * Raising this value makes installs with a lower stored version wipe their cache files once.
     */
    private static final int CACHE_MIGRATION_VERSION = 1;
    private boolean diskCacheEnabled = true;
}
