/*
 * Wraps the library strip so that the tab of the current page is marked selected. setViewPager
 * installs an internal listener on the parent strip. That listener marks the tab on each page
 * selection and forwards every callback to the listener given to setOnPageChangeListener, which is
 * only stored here. The last marked index is kept so that notifyDataSetChanged, which rebuilds the
 * tabs, can mark them again.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * astuetz PagerSlidingTabStrip 加上选中状态：当前页的 tab 为 selected，
 * 以便 tab 的 selector 图标/文字颜色跟随页面。IconTabProvider 继承自父类。
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelected;

	private final ViewPager.OnPageChangeListener mSelector = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			if (mListener != null) {
				mListener.onPageScrolled(position, offset, offsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			setCurrentItem(position);
			if (mListener != null) {
				mListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mListener != null) {
				mListener.onPageScrollStateChanged(state);
			}
		}
	};

	public PagerSlidingTabStrip(Context context) {
		super(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		super.setViewPager(pager);
		// Calling super here skips the override below, which would only store mSelector as the
		// outside listener. It must follow super.setViewPager.
		super.setOnPageChangeListener(mSelector);
		markSelected(pager.getCurrentItem());
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Without a pager, this falls back to the last index that was marked.
		markSelected(mPager != null ? mPager.getCurrentItem() : mSelected);
	}

	/**
	 * 选中第 item 个 tab，pager 不在该页时翻过去
	 */
	public void setCurrentItem(int item) {
		markSelected(item);
		// The count check keeps an index past the adapter's pages from reaching the pager. The
		// current-item check skips a redundant page change.
		if (mPager != null && mPager.getAdapter() != null && item < mPager.getAdapter().getCount()
				&& mPager.getCurrentItem() != item) {
			mPager.setCurrentItem(item);
		}
	}

	private void markSelected(int item) {
		mSelected = item;
		if (getChildCount() > 0) {
			// The strip's first child is taken to be the tab container, with tab i at child i.
			ViewGroup tabs = (ViewGroup) getChildAt(0);
			for (int i = 0; i < tabs.getChildCount(); i++) {
				tabs.getChildAt(i).setSelected(i == item);
			}
		}
	}
}
