/*
 * Delivers a token string on success, or a message and error code on failure.
 */
package app.callback;

public interface TokenCallback {

    public void onSuccess(String token) ;

    public void onFailed(String msg, String errorCode);
}
