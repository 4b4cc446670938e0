/*
 * Adds nothing to the library's CirclePageIndicator: each of its three constructors only passes
 * its arguments to the matching superclass constructor.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆点页面指示器（ViewPagerIndicator 的 CirclePageIndicator）
 */
public class CirclePageIndicator extends com.viewpagerindicator.CirclePageIndicator {

	public CirclePageIndicator(Context context) {
		super(context);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
