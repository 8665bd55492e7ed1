package dk.galbemex.data;

import json.JsonKey;

/** Request body for a user reply on a ticket. */
class FeedbackManager$UserReplyRequest {
    /**
     * Identifies the ticket by its string ticket_id, not by the numeric feedback id.
     */
    @JsonKey("ticket_id") String ticketId;
    @JsonKey("client_id") String clientId;
    @JsonKey("message")   String message;
}
