/*
 * A floating logo window that is added straight to the WindowManager, can be dragged, snaps to the
 * left or right screen edge on release, and tucks half off that edge after three idle seconds.
 * Tapping the logo toggles a two-item menu. Touch input changes layoutParams on the UI thread,
 * while the Timer thread only posts message codes to handler: 101 half-hides, 102 snaps left and
 * 103 snaps right. The constructor attaches the window at once. destroy stores the position in
 * static fields, so the next instance reopens on the same side and at the same height.
 */
package com.pridanix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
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

import com.pridanix.util.DeviceUtils;
import com.pridanix.util.LogUtil;
import com.pridanix.util.ResourceUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮窗
 */
public class FloatView extends FrameLayout implements View.OnTouchListener {
	private Context context;
	private WindowManager windowManager;
	/**
	 * Window position and size; with LEFT|TOP gravity, x and y are pixel offsets from the screen's
	 * top-left corner, and every change must be pushed with updateViewLayout.
	 */
	private WindowManager.LayoutParams layoutParams; // 布局参数
	// 显示在桌面上的绝对位置
	private static int savedX;
	private static int savedY;
	/**
	 * Minimum y allowed while dragging, so the window cannot be pulled under the status bar.
	 */
	private static int statusBarHeight;

	private ImageView logoImage;// logo
	private TextView accountText;//账号
	private TextView feedbackText;//反馈

	private LinearLayout menuLayout;// 账号、反馈菜单

	private int screenWidth;
	private int screenHeight;
	private boolean isRight;// 是否贴右边
	private FrameLayout floatRoot;
	private float touchDownX;
	private float touchDownY;
	/**
	 * When true, ACTION_UP adds the menu's layout width to x before choosing a side.
	 */
	private boolean hasMenuOffset = false; //是否包含菜单层偏移

	private TimerTask hideTask;
	private Timer timer;
	/**
	 * Set by scheduleHide; message 101 clears it, so the menu closes and the layout refreshes only
	 * once per countdown.
	 */
	private boolean canHide;
	private boolean logoHalfShown; // logo 半隐藏是否显示
	private boolean touchAgain = false;// 是否重新摸了下
	private long lastClickTime = 0; // 防止重复点击

	/**
	 * 10011 snaps to the left edge and 10012 to the right, chosen in ACTION_UP and passed to
	 * scheduleAnimation.
	 */
	private int pendingAction;
	private boolean isDragging;	   //是否发生了拖拽
	/**
	 * Captured on ACTION_DOWN; a drag on the right side with the menu open uses a smaller x
	 * offset.
	 */
	private boolean menuWasVisible = false;   //拖拽开始时菜单是否可见

	/**
	 * Inflates the layout, resolves child ids by name through ResourceUtil and wires the click
	 * handlers.
	 */
	private View initView(final Context context) {
		View view = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(context, "whale_widget_float_view"), null);
		floatRoot = view.findViewById(ResourceUtil.getId(context, "whale_float_view"));
		logoImage = view.findViewById(ResourceUtil.getId(context, "whale_float_view_icon_imageView"));
		menuLayout = view.findViewById(ResourceUtil.getId(context, "ll_menu"));
		accountText = view.findViewById(ResourceUtil.getId(context, "tv_account"));
		accountText.setOnClickListener(new OnClickListener() {//账号
			@Override
			public void onClick(View v) {
				openAccount();
				menuLayout.setVisibility(GONE);
			}
		});
		feedbackText = view.findViewById(ResourceUtil.getId(context, "tv_feedback"));
		feedbackText.setOnClickListener(new OnClickListener() {//反馈
			@Override
			public void onClick(View v) {
				openFeedback();
				menuLayout.setVisibility(GONE);
			}
		});

		logoImage.setOnTouchListener(this);
		logoImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long now = System.currentTimeMillis();
				// Ignores a click within 200 ms of the last one; taps at 1000 and 1150 ms count
				// once.
				if (now - lastClickTime < 200) return;
				lastClickTime = now;

				// onTouch returns false, so this click still fires after a drag, and isDragging
				// keeps a drag from toggling the menu.
				if (!isDragging) {
					setMenuVisiable(!isMenuVisible());
				}
				menuWasVisible = isMenuVisible();
			}

		});

		// 强制让view重新计算自己子控件的宽高
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Measures unconstrained before attaching, so child sizes are known early.
		view.measure(widthSpec, heightSpec);
		return view;
	}

	public FloatView(Context context) {
		super(context);
		init(context);
	}

	private void init(final Context context) {
		this.context = context;
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;

		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.format = PixelFormat.RGBA_8888;
		// The window never takes key focus, so key input stays with the window behind it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;// 调整悬浮窗口至左上角

		// 以屏幕左上角为原点，设置x、y初始值
		screenHeight =windowManager.getDefaultDisplay().getHeight();
		// Restores the side from the saved x. With a width of 1080, savedX 1080 is past 540, so
		// the window goes right at x = 1080.
		isRight = savedX > screenWidth / 2;
		layoutParams.x = isRight ? screenWidth:0;
		// savedY of 0 means nothing was saved, so the window starts at mid-height.
		layoutParams.y = savedY == 0 ? screenHeight / 2 : savedY;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		//加载的布局
		addView(initView(context));

		//添加布局
		windowManager.addView(FloatView.this, layoutParams);
		// The timer must exist before scheduleHide, which skips scheduling when timer is null.
		timer=new Timer();
		scheduleHide();

		updateLayoutForSide(isRight);
		setMenuVisiable(false);
    
   statusBarHeight =  getStatusBarHeight();
   
   // Falls back to 50 px when both lookups return -1.
   statusBarHeight =  (statusBarHeight==-1)? 50 : statusBarHeight;
	}
	
	
	/**
	 * Tries the public "status_bar_height" dimen first, then reads the same field from an internal
	 * class by reflection, and returns -1 if both fail.
	 */
	private int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
              int height = getResources().getDimensionPixelSize(resourceId);
              Log.e("9yu", "状态栏-方法1:" + height);
              return height;
        }
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = -1;
        try {
              c = Class.forName("com.android.internal.R$dimen");
              obj = c.newInstance();
              field = c.getField("status_bar_height");
              x = Integer.parseInt(field.get(obj).toString());
              statusBarHeight = getResources().getDimensionPixelSize(x);
              Log.e("9yu", "状态栏-方法2:" + statusBarHeight);
        } catch (Exception e1) {
              e1.printStackTrace();
        }
        return statusBarHeight;
  }


	//处理贴边效果
	private void updateLayoutForSide(boolean isRight) {
		// 菜单项之间的间距，以及靠边一侧留给logo的距离
		int margains = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
		// 4 dp between menu items and 55 dp on the edge side so the text clears the logo; at
		// density 2 these are 8 px and 110 px.
		int margainCloseBorder = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, context.getResources().getDisplayMetrics());
		FrameLayout.LayoutParams layoutParamsRoot = (FrameLayout.LayoutParams) floatRoot.getLayoutParams();

		floatRoot.setLayoutParams(layoutParamsRoot);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) logoImage.getLayoutParams();
		if (isRight) { // 靠右边
			layoutParams.gravity = Gravity.RIGHT;
			layoutParamsRoot.gravity = Gravity.RIGHT;
			layoutParams.rightMargin = 0;
		} else { // 左边
			layoutParams.gravity = Gravity.LEFT;
			layoutParamsRoot.gravity = Gravity.LEFT;
			layoutParams.setMargins(0, 0, 0, 0);
		}
		logoImage.setLayoutParams(layoutParams);

		List<TextView> viewList = new ArrayList<TextView>();
		viewList.add(accountText);
		viewList.add(feedbackText);
		// Right side: the last item gets the 55 dp right margin. Left side: the first item gets
		// the 55 dp left margin.
		for (int i = 0; i < viewList.size(); i++) {
			LinearLayout.LayoutParams menuParams = (LinearLayout.LayoutParams) viewList.get(i).getLayoutParams();
			menuParams.rightMargin = margains;
			menuParams.leftMargin = margains;
			if (isRight && i == viewList.size() - 1) {
				menuParams.rightMargin = margainCloseBorder;
			}
			if (!isRight&&i == 0) {
				menuParams.leftMargin = margainCloseBorder; 
			}
			viewList.get(i).setLayoutParams(menuParams);
		}
	}

	private boolean isMenuVisible() {
		return menuLayout == null ? false : menuLayout.getVisibility() == VISIBLE;
	}

	private void openFeedback() {
	}

	private void openAccount() {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Any touch stops the half-hide countdown, and ACTION_UP starts it again.
		cancelHideTask();
		final int rawX = (int) event.getRawX();
		final int rawY = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			LogUtil.d("FloatView", "starAni ACTION_DOWN");
			touchAgain = true;
			// getX/getY are relative to the logo, so x = rawX - touchDownX keeps the finger on the
			// same spot; a touch 20 px inside at raw 500 gives x = 480.
			touchDownX = event.getX();
			touchDownY = event.getY();
			logoImage.setImageResource(ResourceUtil.getDrawableId(context, "qg_float_view_logo"));
			isDragging = false;
			menuWasVisible = isMenuVisible();
			break;
		case MotionEvent.ACTION_MOVE:
			LogUtil.d("FloatView", "starAni ACTION_MOVE");
			float currentX = event.getX();
			float currentY = event.getY();
			float deltaX = Math.abs(touchDownX - currentX);
			float deltaY = Math.abs(touchDownY - currentY);
			// Movement counts as a drag once either axis moves more than 3 px.
			if (deltaX > 3 || deltaY > 3) {
				isDragging = true;
				if (isRight && menuWasVisible) {
					// On the right with the menu open, only a sixth of the touch offset is
					// subtracted.
					layoutParams.x = (int) (rawX - touchDownX/6);
				}
				else {
					layoutParams.x = (int) (rawX - touchDownX);
				}
				layoutParams.y = (int) (rawY - touchDownY);
				if (layoutParams.y < statusBarHeight) {
					layoutParams.y = statusBarHeight;
				}
				windowManager.updateViewLayout(this, layoutParams);
				// The menu closes during a drag, and the side margins are reapplied.
				menuLayout.setVisibility(GONE);
				updateLayoutForSide(isRight);
			}

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int centerLineX = 0;
			if (hasMenuOffset) {
				//菜单展开时需加上菜单宽度
				centerLineX = layoutParams.x+menuLayout.getLayoutParams().width;
			}
			else {
				centerLineX = layoutParams.x;
			}
			// Threshold is half the screen width minus half the logo width. With 1080 and a 120 px
			// logo it is 480: x = 500 snaps right, x = 400 snaps left.
			if(centerLineX >= screenWidth / 2 - logoImage.getWidth()/2)//过了屏幕中线,向右界移动
			{
				// 右边
				pendingAction = 10012;
				isRight = true;
			} else if(centerLineX < screenWidth / 2 - logoImage.getWidth()/2)//未过屏幕中线,向左界移动
			{
				// 左边
				pendingAction = 10011;
				isRight=false;
			}
			updateLayoutForSide(isRight);
			logoImage.setImageResource(ResourceUtil.getDrawableId(context, "qg_float_view_logo"));
			// 隐藏消失
			scheduleHide();
			// Queues the snap to the chosen edge after the hide countdown is rescheduled.
			scheduleAnimation(pendingAction);
			touchDownX = touchDownY = 0;
			break;
		default:
			logoImage.setImageResource(ResourceUtil.getDrawableId(context, "qg_float_view_logo"));
		}
		// Not consuming the event lets the logo's click listener run.
		return false;
	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.d("FloatView", "anim msg = " + msg.what + "x = " + layoutParams.x);
			int action = msg.what;
			if (action == 101)
			{
				LogUtil.d("FloatView", "starAni mTouchAgain = " + touchAgain);

				if (canHide) {
					LogUtil.d("FloatView", "HMTian_set mCanHide->false");
					canHide = false;
					setMenuVisiable(false);
					windowManager.updateViewLayout(FloatView.this, layoutParams);

					updateLayoutForSide(isRight);
				}
				// A negative 13 dp margin pushes the logo partly past the edge, and the drawable
				// switches to the half image for that side.
				int margains = 0-DeviceUtils.dip2px(context, 13);
				LogUtil.d("FloatView", "mIsRight = " + isRight);
				//靠近屏幕边缘
				FrameLayout.LayoutParams layoutParamsRoot = (LayoutParams) logoImage.getLayoutParams();
				logoImage.setLayoutParams(layoutParamsRoot);
				if (isRight) { // 靠右边
					layoutParamsRoot.gravity = Gravity.RIGHT;
					layoutParamsRoot.setMargins(0, 0, margains, 0);
					logoImage.setImageResource(ResourceUtil.getDrawableId(context, "qg_float_view_logo_half_right"));
				} else {
					layoutParamsRoot.gravity = Gravity.LEFT;
					layoutParamsRoot.setMargins(margains, 0, 0, 0);
					logoImage.setImageResource(ResourceUtil.getDrawableId(context, "qg_float_view_logo_half_left"));
				}

				logoHalfShown = true;
			}
			else if (action == 102) {
				// 102: jump to the left edge.
				layoutParams.x = 0;
				windowManager.updateViewLayout(FloatView.this, layoutParams);
			}
			else if (action == 103) {
				// 103: x equal to the screen width pushes the window to the right edge.
				layoutParams.x = screenWidth;
				windowManager.updateViewLayout(FloatView.this, layoutParams);
			}

			super.handleMessage(msg);
		}
	};

	private void scheduleAnimation(int pendingAction){
		if (pendingAction == 10011) {
			// Zero delay; the task only hops to the handler, which moves the window.
			timer.schedule(new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(102);
				}
			}, 0);
		}
		else if (pendingAction == 10012) {
			timer.schedule(new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(103);

				}
			}, 0);
		}
	}

	private void removeFromWindow() {
		try {
			// If removeAllViews throws, the method returns before removing the window.
			removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// remove view
		try {
			windowManager.removeViewImmediate(FloatView.this);
		} catch (Exception e) {
		}
	}

	private void cancelHideTask() {
		if(hideTask!=null)
		{
			hideTask.cancel();
			hideTask=null;
		}
	}

	/**
	 * Replaces any pending task with a new one that posts 101 after 3000 ms, so the logo
	 * half-hides three seconds after the last release or show.
	 */
	private void scheduleHide() {
		LogUtil.d("FloatView", "HMTian_set mCanHide->true");
		canHide=true;
		if(hideTask!=null){
			LogUtil.d("FloatView", "HMTian mTimerTask!=null ");
			try {
				hideTask.cancel();
				hideTask = null;
			} catch (Exception e) { }
		}
		hideTask = new TimerTask(){
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				message.what = 101;
				handler.sendMessage(message);
			}
		};
		// After stopHandler sets timer to null, nothing is scheduled.
		if(canHide && timer!=null)//不在显示的时候不创建隐藏的Task
		{
			timer.schedule(hideTask,3000);
		}
	}


	private void setMenuVisiable(boolean sholdshown) {
		if (menuLayout == null) return;
		int visibility = sholdshown ? VISIBLE : GONE;
		menuLayout.setVisibility(visibility);
	}

	public void stopHandler()
	{
		cancelHideTask();
		if(timer!=null){
			// A cancelled Timer cannot take new tasks, so it is set to null, which scheduleHide
			// and scheduleAnimation need.
			timer.cancel();
			timer=null;
		}
		try {
			handler.removeMessages(100);
			handler.removeMessages(101);
			handler.removeMessages(102);
			handler.removeMessages(103);
		} catch (Exception e) {
		}
	}

	/**
	 * Saves the position first so the next FloatView can restore it, then detaches the window and
	 * stops the timer.
	 */
	public void destroy() {
		savedX = layoutParams.x;
		savedY = layoutParams.y;
		removeFromWindow();
		stopHandler();
	}

	/**
	 * Hides the view and cancels the countdown; the 100 message hits no branch in handleMessage.
	 */
	public void hide() {
		setVisibility(GONE);
		Message message = handler.obtainMessage();
		message.what = 100;
		touchAgain=false;
		handler.sendMessage(message);
		cancelHideTask();
	}
	
	public void hideMenu() {
		setMenuVisiable(false);
	}
	
	/**
	 * Acts only when hidden: restores the full logo and full opacity, then restarts the countdown.
	 */
	public void show() {
		if (getVisibility() != VISIBLE) {
			setVisibility(VISIBLE);
			logoImage.setImageResource(ResourceUtil.getDrawableId(context, "qg_float_view_logo"));
			layoutParams.alpha = 1.0f;
			windowManager.updateViewLayout(FloatView.this, layoutParams);
			scheduleHide();
			LogUtil.d("FloatView", "THMTYPEAPP getVisibility() != View.VISIBLE");
		} else {
			LogUtil.d("FloatView", "THMTYPEAPP getVisibility() == View.VISIBLE");
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		int x = layoutParams.x;
		int y = layoutParams.y;
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			/*左右靠边*/
			if (!isRight) {
				layoutParams.x = x;
			} else {
				layoutParams.x = screenWidth;
			}
			layoutParams.y = y;
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			if (!isRight) {
				layoutParams.x = x;
			} else {
				layoutParams.x = screenWidth;
			}
			layoutParams.y = y;
			break;
		}
		windowManager.updateViewLayout(FloatView.this, layoutParams);
	}


}
