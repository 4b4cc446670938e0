/*
 * Shows the signed-in user's download records as a paged list and keeps each row's download state
 * up to date. On create, a header spacer is added and locally known files are loaded through
 * DownloadFilesLoader into cacheDatas. Only then is the first page of records requested, so server
 * records can be matched to local FileBean objects. Each page reply is parsed into a
 * DownloadEntity and converted to FileBeans, which either replace the adapter (offset 0) or are
 * appended to it. Once the first adapter exists, a DownloadStateReceiver pushes pause, progress,
 * finish, fail and add events into whichever adapter is current, and onDestroy unregisters it.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.adapter.MyDownloadAdapter;
import com.zalvono.androidclient.tdtuku.entity.DownloadEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.receiver.DownloadStateReceiver;
import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.task.download.DownloadFilesLoader;
import com.zalvono.androidclient.tdtuku.task.download.FileBean;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.PagingView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的下载
 * 
 */
public class MyDownloadActivity extends BaseActivity {

	private ListView myDownloadListView;
	private MyDownloadAdapter myDownloadAdapter;
	/**
	 * Created on the first non-empty first page and null until then, which is why onDestroy checks
	 * it before unregistering.
	 */
	private DownloadStateReceiver downloadReceiver;
	/**
	 * Local files from DownloadFilesLoader, searched by getCacheFileBean; it stays null when the
	 * loader returns null or an empty list.
	 */
	private List<FileBean> cacheDatas;
	private PagingView mPaingView;
	/**
	 * Tapping it re-requests the first page; onFailure makes it visible when the device is
	 * offline.
	 */
	private View refreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_download);
		initView();
		// Runs after initView, which obtains myDownloadListView from the paging view, and before
		// any adapter is set on the list.
		addFirstHeaderView(44);
		initData();
	}

	/**
	 * Inflates a spacer as wide as the screen and the given pixel height, used as the list header.
	 */
	private View getHeaderView(int height) {
		View v = LayoutInflater.from(this).inflate(R.layout.include_header_view,
				null);
		v.setLayoutParams(new AbsListView.LayoutParams(
				PhoneInfoUtils.getWidth(), height));
		return v;
	}

	/**
	 * Heights up to 1000 are taken as dip and converted, e.g. 44 becomes 44 dip in pixels via
	 * DensityUtil; larger values are read as a dimension resource id.
	 */
	public void addFirstHeaderView(int height) {
		int h;
		if (height <= 1000)
			h = DensityUtil.dip2px(this, height);
		else
			h = getResources().getDimensionPixelSize(height);

		// Passing false for isSelectable keeps the spacer from reacting to taps.
		myDownloadListView.addHeaderView(getHeaderView(h), null, false);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		setBackButton();
		setTitle(R.string.download_str);
		getRightButton("", getResources().getColor(R.color.transparent));
		mPaingView = (PagingView) findViewById(R.id.my_download_pagingview);
		myDownloadListView = (ListView) mPaingView.initTargetView(false);

		mPaingView.setOnLoadListener(new PagingView.LoadingListener() {

			@Override
			public void onLoadData() {
				// Load-more does nothing until an adapter exists. The next offset is the current
				// row count, so after 10 rows it asks for offset 10 with page size 10.
				if (myDownloadAdapter != null) {
					requestData(myDownloadAdapter.getCount(),
							10);
				}
			}
		});

		refreshView = findViewById(R.id.refresh);
		refreshView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restarts from offset 0, which makes fillData rebuild the adapter.
				requestData(0, 10);
			}
		});
	}

	/**
	 * Requests one page of download records for the current user. Offset 0 marks a first page,
	 * which decides the loading state, which empty text is shown, and whether fillData replaces or
	 * appends.
	 */
	private void requestData(final int offset, int pageSize) {
		boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(this);
		// When offline, no request is sent, the spinner is hidden and paging is told loading ended.
		if (!isCanNetWork) {
			findViewById(R.id.progressing).setVisibility(View.GONE);
			mPaingView.onLoadComplete();
		} else {
			String userCode = UserMgr.getInstance().getUserID();
			ProtocolService.getDLRecord(userCode, offset, pageSize,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							// Only the first page shows the initial loading state; later pages
							// rely on the paging view.
							if (offset == 0) {
								setRequestInit();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							MLog.d("下载返回数据===" + response.result);
							setRequestSuccess();
							// Loading-complete is signalled before parsing, so the paging view is
							// released even when the body is rejected or empty.
							mPaingView.onLoadComplete();
							// Parsing runs only when Utils.invalidate accepts the response;
							// otherwise nothing further is shown.
							if (Utils.invalidate(MyDownloadActivity.this,
									response.result)) {
								Gson gson = new Gson();
								Type type = new TypeToken<DownloadEntity>() {
								}.getType();
								DownloadEntity entity = gson.fromJson(
										response.result, type);
								if (entity != null) {
									if (entity.isSuccess()
											&& entity.getDatas() != null
											&& entity.getDatas().size() > 0) {
										showDataLayer();
										// The converted beans and the raw records go to fillData
										// in the same order, one bean per record.
										ArrayList<FileBean> datas = convertDatas(entity
												.getDatas());
										ArrayList<DownloadEntity.RecordDlata> data = entity
												.getDatas();
										fillData(offset, datas, data);
									} else {
										String errorMsg = entity.getMessage();
										if (offset == 0 && !StringUtils.isEmpty(errorMsg)) {
											// A non-empty server message is shown in place of the
											// list for the first page.
											showNoDataLayer(errorMsg);
										} else {
											if (offset == 0) {
												showNoDataLayer(getResources()
														.getString(
																R.string.no_download_tips));
											} else {
												ToastUtils
														.showBottom(
																getApplicationContext(),
																R.string.no_more_data);
												// A later page with no records marks paging as
												// exhausted.
												mPaingView.setNoMore(true);
											}
										}
									}
								} else {
									// A null parse result changes the screen only for the first
									// page.
									if (offset == 0) {
										showNoDataLayer(getResources()
												.getString(
														R.string.no_download_tips));
									}
								}
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// The network is checked again here. Offline shows the refresh button,
							// while any other first-page failure shows the empty message.
							mPaingView.onLoadComplete();
							boolean isCanNetWork = PhoneInfoUtils
									.isNetworkOpen(MyDownloadActivity.this);
							if (!isCanNetWork) {
								refreshView.setVisibility(View.VISIBLE);
							} else if (offset == 0) {
								showNoDataLayer(getResources().getString(
										R.string.no_download_tips));
							}
						}
					});
		}
	}

	/**
	 * Hides the list and shows the empty panel; an empty msg keeps the panel's existing text.
	 */
	private void showNoDataLayer(String msg) {
		mPaingView.setVisibility(View.GONE);

		LinearLayout panel = (LinearLayout) findViewById(R.id.no_dl_data_layer);
		panel.setVisibility(View.VISIBLE);

		if (!StringUtils.isEmpty(msg)) {
			TextView txtview = (TextView) panel.findViewById(R.id.txtview_nodata);
			txtview.setText(msg);
		}
	}

	private void showDataLayer() {
		mPaingView.setVisibility(View.VISIBLE);
		findViewById(R.id.no_dl_data_layer).setVisibility(View.GONE);
	}

	/**
	 * Initialize data
	 * 
	 */
	private void initData() {

		// When offline, neither the local cache nor the server is queried; only the refresh view's
		// click handler can start a request later.
		boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(this);
		if (!isCanNetWork) {
			findViewById(R.id.progressing).setVisibility(View.GONE);
		} else {
			new DownloadFilesLoader(getApplicationContext()) {

				@Override
				protected void onPostExecute(List<FileBean> datas) {
					super.onPostExecute(datas);
					if (datas != null && datas.size() > 0) {
						cacheDatas = datas;
					}
					// The request starts only after the local scan finishes, so convertDatas can
					// reuse cached beans and their download state.
					requestData(0, 10);
				}
			}.execute();
		}
	}

	/**
	 * Fill data to adapter
	 * 
	 * @param datas
	 */
	private void fillData(int offset, ArrayList<FileBean> datas,
			ArrayList<DownloadEntity.RecordDlata> recordData) {
		// The download receiver is created only once. A later first-page response replaces the
		// adapter and clears the no-more state.
		if (offset == 0) {
			// Read before the field is replaced, so this is true only when the very first adapter
			// is built.
			boolean isFirst = myDownloadAdapter == null;
			myDownloadAdapter = new MyDownloadAdapter(datas, recordData,
					this);
			myDownloadAdapter.setView(mPaingView);
			myDownloadListView.setAdapter(myDownloadAdapter);
			mPaingView.setNoMore(false);
			if (isFirst) {
				addDownloadReceiver();
			}
		} else {
			// Appends to the existing adapter, which must have been created by an earlier first
			// page.
			myDownloadAdapter.addDatas(datas, recordData);
		}
	}

	/**
	 * Builds one FileBean per server record. A cached bean with the same id is reused so its local
	 * download result is kept, and an unmatched record gets a new bean marked DOWNLOAD. Server
	 * fields then overwrite the bean's display data. A null list returns null.
	 */
	private ArrayList<FileBean> convertDatas(ArrayList<DownloadEntity.RecordDlata> datas) {
		ArrayList<FileBean> arrs;
		if (datas == null) {
			arrs = null;
		} else {
			int size = datas.size();
			arrs = new ArrayList<FileBean>(size);
			for (int i = 0; i < size; i++) {
				DownloadEntity.RecordDlata dlData = datas.get(i);
				FileBean fileBean = getCacheFileBean(dlData.getId());
				if (fileBean == null) {
					fileBean = new FileBean();
					fileBean.setResult(FileBean.Result.DOWNLOAD);
				}
				fileBean.setOwnerID(dlData.getUserCode());
				fileBean.setFileID(dlData.getId());
				fileBean.setFileType(dlData.getPicType());
				fileBean.setApkIconUrl(dlData.getPicUrlB());
				fileBean.setPicUrlD(dlData.getPicUrlD());
				fileBean.setRadioUrl(dlData.getRadioUrl());
				fileBean.setRadioTime(dlData.getRadioTime());
				fileBean.setApkTitle(dlData.getContentName());
				fileBean.setApkBytes(dlData.getPicWeigth());
				fileBean.setFilePrice(dlData.getPicPrice());
				fileBean.setDownloadTime(dlData.getCreateTime());

				arrs.add(fileBean);
			}
		}
		return arrs;
	}

	/**
	 * Searches cacheDatas in order and returns the first bean whose file id equals fileID; returns
	 * null when there is no cache or no match.
	 */
	private FileBean getCacheFileBean(String fileID) {
		if (cacheDatas != null) {
			int size = cacheDatas.size();
			for (int i = 0; i < size; i++) {
				FileBean fileBean = cacheDatas.get(i);
				if (fileBean != null && fileBean.getFileID().equals(fileID)) {
					return fileBean;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Add download broadcast receiver
	 */
	private void addDownloadReceiver() {
		// Only the pause, progress, finish, fail and add callbacks update rows, and they use the
		// current myDownloadAdapter field; the install, remove and replace callbacks are empty.
		downloadReceiver = new DownloadStateReceiver() {

			@Override
			protected void install(Context ctx, String fileID) {

			}

			@Override
			protected void startSilenceInstall(String fileID) {

			}

			@Override
			protected void silenceInstallFail(String fileID) {

			}

			@Override
			protected void remove(Context ctx, String fileID) {

			}

			@Override
			protected void replace(Context ctx, String fileID) {

			}

			@Override
			protected void pauseDownload(String fileID) {
				myDownloadAdapter.updateItemState(fileID, FileBean.Result.PAUSE,
						FileBean.Status.FINISHED);
			}

			@Override
			protected void downloadPercent(String fileID, int pct,
					long downloadByte) {
				myDownloadAdapter.updateDlProgress(fileID, pct, downloadByte);
			}

			@Override
			protected void downloadFinish(String fileID) {
				myDownloadAdapter.updateItemState(fileID, FileBean.Result.SUCCESS,
						FileBean.Status.FINISHED);
			}

			@Override
			protected void downloadFail(String fileID) {
				myDownloadAdapter.updateItemState(fileID, FileBean.Result.CANCEL,
						FileBean.Status.FINISHED);

				// After the item is marked cancelled, an adapter with no rows switches the screen
				// to the no-download message.
				if (myDownloadAdapter.getCount() <= 0) {
					showNoDataLayer(getResources().getString(R.string.no_download_tips));
				}
			}

			@Override
			protected void addDownloadItem(FileBean file) {
				// A newly added download gets its status and save path set on the row with the
				// same file id.
				myDownloadAdapter.updateItemState(file.getFileID(),
						FileBean.Result.ADD_DOWNLOAD_ITEM, file.getStatus());
				myDownloadAdapter.setSavePath(file.getFileID(),
						file.getSavePath());
			}
		};
		downloadReceiver.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when no non-empty first page ever arrived, since the receiver is created only in
		// addDownloadReceiver.
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
	}
}
