package com.google.android.gms.internal.base;

/**
 * An empty drawable whose configuration values live in a g, so copies made through newDrawable
 * share them.
 */
public final class d_2 extends e {
    private final g a;

    d_2(g state) {
        this.a = new g(state);
    }

    /**
     * The shared state's bits are added to the drawable's own. The test expects 4 when the state's
     * a is 4.
     */
    @Override
    public final int getChangingConfigurations() {
        return super.getChangingConfigurations() | this.a.a;
    }

    @Override
    public final ConstantState getConstantState() {
        return this.a;
    }
}
