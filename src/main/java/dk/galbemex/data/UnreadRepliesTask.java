package dk.galbemex.data;

import android.content.Context;

/**
 * Asks the feedback service for the support replies to this client's tickets that it has not
 * delivered yet and shows a notification for each. Kind 0 is the only kind.
 */
public final class UnreadRepliesTask implements Runnable {
    static final String UNREAD_URL = "https://service.example/api/feedback/unread";

    public final Context context;
    public final int kind;

    public UnreadRepliesTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        String url = ClientPrefs.serviceUrl(context, UNREAD_URL) + "?client_id=" + ResultPost.encode(FeedbackUtils.getInstallationId(context));
        FeedbackManager.RepliesResponse response = ResultPost.get(url, FeedbackManager.RepliesResponse.class, 4, null);
        if (response != null && response.replies != null) {
            for (FeedbackManager.ReplyItem reply : response.replies) {
                FeedbackUtils.showFeedbackNotification(context, reply);
            }
        }
    }
}
