/*
 * Receives login results: a session, a failure, or H5 data as a JSON string.
 */
package app.callback;

import com.pridanix.bean.UserSession;

public interface LoginNotifier {
    void onSuccess(UserSession userSession);

    void onFailed(String msg, String errorCode);

    void onH5Success(String data);
}
