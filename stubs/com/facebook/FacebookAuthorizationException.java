/*
 * Stand-in for the Facebook SDK: a sign-in that Facebook refused.
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
