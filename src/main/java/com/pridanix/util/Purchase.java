package com.pridanix.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Play purchase: the purchase data JSON as the store gave it, and its signature.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String developerPayload;

    /**
     * originalJson is parsed once, and malformed JSON throws, so no Purchase exists for it. A
     * missing developerPayload gives an empty string.
     */
    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.developerPayload = new JSONObject(originalJson).optString("developerPayload");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
