package dk.galbemex.data;

import json.JsonKey;

/** Telemetry request body. */
class FeedbackManager$TelemetryRequest {
    @JsonKey("device_id")    String deviceId;
    @JsonKey("nickname")     String nickname;
    @JsonKey("device_model") String deviceModel;
    @JsonKey("app_version")  String appVersion;
    @JsonKey("os_version")   String osVersion;
    @JsonKey("locale")       String locale;
    @JsonKey("client_id")    String clientId;
}
