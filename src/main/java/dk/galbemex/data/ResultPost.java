package dk.galbemex.data;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.listeners.TicketCallback;

import dk.galbemex.gui.TeamTalkApplication;

/**
 * The feedback service's reads and the results that go back to the main thread, by kind:
 * 0 hands a reply's answer (first, a GenericResponse) to its ReplySubmitCallback (second);
 * 1 hands a failure (second) to the feedback callback in first;
 * 2 loads this client's tickets (first is a Context) into a FeedbacksCallback (second);
 * 3 loads the replies of a ticket (first is its ticket id) into a RepliesCallback (second);
 * 6 reports a failed update check (second) to the UpdateCheckListener in first, which may be null.
 * Kinds 2 and 3 run on the feedback executor, the others on the main thread.
 */
public final class ResultPost implements Runnable {
    static final String LIST_URL = "https://service.example/api/feedback/list";
    static final String REPLIES_URL = "https://service.example/api/feedback/replies";

    public final int kind;
    public final Object first;
    public final Object second;

    public ResultPost(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public ResultPost(TicketCallback callback, Exception error) {
        this(callback, 1, error);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                FeedbackManager.GenericResponse response = (FeedbackManager.GenericResponse) first;
                FeedbackManager.ReplySubmitCallback callback = (FeedbackManager.ReplySubmitCallback) second;
                if (response != null && response.success) {
                    callback.onSuccess();
                } else {
                    callback.onError(response != null && response.error != null ? response.error : "Empty response");
                }
                return;
            }
            case 1: {
                Exception error = (Exception) second;
                String text = error.getMessage() != null ? error.getMessage() : error.toString();
                if (first instanceof FeedbackManager.RepliesCallback) {
                    ((FeedbackManager.RepliesCallback) first).onError(text);
                } else if (first instanceof FeedbackManager.FeedbacksCallback) {
                    ((FeedbackManager.FeedbacksCallback) first).onError(text);
                } else if (first instanceof FeedbackManager.SubmitCallback) {
                    ((FeedbackManager.SubmitCallback) first).onError(text);
                } else {
                    ((FeedbackManager.ReplySubmitCallback) first).onError(text);
                }
                return;
            }
            case 2: {
                Context context = (Context) first;
                FeedbackManager.FeedbacksCallback callback = (FeedbackManager.FeedbacksCallback) second;
                String url = ClientPrefs.serviceUrl(context, LIST_URL) + "?client_id=" + encode(FeedbackUtils.getInstallationId(context));
                FeedbackManager.FeedbacksResponse response = get(url, FeedbackManager.FeedbacksResponse.class, 5, callback);
                if (response != null) {
                    FeedbackUtils.mainHandler.post(() -> callback.onSuccess(response.feedbacks != null ? response.feedbacks : new ArrayList<>()));
                }
                return;
            }
            case 3: {
                FeedbackManager.RepliesCallback callback = (FeedbackManager.RepliesCallback) second;
                // The setting is read through the screen that shows the replies.
                Context context = TeamTalkApplication.currentActivity != null ? TeamTalkApplication.currentActivity.get() : null;
                String url = ClientPrefs.serviceUrl(context, REPLIES_URL) + "?ticket_id=" + encode((String) first);
                FeedbackManager.RepliesResponse response = get(url, FeedbackManager.RepliesResponse.class, 4, callback);
                if (response != null) {
                    FeedbackUtils.mainHandler.post(() -> callback.onSuccess(response.replies != null ? response.replies : new ArrayList<>()));
                }
                return;
            }
            default: {
                UpdateCheckListener listener = (UpdateCheckListener) first;
                Exception error = (Exception) second;
                if (listener != null) {
                    listener.onUpdateCheckResult(false, null, String.valueOf(error.getMessage()));
                }
            }
        }
    }

    /**
     * GETs a JSON answer of the feedback service. A failing status goes to the callback as
     * DispatchRunnable statusKind ("HTTP n"), an error as kind 1; both return null. A null callback
     * hears nothing.
     */
    static <T> T get(String url, Class<T> type, int statusKind, Object callback) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                if (callback != null) {
                    FeedbackUtils.mainHandler.post(new DispatchRunnable(code, statusKind, callback));
                }
                return null;
            }
            try (BufferedInputStream bis = new BufferedInputStream(conn.getInputStream())) {
                T result = FeedbackUtils.gson.fromJson(new String(FeedbackUtils.readAllBytes(bis), StandardCharsets.UTF_8), type);
                if (result == null) {
                    throw new IOException("Empty response");
                }
                return result;
            }
        } catch (Exception e) {
            if (callback != null) {
                FeedbackUtils.mainHandler.post(new ResultPost(callback, 1, e));
            }
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
