/*
 * Creates executor services from a pool size, an optional ThreadFactory and a priority.
 */
package com.google.android.gms.internal.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface j {
    ExecutorService zaa(int poolSize, int priority);

    ExecutorService zaa(int poolSize, ThreadFactory threadFactory, int priority);
}
