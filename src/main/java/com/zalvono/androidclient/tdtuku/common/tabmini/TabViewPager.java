/*
 * A ViewPager that pages through the BaseLayout pages supplied by a TabPagerAdapter and loads each
 * page's data on its first visit. setAdapter must run before setDefault or any page change,
 * because both read the layout list it stores. setIndicator installs a page-change listener. On
 * each selection, that listener reports the old and new index to an optional listener, starts
 * initDatas on a page that is neither initialized nor requesting, calls feedback, and only then
 * records the new current index. The refresh code is only stored and returned here.
 */
package com.zalvono.androidclient.tdtuku.common.tabmini;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zalvono.androidclient.tdtuku.common.PageIndicator;

import java.util.ArrayList;

public class TabViewPager extends ViewPager {

    private ArrayList<BaseLayout> views;
    private int curIndex = 0;
    private int reFreshCode = -1;
    private onPagerListener listener;

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabViewPager(Context context) {
        this(context, null);
    }

    public void setAdapter(TabPagerAdapter pagerAdapter) {
        views = pagerAdapter.getLayouts();
        super.setAdapter(pagerAdapter);

        // curIndex is 0 here unless a page change has already moved it.
        setCurrentItem(curIndex);

        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }

                });
    }

    /**
     * This reads views, so it throws a NullPointerException unless setAdapter has run. It loads
     * data for the layout at the given index and shows that page.
     */
    public void setDefault(int index) {
        curIndex = index;
        views.get(index).initDatas();
        setCurrentItem(index);
    }

    public int getCurIndex() {
        return curIndex;
    }

    public void setIndicator(PageIndicator tab) {
        tab.setViewPager(this);
        tab.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    public int getRefreshCode() {
        return reFreshCode;
    }

    public void setRefreshCode(int reFreshCode) {
        this.reFreshCode = reFreshCode;
    }

    public BaseLayout getItemView(int index) {
        // Returns null only when no adapter has been set; an index out of range still throws.
        return (views != null ? views.get(index) : null);
    }

    public void setOnPagerSwitchListener(onPagerListener l) {
        this.listener = l;
    }

    /**
     * Each instance is bound to a fixed page index and moves the pager there when clicked.
     */
    public class MyOnClickListener implements OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            TabViewPager.this.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int i) {

            // The listener is notified before curIndex changes, so it gets the old index first;
            // for example, swiping from page 0 to page 2 reports (0, 2).
            if (listener != null) {
                listener.onPagerChanged(curIndex, i);
            }

            BaseLayout item = views.get(i);
            // Loads only on a first visit. A page that is already initialized or has a request in
            // flight is skipped, so swiping back and forth fires no duplicate requests.
            if (!item.isInit() && !item.isRequesting()) {
                item.initDatas();
            }
            // feedback runs on every selection, whether or not data was loaded.
            item.feedback();

            curIndex = i;
        }
    }

    public interface onPagerListener {
        public void onPagerChanged(int oldIndex, int curIndex);
    }

}
