/*
 * Shows a paged, pull-to-refresh staggered list of topic pictures for one id and opens a tapped
 * picture full screen. The constructor stores the id and view mode, then initView wires the list
 * and sends the first request at offset 0. Pull-to-refresh and the failure retry re-request offset
 * 0, and a successful non-empty reply replaces the whole adapter. Load-more requests at offset
 * equal to the current row count and appends to the existing adapter.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.SingleLargeImageActivity;
import com.zalvono.androidclient.tdtuku.adapter.StaggeredTopicDetailAdapter;
import com.zalvono.androidclient.tdtuku.common.PLA_AdapterView;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.common.tabmini.BaseLayout;
import com.zalvono.androidclient.tdtuku.common.tabmini.InitView;
import com.zalvono.androidclient.tdtuku.common.tabmini.SimpleAsyncHandler;
import com.zalvono.androidclient.tdtuku.entity.TopicDetailData;
import com.zalvono.androidclient.tdtuku.entity.TopicDetailEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.MultiColumnPullToRefreshListView;
import com.zalvono.androidclient.tdtuku.widget.MultiPagingView;

import java.lang.reflect.Type;
import java.util.ArrayList;

@InitView(layoutId = R.layout.layout_category)
public class PictureLayout extends BaseLayout {
	private MultiColumnPullToRefreshListView mListView;
	private MultiPagingView mPagingView;
	private StaggeredTopicDetailAdapter adapter;
	/**
	 * id is the request key for every page; viewByTypeOrPic is only handed to the adapter.
	 */
	private int id, viewByTypeOrPic;

	public PictureLayout(Context context, int viewByTypeOrPic,  int id) {
		super(context);
		this.viewByTypeOrPic = viewByTypeOrPic;
		this.id = id;
		// Runs after both fields are set, because initView reads id for the first request.
		initView();
	}

	private void initView() {
		mPagingView = (MultiPagingView) findViewById(R.id.category_pagingview);
		mListView = mPagingView
				.initTargetView(true);
		// Two header rows sit above the data, so list positions are shifted by 2 in the click
		// handler.
		mListView.addFirstHeaderView(46, -1);
		mListView.addSecondHeaderView();
		requestData(id, 0);
		mPagingView.setOnLoadListener(new MultiPagingView.LoadingListener() {

			@Override
			public void onLoadData() {
				if (adapter != null) {
					// The offset is the number of rows already loaded, e.g. 20 rows asks for
					// offset 20; nothing is requested before the first page has created an
					// adapter.
					requestMoreData(adapter.getCount());
				}
			}
		});
		mListView
				.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						requestData(id, 0);
					}
				});
		mListView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {
						if (adapter != null) {

							ArrayList<TopicDetailData> datas = adapter.getList();

							ArrayList <CharSequence> charSequenceList = adapter.getCharSequenceList();

							if (datas != null && datas.size() > 0 && charSequenceList != null && charSequenceList.size() > 0) {
								Intent intent = new Intent(getActivity(),
										SingleLargeImageActivity.class);
								// Subtracting the two header rows maps list position 2 to data
								// index 0.
								intent.putExtra("picIndex", position - 2);
								intent.putExtra("file_id", datas.get(position - 2).getPicId());
								intent.putCharSequenceArrayListExtra("picIds", charSequenceList);
								getActivity().startActivity(intent);
							}

						}
					}
				});
	}

	private void requestData(int id, int offset) {
		System.out.println("-------requestData---- " + id);
		ProtocolService.getTopicDetailByPicList(id, offset,
				new SimpleAsyncHandler(this) {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Only a result that Utils.invalidate accepts is parsed; anything else
						// takes the failure path with its retry button.
						if (Utils.invalidate(getContext(), responseInfo.result)) {
							dueSuccessData(responseInfo.result);
						} else {
							dueFailureData();
						}
						super.onSuccess(responseInfo);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						dueFailureData();
						super.onFailure(exception, msg);
					}
				});
	}

	private void dueSuccessData(String json) {
		setRequestSuccess();
		Gson gson = new Gson();
		Type type = new TypeToken<TopicDetailEntity>() {
		}.getType();
		TopicDetailEntity entity = gson
				.fromJson(json, type);
		ArrayList<TopicDetailData> topicDetails = entity.getDatas();
		// A page with isSuccess false goes to the failure path even when it carries data.
		if (entity.isSuccess()) {
			if (topicDetails.size() > 0) {
				// An existing adapter means this is a refresh, so paging is re-enabled before the
				// old rows are discarded.
				if (adapter != null) {
					mPagingView.setNoMore(false);
				}
				if (topicDetails.size() > 0) {
					adapter = new StaggeredTopicDetailAdapter(getActivity(),topicDetails, viewByTypeOrPic);
					mListView.setAdapter(adapter);
				}
			} else {
				mPagingView.setNoData(R.string.no_data);
			}
		} else {
			dueFailureData();
		}
		// The pull-to-refresh spinner is closed only once the layout reports itself initialised.
		if (isInit()) {
			mListView.onRefreshComplete();
		}
	}

	private void dueFailureData() {
		// The retry callback reloads the first page with the same id.
		setRequestFailure(new RefreshListener() {
			@Override
			public void onRefresh() {
				requestData(id, 0);
			}
		});
	}

	/**
	 * Left empty because all view setup happens in initView from the constructor.
	 */
	@Override
	protected void initViews() {

	}

	private void requestMoreData(int offset) {
		ProtocolService.getTopicDetailByPicList(id, offset,
				new SimpleAsyncHandler(this) {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (Utils.invalidate(getContext(), responseInfo.result)) {
							fillSuccessMoreData(responseInfo.result);
						} else {
							mPagingView.onLoadComplete();
						}
						super.onSuccess(responseInfo);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						// A failed load-more keeps the rows already shown and only ends the
						// loading footer.
						ToastUtils.show(getActivity(), "loading more data fail");
						mPagingView.onLoadComplete();
						super.onFailure(exception, msg);
					}
				});
	}

	public void fillSuccessMoreData(String json) {
		Gson gson = new Gson();
		Type type = new TypeToken<TopicDetailEntity>() {
		}.getType();
		TopicDetailEntity entity = gson
				.fromJson(json, type);
		// An empty page marks the end of paging; either way the footer is closed below.
		if (entity.getDatas().size() > 0) {
			adapter.addAll(entity.getDatas());
		} else {
			mPagingView.setNoMore(true);
		}

		mPagingView.onLoadComplete();
	}

}
