package dk.galbemex.data;

import java.util.List;

import json.JsonKey;

/** Response carrying the replies on a ticket. */
class FeedbackManager$RepliesResponse {
    @JsonKey("success") boolean success;
    /**
     * Deserialized from the "replies" array, with one ReplyItem per entry.
     */
    @JsonKey("replies") List<FeedbackManager$ReplyItem> replies;
}
