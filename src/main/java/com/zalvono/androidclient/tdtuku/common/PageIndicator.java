/*
 * Contract for an indicator bound to a ViewPager; as an OnPageChangeListener it receives page
 * events itself, and setOnPageChangeListener accepts another listener from callers.
 */
package com.zalvono.androidclient.tdtuku.common;

import android.support.v4.view.ViewPager;

/**
 * Indicator that follows the pages of a ViewPager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	
    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    public void notifyDataSetChanged();
}
