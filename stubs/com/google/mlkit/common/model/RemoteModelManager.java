// Stand-in for ML Kit's com.google.mlkit.common.model.RemoteModelManager (ML Kit is not served).
// Nothing is fetched and no network is used: a "downloaded" model is one small state file in the
// app's files dir, files/remote_models/<model class>/<model name>, holding the time it was recorded.
// download writes it (once the download conditions hold: a Wi-Fi-only download fails while the
// active network is not Wi-Fi), deleteDownloadedModel removes it, isModelDownloaded and
// getDownloadedModels read the folder. The work runs on the calling thread and the returned tasks
// are already complete; their listeners run as the tasks library schedules them.
package com.google.mlkit.common.model;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public class RemoteModelManager {
    private static final RemoteModelManager INSTANCE = new RemoteModelManager();

    public static RemoteModelManager getInstance() {
        return INSTANCE;
    }

    public Task<Void> download(RemoteModel model, DownloadConditions conditions) {
        return run(() -> {
            if (conditions.isWifiRequired() && !onWifi(context())) {
                throw new IOException("Download of " + model.getModelName() + " waits for Wi-Fi");
            }
            File file = stateFile(model.getClass(), model.getModelName());
            File folder = file.getParentFile();
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(("downloaded=" + System.currentTimeMillis() + "\n").getBytes(StandardCharsets.UTF_8));
            }
            return null;
        });
    }

    public Task<Void> deleteDownloadedModel(RemoteModel model) {
        return run(() -> {
            File file = stateFile(model.getClass(), model.getModelName());
            if (file.exists() && !file.delete()) {
                throw new IOException("Cannot delete " + file);
            }
            return null;
        });
    }

    public Task<Boolean> isModelDownloaded(RemoteModel model) {
        return run(() -> stateFile(model.getClass(), model.getModelName()).isFile());
    }

    public <T extends RemoteModel> Task<Set<T>> getDownloadedModels(Class<T> type) {
        return run(() -> {
            Set<T> models = new HashSet<>();
            File[] files = folder(type).listFiles();
            if (files != null) {
                Constructor<T> constructor = type.getDeclaredConstructor(String.class);
                constructor.setAccessible(true);
                for (File file : files) {
                    if (file.isFile()) {
                        models.add(constructor.newInstance(file.getName()));
                    }
                }
            }
            return models;
        });
    }

    private static <T> Task<T> run(Callable<T> work) {
        try {
            return Tasks.forResult(work.call());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static File folder(Class<?> type) {
        return new File(new File(context().getFilesDir(), "remote_models"), type.getSimpleName());
    }

    private static File stateFile(Class<?> type, String name) {
        return new File(folder(type), name);
    }

    private static boolean onWifi(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        try {
            Network network = manager == null ? null : manager.getActiveNetwork();
            NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } catch (SecurityException e) {
            return false;
        }
    }

    /** The callers pass no context, so the running application's one is looked up each time. */
    private static Context context() {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application != null) {
                return application;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application context", e);
        }
        throw new IllegalStateException("No application context");
    }
}
