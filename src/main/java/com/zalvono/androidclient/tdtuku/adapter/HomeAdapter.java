/*
 * Supplies the home pager with a title for each entry of the title_values string array. Fragments
 * are built once in the constructor and keyed by position: 0 is DynamicFragment, 1 is
 * LiveFragment.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.fragment.DynamicFragment;
import com.zalvono.androidclient.tdtuku.fragment.LiveFragment;

public class HomeAdapter extends FragmentPagerAdapter {

	private String[] mTitles;

	private SparseArray<Fragment> mFragments;

	public HomeAdapter(FragmentManager fm, Context ctx) {
		super(fm);
		mTitles = ctx.getResources().getStringArray(R.array.title_values);
		// The capacity follows the title count, but only positions 0 and 1 are filled below.
		mFragments = new SparseArray<Fragment>(mTitles.length);
		mFragments.put(0, new DynamicFragment());
		mFragments.put(1, new LiveFragment());
	}

	@Override
	public int getCount() {
		return mTitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}

	/**
	 * Returns the instance created in the constructor, so a position always yields the same
	 * fragment object; a position with no entry gives null.
	 */
	@Override
	public Fragment getItem(int arg0) {
		return mFragments.get(arg0);
	}

}
