/*
 * Enumerates three callback categories, each paired with a lowercase string code returned by
 * code().
 */
package jp.co.dorsaria.ngfclient.skyway.value;

public enum CallbackType {
    PEER("peer"),
    MEDIA("media"),
    DATA("data")
    ;

    private final String code;

    CallbackType(String code) {
        this.code = code;
    }

    public String code() {
        return code;
    }
}
