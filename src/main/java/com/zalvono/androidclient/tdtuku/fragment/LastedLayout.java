/*
 * A tab page that shows a multi-column, pull-to-refresh list of category items for channel "11",
 * with paged loading and a local cache under the "Lasted" key. initViews wires up the list and
 * calls initDatas. initDatas first fills the list from the cached JSON, then requests offset 0
 * from the network. Responses go to dueSuccessData or dueFailureData: a first-page success
 * replaces the adapter and the cache, while later pages append to the adapter. Loading more uses
 * the last item's mapping id and sort as a cursor, and tapping an item opens one of two screens,
 * chosen by the item's type.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.zalvono.androidclient.tdtuku.LivingActivity;
import com.zalvono.androidclient.tdtuku.LivingDetailActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.adapter.CategoryAdapter;
import com.zalvono.androidclient.tdtuku.common.PLA_AdapterView;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.common.tabmini.BaseLayout;
import com.zalvono.androidclient.tdtuku.common.tabmini.InitView;
import com.zalvono.androidclient.tdtuku.common.tabmini.SimpleAsyncHandler;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.CategoryListEntity;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.MultiColumnPullToRefreshListView;
import com.zalvono.androidclient.tdtuku.widget.MultiPagingView;

import java.lang.reflect.Type;
import java.util.ArrayList;

@InitView(layoutId = R.layout.layout_category)
public class LastedLayout extends BaseLayout implements PLA_AdapterView.OnItemClickListener {

	private MultiPagingView mPagingView;
	private MultiColumnPullToRefreshListView mListView;

	private CategoryAdapter adapter;

	private ArrayList<PublishItemEntity> mdatas;

	public LastedLayout(Activity context) {
		super(context);
	}

	/**
	 * 回到顶部并刷新
	 */
	public void toheader() {
		// Does nothing until some data has produced an adapter.
		if (adapter != null) {
			mListView.smoothScrollToPosition(0);
			mListView.onRefreshing();
			requestDatas(0);
		}
	}

	/**
	 * 加载headerview布局
	 */
	private View getHeaderView() {
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.headerview, null);
		return headerView;
	}

	/**
	 * initDatas resets this to "11", so every first-page request uses that channel.
	 */
	String id = "11";

	@Override
	protected void initViews() {

		mPagingView = (MultiPagingView) findViewById(R.id.category_pagingview);
		mListView = mPagingView.initTargetView(true);
		mListView.addFirstHeaderView(45, -1);
		mListView.addSecondHeaderView();
		mListView.addFooterView(getHeaderView());
		mListView.setOnItemClickListener(this);

		mListView.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (mPagingView != null) {
					mPagingView.setNoMore(false);
				}
				initDatas();
			}
		});
		mPagingView.setOnLoadListener(new MultiPagingView.LoadingListener() {

			@Override
			public void onLoadData() {
				// The next page starts at the adapter's count, and the last loaded item supplies
				// the cursor; with 20 items, the offset is 20 and mappingId and sort come from
				// item 19.
				if (mdatas != null && adapter != null) {
					requestMoreData(id, adapter.getCount(),
							mdatas.get(adapter.getCount() - 1).getMappingId(), String.valueOf(mdatas.get(adapter.getCount() - 1).getSort()));
				}
			}
		});
		initDatas();
		setRequestInit();
	}

	@Override
	public void initDatas() {
		id = "11";
		// The cache is shown first so the list has content while the network request is pending.
		getCacheData();
		requestDatas(0);
		super.initDatas();
	}

	private void requestDatas(int offset) {
		ProtocolService.getCategoryList(id, offset, new SimpleAsyncHandler(LastedLayout.this) {

			@Override
			public void onStart() {

				// Only a first-page request drives the pull-to-refresh header; load-more requests
				// leave it alone.
				if (offset == 0) {
					mListView.onRefreshing();
				}
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (offset == 0) {
					mListView.onRefreshComplete();
				}
				// Only a result that Utils.invalidate accepts is parsed; any other result takes
				// the failure path.
				if (Utils.invalidate(getContext(), responseInfo.result)) {
					if (offset == 0) {
						// Clearing the adapter sends dueSuccessData down its branch that builds a
						// fresh adapter for the first page.
						adapter = null;
					}
					dueSuccessData(offset, responseInfo.result);
				} else {
					dueFailureData(offset);
				}
				// super runs last, so the requesting flag is cleared only after the data has been
				// handled.
				super.onSuccess(responseInfo);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (offset == 0) {
					mListView.onRefreshComplete();
				}
				dueFailureData(offset);
				super.onFailure(error, msg);
			}

		});
	}

	private void requestMoreData(String channelId, int offset, String mappingId, String sort) {

		ProtocolService.getCategoryMore(channelId, offset, mappingId, sort, new SimpleAsyncHandler(LastedLayout.this) {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				if (Utils.invalidate(getContext(), responseInfo.result)) {
					dueSuccessData(offset, responseInfo.result);
				} else {
					// A rejected load-more response only stops the loading footer; the list is
					// unchanged.
					mPagingView.onLoadComplete();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dueFailureData(offset);
				super.onFailure(error, msg);
			}

		});
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The click position is shifted back by two, matching the two header views added in
		// initViews.
		if (adapter.getList().get(position - 2).getType() == 1) {
			intent.setClass(getActivity(), LivingActivity.class);
		} else {
			intent.setClass(getActivity(), LivingDetailActivity.class);
		}
		intent.putExtra("id", adapter.getList().get(position - 2).getContentId());
		intent.putExtra("userCode", adapter.getList().get(position - 2).getUserCode());
		intent.putExtra("title", adapter.getList().get(position - 2).getTitle());
		intent.putExtra("type", String.valueOf(adapter.getList().get(position - 2).getType()));
		intent.putExtra("coverPath", adapter.getList().get(position - 2).getPicUrl());
		getContext().startActivity(intent);
	}

	/**
	 * Parses the JSON into a CategoryListEntity. For offset 0, it stores the raw JSON as the new
	 * cache and replaces the adapter, or shows a no-data state if the list is empty. For other
	 * offsets, it appends the items, or marks that there is no more data.
	 */
	private void dueSuccessData(int offset, String data) {
		setRequestSuccess();
		Gson gson = new Gson();
		Type type = new TypeToken<CategoryListEntity>(){}.getType();
		CategoryListEntity bean = gson.fromJson(data, type);
		ArrayList<PublishItemEntity> lists = bean.getDatas();
		if (offset == 0) {
			// The old cache is deleted first, and new JSON is written only if getTopic then
			// reports nothing stored.
			DBMgr.getInstance().delCache("Lasted");
			if (StringUtils.isEmpty(DBMgr.getInstance().getTopic("Lasted"))) {
				DBMgr.getInstance().addCacheData(data, "Lasted", "", 0, 0, 0, 0, 0, "", "", "", 0, "");
			}
		}
		if (offset == 0) {
			if (adapter == null) {
				if (lists != null && lists.size() > 0) {
					adapter = new CategoryAdapter(getActivity(), lists, "LastedLayout");
					mListView.setAdapter(adapter);
				} else {
					mPagingView.setNoData(R.string.no_data);
					setInit(false);
				}
			} else {
				if (lists != null && lists.size() > 0) {
					adapter = new CategoryAdapter(getActivity(), lists, "LastedLayout");
					mListView.setAdapter(adapter);
					// A first page of at least 20 items turns load-more back on.
					if (lists.size() >= 20) {
						mPagingView.setNoMore(false);
					}
				} else {
					ToastUtils.show(mContext, R.string.request_fail);
				}
				mListView.onRefreshComplete();
			}
		} else {
			mPagingView.onLoadComplete();
			if (lists != null && lists.size() > 0) {
				adapter.addAll(lists);
			} else {
				mPagingView.setNoMore(true);
				ToastUtils.showBottom(mContext, R.string.no_more_data);
			}
		}
		// mdatas mirrors the adapter's list so that the load-more listener can read the last item.
		if (adapter != null) {
			mdatas = adapter.getList();
		}
	}

	/**
	 * On a first-page failure, the retry view appears only when there is no cached data; otherwise
	 * the cached list stays. A load-more failure just ends the footer and shows a toast.
	 */
	private void dueFailureData(int offset) {
		setRequestSuccess();
		if (offset == 0) {
			if (StringUtils.isEmpty(DBMgr.getInstance().getTopic("Lasted"))) {
				setRequestFailure(new RefreshListener() {

					@Override
					public void onRefresh() {
						requestDatas(0);
					}
				});
			}
		} else {
			mPagingView.onLoadComplete();
			ToastUtils.show(mContext, R.string.load_more_fail);
		}
	}

	/**
	 * If the "Lasted" cache holds a non-empty list, it is shown through a new adapter and the page
	 * is marked successful; an empty or missing cache changes nothing.
	 */
	private void getCacheData() {
		String jsonString = DBMgr.getInstance().getTopic("Lasted");
		if (!StringUtils.isEmpty(jsonString)) {
			Gson gson = new Gson();
			Type type = new TypeToken<CategoryListEntity>(){}.getType();
			CategoryListEntity bean = gson.fromJson(jsonString, type);
			ArrayList<PublishItemEntity> mLists = bean.getDatas();
			if (mLists != null && mLists.size() > 0) {
				setRequestSuccess();
				adapter = new CategoryAdapter(getActivity(), mLists, "LastedLayout");
				mListView.setAdapter(adapter);
				mdatas = adapter.getList();
			}
		}
	}
}
