/*
 * Caches up to 10 drawables, counting one per entry.
 */
package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import android.util.LruCache;

public final class i extends LruCache<Object, Drawable> {
    public i() {
        super(10);
    }
}
