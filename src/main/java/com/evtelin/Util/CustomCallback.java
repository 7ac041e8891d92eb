/*
 * Declares a two-outcome callback, each outcome carrying an int code and a string.
 */
package com.evtelin.Util;

public interface CustomCallback {
    void onError(int code, String errorMsg);

    void onSuccess(int code, String content);
}
