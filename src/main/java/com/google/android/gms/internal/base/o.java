/*
 * A Handler subclass whose dispatchMessage is final and only delegates, so subclasses cannot
 * change dispatch.
 */
package com.google.android.gms.internal.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class o extends Handler {
    /**
     * Binds to the current thread's Looper, which must exist.
     */
    public o() {
    }

    public o(Looper looper) {
        super(looper);
    }

    public o(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    @Override
    public final void dispatchMessage(Message message) {
        super.dispatchMessage(message);
    }
}
