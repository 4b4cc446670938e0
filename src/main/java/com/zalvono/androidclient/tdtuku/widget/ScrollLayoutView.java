/*
 * Scrolls its content smoothly. ScrollTo starts a 250 ms Scroller run from the current offset.
 * Each draw pass then calls computeScroll, which applies the next offset and requests another
 * frame until the run ends.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 可平滑滚动自身内容的 LinearLayout（首页用来收起/露出标题栏）
 */
public class ScrollLayoutView extends LinearLayout {

	private static final int DURATION = 250;

	private final Scroller mScroller;

	public ScrollLayoutView(Context context) {
		this(context, null);
	}

	public ScrollLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	/**
	 * 从当前位置平滑滚动到 (x, y)
	 */
	public void ScrollTo(int x, int y) {
		// Stops a run in progress so the new run starts from where the content is now.
		mScroller.forceFinished(true);
		mScroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), DURATION);
		invalidate();
	}

	/**
	 * 最近一次 ScrollTo 的目标 y，未滚动过为 0
	 */
	public int getFinalYPosition() {
		return mScroller.getFinalY();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
