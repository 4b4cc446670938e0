/*
 * Supplies a two-page chat pager: a chat room list at index 0 and a remind page at index 1, with
 * tab titles from the chat_title_values string array. Both fragments are created in the
 * constructor and kept in a SparseArray, so getItem returns the same instance every time.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.fragment.ChatRemindFragment;
import com.zalvono.androidclient.tdtuku.fragment.ChatRoomListFragment;
import com.zalvono.androidclient.tdtuku.widget.IconPagerAdapter;

public class ChatAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    private String[] mTitles;
    private SparseArray<Fragment> mFragments;

    public ChatAdapter(FragmentManager fm, Context ctx) {
        super(fm);
        mTitles = ctx.getResources().getStringArray(R.array.chat_title_values);

        mFragments = new SparseArray<Fragment>(mTitles.length);
        mFragments.put(0, new ChatRoomListFragment());
        mFragments.put(1, new ChatRemindFragment());

    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }

    @Override
    public int getCount() {
        // The page count follows the title array, but only keys 0 and 1 hold fragments, so any
        // higher index makes getItem return null.
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public Fragment getItem(int arg0) {
        return mFragments.get(arg0);
    }

}
