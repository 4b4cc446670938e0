/*
 * Shows the recommendation feed as a staggered list, first from a locally cached reply and then
 * from the network. initViews builds the list with two headers and a footer, registers listeners,
 * shows the cache and requests the first page with the cursor (0, "0"). A successful first page
 * replaces the adapter and overwrites the cached JSON under the key "Recommend". Load-more sends
 * the release time and sort of the last content-type-1 row as the cursor and appends the reply.
 * Taps on content type 5 or 6 open the item's URL either through the system or in a web page;
 * every other type opens a living screen.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.CommonWebActivity;
import com.zalvono.androidclient.tdtuku.LivingActivity;
import com.zalvono.androidclient.tdtuku.LivingDetailActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.adapter.StaggeredAdapter;
import com.zalvono.androidclient.tdtuku.common.PLA_AdapterView;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.common.tabmini.BaseLayout;
import com.zalvono.androidclient.tdtuku.common.tabmini.InitView;
import com.zalvono.androidclient.tdtuku.common.tabmini.SimpleAsyncHandler;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.RecommendData;
import com.zalvono.androidclient.tdtuku.entity.RecommendEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.MultiColumnPullToRefreshListView;
import com.zalvono.androidclient.tdtuku.widget.MultiPagingView;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;

@InitView(layoutId = R.layout.layout_recommend)
public class RecommendLayout extends BaseLayout {
	private MultiPagingView mPagingView;
	private MultiColumnPullToRefreshListView mcptrlv;
	private StaggeredAdapter adapter;

	public RecommendLayout(Activity context) {
		super(context);
	}

	@Override
	public void initViews() {
		mPagingView = (MultiPagingView) findViewById(R.id.recommend_pagingview);
		mcptrlv = mPagingView
				.initTargetView(true);
		// Two header rows precede the data, which is why clicks subtract 2 from the position.
		mcptrlv.addFirstHeaderView(44, -1);
		mcptrlv.addSecondHeaderView();
		mcptrlv.addFooterView(getHeaderView());
		registerListener();
		// The loading state is set before initDatas, which may switch it to success if cached rows
		// exist.
		setRequestInit();
		initDatas();
	}

	/**
	 * Does nothing until some data has been shown; otherwise scrolls to the top, shows the refresh
	 * spinner and reloads the first page.
	 */
	public void toheader() {
		if (adapter != null) {
			mcptrlv.smoothScrollToPosition(0);
			mcptrlv.onRefreshing();
			requestData(0, "0");
		}
	}

	@Override
	public void initDatas() {
		// Cache first so rows appear before the network reply; the reply then replaces them.
		getCacheData();
		requestData(0, "0");
	}

	@Override
	public void feedback() {
		// Sends a delayed feedback report, then lets the base class handle its own part.
		UserFeedBackTool.feedBackDelay(901, null);
		super.feedback();
	}

	private View getHeaderView() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.headerview, null);
		return view;
	}

	/**
	 * The two arguments form a paging cursor; callers pass 0 and "0" for the first page.
	 */
	private void requestData(long lastReleaseTime, String lastSort) {
		ProtocolService.getRecommendMore(lastReleaseTime, lastSort,
				new SimpleAsyncHandler(this) {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Unlike load-more, the refresh spinner is closed here on every success
						// before the result is checked.
						super.onSuccess(responseInfo);
						mcptrlv.onRefreshComplete();
						MLog.d(TAG + "----------" + responseInfo.result);
						if (Utils.invalidate(getContext(), responseInfo.result)) {
							dueSuccessData(responseInfo.result);
						} else {
							dueFailureData();
						}

					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						dueFailureData();
						super.onFailure(exception, msg);
					}
				});

	}

	private void requestMoreData(long lastReleaseTime, String lastSort) {
		// Uses a plain RequestCallBack rather than SimpleAsyncHandler, so load-more results never
		// go through the handler that the first-page requests use.
		ProtocolService.getRecommendMore(lastReleaseTime, lastSort,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MLog.i(TAG, responseInfo.result);
						if (Utils
								.invalidate(getContext(), responseInfo.result)) {
							Gson gson = new Gson();
							Type type = new TypeToken<RecommendEntity>() {
							}.getType();
							RecommendEntity entity = gson
									.fromJson(
											responseInfo.result, type);

							// A null list appends nothing and does not end paging; an empty list
							// ends it.
							if (entity.getDatas() != null) {
								if (entity.getDatas().size() > 0) {
									adapter.addAll(entity.getDatas());
								} else {
									mPagingView.setNoMore(true);
								}
							}
						}
						mPagingView.onLoadComplete();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						ToastUtils.show(getActivity(),
								R.string.load_more_fail);

						mPagingView.onLoadComplete();
					}
				});
	}

	public void refreshData() {
		mcptrlv.onRefreshing();
		requestData(0, "0");
	}

	private void registerListener() {
		mcptrlv.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Paging is re-enabled before reloading, since an earlier short page may have
				// turned it off.
				if (mPagingView != null) {
					mPagingView.setNoMore(false);
				}
				initDatas();
			}
		});
		mPagingView
				.setOnLoadListener(new MultiPagingView.LoadingListener() {

					@Override
					public void onLoadData() {
						if (adapter != null) {
							// Walks backwards to the newest content-type-1 row, e.g. types [1, 1,
							// 5] use index 1; if no such row exists no request is sent.
							for (int i = adapter.getList().size() - 1; i >= 0; i--) {
								if (adapter.getList().get(i).getContentType() == 1) {
									RecommendData item = adapter.getList()
											.get(i);
									requestMoreData(
											item.getReleaseTime(),
											item.getSort());
									break;
								}
							}
						}
					}
				});
		mcptrlv.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				MLog.i(TAG, "POSITION " + position);
				ArrayList<RecommendData> list = adapter.getList();
				RecommendData data = list.get(position - 2);
				if (data.getContentType() == 5 || data.getContentType() == 6) {
					MLog.e("URL = " + data.getAnUrl());
					// The file name is the URL-decoded last path segment, e.g. ".../a%20b.pdf"
					// gives "a b.pdf"; the File built from it is used only for its name.
					String fileName = data.getAnUrl().substring(
							data.getAnUrl().lastIndexOf("/") + 1);
					fileName = URLDecoder.decode(fileName);

					File sdCardDir = Environment.getExternalStorageDirectory();
					File sdFile = new File(sdCardDir, fileName);
					String type = getMIMEType(sdFile); // 获得文件类型
					// A recognised extension opens the raw URL with ACTION_VIEW; any other URL is
					// shown in CommonWebActivity with the item title.
					if (!StringUtils.isEmpty(type)) {
						Uri path = Uri.parse(data.getAnUrl());
						Intent intent = new Intent(
								Intent.ACTION_VIEW, path);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivity().startActivity(intent);
					} else {
						Intent intent = new Intent(
								getActivity(), CommonWebActivity.class);
						MLog.e("url = " + data.getAnUrl());
						intent.putExtra("title", data.getTitle());
						intent.putExtra("url", data.getAnUrl());
						getActivity().startActivity(intent);
					}
				} else {
					Intent intent = new Intent();
					if (data.getType() == 1) {
						intent.setClass(mContext, LivingActivity.class);
					} else {
						intent.setClass(mContext, LivingDetailActivity.class);
					}
					// The type is passed as a string extra, and type 1 selects LivingActivity.
					intent.putExtra("type", data.getType() + "");
					intent.putExtra("id", data.getContentId());
					intent.putExtra("coverPath", data.getPicUrl());
					getActivity().startActivity(intent);
				}
			}
		});
	}

	private String getMIMEType(File file) {
		String type = null;
		String fName = file.getName();
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();
		if (end.equals("pdf")) {
			type = "application/pdf";
		} else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio/*";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video/*";
		}else if(end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")){
			type = "image/*";
		}else if(end.equals("apk")){
			type="application/vnd.android.package-archive";
		}
		return type;
	}

	private void dueFailureData() {
		// With nothing on screen the full failure view with a first-page retry is shown; rows
		// already shown, such as cached ones, stay and only a toast appears.
		if (adapter == null || adapter.getCount() == 0) {
			setRequestFailure(new RefreshListener() {
				@Override
				public void onRefresh() {
					requestData(0, "0");
				}
			});
		} else {
			if (adapter != null) {
				mcptrlv.onRefreshComplete();
				ToastUtils.show(mContext, R.string.request_fail);
			}
		}
	}

	private void dueSuccessData(String json) {
		setRequestSuccess();
		Gson gson = new Gson();
		Type type = new TypeToken<RecommendEntity>() {
		}.getType();
		RecommendEntity entity = gson.fromJson(json, type);
		ArrayList<RecommendData> recommends = entity.getDatas();
		if (!entity.isSuccess()) {
			dueFailureData();
		} else {
			// A null or empty list shows the no-data view and clears the initialised flag.
			if (recommends == null || recommends.size() <= 0) {
				mPagingView.setNoData(R.string.no_data);
				setInit(false);
			} else {
				// Ten rows is the page threshold: a refresh returning 10 or more re-enables
				// paging, and fewer than 10, e.g. 7, marks the end below.
				if (adapter != null && recommends.size() >= 10) {
					mPagingView.setNoMore(false);
				}
				if (recommends.size() > 0) {
					adapter = new StaggeredAdapter(getActivity(),
							recommends);
					mcptrlv.setAdapter(adapter);
					// The old entry is deleted first, so the new JSON is written only when the
					// read-back finds no entry, keeping one cached copy of the latest first page.
					DBMgr.getInstance().delCache("Recommend");
					if (StringUtils.isEmpty(DBMgr
							.getInstance().getRecommendData("Recommend"))) {
						DBMgr.getInstance().addCacheData(json, "Recommend", "", 0, 0, 0, 0, 0, "", "", "", 0, "");
					}
				}
				if (recommends.size() < 10) {
					mPagingView.setNoMore(true);
				}
			}
		}
		if (isInit()) {
			mcptrlv.onRefreshComplete();
		}
	}

	/**
	 * Reads the cached first-page JSON; if it holds rows they are shown and the layout is marked
	 * successful, without checking the stored isSuccess flag.
	 */
	private void getCacheData() {
		String recommend = DBMgr.getInstance().getRecommendData(
				"Recommend");
		if (!StringUtils.isEmpty(recommend)) {
			Gson gson = new Gson();
			Type type = new TypeToken<RecommendEntity>() {
			}.getType();
			RecommendEntity entity = gson.fromJson(recommend, type);
			ArrayList<RecommendData> recommends = entity.getDatas();

			if (recommends != null && recommends.size() > 0) {
				setRequestSuccess();
				adapter = new StaggeredAdapter(getActivity(),
						recommends);
				mcptrlv.setAdapter(adapter);
			}
		}
	}

}
