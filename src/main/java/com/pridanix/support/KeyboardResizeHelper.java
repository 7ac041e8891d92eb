/*
 * Resizes an Activity's content view to the window area that the soft keyboard leaves visible. The
 * constructor's global layout listener runs adjustContentHeight on each layout pass, and that
 * method acts only when the visible frame height differs from the last one seen.
 */
package com.pridanix.support;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizeHelper {
    private View contentView;
    /**
     * Last visible height acted on; it starts at 0, so the first layout pass always adjusts.
     */
    private int visibleHeight;
    private FrameLayout.LayoutParams contentParams;

    private KeyboardResizeHelper(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustContentHeight();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * 计算出布局区域高度
     */
    private int computeVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);

        return rect.bottom - rect.top;
    }

    /**
     * 为Activity的内容视图注册布局监听，软键盘显示或隐藏时调整其高度
     */
    public static void assistActivity(Activity activity) {
        new KeyboardResizeHelper(activity);
    }

    private void adjustContentHeight() {
        int thisTimeHeight = computeVisibleHeight();

        if (thisTimeHeight != visibleHeight) {
            int rootHeight = contentView.getRootView().getHeight();

            // 软键盘高度
            int keyboardHeight = rootHeight - thisTimeHeight;

            // Example: a root of 2000 px and a visible height of 1200 give 800 > 500, so the
            // height becomes 1200; a visible height of 1950 gives 50, which counts as no keyboard,
            // so the height is 2000.
            if (keyboardHeight > (rootHeight / 4)) {
                contentParams.height = rootHeight - keyboardHeight;
            } else {//当键盘隐藏时，保持窗口全屏
                contentParams.height = rootHeight;
            }

            contentView.requestLayout();
            // requestLayout starts another layout pass; storing the height here makes that pass
            // skip this block, which avoids a loop.
            visibleHeight = thisTimeHeight;
        }
    }
}
