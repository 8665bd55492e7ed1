package dk.galbemex.data;

import json.JsonKey;

/** Request body for submitting feedback. */
class FeedbackManager$FeedbackSubmitRequest {
    @JsonKey("device_id")   String deviceId;
    @JsonKey("device_model") String deviceModel;
    @JsonKey("app_version") String appVersion;
    @JsonKey("os_version")  String osVersion;
    @JsonKey("client_id")   String clientId;
    @JsonKey("type")        String type;
    @JsonKey("subject")     String subject;
    @JsonKey("message")     String message;
    @JsonKey("contact")     String contact;
}
