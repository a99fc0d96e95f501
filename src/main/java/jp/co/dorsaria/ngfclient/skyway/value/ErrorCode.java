package jp.co.dorsaria.ngfclient.skyway.value;

/**
 * code() gives the string sent to Dart as the error code, e.g. "INVALID_ARGUMENTS".
 */
public enum ErrorCode {
    INVALID_ARGUMENTS("INVALID_ARGUMENTS"),
    INVALID_STATE("INVALID_STATE"),
    INITIALIZE_ERROR("INITIALIZE_ERROR"),
    PEER_ERROR("PEER_ERROR"),
    UNKNOWN("UNKNOWN")
    ;

    private final String code;

    ErrorCode(String code) {
        this.code = code;
    }

    public String code() {
        return code;
    }
}
