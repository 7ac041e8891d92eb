/*
 * Builds threads from the platform default factory, each wrapping its task in c_2 and numbered per
 * factory.
 */
package com.google.android.gms.common.util.o;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class b_2 implements ThreadFactory {
    private final AtomicInteger b;
    private final ThreadFactory c;
    private final String a;

    public b_2(String str) {
        this(str, 0);
    }

    private b_2(String str, int ignored) {
        this.b = new AtomicInteger();
        this.c = Executors.defaultThreadFactory();
        // A null name fails here at construction, not later when a thread is made.
        this.a = Preconditions.checkNotNull(str, "Name must not be null");
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread newThread = this.c.newThread(new c_2(runnable, 0));
        String str = this.a;
        // Names threads "name[n]" with n counting from 0, e.g. "worker[0]", "worker[1]". The extra
        // capacity of 13 covers two brackets plus the 11 characters of the longest int.
        newThread.setName(new StringBuilder(String.valueOf(str).length() + 13).append(str).append("[").append(this.b.getAndIncrement()).append("]").toString());
        return newThread;
    }
}
