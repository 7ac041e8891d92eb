/*
 * Supplies the executor factory, an n created when the class loads.
 */
package com.google.android.gms.internal.base;

public final class l {
    private static volatile j a;

    static {
        a = new n();
    }

    public static j zact() {
        return a;
    }
}
