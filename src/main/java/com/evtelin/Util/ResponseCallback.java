/*
 * Receives either a failure as an exception or the parsed code, message and data.
 */
package com.evtelin.Util;

public interface ResponseCallback {
    void onError(Exception exception);

    void onFinish(int responseCode, String responseMsg, String content);
}
