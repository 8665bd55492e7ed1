package dk.galbemex.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The feedback service's messages: tickets, replies and telemetry, as the server sends and takes them
 * in JSON, and the callbacks that get the results.
 */
public final class FeedbackManager {
    private FeedbackManager() {
    }

    /** A single feedback ticket as returned in the list. */
    public static class FeedbackItem {
        @SerializedName("id")           public int id;
        @SerializedName("ticket_id")    public String ticketId;
        @SerializedName("type")         public String type;
        @SerializedName("subject")      public String subject;
        @SerializedName("message")      public String message;
        @SerializedName("status")       public String status;
        @SerializedName("created_at")   public String createdAt;
        @SerializedName("reply_count")  public int replyCount;
        @SerializedName("unread_replies") public int unreadReplies;
    }

    /** A single reply within a feedback thread. */
    public static class ReplyItem {
        @SerializedName("id")          public int id;
        @SerializedName("ticket_id")   public String ticketId;
        @SerializedName("feedback_id") public int feedbackId;
        @SerializedName("sender")      public String sender;
        @SerializedName("message")     public String message;
        @SerializedName("created_at")  public String createdAt;
        /**
         * Kept as an int rather than a boolean, so compare it against numbers, not true/false.
         */
        @SerializedName("is_read")     public int isRead;
    }

    /** Request body for submitting feedback. */
    static class FeedbackSubmitRequest {
        @SerializedName("device_id")   String deviceId;
        @SerializedName("device_model") String deviceModel;
        @SerializedName("app_version") String appVersion;
        @SerializedName("os_version")  String osVersion;
        @SerializedName("client_id")   String clientId;
        @SerializedName("type")        String type;
        @SerializedName("subject")     String subject;
        @SerializedName("message")     String message;
        @SerializedName("contact")     String contact;
    }

    /** Response to a feedback submission. */
    static class FeedbackSubmitResponse {
        @SerializedName("success")    boolean success;
        @SerializedName("ticket_id")  String ticketId;
        @SerializedName("error")      String error;
    }

    /** Response carrying the list of the user's tickets. */
    static class FeedbacksResponse {
        @SerializedName("success")   boolean success;
        /**
         * Deserialized from the "feedbacks" array, with one FeedbackItem per entry.
         */
        @SerializedName("feedbacks") List<FeedbackItem> feedbacks;
    }

    /** Response carrying the replies on a ticket. */
    static class RepliesResponse {
        @SerializedName("success") boolean success;
        /**
         * Deserialized from the "replies" array, with one ReplyItem per entry.
         */
        @SerializedName("replies") List<ReplyItem> replies;
    }

    /** Generic success/error response. */
    static class GenericResponse {
        @SerializedName("success") boolean success;
        /**
         * Used where only a success flag and an error string come back.
         */
        @SerializedName("error")   String error;
    }

    /** Telemetry request body. */
    static class TelemetryRequest {
        @SerializedName("device_id")    String deviceId;
        @SerializedName("nickname")     String nickname;
        @SerializedName("device_model") String deviceModel;
        @SerializedName("app_version")  String appVersion;
        @SerializedName("os_version")   String osVersion;
        @SerializedName("locale")       String locale;
        @SerializedName("client_id")    String clientId;
    }

    /** Telemetry response from the server. */
    static class TelemetryResponse {
        @SerializedName("success")        boolean success;
        /**
         * Number of unread replies, returned with each telemetry call.
         */
        @SerializedName("unread_replies") int unreadReplies;
    }

    /** Request body for a user reply on a ticket. */
    static class UserReplyRequest {
        /**
         * Identifies the ticket by its string ticket_id, not by the numeric feedback id.
         */
        @SerializedName("ticket_id") String ticketId;
        @SerializedName("client_id") String clientId;
        @SerializedName("message")   String message;
    }

    /** Callback for fetching the list of the user's tickets. */
    public interface FeedbacksCallback {
        void onSuccess(List<FeedbackItem> feedbacks);
        /**
         * Gets text such as "HTTP 500" when the server answers with a failing status.
         */
        void onError(String errorMessage);
    }

    /** Callback for fetching replies on a specific ticket. */
    public interface RepliesCallback {
        void onSuccess(List<ReplyItem> replies);
        /**
         * Gets text such as "HTTP 404" when the server answers with a failing status.
         */
        void onError(String errorMessage);
    }

    /** Callback for submitting a reply. */
    public interface ReplySubmitCallback {
        /**
         * Carries no payload on success; failures arrive as a message string through onError.
         */
        void onSuccess();
        void onError(String errorMessage);
    }

    /** Callback for submitting feedback. */
    public interface SubmitCallback {
        /**
         * Receives the ticket_id assigned to the newly submitted feedback.
         */
        void onSuccess(String ticketId);
        void onError(String errorMessage);
    }
}
