/*
 * Shared drawable state holding two ints copied from another g, or zeros when it is null;
 * newDrawable builds a d_2 over this state.
 */
package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

final class g extends Drawable.ConstantState {
    int a;
    int b;

    g(g other) {
        if (other != null) {
            this.a = other.a;
            this.b = other.b;
        }
    }

    @Override
    public final int getChangingConfigurations() {
        return this.a;
    }

    @Override
    public final Drawable newDrawable() {
        return new d_2(this);
    }
}
