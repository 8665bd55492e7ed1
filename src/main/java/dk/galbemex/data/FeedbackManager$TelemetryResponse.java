package dk.galbemex.data;

import json.JsonKey;

/** Telemetry response from the server. */
class FeedbackManager$TelemetryResponse {
    @JsonKey("success")        boolean success;
    /**
     * Number of unread replies, returned with each telemetry call.
     */
    @JsonKey("unread_replies") int unreadReplies;
}
