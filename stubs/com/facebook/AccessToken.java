/*
 * Stand-in for the Facebook SDK (sign-in is not rebuilt here): an access token that the Facebook
 * sign-in stand-in issued. The tokens it issued are also what the server stand-in asks, as the real
 * server asks Facebook, to learn whose token it got.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccessToken {
    private static final Map<String, String> ISSUED = new ConcurrentHashMap<>();
    static final List<AccessTokenTracker> TRACKERS = new ArrayList<>();
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
        ISSUED.put(token, userId);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * The Facebook user id the token was issued to, or null for a token never issued.
     */
    public static String userIdOf(String token) {
        return ISSUED.get(token);
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        // Every set is reported, even of the same token; the real SDK reports only changes.
        for (AccessTokenTracker tracker : new ArrayList<>(TRACKERS)) {
            tracker.onCurrentAccessTokenChanged(old, token);
        }
    }
}
