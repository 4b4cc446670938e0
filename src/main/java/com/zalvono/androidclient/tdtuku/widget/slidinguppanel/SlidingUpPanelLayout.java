/*
 * Lays out the first child as main content and the second as a panel, both full size at the
 * origin. It moves them only through translationY, driven by one slide offset that runs from 0
 * (collapsed) to 1 (expanded). Interception decides when a vertical drag belongs to the panel, and
 * onTouchEvent turns finger movement into offset changes. On release, a ValueAnimator snaps the
 * offset to an end and reports the result to PanelSlideListener. Every offset change goes through
 * setSlideOffset, which clamps the value, repositions both children and notifies the listener.
 */
package com.zalvono.androidclient.tdtuku.widget.slidinguppanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 上拉面板布局：第一个子 view 为主内容，第二个子 view 为面板。
 * 面板收起时露出底部 panelHeight 高，展开时盖满整个布局；主内容以一半的速度随面板上移（视差）。
 * 面板展开后，向下拖动时如果可滚动 view（列表）已在顶部，则拖动面板，否则交给列表滚动。
 */
public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		/** slideOffset: 0 收起，1 展开 */
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelAnchored(View panel);

		void onPanelHidden(View panel);
	}

	private static final int SETTLE_DURATION = 250;

	private int mPanelHeight;
	/**
	 * Kept within 0 to 1, because setSlideOffset clamps every value it stores.
	 */
	private float mSlideOffset;
	private PanelSlideListener mListener;
	private View mScrollableView;
	/**
	 * Set from outside and cleared on the next down event once the list is back at its top.
	 */
	private boolean mReleaseIntercept;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mLastY;
	/**
	 * The offset when the current drag began, compared on release to decide which end to snap to.
	 */
	private float mStartOffset;
	private boolean mDragging;
	private ValueAnimator mSettle;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The default visible height when collapsed is 68dp in pixels.
		mPanelHeight = (int) (68 * getResources().getDisplayMetrics().density);
	}

	public void setPanelHeight(int height) {
		mPanelHeight = height;
		requestLayout();
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mListener = listener;
	}

	/**
	 * 面板里跟拖动手势协调的可滚动 view
	 */
	public void setScrollableView(View view) {
		mScrollableView = view;
	}

	/**
	 * true：列表已滚动过，展开的面板把下拉手势交给列表，直到列表回到顶部
	 */
	public void setReleaseIntercept(boolean release) {
		mReleaseIntercept = release;
	}

	/**
	 * 主内容当前的视差位移（0 或负数）
	 */
	public int getCurrentParalaxOffset() {
		// Moves content by half the panel's travel: with a range of 1000 and an offset of 0.6, the
		// content shifts up 300 px.
		return -(int) (getSlideRange() * mSlideOffset / 2);
	}

	private View getPanel() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private int getSlideRange() {
		// Clamped at 0, so a layout shorter than the panel height gives no travel.
		return Math.max(getMeasuredHeight() - mPanelHeight, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Places every child at the origin, since position comes only from translation;
			// dragging therefore never needs a new layout pass.
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		// Reapplied after layout because the slide range depends on the measured height.
		applyOffset();
	}

	private void applyOffset() {
		View panel = getPanel();
		if (panel == null) {
			return;
		}
		// At offset 0 the panel is pushed down by the whole range, leaving panelHeight visible at
		// the bottom. Example: height 1200 and panel 136 give a range of 1064, and offset 0.5
		// gives a translation of 532.
		panel.setTranslationY(getSlideRange() * (1 - mSlideOffset));
		getChildAt(0).setTranslationY(getCurrentParalaxOffset());
	}

	private void setSlideOffset(float offset) {
		mSlideOffset = Math.max(0f, Math.min(1f, offset));
		applyOffset();
		if (mListener != null) {
			mListener.onPanelSlide(getPanel(), mSlideOffset);
		}
	}

	private boolean isInPanel(float y) {
		View panel = getPanel();
		// Compares against the panel's visible top (layout top plus translation), so only touches
		// on its shown part count.
		return panel != null && y >= panel.getTop() + panel.getTranslationY();
	}

	private boolean isScrollableAtTop() {
		// With no scrollable view set, the content counts as being at its top.
		return mScrollableView == null || !mScrollableView.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragging = false;
			if (mReleaseIntercept && isScrollableAtTop()) {
				mReleaseIntercept = false;
			}
			// A touch during a snap stops the animation and continues dragging from the current
			// offset.
			if (mSettle != null && mSettle.isRunning()) {
				mSettle.cancel();
				mStartOffset = mSlideOffset;
				mDragging = true;
			}
			return mDragging;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// Ignores moves within the touch slop, moves that are mostly horizontal, and gestures
			// that began above the panel.
			if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(ev.getX() - mDownX)
					|| !isInPanel(mDownY)) {
				return false;
			}
			// A panel that is not fully expanded drags either way. An expanded one drags only on a
			// downward pull while the list cannot scroll up and no release is pending.
			if (mSlideOffset < 1f || (dy > 0 && !mReleaseIntercept && isScrollableAtTop())) {
				mDragging = true;
				mLastY = ev.getY();
				mStartOffset = mSlideOffset;
			}
			return mDragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getPanel() == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			mStartOffset = mSlideOffset;
			// Claims the gesture only when it starts on the panel.
			return isInPanel(mDownY);
		case MotionEvent.ACTION_MOVE:
			if (getSlideRange() > 0) {
				// An upward finger move raises the offset, scaled by the range: 100 px up on a
				// range of 1000 adds 0.1. The check on the range prevents division by zero.
				setSlideOffset(mSlideOffset - (ev.getY() - mLastY) / getSlideRange());
			}
			mLastY = ev.getY();
			mDragging = true;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// 拖动超过四分之一就翻转状态，否则回到原状态
			float moved = mSlideOffset - mStartOffset;
			// Start 0 and end 0.3 gives a move of 0.3, which expands. Start 1 and end 0.9 moves
			// only 0.1, so a start of at least 0.5 keeps it expanded.
			boolean expand = Math.abs(moved) > 0.25f ? moved > 0 : mStartOffset >= 0.5f;
			smoothSlideTo(expand ? 1f : 0f);
			return true;
		default:
			return true;
		}
	}

	private void smoothSlideTo(final float target) {
		// Cancelling the previous animator stops two animators from writing the offset at once.
		if (mSettle != null) {
			mSettle.cancel();
		}
		mSettle = ValueAnimator.ofFloat(mSlideOffset, target);
		mSettle.setDuration(SETTLE_DURATION);
		mSettle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setSlideOffset((Float) animation.getAnimatedValue());
			}
		});
		mSettle.addListener(new AnimatorListenerAdapter() {
			// The flag is needed because cancel also triggers onAnimationEnd; this prevents an
			// interrupted snap from reporting an end state.
			private boolean mCanceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mCanceled || mListener == null) {
					return;
				}
				if (target >= 1f) {
					mListener.onPanelExpanded(getPanel());
				} else {
					mListener.onPanelCollapsed(getPanel());
				}
			}
		});
		mSettle.start();
	}
}
