/*
 * Shows an analog clock: the dial is the view's background, and the hour and minute hands are
 * child ImageViews that rotate from the time currently shown to a target time. setDstTime stores
 * the target and starts rotate() only when no hand is animating and the view has a height.
 * rotate() moves mCurrenCalendar to the target right away and starts one animation per hand. The
 * listener callbacks count running animations in mAnimationRunning. When both hands finish,
 * onAnimationEnd calls rotate() again if the target changed meanwhile, so targets set during an
 * animation are reached in turn.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvono.androidclient.tdtuku.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 
 * 根据提供的两个时间,实现一个过度动画
 * 
 */
public class SimpleClock extends FrameLayout implements Animation.AnimationListener {
	private Drawable mDialDrawable;
	private Drawable mHourHandDrawable;
	private Drawable mMinuteHandDrawable;

	private View mHourHand;
	private View mMinuteHand;

	/**
	 * Starts at the construction time and only changes in rotate(), where it jumps straight to the
	 * target while the hands are still moving.
	 */
	private GregorianCalendar mCurrenCalendar;// 当前显示的时间
	private GregorianCalendar mDstCalendar;// 目标时间

	/**
	 * Kept between 0 and 2 by the listener callbacks, one per hand.
	 */
	private int mAnimationRunning;// 当前有多少个动画效果正在运行

	public SimpleClock(Context context) {
		this(context, null);
	}

	public SimpleClock(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleClock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = context.getResources();
		// Each drawable comes from the layout attributes, and a packaged default is used when an
		// attribute is absent; the array is recycled once all three are read.
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.SimpleClock, defStyle, 0);

		// dial
		this.mDialDrawable = array
				.getDrawable(R.styleable.SimpleClock_left_dial_drawable);
		if (mDialDrawable == null) {
			mDialDrawable = res.getDrawable(R.drawable.clock_dial);
		}

		// hour
		this.mHourHandDrawable = array
				.getDrawable(R.styleable.SimpleClock_left_hour_hand_drawable);
		if (mHourHandDrawable == null) {
			this.mHourHandDrawable = res.getDrawable(R.drawable.clock_hand_hour);
		}

		// minute
		this.mMinuteHandDrawable = array
				.getDrawable(R.styleable.SimpleClock_left_minute_hand_drawable);
		if (mMinuteHandDrawable == null) {
			mMinuteHandDrawable = res.getDrawable(R.drawable.clock_hand_minute);
		}

		this.mCurrenCalendar = new GregorianCalendar();
		array.recycle();

		// 转盘
		setMyBackground(SimpleClock.this, mDialDrawable);

		// 时针
		mHourHand = createHandView(mHourHandDrawable);
		// The hour hand is added before the minute hand, so the FrameLayout draws the minute hand
		// on top.
		addView(mHourHand);
		// 分针
		mMinuteHand = createHandView(mMinuteHandDrawable);
		addView(mMinuteHand);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
	}

	/**
	 * 设置目标时间
	 * 
	 * @param milliseconds
	 */
	public void setDstTime(long milliseconds) {
		// The value is epoch milliseconds for the Calendar. If an animation is running or layout
		// has not happened, only the target is stored, and onAnimationEnd or onLayout starts the
		// rotation later.
		if (milliseconds < 0) {
			throw new IllegalArgumentException("时间不能为负的:milliseconds="
					+ milliseconds);
		}
		if (mDstCalendar == null) {
			mDstCalendar = new GregorianCalendar();
		}
		mDstCalendar.setTimeInMillis(milliseconds);
		if (!isAnimationRunning() && getHeight() > 0) {
			rotate(mCurrenCalendar, mDstCalendar);

		}

	}

	// 控制每个子控件的位置
	@SuppressLint("NewApi")
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);

		log("onLayout:" + changed, left, top, right, bottom);

		for (int i = 0; i < this.getChildCount(); i++) {
			View child = this.getChildAt(i);
			// Each child is centred horizontally, and its bottom is placed half its width below
			// the clock centre. For example, a hand 20 wide and 100 tall in a 200×200 clock gets
			// left 90, bottom 110 and top 10.
			int radius = child.getMeasuredWidth() / 2;
			int childLeft = (right - left) / 2 - radius;
			int childRight = childLeft + child.getMeasuredWidth();
			int childBottom = (bottom - top) / 2 + radius;
			int childTop = childBottom - child.getMeasuredHeight();

			child.layout(childLeft, childTop, childRight, childBottom);
		}

		// A target set before layout is animated once the sizes are known.
		if (getHeight() > 0 && !isAnimationRunning() && !arrived()) {
			rotate(mCurrenCalendar, mDstCalendar);
		}
	}

	private View createHandView(Drawable drawable) {
		ImageView hand = new ImageView(getContext());
		setMyBackground(hand, drawable);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		hand.setLayoutParams(lp);
		return hand;
	}

	private RotateAnimation generateAnimation(float from, float to,
			float pivotYValue) {
		// The pivot x is the hand's own centre, and the pivot y is absolute within the hand so the
		// rotation turns about the clock centre. Fill-after keeps the hand at its final angle
		// until the next animation starts.
		RotateAnimation ra = new RotateAnimation(from, to,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.ABSOLUTE, pivotYValue);
		ra.setFillAfter(true);
		ra.setFillBefore(true);
		// 每转一度1.5毫秒,最短100毫秒

		int duration = Math.abs(Math.round((from - to) * 1.5F));

		// For example, 120° gives 180 ms, while 30° gives 45 ms, which is raised to 100 ms.
		ra.setDuration(Math.max(100, duration));
		ra.setAnimationListener(this);
		return ra;
	}

	/**
	 * Angles come from the shown time, which matches where the last animation left the hands.
	 */
	private void rotate(Calendar src, Calendar dst) {
		log("rotate:" + src.getTimeInMillis() + "->" + dst.getTimeInMillis());

		// 转动
		float fromHour = src.get(Calendar.HOUR);
		float fromMinute = src.get(Calendar.MINUTE);

		float toHour = dst.get(Calendar.HOUR);
		float toMinute = dst.get(Calendar.MINUTE);
		// A later target turns the hands clockwise and an earlier one anticlockwise.
		boolean asc = src.compareTo(dst) == -1;// 是否升序,为true的情况下需要顺时针走

		// 时针转动
		float from = fromHour / 12F * 360F;
		float to = toHour / 12F * 360F;
		if (asc) {
			if (to < from) {
				to += 360F;
			}
		} else {
			if (to > from) {
				to -= 360F;
			}
		}

		mHourHand.startAnimation(generateAnimation(from, to,
				computePivotYValue(mHourHand)));

		// 分针前进
		from = fromMinute / 60F * 360F;
		to = toMinute / 60F * 360F;
		if (asc) {
			if (to < from) {
				to += 360F;
			}
		} else {
			if (to > from) {
				to -= 360F;
			}
		}
		mMinuteHand.startAnimation(generateAnimation(from, to,
				computePivotYValue(mMinuteHand)));
		// Updating here makes arrived() true unless setDstTime changes the target before the
		// animations end.
		mCurrenCalendar.setTimeInMillis(dst.getTimeInMillis());
	}

	/**
	 * Returns the distance from the hand's top to the clock centre. With the layout above:
	 * half=100, dis=110-100=10, and the pivot is 100-10=90.
	 */
	private float computePivotYValue(View view) {
		int half = (getBottom() - getTop()) / 2;
		int dis = view.getBottom() - half;
		int pivoty = view.getMeasuredHeight() - dis;
		return pivoty;
	}

	@Override
	public synchronized void onAnimationStart(Animation animation) {
		mAnimationRunning++;
		mAnimationRunning = Math.min(2, mAnimationRunning);

	}

	@Override
	public synchronized void onAnimationEnd(Animation animation) {
		mAnimationRunning--;
		// This runs once per hand, so the follow-up rotation starts only after the second hand has
		// finished.
		mAnimationRunning = Math.max(0, mAnimationRunning);

		if (!isAnimationRunning() && !arrived()) {
			// 如果全部转完,则需要检测时间是否调整完毕
			rotate(mCurrenCalendar, mDstCalendar);
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	private boolean isAnimationRunning() {
		return this.mAnimationRunning > 0;
	}

	/**
	 * 指示当前调整的是否完毕
	 */
	public synchronized boolean arrived() {
		// Stays true until a target has been set.
		return (mDstCalendar == null || mCurrenCalendar.compareTo(mDstCalendar) == 0);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setMyBackground(View view, Drawable drawable) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	private void log(Object... msgs) {
		// A single "ste" argument dumps the current stack at error level instead of writing a
		// message. Other arguments are joined with commas, and the trailing comma is removed.
		if (msgs.length == 1 && "ste".equals(msgs[0])) {
			StackTraceElement[] stes = Thread.currentThread().getStackTrace();
			Log.e("simple_clock", "************************************");
			for (StackTraceElement ste : stes) {
				Log.e("simple_clock", ste.toString());
			}
			Log.e("simple_clock", "------------------------------------");

			return;
		}

		StringBuffer sb = new StringBuffer();

		for (Object msg : msgs) {
			sb.append(msg).append(",");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		Log.i("simple_clock", sb.toString());
	}

}
