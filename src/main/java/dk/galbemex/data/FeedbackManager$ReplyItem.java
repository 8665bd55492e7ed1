package dk.galbemex.data;

import json.JsonKey;

/** A single reply within a feedback thread. */
public class FeedbackManager$ReplyItem {
    @JsonKey("id")          public int id;
    @JsonKey("ticket_id")   public String ticketId;
    @JsonKey("feedback_id") public int feedbackId;
    @JsonKey("sender")      public String sender;
    @JsonKey("message")     public String message;
    @JsonKey("created_at")  public String createdAt;
    /**
     * Kept as an int rather than a boolean, so compare it against numbers, not true/false.
     */
    @JsonKey("is_read")     public int isRead;
}
