/*
 * Callback that receives an ErrorCode together with a text message.
 */
package jp.co.dorsaria.ngfclient.skyway.callback;

import jp.co.dorsaria.ngfclient.skyway.value.ErrorCode;

@FunctionalInterface
public interface OnError {
    void accept(ErrorCode code, String message);
}
