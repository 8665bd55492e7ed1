package dk.galbemex.data;

import json.JsonKey;

/** Response to a feedback submission. */
class FeedbackManager$FeedbackSubmitResponse {
    @JsonKey("success")    boolean success;
    @JsonKey("ticket_id")  String ticketId;
    @JsonKey("error")      String error;
}
