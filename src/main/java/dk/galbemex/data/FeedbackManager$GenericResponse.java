package dk.galbemex.data;

import json.JsonKey;

/** Generic success/error response. */
class FeedbackManager$GenericResponse {
    @JsonKey("success") boolean success;
    /**
     * Used where only a success flag and an error string come back.
     */
    @JsonKey("error")   String error;
}
