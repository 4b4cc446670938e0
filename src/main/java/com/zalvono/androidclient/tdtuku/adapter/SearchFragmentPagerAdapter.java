/*
 * Supplies a two-page pager of search results, pictures first and then users, with page titles
 * formatted from each page's result count. Both fragments are built up front and kept in
 * mFragments, and instantiateItem keeps that array in step with the fragments the manager really
 * shows. setResultCounts stores the counts for the titles and passes each one to its fragment.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.fragment.SearchImageFragment;
import com.zalvono.androidclient.tdtuku.fragment.SearchResultFragment;
import com.zalvono.androidclient.tdtuku.fragment.SearchUserFragment;

public class SearchFragmentPagerAdapter extends FragmentPagerAdapter {
    private SearchResultFragment[] mFragments;
    private int[] mTitleIds;
    private Resources mResources;
    private int[] mResultCounts;

    public SearchFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mResources = context.getResources();

        SearchImageFragment imageFragment = new SearchImageFragment();
        SearchUserFragment userFragment = new SearchUserFragment();

        mFragments = new SearchResultFragment[]{imageFragment, userFragment};
        mTitleIds = new int[]{R.string.search_pic, R.string.search_user};
        // Every count starts at zero; mFragments has to be filled before this call because
        // setResultCounts writes to each fragment.
        setResultCounts(new int[2]);
    }

    @Override
    public SearchResultFragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page the manager restored replaces the new one here, so results and reloads reach the
        // page shown.
        SearchResultFragment fragment = (SearchResultFragment) super.instantiateItem(container, position);
        if (fragment != mFragments[position]) {
            // The restored page takes over the reload listener of the fragment built in the
            // constructor.
            fragment.setReloadListener(mFragments[position].getReloadListener());
            mFragments[position] = fragment;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page's count is the format argument of its title string, for example 12 on the
        // picture page.
        return mResources.getString(mTitleIds[position], mResultCounts[position]);
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    /**
     * Kept by reference; it needs at least one entry per page, indexed like mFragments.
     */
    public void setResultCounts(int[] resultCounts) {
        mResultCounts = resultCounts;
        for (int i = 0; i < mFragments.length; i++) {
            mFragments[i].setTotalCount(resultCounts[i]);
        }
    }

}
