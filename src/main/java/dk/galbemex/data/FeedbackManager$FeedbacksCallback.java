package dk.galbemex.data;

import java.util.List;

/** Callback for fetching the list of the user's tickets. */
public interface FeedbackManager$FeedbacksCallback {
    void onSuccess(List<FeedbackManager$FeedbackItem> feedbacks);
    /**
     * Gets text such as "HTTP 500" when the server answers with a failing status.
     */
    void onError(String errorMessage);
}
