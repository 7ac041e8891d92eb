/*
 * Single-method listener told when a logout has completed.
 */
package app.callback;

public interface LogoutCallback {
    void onSuccess();
}
