/*
 * Drawable state with no changing configurations whose newDrawable returns the static e.a.
 */
package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

final class h extends Drawable.ConstantState {
    @Override
    public final int getChangingConfigurations() {
        return 0;
    }

    @Override
    public final Drawable newDrawable() {
        return e.a;
    }
}
