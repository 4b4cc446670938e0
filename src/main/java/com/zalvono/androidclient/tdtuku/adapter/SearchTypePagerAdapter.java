/*
 * Builds one SearchLayout page per entry of the search_type string array and titles each tab with
 * its name and result count. The pages go into the inherited mLayouts list, each filling its
 * parent and getting its own height factor.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.common.tabmini.TabPagerAdapter;
import com.zalvono.androidclient.tdtuku.fragment.SearchLayout;

import java.util.ArrayList;

public class SearchTypePagerAdapter extends TabPagerAdapter {
    /**
     * 图片搜索不规则区ID
     */
    public static final int VIEW_ID_IMAGE_RESULT = 1046928;
    /**
     * 用户搜索不规则区ID
     */
    public static final int VIEW_ID_USER_RESULT = 1046929;

    /**
     * Indexed by page position, so the page at index i gets relyFacotrs[i].
     */
    private static final float[] relyFacotrs = {0.3833F, 0.2069F};

    private String[] mTitles;

    public SearchTypePagerAdapter(Context ctx) {
        mTitles = ctx.getResources().getStringArray(R.array.search_type);

        mLayouts = new ArrayList<>();
        for (int i = 0; i < mTitles.length; i++) {
            SearchLayout v = new SearchLayout(ctx);

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(lp);
            // Passes this page's factor from relyFacotrs to the layout through
            // setHeightRelyFacotr.
            v.setHeightRelyFacotr(relyFacotrs[i]);

            mLayouts.add(v);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The count is read each time a title is asked for, so a tab shows its layout's current
        // total. A title "X" with 12 results becomes "X(12)".
        int count = getLayout(position).getTotalCount();
        return new StringBuilder().append(mTitles[position]).append("(").append(count).append(")")
                .toString();
    }

    public SearchLayout getLayout(int position) {
        return (SearchLayout) mLayouts.get(position);
    }
}
