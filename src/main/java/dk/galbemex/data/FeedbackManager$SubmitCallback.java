package dk.galbemex.data;

/** Callback for submitting feedback. */
public interface FeedbackManager$SubmitCallback {
    /**
     * Receives the ticket_id assigned to the newly submitted feedback.
     */
    void onSuccess(String ticketId);
    void onError(String errorMessage);
}
