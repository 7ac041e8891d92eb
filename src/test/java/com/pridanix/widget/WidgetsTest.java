/*
 * Exercises the custom views under Robolectric: the list height cap, the loading dialog's two
 * layouts, the keyboard helper's content height, and two floating buttons. One button floats as a
 * window and the other sits inside a layout; each is dragged with synthesized touch events and
 * must snap to the nearer screen edge. For the window button the test also polls until its logo
 * switches to the half-hidden drawable. The drag helper sends down, move and up, and idles the
 * main looper between move and release.
 */
package com.pridanix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pridanix.support.KeyboardResizeHelper;
import com.pridanix.util.FloatView_util;
import com.ptft0820.kovhw.R;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The widgets, and the floating buttons' snap to the nearer edge. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static MotionEvent touch(int action, float x, float y) {
        // Down time and event time are both now, and metaState is 0.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /**
     * Always starts at (10,10) on the logo and ends at the target, so only the target decides the
     * nearer edge.
     */
    private static void drag(View logo, float toX, float toY) {
        logo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        logo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, toX, toY));
        // A finger's drag spans frames: the moved view is laid out before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        logo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, toX, toY));
    }

    @Test
    public void maxListViewIsNoTallerThanItsMaximum() {
        MaxListView list = new MaxListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(30, "row")));
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // With no cap set, the exact 2000 spec is kept.
        assertEquals(2000, list.getMeasuredHeight());
        // A cap of 120 wins even over an EXACTLY spec of 2000.
        list.setListViewHeight(120);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        assertEquals(120, list.getMeasuredHeight());
        // -1 counts as no cap, so the height is back to 2000.
        list.setListViewHeight(-1);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        assertEquals(2000, list.getMeasuredHeight());
    }

    @Test
    public void loadingDialogShowsTheSpinnerLayoutUnlessToldNot() {
        LoadingDialog spinner = new LoadingDialog(activity, true);
        spinner.show();
        // The spinner layout has no android.R.id.message view, while the plain dialog does.
        assertNull(spinner.findViewById(android.R.id.message));
        LoadingDialog plain = new LoadingDialog(activity, false);
        plain.show();
        assertNotNull(plain.findViewById(android.R.id.message));
    }

    @Test
    public void keyboardHelperKeepsTheContentFullHeightWithoutAKeyboard() {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // A 100x100 child in the content frame; dispatchOnGlobalLayout below runs the helper's
        // listener at once.
        content.addView(new View(activity), new FrameLayout.LayoutParams(100, 100));
        KeyboardResizeHelper.assistActivity(activity);
        View child = content.getChildAt(0);
        child.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(child.getRootView().getHeight(), child.getLayoutParams().height);
    }

    @Test
    public void windowFloatViewSnapsToTheNearerEdgeAndHides() {
        FloatView floatView = new FloatView(activity);
        // The window button's position lives in its WindowManager params, where x is the
        // horizontal offset.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        ImageView logo = floatView.findViewById(R.id.whale_float_view_icon_imageView);
        // Ends 20 px from the right edge, so the right edge is nearer.
        drag(logo, width - 20, 400);
        long end = System.currentTimeMillis() + 5000;
        // Idles for up to 5 s until x equals the full screen width, that is, snapped right.
        while (params.x != width && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(width, params.x);
        // Up to 6 s more for the logo to switch to the half-right drawable.
        end = System.currentTimeMillis() + 6000;
        while (shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.qg_float_view_logo_half_right && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(R.drawable.qg_float_view_logo_half_right, shadowOf(logo.getDrawable()).getCreatedFromResId());
        floatView.destroy();
    }

    @Test
    public void floatButtonSnapsToTheNearerEdgeOnRelease() {
        FloatView_util button = new FloatView_util(activity);
        // Idling after show lets the button attach and get its layout params.
        button.show();
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        View logo = button.findViewById(R.id.whale_float_view_icon_imageView);
        int width = activity.getResources().getDisplayMetrics().widthPixels;

        // A purely horizontal drag moves it too.
        drag(logo, width - 30, 10);
        shadowOf(Looper.getMainLooper()).idle();
        // Snapped right means RIGHT gravity with a left margin of 0.
        assertTrue((params.gravity & android.view.Gravity.RIGHT) == android.view.Gravity.RIGHT);
        assertEquals(0, params.leftMargin);
        // Ending 40 px from the left makes the left edge nearer, and gravity becomes exactly LEFT.
        drag(logo, 40, 500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.Gravity.LEFT, params.gravity);
    }
}
