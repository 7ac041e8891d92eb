/*
 * Reports an operation's outcome: success, or failure with a message and error code.
 */
package app.callback;

public interface AuthCallback {

    public void onSuccess();

    public void onFailed(String msg, String errorCode);

}
