/*
 * Runs each submitted task by posting it to a handler bound to the given Looper, so tasks run on
 * that looper's thread in posting order.
 */
package com.google.android.gms.common.util.o;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.base.o;

import java.util.concurrent.Executor;

public class a_2 implements Executor {
    private final Handler a;

    public a_2(Looper looper) {
        this.a = new o(looper);
    }

    @Override
    public void execute(Runnable command) {
        this.a.post(command);
    }
}
