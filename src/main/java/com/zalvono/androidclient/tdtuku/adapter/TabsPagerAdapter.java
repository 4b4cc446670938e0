/*
 * Pairs page titles with prebuilt fragments for a ViewPager. The page count and the pages come
 * from the fragment array, and titles are looked up by the same index.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 标题与 Fragment 一一对应的分页适配器，页数以 Fragment 数为准
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	private String[] mTitles;
	private Fragment[] mFragments;

	public TabsPagerAdapter(FragmentManager fm, String[] titles, Fragment[] fragments) {
		super(fm);
		mTitles = titles;
		mFragments = fragments;
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles may be missing or fewer than the fragments; positions without one get null.
		return mTitles != null && position < mTitles.length ? mTitles[position] : null;
	}

	@Override
	public Fragment getItem(int position) {
		// Hands out the same fragment instance for a position each time.
		return mFragments[position];
	}
}
