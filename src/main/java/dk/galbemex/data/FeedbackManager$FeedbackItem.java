package dk.galbemex.data;

import json.JsonKey;

/** A single feedback ticket as returned in the list. */
public class FeedbackManager$FeedbackItem {
    @JsonKey("id")           public int id;
    @JsonKey("ticket_id")    public String ticketId;
    @JsonKey("type")         public String type;
    @JsonKey("subject")      public String subject;
    @JsonKey("message")      public String message;
    @JsonKey("status")       public String status;
    @JsonKey("created_at")   public String createdAt;
    @JsonKey("reply_count")  public int replyCount;
    @JsonKey("unread_replies") public int unreadReplies;
}
