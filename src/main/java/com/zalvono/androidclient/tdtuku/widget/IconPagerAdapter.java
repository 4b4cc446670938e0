/*
 * Pager adapter contract giving an icon resource id for each index and the page count.
 */
package com.zalvono.androidclient.tdtuku.widget;

public interface IconPagerAdapter {
	int getIconResId(int index);

	int getCount();
}
