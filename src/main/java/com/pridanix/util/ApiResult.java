package com.pridanix.util;

/**
 * Outcome of a billing call: a response code, 0 for success, and its message.
 */
public class ApiResult {
    private final int response;
    private final String message;

    public ApiResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /**
     * Any code but 0 is a failure, negatives included.
     */
    public boolean isFailure() {
        return response != 0;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // The result looks like "3:message". A null message prints as "null".
        return response + ":" + message;
    }
}
