/*
 * Wraps ML Kit's RemoteModelManager for translation models: listing the downloaded ones, deleting
 * one or all, downloading with an optional Wi-Fi condition, checking whether one is present, and
 * pruning all but English and one kept language. Each public call starts an asynchronous Play
 * Services Task and attaches listeners to it. Success listeners run on the main-thread executor,
 * and each handler then returns its outcome by posting an object built from the caller's listener
 * to a main-looper Handler. The static run methods at the end expose the private handlers to other
 * classes in the package.
 */
package dk.galbemex.utils;

import app.tasks2.CollectionFactory;
import app.tasks2.TaskRunnable;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import dk.galbemex.events.EventTask;

import java.util.Set;
import java.util.function.Consumer;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

/**
 * Lists and manages downloaded ML Kit translation models.
 * Provides APIs for retrieving, downloading, deleting, and checking translation models.
 */
public class TranslationModelStorageManager {
    
    private static final String TAG = "ModelStorageManager";
    
    private final RemoteModelManager remoteModelManager;
    
    /**
     * Outcomes meant for callers' listeners are posted through this handler, which is bound to the
     * main looper when the instance is created.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TranslationModelStorageManager() {
        // getInstance returns ML Kit's shared model manager, so every instance of this class works
        // on the same set of downloaded models.
        this.remoteModelManager = RemoteModelManager.getInstance();
    }

    /**
     * Retrieves list of already-downloaded translation models from the device.
     *
     * @param consumer callback called with the downloaded models
     */
    public void getDownloadedModels(Consumer<Set<TranslateRemoteModel>> consumer) {
        // Falls back to an ErrorConsumer of kind 1, which only logs the failure under this class's
        // tag.
        getDownloadedModels(consumer, new ErrorConsumer(1));
    }

    /**
     * Retrieves list of already-downloaded translation models from the device.
     *
     * @param consumer      callback called with the downloaded models
     * @param exceptionListener callback called on error
     */
    public void getDownloadedModels(
            Consumer<Set<TranslateRemoteModel>> consumer,
            Consumer<Exception> exceptionListener) {

        Task<Set<TranslateRemoteModel>> task =
                remoteModelManager.getDownloadedModels(TranslateRemoteModel.class);

        // The result is first observed on the main-thread executor and then handed to
        // onDownloadedModelsResult, which posts it again through mainHandler.
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, models -> onDownloadedModelsResult(consumer, models));

        // With no executor given, Play Services runs the failure listener on the main thread by
        // default. The handler then wraps the error in an ErrorTask of kind 1, which calls
        // exceptionListener directly.
        task.addOnFailureListener(e -> onDownloadedModelsFailure(exceptionListener, e));
    }

    /**
     * Retrieves list of already-downloaded translation models from the device.
     * Clears all models in the list.
     *
     * @param listener callback called with completion status
     */
    public void clearAllModels(OnModelsActionListener listener) {
        Task<Set<TranslateRemoteModel>> task
                = remoteModelManager.getDownloadedModels(TranslateRemoteModel.class);

        // Clearing has two stages: list the downloaded models, then delete each of them from
        // onDownloadedModelsForClear.
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, models -> onDownloadedModelsForClear(listener, models));

        // A listing failure is logged and reaches listener.onFailure through an ActionFailureTask.
        task.addOnFailureListener(e -> onClearAllModelsListFailure(listener, e));
    }

    /**
     * Deletes a specific translation model from the device.
     *
     * @param languageCode language code (e.g., "es", "fr")
     * @param listener     callback called with completion status
     */
    public void deleteModel(String languageCode, OnModelsActionListener listener) {
        TranslateRemoteModel model = new TranslateRemoteModel.Builder(languageCode).build();

        Task<Void> task = remoteModelManager.deleteDownloadedModel(model);

        // Requires a non-null listener: the failure path posts an ActionFailureTask, which calls
        // onFailure on it without a check.
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, unused -> onDeleteModelSuccess(listener, unused));

        task.addOnFailureListener(e -> onDeleteModelFailure(listener, e));
    }

    /**
     * Callback interface for model operation completion notification.
     *
     */
    public interface OnModelsActionListener {
        /**
         * Failures are ignored by default, so an implementer that only overrides onComplete hears
         * nothing when an action fails.
         */
        default void onFailure(Exception e) {
        }

        /**
         * Called when the action completes on the main thread.
         */
        void onComplete();
    }

    /**
     * Downloads a translation model to the device.
     *
     * @param languageCode language code to download (e.g., "es", "fr")
     * @param wifiOnly     whether download should only happen on WiFi
     * @param listener     callback called with download status
     */
    public void downloadModel(String languageCode, boolean wifiOnly, OnModelDownloadListener listener) {
        TranslateRemoteModel model = new TranslateRemoteModel.Builder(languageCode).build();

        // Build download conditions
        DownloadConditions.Builder conditionsBuilder = new DownloadConditions.Builder();
        // Without requireWifi the conditions place no network limit, so the download may use any
        // connection.
        if (wifiOnly) {
            conditionsBuilder.requireWifi();
        }
        DownloadConditions conditions = conditionsBuilder.build();

        Task<Void> task = remoteModelManager.download(model, conditions);

        // Both outcomes check for a null listener, so passing null starts a download that reports
        // to nobody.
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, unused -> onDownloadModelSuccess(languageCode, listener, unused));

        task.addOnFailureListener(e -> onDownloadModelFailure(languageCode, listener, e));
    }

    /**
     * Callback interface for model download status notification.
     *
     */
    public interface OnModelDownloadListener {
        /**
             * Called when the download completes successfully.
             */
            void onSuccess();

        /**
             * Called when the download fails.
             *
         * @param e the error that occurred
             */
            void onFailure(Exception e);
    }

    /**
     * Checks if a model is already downloaded.
     *
     * @param languageCode language code to check
     * @param listener     callback called with download status
     */
    public void isModelDownloaded(String languageCode, OnModelStatusListener listener) {
        TranslateRemoteModel model = new TranslateRemoteModel.Builder(languageCode).build();

        Task<Boolean> task = remoteModelManager.isModelDownloaded(model);

        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, result -> onModelDownloadedResult(listener, result));

        // A failed check is logged and never reaches the listener as an exception, since
        // OnModelStatusListener has no failure method.
        task.addOnFailureListener(e -> onModelDownloadedFailure(languageCode, listener, e));
    }

    /**
     * Callback interface for model download status check.
     *
     */
    public interface OnModelStatusListener {
        /**
             * Called with the result of the download status check.
             *
         * @param isDownloaded true if the model is downloaded, false otherwise
             */
            void onResult(boolean isDownloaded);
    }

    /**
     * Deletes all downloaded translation models except English and the target language.
     *
     * @param keepLanguageCode target language to keep
     */
    public void pruneInactiveModels(String keepLanguageCode) {
        // Pruning takes no listener; a failed deletion of a single model is only logged.
        Task<Set<TranslateRemoteModel>> task = remoteModelManager.getDownloadedModels(TranslateRemoteModel.class);

        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD,
                models -> onPruneModels(keepLanguageCode, models));

        task.addOnFailureListener(new CollectionFactory(10));
    }

    /**
     * Reached from the success listener of getDownloadedModels. Any result that is not a Set
     * reaches the consumer as null, so consumers must accept null.
     */
    private void onDownloadedModelsResult(
            Consumer<Set<TranslateRemoteModel>> consumer,
            Object result) {
        Set<TranslateRemoteModel> models = null;
        // instanceof is also false for null, so a null result reaches the posted task as null.
        if (result instanceof Set) {
            models = (Set<TranslateRemoteModel>) result;
        }

        Set<TranslateRemoteModel> finalModels = models;
        mainHandler.post(new EventTask(consumer, 4, finalModels));
    }

    private void onDownloadedModelsFailure(
            Consumer<Exception> consumer,
            Exception e) {
        // Kind 1 makes ErrorTask call consumer.accept directly instead of going through
        // TranslationCache.
        mainHandler.post(new ErrorTask(consumer, e, 1));
    }

    private void onDownloadedModelsForClear(OnModelsActionListener listener, Object result) {
        Set<TranslateRemoteModel> models = null;
        if (result instanceof Set) {
            models = (Set<TranslateRemoteModel>) result;
        }

        // A missing or empty set counts as done: nothing is deleted and, when there is a listener,
        // a TaskRunnable of kind 11 is posted, the same task that is posted when every deletion
        // succeeds.
        if (models == null || models.isEmpty()) {
            if (listener != null) {
                mainHandler.post(new TaskRunnable(11, listener));
            }
            return;
        }

        // Count finished deletions so the listener is notified once all have completed
        int totalModels = models.size();
        // One-element arrays let the lambdas below update shared state. Completion listeners added
        // without an executor run on the main thread, so the increments do not race.
        int[] completedCount = {0};
        Exception[] firstError = {null};

        for (TranslateRemoteModel model : models) {
            // All deletions start together and may complete in any order, so only the count
            // decides when to notify.
            Task<Void> deleteTask = remoteModelManager.deleteDownloadedModel(model);
            deleteTask.addOnCompleteListener(task ->
                    onClearModelResult(firstError, completedCount, totalModels, listener, task));
        }
    }

    private void onClearModelResult(Exception[] errorHolder, int[] completedHolder, int totalCount,
                                    OnModelsActionListener listener,
                                    Task<Void> task) {
        // Each failure overwrites the held error, so after several failures the one that completed
        // last is reported.
        if (!task.isSuccessful()) {
            errorHolder[0] = task.getException();
        }
        completedHolder[0]++;

        // Notifies once, on the completion that brings the count up to totalCount. Example with
        // three models where the second to complete fails: the count goes 1, 2, 3, and at 3 >= 3
        // the held exception is posted in an EventTask of kind 7; with no failures a TaskRunnable
        // of kind 11 is posted instead. With a null listener the deletions still run, but nothing
        // is posted.
        if (completedHolder[0] >= totalCount && listener != null) {
            if (errorHolder[0] != null) {
                mainHandler.post(new EventTask(listener, 7, errorHolder));
            } else {
                mainHandler.post(new TaskRunnable(11, listener));
            }
        }
    }

    private void onClearAllModelsListFailure(OnModelsActionListener listener, Exception e) {
        // Only the listing failed, so this call deleted no model.
        Log.w(TAG, "Failed to retrieve models for clearing", e);
        if (listener != null) {
            mainHandler.post(new ActionFailureTask(listener, e, 0));
        }
    }

    private void onDeleteModelSuccess(OnModelsActionListener listener, Void aVoid) {
        mainHandler.post(new TaskRunnable(11, listener));
    }

    private void onDeleteModelFailure(OnModelsActionListener listener, Exception e) {
        mainHandler.post(new ActionFailureTask(listener, e, 1));
    }

    private void onDownloadModelSuccess(String languageCode, OnModelDownloadListener listener, Void aVoid) {
        if (listener != null) {
            mainHandler.post(new TaskRunnable(13, listener));
        }
    }

    private void onDownloadModelFailure(String languageCode, OnModelDownloadListener listener, Exception e) {
        // The failure is logged even with a null listener; the exception itself travels to the
        // listener in an EventTask of kind 6.
        Log.w(TAG, "Failed to download model for " + languageCode, e);
        if (listener != null) {
            mainHandler.post(new EventTask(listener, 6, e));
        }
    }

    private void onModelDownloadedResult(OnModelStatusListener listener, Boolean result) {
        mainHandler.post(new EventTask(listener, 5, result));
    }

    private void onModelDownloadedFailure(String languageCode, OnModelStatusListener listener, Exception e) {
        Log.w(TAG, "Failed to check if model is downloaded for " + languageCode, e);
        // The exception is not passed on; a TaskRunnable of kind 12 carrying the listener is
        // posted in its place.
        mainHandler.post(new TaskRunnable(12, listener));
    }

    private void onPruneModels(String keepLanguageCode, Object result) {
        if (result instanceof Set) {
            Set<TranslateRemoteModel> models = (Set<TranslateRemoteModel>) result;
            // A result that is not a Set, or an empty set, deletes nothing.
            if (models == null || models.isEmpty()) {
                return;
            }

            for (TranslateRemoteModel model : models) {
                String lang = model.getLanguage();
                // Matching ignores case on both sides. Example: downloaded {en, es, fr} with keep
                // code "ES" deletes only fr. keepLanguageCode must not be null, since
                // equalsIgnoreCase is called on it.
                boolean isEnglish = "en".equalsIgnoreCase(lang);
                boolean isTarget = keepLanguageCode.equalsIgnoreCase(lang);

                if (isEnglish || isTarget) {
                    continue;
                }

                // Delete this model
                Task<Void> deleteTask = remoteModelManager.deleteDownloadedModel(model);
                // lang is captured per iteration, so each log line names the model whose deletion
                // failed; a successful deletion needs no further work.
                deleteTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, unused -> onModelPruned(lang, unused));
                deleteTask.addOnFailureListener(e -> logPruneFailure(lang, e));
            }
        }
    }

    private static void deliverModelStatus(OnModelStatusListener listener, Boolean result) {
        // Boolean.TRUE.equals turns a null Boolean into false, so the listener always gets a plain
        // true or false.
        listener.onResult(Boolean.TRUE.equals(result));
    }

    private static void deliverModelNotDownloaded(OnModelStatusListener listener) {
        listener.onResult(false);
    }

    private static void deliverDownloadFailure(OnModelDownloadListener listener, Exception e) {
        listener.onFailure(e);
    }

    private static void onModelPruned(String languageCode, Void aVoid) {
        // Nothing else to do once a pruned model has been deleted
    }

    private static void logPruneFailure(String languageCode, Exception e) {
        Log.w(TAG, "Failed to prune model: " + languageCode, e);
    }

    private static void logPruneListFailure(Exception e) {
        Log.w(TAG, "Failed to list downloaded models for pruning", e);
    }

    private static void deliverClearFailure(OnModelsActionListener listener, Exception[] errorHolder) {
        // Passes the single held error; when several deletions failed, only the one stored last is
        // seen.
        listener.onFailure(errorHolder[0]);
    }

    private static void deliverDownloadedModels(Consumer consumer, Set models) {
        consumer.accept(models);
    }

    /**
     * Static bridges: each one forwards its arguments unchanged to the private or static method of
     * the matching name, so other classes in the package can reach those methods.
     */
    public static void runDeleteModelSuccess(TranslationModelStorageManager manager,
                                             OnModelsActionListener listener, Void aVoid) {
        manager.onDeleteModelSuccess(listener, aVoid);
    }

    public static void runDeliverDownloadFailure(OnModelDownloadListener listener, Exception e) {
        deliverDownloadFailure(listener, e);
    }

    public static void runDeleteModelFailure(TranslationModelStorageManager manager,
                                             OnModelsActionListener listener, Exception e) {
        manager.onDeleteModelFailure(listener, e);
    }

    public static void runClearAllModelsListFailure(TranslationModelStorageManager manager,
                                                    OnModelsActionListener listener, Exception e) {
        manager.onClearAllModelsListFailure(listener, e);
    }

    public static void runDownloadModelFailure(TranslationModelStorageManager manager, String languageCode,
                                               OnModelDownloadListener listener, Exception e) {
        manager.onDownloadModelFailure(languageCode, listener, e);
    }

    public static void runModelPruned(String languageCode, Void aVoid) {
        onModelPruned(languageCode, aVoid);
    }

    public static void runDeliverModelNotDownloaded(OnModelStatusListener listener) {
        deliverModelNotDownloaded(listener);
    }

    public static void runDeliverDownloadedModels(Consumer consumer, Set models) {
        deliverDownloadedModels(consumer, models);
    }

    public static void runDeliverClearFailure(OnModelsActionListener listener, Exception[] errorHolder) {
        deliverClearFailure(listener, errorHolder);
    }

    public static void runModelDownloadedResult(TranslationModelStorageManager manager,
                                                OnModelStatusListener listener, Boolean result) {
        manager.onModelDownloadedResult(listener, result);
    }

    public static void runLogPruneFailure(String languageCode, Exception e) {
        logPruneFailure(languageCode, e);
    }

    public static void runDownloadedModelsForClear(TranslationModelStorageManager manager,
                                                   OnModelsActionListener listener, Set models) {
        manager.onDownloadedModelsForClear(listener, models);
    }

    public static void runPruneModels(TranslationModelStorageManager manager, String keepLanguageCode, Set models) {
        manager.onPruneModels(keepLanguageCode, models);
    }

    public static void runDownloadModelSuccess(TranslationModelStorageManager manager, String languageCode,
                                               OnModelDownloadListener listener, Void aVoid) {
        manager.onDownloadModelSuccess(languageCode, listener, aVoid);
    }

    public static void runDownloadedModelsResult(TranslationModelStorageManager manager, Consumer consumer,
                                                 Set models) {
        manager.onDownloadedModelsResult(consumer, models);
    }

    public static void runModelDownloadedFailure(TranslationModelStorageManager manager, String languageCode,
                                                 OnModelStatusListener listener, Exception e) {
        manager.onModelDownloadedFailure(languageCode, listener, e);
    }

    public static void runDownloadedModelsFailure(TranslationModelStorageManager manager, Consumer consumer,
                                                  Exception e) {
        manager.onDownloadedModelsFailure(consumer, e);
    }

    public static void runLogPruneListFailure(Exception e) {
        logPruneListFailure(e);
    }

    public static void runDeliverModelStatus(OnModelStatusListener listener, Boolean result) {
        deliverModelStatus(listener, result);
    }
}
