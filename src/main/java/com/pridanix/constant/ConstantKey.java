/*
 * Exposes a single ConstantKey through getInstance, creating it with new on the first call.
 */
package com.pridanix.constant;

import android.app.Application;

public class ConstantKey extends Application {

    private static ConstantKey instance;

    public static ConstantKey getInstance() {
        if (instance == null) {
            instance = new ConstantKey();
        }
        return instance;
    }
}
