/*
 * Hosts a pull-to-refresh staggered list for search results whose data and paging are driven from
 * outside. The owner supplies the adapter, the three listeners and the total count, and calls the
 * fluent methods to update the paging and refresh state. Listeners may be supplied before or after
 * initViews, because each path calls registerListener, which attaches only those whose view and
 * listener are both set. The layout is declared without loading support.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.content.Context;
import android.widget.BaseAdapter;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.common.PLA_AdapterView;
import com.zalvono.androidclient.tdtuku.common.tabmini.BaseLayout;
import com.zalvono.androidclient.tdtuku.common.tabmini.InitView;
import com.zalvono.androidclient.tdtuku.widget.MultiColumnPullToRefreshListView;
import com.zalvono.androidclient.tdtuku.widget.MultiPagingView;

@InitView(layoutId = R.layout.layout_search, supportLoading = false)
public class SearchLayout extends BaseLayout {

	private MultiPagingView mPagingView;
	private MultiColumnPullToRefreshListView mSearchResultListView;
	private BaseAdapter mAdapter;
	private PLA_AdapterView.OnItemClickListener mOnItemClickListener;
	private MultiColumnPullToRefreshListView.OnRefreshListener mOnRefreshListener;
	private MultiPagingView.LoadingListener mLoadingListener;
	/**
	 * The total result count reported by the caller, separate from getCount, which is the number
	 * of rows in the adapter.
	 */
	private int mCount;

	public SearchLayout(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {

		mPagingView = (MultiPagingView) findViewById(R.id.search_result_pagingview);
		mSearchResultListView = mPagingView
				.initTargetView(false);
		// Two header rows are added above the results.
		mSearchResultListView.addFirstHeaderView(R.dimen.search_result_headr_view_height, -1);
		mSearchResultListView.addSecondHeaderView();
		registerListener();
	}

	public void registerListener(
			PLA_AdapterView.OnItemClickListener onItemClickListener,
			MultiColumnPullToRefreshListView.OnRefreshListener onRefreshListener,
			MultiPagingView.LoadingListener onLoadListener) {
		this.mOnItemClickListener = onItemClickListener;
		this.mOnRefreshListener = onRefreshListener;
		this.mLoadingListener = onLoadListener;
		registerListener();
	}

	public void setAdapter(BaseAdapter mAdapter) {
		this.mAdapter = mAdapter;
		mSearchResultListView.setAdapter(mAdapter);
	}

	/**
	 * The null checks let this run safely from initViews before any listener is given, or from the
	 * public overload before the views exist.
	 */
	private void registerListener() {
		if (mPagingView != null && mLoadingListener != null) {
			mPagingView.setOnLoadListener(mLoadingListener);
		}
		if (mSearchResultListView != null && mOnRefreshListener != null) {
			mSearchResultListView.setOnRefreshListener(mOnRefreshListener);
		}
		if (mSearchResultListView != null && mOnItemClickListener != null) {
			mSearchResultListView.setOnItemClickListener(mOnItemClickListener);
		}
	}

	@Override
	public void feedback() {
		super.feedback();
	}

	public int getTotalCount() {
		return mCount;
	}

	public int getCount() {
		// Returns 0 until an adapter has been set.
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	public void setTotalCount(int count) {
		this.mCount = count;
	}

	/**
	 * Returns this so calls can be chained, e.g. onLoadComplete().setNoMore(true).
	 */
	public SearchLayout setNoMore(boolean isNoMore) {
		mPagingView.setNoMore(isNoMore);
		return this;
	}

	public SearchLayout setNoData(int resId) {
		mPagingView.setNoData(resId);
		return this;
	}

	public SearchLayout onLoadComplete() {
		mPagingView.onLoadComplete();
		return this;
	}

	public SearchLayout onRefreshComplete() {
		mSearchResultListView.onRefreshComplete();
		return this;
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Passes the factor straight to the list.
	 */
	public void setHeightRelyFacotr(float heightRelyFacotr) {
		mSearchResultListView.setHeightRelyFacotr(heightRelyFacotr);
	}
}
