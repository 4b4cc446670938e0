/*
 * Base class for the search-result tabs. It owns a pull-to-refresh list and a RequestStatusView
 * that switches between loading, empty, error and content states. Results arrive through
 * onPostResult with a state code, and loading notices arrive through onLoading. User actions go
 * back out through SearchReloadListener.reload: 1 for a pull-down or a tap on the status view, 2
 * for a pull-up. Subclasses supply the pull mode, the divider, the adapter and an optional append
 * step. setTotalCount decides when pull-up is switched off.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.listener.SearchProcessListener;
import com.zalvono.androidclient.tdtuku.listener.SearchReloadListener;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.RequestStatusView;

public abstract class SearchResultFragment<T> extends BaseFragment implements SearchProcessListener<T>,
        PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

    protected PullToRefreshListView mListView;
    protected ListAdapter mAdapter;

    /**
     * Stays -1 until setTotalCount receives a positive value. The end-of-results check in
     * onPostResult needs it to be above zero, so an unknown total never disables pull-up.
     */
    private int mTotalCount = -1;

    private RequestStatusView mStatusView;
    private SearchReloadListener mReloadListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (PullToRefreshListView) view.findViewById(R.id.result_list);
        // Kept invisible until a first result produces at least one row.
        mListView.setVisibility(View.INVISIBLE);

        mListView.setMode(getMode());

        Resources res = getActivity().getResources();
        // Both divider values come from subclass resource ids. The height is converted to pixels
        // for the current screen density.
        mListView.getRefreshableView().setDivider(res.getDrawable(getDivider()));

        int dividerHeight = res.getDimensionPixelSize(getDividerHeight());
        mListView.getRefreshableView().setDividerHeight(dividerHeight);
        mListView.setOnRefreshListener(this);

        mStatusView = (RequestStatusView) view.findViewById(R.id.request_status_view_id);
        // The status child for code 44803 is made clickable. Tapping it reaches onClick, which
        // asks for a fresh load with reload(1).
        mStatusView.getViewByCode(44803).setOnClickListener(this);
    }

    protected abstract PullToRefreshBase.Mode getMode();

    protected abstract int getDividerHeight();

    protected abstract int getDivider();

    @Override
    public void onPostResult(T results, int state) {
        // State 145 replaces the adapter with one built from the new results. If that adapter has
        // no rows, the list is hidden and the status view shows 44802.
        if (state == 145) {
            // Restores the subclass mode, because an earlier result may have narrowed it to
            // PULL_FROM_START.
            mListView.setMode(getMode());
            mAdapter = getAdapter(results);
            if (mAdapter.getCount() > 0) {
                mListView.setAdapter(mAdapter);
                mListView.setVisibility(View.VISIBLE);
                mStatusView.changeStatus(44804);
            } else {
                mListView.setVisibility(View.INVISIBLE);
                mStatusView.changeStatus(44802);
            }
        } else if (state == 148) {
            // State 148 hands the page to addMoreData. The base version ignores it.
            addMoreData(results);
        } else if (state == 146) {
            // For state 146, an empty list puts the 44803 status in place, which can be tapped to
            // retry. If results are already shown, they stay and only a toast appears.
            if (mAdapter == null || mAdapter.getCount() == 0) {
                mStatusView.changeStatus(44803);
            } else {
                ToastUtils.show(getActivity(), R.string.load_more_fail);
            }
        }
        // Runs for every state so that the pull indicator never stays spinning.
        mListView.onRefreshComplete();
        // Example: with a total of 45 and 45 rows in the adapter, the mode becomes PULL_FROM_START
        // and pull-up is no longer offered.
        if (mAdapter != null &&
                (mAdapter.getCount() >= mTotalCount) && mTotalCount > 0) {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onLoading(int type) {
        // Only type 1 changes the status view, and only while nothing is listed. A reload over
        // existing results therefore leaves them visible.
        if (type == 1) {
            if (mAdapter == null || mAdapter.getCount() == 0) {
                mStatusView.changeStatus(44801);
            }
        }
    }

    protected abstract ListAdapter getAdapter(T t);

    /**
     * No-op by default. Subclasses that offer pull-up override it to append state 148 results.
     */
    protected void addMoreData(T results) {

    }

    @Override
    public void setReloadListener(SearchReloadListener reloadListener) {
        mReloadListener = reloadListener;
    }

    public SearchReloadListener getReloadListener() {
        return mReloadListener;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // mReloadListener must be set through setReloadListener before any pull or status tap, or
        // this dereference throws.
        mReloadListener.reload(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        //Pull up to load more
        mReloadListener.reload(2);
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setTotalCount(int totalCount) {
        // Values of zero or below are ignored, and the previous total is kept.
        if(totalCount > 0) {
            mTotalCount = totalCount;
        }
    }

    @Override
    public void onClick(View v) {
        //Click status info to load
        mReloadListener.reload(1);
    }
}
