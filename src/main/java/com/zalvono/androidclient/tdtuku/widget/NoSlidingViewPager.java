/*
 * Both touch hooks return false, so the pager never intercepts touches from its pages and ignores
 * drags; pages change only through setCurrentItem.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手指左右滑动的 ViewPager，只能通过 setCurrentItem（如 tab）翻页
 */
public class NoSlidingViewPager extends ViewPager {

	public NoSlidingViewPager(Context context) {
		super(context);
	}

	public NoSlidingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false also declines the gesture, so its events go back to the parent views.
		return false;
	}
}
