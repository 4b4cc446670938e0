/*
 * Lists user search results with pull-down refresh only and a divider footer under the last row. A
 * tap on a user row opens PersonalActivity with that user's code and nickname. Header and footer
 * taps are filtered out before mAdapter is read.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalvono.androidclient.tdtuku.PersonalActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.adapter.SearchResultAdapterUser;
import com.zalvono.androidclient.tdtuku.entity.SupportUser;

import java.util.List;

public class SearchUserFragment extends SearchResultFragment<List<SupportUser>> implements AdapterView.OnItemClickListener {
    /**
     * Passed to SearchResultAdapterUser as its last constructor argument.
     */
    private String TAG = "SearchUserFragment";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setOnItemClickListener(this);

        // The footer adds one row to the list's count, which is why onItemClick must skip
        // positions past the data rows.
        View lastDiver = LayoutInflater.from(getActivity()).inflate(R.layout.last_divider, null);
        mListView.getRefreshableView().addFooterView(lastDiver);
    }

    @Override
    protected ListAdapter getAdapter(List<SupportUser> supportUsers) {
        return new SearchResultAdapterUser(getActivity(), supportUsers, TAG);
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        // Only pull-down is allowed, so no state 148 pages are requested here. The inherited no-op
        // addMoreData is enough.
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }

    @Override
    protected int getDivider() {
        return R.drawable.list_diver_line;
    }

    @Override
    protected int getDividerHeight() {
        return R.dimen.gridview_spacing;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Rows are offset by the header count. A negative position means a header was tapped,
        // and a position past the data rows means a footer was tapped.
        final int position = i - ((ListView) adapterView).getHeaderViewsCount();
        // Example: 1 header, 10 users and 1 footer make the count 12. Taps at i = 1 to 10 map to
        // users 0 to 9, and i = 11 meets 11 >= 12 - 1 and returns.
        if (position < 0 || i >= adapterView.getCount() - ((ListView) adapterView).getFooterViewsCount()) {
            return;
        }

        Intent intent = new Intent(getActivity(), PersonalActivity.class);
        SupportUser info = (SupportUser) mAdapter.getItem(position);
        intent.putExtra("userCode", info.getUserCode());
        intent.putExtra("name", info.getNickName());
        startActivity(intent);
    }
}
