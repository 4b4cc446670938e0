/*
 * Pages a ViewPager over the BaseLayout objects in mLayouts. Pages are added on instantiate,
 * removed on destroy and identified by the layout object itself; a null list gives no pages.
 */
package com.zalvono.androidclient.tdtuku.common.tabmini;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 以 BaseLayout 为页面的分页适配器，子类负责填充 mLayouts
 */
public class TabPagerAdapter extends PagerAdapter {

	protected ArrayList<BaseLayout> mLayouts;

	public ArrayList<BaseLayout> getLayouts() {
		// Returns the live list, not a copy.
		return mLayouts;
	}

	@Override
	public int getCount() {
		return mLayouts == null ? 0 : mLayouts.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BaseLayout layout = mLayouts.get(position);
		container.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
