/*
 * Builds fixed-size thread pools whose idle threads time out after 60 s, wrapped so callers cannot
 * reconfigure them; neither method reads priority.
 */
package com.google.android.gms.internal.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class n implements j {
    n() {
    }

    @Override
    public final ExecutorService zaa(int poolSize, int priority) {
        // Uses four threads whatever poolSize says; e.g. zaa(8, p) gives a pool of 4.
        return zaa(4, Executors.defaultThreadFactory(), priority);
    }

    @Override
    public final ExecutorService zaa(int poolSize, ThreadFactory threadFactory, int priority) {
        // The unbounded queue means the pool never grows past poolSize; extra tasks wait in line.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(poolSize, poolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return Executors.unconfigurableExecutorService(threadPoolExecutor);
    }
}
