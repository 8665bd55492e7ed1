package dk.galbemex.data;

import java.util.List;

/** Callback for fetching replies on a specific ticket. */
public interface FeedbackManager$RepliesCallback {
    void onSuccess(List<FeedbackManager$ReplyItem> replies);
    /**
     * Gets text such as "HTTP 404" when the server answers with a failing status.
     */
    void onError(String errorMessage);
}
