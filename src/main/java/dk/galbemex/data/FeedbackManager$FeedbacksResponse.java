package dk.galbemex.data;

import java.util.List;

import json.JsonKey;

/** Response carrying the list of the user's tickets. */
class FeedbackManager$FeedbacksResponse {
    @JsonKey("success")   boolean success;
    /**
     * Deserialized from the "feedbacks" array, with one FeedbackItem per entry.
     */
    @JsonKey("feedbacks") List<FeedbackManager$FeedbackItem> feedbacks;
}
