/*
 * Holds the constant a, set to 2 in a static block.
 */
package com.google.android.gms.internal.base;

public final class m {
    public static final int a;

    static {
        a = 2;
    }
}
