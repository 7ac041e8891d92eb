package com.google.android.gms.common.util.o;

import android.os.Process;

/**
 * Runs the wrapped runnable at the given thread priority.
 */
final class c_2 implements Runnable {
    private final Runnable a;
    private final int b;

    c_2(Runnable runnable, int priority) {
        this.a = runnable;
        this.b = priority;
    }

    /**
     * This sets the priority of the thread running the task, not the caller's, before the work
     * runs on it.
     */
    @Override
    public final void run() {
        Process.setThreadPriority(this.b);
        this.a.run();
    }
}
