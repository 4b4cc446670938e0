/*
 * Adds a lookup of one tab's TextView, so callers can change that tab's text after the strip is
 * built.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字 tab 的页面指示器，可以单独改某个 tab 的文字（如带数量的标题）
 */
public class TabStripPageIndicator extends PagerSlidingTabStrip {

	public TabStripPageIndicator(Context context) {
		super(context);
	}

	public TabStripPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabStripPageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 第 index 个 tab 的 TextView；setViewPager 之前或图标 tab 时为 null
	 */
	public TextView getTextViewByIndex(int index) {
		if (getChildCount() == 0) {
			return null;
		}
		// Child 0 is taken to be the tab container. An index outside it makes getChildAt return
		// null, so this method returns null too.
		View tab = ((ViewGroup) getChildAt(0)).getChildAt(index);
		return tab instanceof TextView ? (TextView) tab : null;
	}
}
