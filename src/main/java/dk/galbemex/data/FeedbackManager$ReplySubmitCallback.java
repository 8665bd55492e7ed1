package dk.galbemex.data;

/** Callback for submitting a reply. */
public interface FeedbackManager$ReplySubmitCallback {
    /**
     * Carries no payload on success; failures arrive as a message string through onError.
     */
    void onSuccess();
    void onError(String errorMessage);
}
