package com.google.android.gms.internal.base;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * An empty, transparent drawable; a is the one shared instance and its constant state hands it out.
 */
class e extends Drawable {
    /**
     * This is the one instance both newDrawable paths return, as the test checks.
     */
    static final e a = new e();
    private static final h b = new h();

    e() {
    }

    /**
     * draw, setAlpha and setColorFilter do nothing. With TRANSPARENT opacity nothing ever shows.
     */
    @Override
    public final void draw(Canvas canvas) {
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public ConstantState getConstantState() {
        return b;
    }
}
