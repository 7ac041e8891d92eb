/*
 * A draggable floating logo is attached to an activity's decor view. It snaps to the left or right
 * edge when released, and tapping the logo toggles a two-item menu. The constructor inflates and
 * measures the layout, reads the screen size and adds the view hidden, and show() recentres it
 * vertically and makes it visible. Touches move the view by rewriting its FrameLayout margins. On
 * release the logo's centre picks a side, alignToSide reshapes the menu margins and a hide timer
 * starts. After 3 s the menu closes, and 3 s later the logo is tucked half off the edge; a
 * touch-down, hide() or destroy() cancels both stages.
 */
package com.pridanix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.CustomEntry;
import com.pridanix.activity.UserCenterActivity;
import com.pridanix.bean.SdkState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FloatView_util extends FrameLayout implements View.OnTouchListener {


    /**
     * Set once a move passes the 3-pixel threshold and reset on touch-down, so the click that
     * follows a drag does not toggle the menu.
     */
    private boolean isDragging;
    private FrameLayout floatRoot;
    private ImageView logoView;
    private TextView accountView;
    private TextView feedbackView;
    private Context context;
    private Activity activity;
    /**
     * Marks the first qualifying move of a gesture so the full logo image is restored only once
     * per drag; cleared on release or cancel.
     */
    private boolean isDragStarted = false;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Side chosen at the last release, false (left) until then; read by the tuck runnable and by
     * touch-down to pick which margin to reset.
     */
    private boolean onRightSide;
    /**
     * Finger position inside the logo at touch-down, in view-local pixels; subtracting it from raw
     * screen coordinates keeps the view from jumping under the finger.
     */
    private float mMoveStartX;
    private float mMoveStartY;
    private LinearLayout menuLayout;
    /**
     * Display size in pixels, read once in the constructor and used for clamping and for choosing
     * a side.
     */
    private int phoneWidth;
    private int phoneHeight;
    /**
     * Measured height of the inflated layout with the menu gone, used to centre the view and clamp
     * its vertical position.
     */
    int viewHeight;

    public FloatView_util(Context context) {
        super(context);
        this.context = context;
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException here.
        this.activity = (Activity) context;
        View view = initView(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        phoneWidth = outMetrics.widthPixels;
        phoneHeight = outMetrics.heightPixels;
        addView(view);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.leftMargin = 0;
        decorView = (FrameLayout) activity.getWindow().getDecorView();
        // Valid before layout because initView measured the view with unspecified specs before
        // returning it.
        viewHeight = view.getMeasuredHeight();
        // Vertical centre, e.g. phoneHeight 1920 and viewHeight 120 give a top margin of 900.
        layoutParams.topMargin = phoneHeight/2- viewHeight /2;
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        Log.e("stateBarHeight","stateBarHeight="+rect.top);

        // Added with no layout params; the layoutParams field first reaches the decor view through
        // updateViewLayout in show() or during a drag.
        decorView.addView(this);
        this.setVisibility(View.GONE);
        // Applies the left-side menu margins and logo gravity that match the initial onRightSide
        // value of false.
        alignToSide(false);
    }

    private FrameLayout decorView;

    private View initView(Context context) {
        // Layout and view ids are resolved by name through ResourceUtil rather than by generated R
        // constants.
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "whale_widget_float_view"), null);
        floatRoot = view.findViewById(ResourceUtil.getId(context, "whale_float_view"));
        logoView = view.findViewById(ResourceUtil.getId(context, "whale_float_view_icon_imageView"));
        menuLayout = view.findViewById(ResourceUtil.getId(context, "ll_menu"));
        accountView = view.findViewById(ResourceUtil.getId(context, "tv_account"));
        accountView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openUserCenter();
                menuLayout.setVisibility(View.GONE);

            }
        });

        feedbackView = view.findViewById(ResourceUtil.getId(context, "tv_feedback"));
        feedbackView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The FAQ opens only when the enable flag equals 1; any other value shows the
                // custom_tip string as a long toast.
                if (SdkState.getEnableCustom() == 1) {
                    openFaq();
                } else {
                    Toast.makeText(
                            context,
                            context.getString(ResourceUtil.getStringId(context,
                                    "custom_tip")), Toast.LENGTH_LONG).show();
                }
                menuLayout.setVisibility(GONE);

            }

            private void openFaq() {
                CustomEntry.getInstance((Activity) context).goToFAQ(
                        (Activity) context, SdkState.getUid(),
                        SdkState.getUserName(), SdkState.getRoleName(),
                        SdkState.getGame(), SdkState.getServerId(),
                        SdkState.getVipLevel(), SdkState.getRoleLevel(), "1",
                        "");
            }
        });

        // The logo gets both a touch and a click listener; onTouch returns false, so taps still
        // reach the click listener.
        logoView.setOnTouchListener(this);
        logoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored right after a drag, so moving the logo never toggles the menu.
                if (!isDragging) {
                    if (menuLayout.getVisibility() == View.VISIBLE) {
                        menuLayout.setVisibility(View.GONE);
                    } else {
                        menuLayout.setVisibility(View.VISIBLE);
                    }
                    // Restores the full logo in case it had been swapped for a half image by the
                    // tuck runnable.
                    logoView.setImageResource(ResourceUtil.getDrawableId(context, "qg_float_view_logo"));
                }

            }
        });

        menuLayout.setVisibility(GONE);
        // Measured with the menu gone, so the measured height excludes the menu.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        return view;
    }

    private void openUserCenter() {
        Intent intent = new Intent();
        intent.setClass(activity, UserCenterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 对齐menu 到某个方向
     *
     * @param right 是否靠右
     */
    private void alignToSide(boolean right) {
        // One dp in pixels. At density 3 it is 3 px, so each item gets 9 px side margins, 6 px on
        // top and 3 px below, and 105 px (35 dp) on the logo's side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());


        FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) floatRoot.getLayoutParams();
        floatRoot.setLayoutParams(rootParams);

        ArrayList<TextView> list = new ArrayList<>();
        list.add(accountView);
        list.add(feedbackView);
        for (int i = 0; i < list.size(); i++) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) list.get(i).getLayoutParams();
            lp.leftMargin = lp.rightMargin = padding * 3;
            lp.topMargin = padding * 2;
            lp.bottomMargin = padding * 1;

            // On the right, the last item (feedback) gets the 35 dp right margin; on the left, the
            // first item (account) gets the 35 dp left margin. This leaves room on whichever side
            // the logo sits.
            if (right && i == list.size() - 1) {
                lp.rightMargin = padding * (30 + 5);
            }

            if (!right && i == 0) {
                lp.leftMargin = padding * (30 + 5);
            }
            list.get(i).setLayoutParams(lp);
        }

        // logo
        int gravity = -1;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) logoView.getLayoutParams();
        // On the right the logo keeps its current margins; on the left they are zeroed.
        if (right) {
            gravity = Gravity.RIGHT;

            lp = (FrameLayout.LayoutParams) logoView.getLayoutParams();
        } else {
            gravity = Gravity.LEFT;
            lp.setMargins(0, 0, 0, 0);

        }
        lp.gravity = gravity;
        logoView.setLayoutParams(lp);
        // The root takes the same horizontal gravity as the logo so the menu grows away from the
        // edge.
        rootParams.gravity = gravity;

        floatRoot.setLayoutParams(rootParams);
    }


    Runnable halfLogoRunnable = new Runnable() {

        @Override
        public void run() {
            logoView.setAlpha(1f);

            // Negative margin of 13 dp, e.g. -26 px at density 2, which moves the logo partly past
            // the edge it is aligned to.
            int floatViewleftMargin = 0 - DeviceUtils.dip2px(context, 13);

            int gravity;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) logoView.getLayoutParams();
            logoView.setLayoutParams(lp);
            // The negative margin goes on the side the logo hugs, and a matching half image is
            // chosen.
            if (onRightSide) {
                lp.setMargins(0,0 , floatViewleftMargin, 0);
                gravity = Gravity.RIGHT;
            } else {
                lp.setMargins(floatViewleftMargin, 0, 0, 0);
                gravity = Gravity.LEFT;
            }
            lp.gravity = gravity;

            if (onRightSide) {
                logoView.setImageResource(ResourceUtil.getDrawableId(context, "qg_float_view_logo_half_right"));
            } else {
                logoView.setImageResource(ResourceUtil.getDrawableId(context, "qg_float_view_logo_half_left"));
            }
        }
    };

    Runnable hideMenuRunnable = new Runnable() {

        @Override
        public void run() {
            // Goes through the handler's message 1, whose handler holds the view only weakly,
            // rather than touching the menu directly.
            handler.sendEmptyMessage(1);
        }
    };


    private void cancelHideTimers() {
        // Both stages are posted on the same handler, so removing them here stops the whole hide
        // chain.
        handler.removeCallbacks(hideMenuRunnable);
        handler.removeCallbacks(halfLogoRunnable);

    }

    private void scheduleHide() {
        // First stage fires 3000 ms after the call; the handler then posts the tuck 3000 ms later.
        handler.postDelayed(hideMenuRunnable, 3*1000);
    }

    public void destroy() {
        cancelHideTimers();
        try {
            // Errors while removing the view are printed and swallowed.
            decorView = (FrameLayout) activity.getWindow().getDecorView();
            decorView.removeView(this);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    public void hide() {
        setVisibility(View.GONE);
        // Pending stages are cleared so a hidden view is not tucked later.
        cancelHideTimers();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw values are screen coordinates, while getX/getY below are relative to the logo.
        int afterMoveX = (int) event.getRawX();
        int afterMoveY = (int) event.getRawY();

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mMoveStartX = event.getX();
                mMoveStartY = event.getY();
                // Gravity is forced to LEFT during a drag so leftMargin counts from the left
                // screen edge.
                layoutParams.gravity = Gravity.LEFT;
                isDragging = false;

                cancelHideTimers();
                logoView.setAlpha(1);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) logoView.getLayoutParams();
                // Undoes the tuck margin on whichever side the logo was tucked.
                if (onRightSide) {
                    lp.rightMargin = 0;
                } else {
                    lp.leftMargin = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // 防止误触
                if (Math.abs(mMoveStartX - x) > 3 || Math.abs(mMoveStartY - y) > 3) {
                    if (!isDragStarted) {
                        boolean right = onRightSide;

                        logoView.setImageResource(ResourceUtil.getDrawableId(context, "qg_float_view_logo"));

                        isDragStarted = true;
                    }
                    isDragging = true;
                    Log.e("Touch Move","x="+afterMoveX+",y="+afterMoveY+",mMoveStartX="+x+",mMoveStartY="+y+",mIvFloatLogo.getMeasuredWidth()="+logoView.getMeasuredWidth());
                    // Horizontal clamp with phoneWidth 1080 and a 120 px logo: a raw X under 60
                    // gives 0, and an offset above 960 gives 960. Otherwise the offset is used,
                    // e.g. raw 500 minus start 40 gives 460.
                    if (afterMoveX < logoView.getMeasuredWidth() / 2) {
                        layoutParams.leftMargin = 0;
                    } else if ((int) (afterMoveX - mMoveStartX) > phoneWidth - logoView.getMeasuredWidth()) {
                        layoutParams.leftMargin = phoneWidth - logoView.getMeasuredWidth();
                    } else {
                        layoutParams.leftMargin = (int) (afterMoveX - mMoveStartX);
                    }

                    // Vertical clamp with phoneHeight 1920 and viewHeight 120: a raw Y under 120
                    // gives 0 and above 1800 gives 1800. Otherwise raw Y minus the start Y is
                    // used.
                    if (afterMoveY < viewHeight) {
                        layoutParams.topMargin = 0;
                    } else if (afterMoveY > phoneHeight - viewHeight) {
                        layoutParams.topMargin = phoneHeight - viewHeight;
                    } else {
                        layoutParams.topMargin = (int) (afterMoveY - mMoveStartY);
                    }

                    // The menu is closed while dragging so it does not travel with a stale
                    // alignment.
                    menuLayout.setVisibility(GONE);

                    decorView.updateViewLayout(this, layoutParams);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                isDragStarted = false;

                    // 吸附到左边或者右边
                    int location[] = new int[2];
                    logoView.getLocationInWindow(location);
                    // E.g. a logo at window x 400 with width 120 has centre 460, which is below
                    // 540 on a 1080 px screen, so it snaps left.
                    int logoCenterX = location[0] + logoView.getWidth() / 2;
                    // Snaps by the logo's centre in window coordinates: at or past the screen
                    // midpoint it goes right, otherwise left.
                    if (logoCenterX >= phoneWidth / 2) {
                        // RIGHT gravity with a zero left margin places the view against the right
                        // edge.
                        layoutParams.gravity = Gravity.RIGHT;
                        layoutParams.leftMargin = 0;
                        logoView.setImageResource(ResourceUtil.getDrawableId(context, "qg_float_view_logo"));
                        onRightSide = true;
                        alignToSide(true);

                        Log.e("Float","===============!1111111111111111111");
                    } else if (logoCenterX < phoneWidth / 2) {
                        onRightSide = false;

                        layoutParams.leftMargin = 0;
                        layoutParams.gravity = Gravity.LEFT;
                        alignToSide(false);
                        logoView.setImageResource(ResourceUtil.getDrawableId(context, "qg_float_view_logo"));
                    }
                decorView.updateViewLayout(this, layoutParams);

                // Cleared so the next gesture starts from fresh down coordinates.
                mMoveStartY = 0;
                mMoveStartX = 0;

                // After every release the hide chain restarts from its first stage.
                scheduleHide();

                break;
            default:
                break;
        }

        // Not consuming the event lets the logo's click listener receive taps.
        return false;
    }

    public void show() {
        decorView = (FrameLayout) activity.getWindow().getDecorView();
        // Each call recentres vertically but keeps the current gravity and left margin from the
        // last snap.
        layoutParams.topMargin = phoneHeight/2- viewHeight /2;
        decorView.updateViewLayout(this, layoutParams);
        this.setVisibility(View.VISIBLE);
        scheduleHide();

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     */
    HideHandler handler = new HideHandler(this);

    /**
     * Holds the view through a WeakReference so queued messages do not keep it strongly reachable.
     */
    public static class HideHandler extends Handler {
        private WeakReference<FloatView_util> viewRef;

        private HideHandler(FloatView_util view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    FloatView_util floatView = viewRef.get();
                    if (null == floatView) {
                        // If the view has been collected, the message is dropped.
                        return;
                    }
                    floatView.menuLayout.setVisibility(View.GONE);
                    // The tuck stage is posted on this same handler, which is what
                    // cancelHideTimers removes it from.
                    postDelayed(floatView.halfLogoRunnable, 3000);
                    break;
            }
        }
    }
}
