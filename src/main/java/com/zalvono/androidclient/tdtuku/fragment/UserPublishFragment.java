/*
 * Shows the current user's published items for one category, chosen by the flag argument, in a
 * multi-column pull-to-refresh list backed by a PublishAdapter. The first load, pull-to-refresh,
 * load-more and the retry tap all go through getAudit. Its callback parses a PublishEntity,
 * updates the title counts and passes the items to fillData along with a direction code. Deletes
 * go through a dialog and then delMyPublish, which removes the row, lowers the cached count and
 * reports list and delete-mode state to the host. The host must be a UserPublishActivity, because
 * several methods cast getActivity() to it. A broadcast receiver shares the adapter and is
 * registered at most once at a time, guarded by isRegister.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.LivingActivity;
import com.zalvono.androidclient.tdtuku.LivingDetailActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.RecordPreviewActivity;
import com.zalvono.androidclient.tdtuku.UserPublishActivity;
import com.zalvono.androidclient.tdtuku.adapter.PublishAdapter;
import com.zalvono.androidclient.tdtuku.common.MutlClickAdapter;
import com.zalvono.androidclient.tdtuku.common.PLA_AdapterView;
import com.zalvono.androidclient.tdtuku.db.DBReportEntityUtil;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.entity.Page;
import com.zalvono.androidclient.tdtuku.entity.PublishEntity;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.entity.ReportEntity;
import com.zalvono.androidclient.tdtuku.network.AbsHttpResponseHandler;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.service.MsgService;
import com.zalvono.androidclient.tdtuku.service.MyReceiver;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.MultiColumnPullToRefreshListView;
import com.zalvono.androidclient.tdtuku.widget.MultiPagingView;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;
import com.zalvono.androidclient.tdtuku.widget.PopupMenuDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * 文件名称	: UserPublishFragment.java
 * 功能描述	: 我的发表-发布中、已发表 内容展示
 *******************************************************************************/
public class UserPublishFragment extends Fragment implements MultiPagingView.LoadingListener,
		MultiColumnPullToRefreshListView.OnRefreshListener, PLA_AdapterView.OnItemClickListener,
		MutlClickAdapter.onMutlClickListener, View.OnClickListener {
	/**
	 * Bundle key for the list category, used in both the fragment arguments and the saved instance
	 * state.
	 */
	public static final String FLAG = "flag";
	public static final String COVER_PATH = "coverpath";
	private MultiPagingView mPagingView;
	private PublishAdapter mPublishAdapter;
	/**
	 * Backing list given to the adapter in initData; it is recreated empty in every onCreate, so
	 * the progress layout stays visible until the first response hides it.
	 */
	private List<PublishItemEntity> mPublishEntities;
	private MultiColumnPullToRefreshListView mPullToRefreshListView;
	private View view;
	private LinearLayout mProgressLayout;
	/**
	 * Both counters are set to the same server total in setNumberIndecate(Page), but resetCount
	 * decrements only the one that matches mFlag.
	 */
	private int mRecorderCount;
	private int mLiveCount;
	private LinearLayout mRefreshLayout;
	/**
	 * Category code sent with every request; 1 opens LivingActivity for a result and enables the
	 * live-status handling, while 2 maps to title index 0 in setNumberIndecate.
	 */
	private int mFlag;
	private String mCoverPath;
	/**
	 * Limits the "no more data" toast to one showing per fragment instance; no shown code sets it
	 * back to false.
	 */
	private boolean isShowNoData;
	private String mUserCode;
	private MyReceiver myReceiver;
	private IntentFilter mIntentFilter;
	/**
	 * True while myReceiver is registered; it stops a second registerReceiver call from
	 * registering it twice.
	 */
	private boolean isRegister;
	private boolean start = true;

	/**
	 * Stores the category and cover path in the arguments so they survive recreation; onCreate
	 * reads them back.
	 */
	public static UserPublishFragment newInstance(int flag, String coverPath) {
		UserPublishFragment fragment = new UserPublishFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(FLAG, flag);
		bundle.putString(COVER_PATH, coverPath);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mFlag = bundle.getInt(FLAG);
			mCoverPath = bundle.getString(COVER_PATH);
		}
		// The user id is read once here and used by every list and delete request.
		mUserCode = UserMgr.getInstance().getUserID();
		myReceiver = new MyReceiver();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.zalvono.androidclient.tdtuku.publish");
		// A priority of 1000 puts this receiver early in the order for ordered broadcasts of the
		// publish action.
		mIntentFilter.setPriority(1000);
		mPublishEntities = new ArrayList<PublishItemEntity>();
		// Registration happens before any adapter exists, so the receiver holds a null adapter
		// until initData passes it the real one.
		registerReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_publish, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	private void initView(View view) {
		mPagingView = (MultiPagingView) view
				.findViewById(R.id.publish_pagingview);
		mPullToRefreshListView = mPagingView
				.initTargetView(false);
		// The first header is twice the title bar height, passed through Utils.px2dip plus one;
		// together with the second header it adds two positions ahead of the data rows.
		float height = getResources().getDimension(R.dimen.title_bar_height) * 2;
		mPullToRefreshListView.addFirstHeaderView(
				Utils.px2dip(getActivity(), height) + 1, -1);
		mPullToRefreshListView.addSecondHeaderView();
		mProgressLayout = (LinearLayout) view.findViewById(R.id.progressing);
		mRefreshLayout = (LinearLayout) view.findViewById(R.id.refresh);
		// Only hides the loading and retry layouts when items are already in memory.
		if (mPublishEntities != null && !mPublishEntities.isEmpty()) {
			mProgressLayout.setVisibility(View.GONE);
			mRefreshLayout.setVisibility(View.GONE);
		}
		initListener();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restored values take precedence over the arguments read in onCreate.
		if (savedInstanceState != null) {
			mFlag = savedInstanceState.getInt(FLAG);
			mCoverPath = savedInstanceState.getString(COVER_PATH);
		}
		// initData needs the views that onViewCreated set up, which is already done by the time
		// this callback runs.
		initData();
		registerReceiver();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(FLAG, mFlag);
		outState.putString(COVER_PATH, mCoverPath);
	}

	private void initListener() {
		mPagingView.setOnLoadListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnItemClickListener(this);
		mRefreshLayout.setOnClickListener(this);
	}

	private void initData() {
		mPublishAdapter = new PublishAdapter(getActivity(), mPublishEntities,
				mFlag);
		mPublishAdapter.setCoverPath(mCoverPath);
		mPullToRefreshListView.setAdapter(mPublishAdapter);
		mPublishAdapter.addMutlClickListener(this);
		myReceiver.setAdapter(mPublishAdapter);
		String type = "1";
		// First page: no cursor id, ten items, direction 0, so fillData replaces the list.
		getAudit(type, null, 10, 0, mFlag);

		UserFeedBackTool.feedBackDelay(939, null);
	}

	/**
	 * contentId is the paging cursor (the last row's mapping id when loading more) and direction
	 * is 0 for the first page or 1 for the next page; the callback ignores responses once the
	 * fragment is no longer added.
	 */
	private void getAudit(String type, String contentId, int pageSize,
			final int direction, final int flag) {
		ProtocolService.getAuit(mUserCode, type, contentId, pageSize,
				direction, flag, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MLog.e("arg0 = " + responseInfo.result);
						// A response can arrive after the fragment is detached, when getActivity()
						// would be null.
						if (isAdded()) {
							// A result that Utils.invalidate rejects is handled by the same path
							// as a network failure.
							if (Utils.invalidate(getActivity(),
									responseInfo.result)) {
								mProgressLayout.setVisibility(View.GONE);
								mRefreshLayout.setVisibility(View.GONE);
								// The refresh spinner is stopped on every parsed response,
								// successful or not.
								mPullToRefreshListView.onRefreshComplete();
								Gson gson = new Gson();
								Type type = new TypeToken<PublishEntity>() {
								}.getType();
								PublishEntity publishEntity = gson.fromJson(
										responseInfo.result, type);
								if (publishEntity != null) {
									if (publishEntity.isSuccess()) {
										// Counts are updated before the rows so the title matches
										// the new page.
										setNumberIndecate(publishEntity
												.getPage()); // 设置需要显示的数据
										fillData(direction,
												publishEntity.getDatas());
									} else {
										// Error 9 sets the server message as the empty-list text
										// and error 2 skips the toast, but every unsuccessful
										// result then reaches the setNoData call with
										// invilidate_user.
										if (publishEntity.getError() == 9) {
											mPagingView
													.setNoData(publishEntity
															.getMessage());
										} else if (publishEntity.getError() != 2) {
											ToastUtils.show(getActivity(),
													publishEntity.getMessage());
										}
										mPagingView
												.setNoData(R.string.invilidate_user);

									}
								} else {
									// An empty or unparsable body yields a null entity: the user
									// sees a network toast and the host's delete buttons are
									// hidden.
									ToastUtils.show(getActivity(),
											R.string.none_network_info);
									isShowDelBtn(false);
								}
							} else {
								onFailure(null, null);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String arg1) {
						if (isAdded()) {
							mPullToRefreshListView.onRefreshComplete();
							// Direction 0 is a first-page load; any other direction also has to
							// close the load-more footer.
							if (direction == 0) {
								ToastUtils.show(getActivity(),
										R.string.no_get_data);
							} else {
								mPagingView.onLoadComplete();
								ToastUtils.show(getActivity(),
										R.string.load_more_fail);
							}
							// The retry layout only appears if the list is still empty.
							isShowReference(true);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}
				});
	}

	private void isShowDelBtn(boolean isShow) {
		((UserPublishActivity) getActivity()).oprationEelButtom(isShow, isShow);
	}

	/**
	 * Integer.parseInt throws NumberFormatException if the total is not numeric; for example, a
	 * total of "7" with mFlag 2 calls setTitleNumber(0, 7), and with mFlag 1 it calls
	 * setTitleNumber(1, 7).
	 */
	protected void setNumberIndecate(Page page) {
		if (page != null) {
			// 列表按 flag 只含这一类（getAuit 带 flag），总数就是这一类的数量
			mRecorderCount = mLiveCount = Integer.parseInt(page.getTotal());
			if (mFlag == 2) {
				setNumberIndecate(0, mRecorderCount);
			} else {
				setNumberIndecate(1, mLiveCount);
			}
		}
	}

	private void setNumberIndecate(int whitchType, int number) {
		((UserPublishActivity) getActivity()).setTitleNumber(whitchType, number);

	}

	/**
	 * true shows the retry layout and hides the spinner, false does the reverse; nothing changes
	 * while the adapter holds any rows.
	 */
	private void isShowReference(boolean isShow) {
		if (mPublishAdapter.getList().size() <= 0) {
			mRefreshLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
			mProgressLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
		}

	}

	/**
	 * offset is the request direction: 0 replaces the rows, 1 appends a page, 2 prepends. An empty
	 * result on the first page shows the no-items text, and an empty result on a later page marks
	 * the end of the list.
	 */
	private void fillData(int offset, List<PublishItemEntity> datas) {
		if (datas != null && datas.size() != 0) {
			switch (offset) {
			case 0:
				// Builds and wires a new adapter the same way initData does, in case none exists
				// yet.
				if (mPublishAdapter == null) {
					mPublishAdapter = new PublishAdapter(getActivity(), datas,
							mFlag);
					mPublishAdapter.setCoverPath(mCoverPath);
					mPullToRefreshListView.setAdapter(mPublishAdapter);
					mPublishAdapter.addMutlClickListener(this);
					myReceiver.setAdapter(mPublishAdapter);
				} else {
					mPublishAdapter.setDatas(datas);
				}
				break;
			case 1:
				mPagingView.onLoadComplete();
				mPublishAdapter.addData(datas);
				break;
			case 2:
				mPublishAdapter.addDataToFrist(datas);
				break;
			default:
				break;
			}
			mPublishAdapter.notifyDataSetChanged();
			// Tells the host whether the list has rows and whether delete mode is on, so it can
			// update its right-hand button.
			notifyDataChanged();
		} else {
			if (offset == 0) {
				mPagingView.setNoData(R.string.no_wait_verify_tips);
			} else if (offset == 1) {
				mPagingView.onLoadComplete();
				mPagingView.setNoMore(true);
				if (!isShowNoData) {
					ToastUtils.showBottom(getActivity(), R.string.no_more_data);
					isShowNoData = true;
				}
			}
		}
	}

	private void notifyDataChanged() {
		((UserPublishActivity) getActivity()).changeRightBtnState(getDatas(),
				mPublishAdapter.ismIsDel());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.refresh:
			// The retry tap reloads the first page and switches the empty area back to the
			// spinner.
			getAudit("1", null, 10, 0, mFlag);
			isShowReference(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onViewClick(View view, int position) {
		switch (view.getId()) {
		// This position indexes the adapter list directly, with no header offset as in
		// onItemClick.
		case R.id.publish_del:
			delDialog(position,
					mPublishAdapter.getList().get(position).getMappingId());
			break;

		default:
			break;
		}
	}

	private void delDialog(final int position, final String mappingId) {
		OptionDialog.Builder builder = new OptionDialog.Builder(getActivity());
		String text;
		// Type 1 items get the live-specific confirmation text.
		if (mPublishAdapter.getList().get(position).getType() == 1) {
			text = getResources().getString(R.string.dowload_del_Living_str);
		} else {
			text = getResources().getString(R.string.dowload_del_publish_str);
		}
		OptionDialog mDelDialog = builder.setMessage(text)
				.setSecondButton(R.string.cancle, null)
				.setFirstButtonBG(R.drawable.icon_end)
				.setFristButton(R.string.download_del_btn_str,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								// true marks the delete as coming from the delete button, which
								// keeps delete mode on after it succeeds.
								delMyPublish(true, position, mappingId);
							}
						}).create(R.style.Dialog);
		mDelDialog.show();
	}

	@Override
	public void onRefresh() {
		mPagingView.setNoMore(false);
		// With an empty list, pulling only stops the spinner; reloading is left to the retry
		// layout.
		if (mPublishAdapter.getList().size() <= 0) {
			mPullToRefreshListView.onRefreshComplete();
		} else {
			getAudit("1", null, 10, 0, mFlag);
		}
	}

	@Override
	public void onLoadData() {
		if (mPublishAdapter != null) {
			// The last row's mapping id is sent as the cursor with direction 1 to fetch the next
			// ten rows.
			getAudit("1", mPublishAdapter.getList()
					.get(mPublishAdapter.getCount() - 1).getMappingId(), 10, 1,
					mFlag);
		}
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
		// Two header views come before the data rows, so for example list position 3 is adapter
		// index 1.
		PublishItemEntity itemEntity = mPublishAdapter.getList().get(
				position - 2);
		if (itemEntity != null) {
			// Status 1 or 2 opens the detail screen.
			if ((mPublishAdapter != null && itemEntity.getStatus() == 2)
					|| (itemEntity.getStatus() == 1)) {
				startLivingDetailActivity(itemEntity, position - 2);
			}
			// Status 6 offers the retry dialog if no local record with status 205 exists, or if
			// its first upload file's image is missing; if that image exists, only a toast is
			// shown.
			if (mPublishAdapter != null && itemEntity.getStatus() == 6) {
				ReportEntity report = getLoacalData(itemEntity.getContentId());
				if (report == null) {
					tryPublish(position - 2, itemEntity.getMappingId());
				} else {
					if (report.getUploadFiles() != null
							&& report.getUploadFiles().size() > 0) {
						if (report.getUploadFiles().get(0).getImgFile() == null
								|| !report.getUploadFiles().get(0).getImgFile()
										.exists()) {
							tryPublish(position - 2, itemEntity.getMappingId());
						} else {
							ToastUtils.show(getActivity(), R.string.record1_str);
						}

					} else {
						tryPublish(position - 2, itemEntity.getMappingId());
					}
				}
			}
			// Status 18, the value the retry option sets, always offers the dialog again.
			if (mPublishAdapter != null && itemEntity.getStatus() == 18) {
				tryPublish(position - 2, itemEntity.getMappingId());
			}

		}
	}

	/**
	 * Dialog with two actions for an item whose upload needs attention: resubmit it through
	 * MsgService, or delete it from the server along with its local record.
	 */
	private void tryPublish(final int position, final String mappingId) {
		final PopupMenuDialog.Builder builder = new PopupMenuDialog.Builder(
				getActivity());
		final Dialog dialog = builder.create();
		// The dialog is shown before its text and backgrounds are set, so they are applied to the
		// visible dialog.
		dialog.show();
		String str = mPublishAdapter.getList().get(position).getTitle()
				+ getResources().getString(R.string.no_file1)
				+ getResources().getString(R.string.no_file2);
		builder.setText(str, "",
				getResources().getString(R.string.no_file2),
				getResources().getString(R.string.no_file3));
		builder.setTwoBackGround(R.drawable.pop_menu_icon);
		builder.setThreeBackGround(R.drawable.icon_end);
		builder.setOnTwoClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The row is marked status 18 right away; the local record, which may be null, and
				// the row index go to MsgService with the start_upload_try action.
				mPublishAdapter.getList().get(position).setStatus(18);
				mPublishAdapter.notifyDataSetChanged();
				ReportEntity report = getLoacalData(mPublishAdapter.getList()
						.get(position).getContentId());
				Intent intent = new Intent(getActivity(), MsgService.class);
				intent.setAction("com.zalvono.androidclient.tdtuku.start_upload_try");
				intent.putExtra("report", report);
				intent.putExtra("position", position);
				getActivity().startService(intent);
			}
		});
		builder.setOnThreeClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// false means a successful delete also removes the local record and turns delete
				// mode off.
				delMyPublish(false, position, mappingId);
			}
		});
	}

	/**
	 * flag true comes from the delete confirmation and keeps delete mode on; false comes from the
	 * retry dialog and clears the local record. A success or error 99 removes the row at position
	 * and lowers the count, while error 2 shows nothing.
	 */
	private void delMyPublish(final boolean flag, final int position,
			String mappingId) {
		ProtocolService.delAuit(mUserCode, mappingId,
				new AbsHttpResponseHandler(getActivity()) {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (!isAdded()) {
							super.onSuccess(arg0);
							return;
						}
						Gson gson = new Gson();
						Type type = new TypeToken<BaseEntity>() {
						}.getType();
						BaseEntity resEntity = gson.fromJson(arg0.result, type);
						if (resEntity != null) {
							if (resEntity.isSuccess()) {
								// The list may have shrunk since the dialog opened, so an
								// out-of-range position is reported as a failed delete.
								if (mPublishAdapter.getList().size() <= position) {
									ToastUtils.show(getActivity(),
											R.string.del_fail);
									return;
								} else {
									if (flag) {
										mPublishAdapter.setmIsDel(true);
									} else {
										if (mPublishAdapter.getList().size() > position) {
											ReportEntity report = getLoacalData(mPublishAdapter
													.getList().get(position)
													.getContentId());
											if (report != null) {
												DBReportEntityUtil
														.getInstance(
																getActivity())
														.remove(report
																.getPersistentId());
											}
										}
										if (mPublishAdapter != null) {
											mPublishAdapter.setmIsDel(false);
										}
									}

									// liveStatus has to be read before the row is removed below; a
									// live item in state 1 or 2 sets the user's living state to 3.
									if (mFlag == 1) {
										int liveStatus = mPublishAdapter
												.getList().get(position)
												.getLiveStatus();
										if (liveStatus == 1 || liveStatus == 2) {
											UserMgr.getInstance()
													.setHasLiving(3);
										}
									}

									mPublishAdapter.getList().remove(position);
									mPublishAdapter.notifyDataSetChanged();
									notifyDataChanged();
									resetCount();
									ToastUtils.show(getActivity(),
											R.string.delete_success);
									// Once the last row is gone, the first page is requested again
									// so the empty or refreshed state comes from the server.
									if (mPublishAdapter.getList().size() <= 0) {
										getAudit("1", null, 10, 0, mFlag);
									}
								}
							} else if (resEntity.getError() != 2) {
								// Error 99 is handled like a successful delete: the row is dropped
								// if still in range and the living state is set to 3.
								if (resEntity.getError() == 99) {
									UserMgr.getInstance().getUserInfo()
											.setHasLiving(3);
									if (mPublishAdapter.getList().size() > position) {
										mPublishAdapter.getList().remove(position);
									}
									mPublishAdapter.notifyDataSetChanged();
									notifyDataChanged();
									resetCount();
									if (flag) {
										mPublishAdapter.setmIsDel(true);
									} else {
										mPublishAdapter.setmIsDel(false);
									}
									ToastUtils.show(getActivity(),
											R.string.delete_success);
								} else {
									ToastUtils
											.show(getActivity(),
													resEntity.getMessage());

								}
							}
						} else {
							ToastUtils.show(getActivity(),
									R.string.none_network_info);
						}
						super.onSuccess(arg0);
					}
				});
	}

	/**
	 * Lowers the count for the current category and stops at zero; for example, a count of 1
	 * becomes 0, and a count already at 0 stays at 0.
	 */
	private void resetCount() {
		if (mFlag == 1) {
			mLiveCount--;
			if (mLiveCount <= 0) {
				mLiveCount = 0;
			}
			setNumberIndecate(1, mLiveCount);
		} else {
			mRecorderCount--;
			if (mRecorderCount <= 0) {
				mRecorderCount = 0;
			}
			setNumberIndecate(0, mRecorderCount);
		}
	}

	/**
	 * Looks up the local record for a content id with status code 205, as both onItemClick and the
	 * delete paths expect.
	 */
	private ReportEntity getLoacalData(String id) {
		ReportEntity report = DBReportEntityUtil.getInstance(getActivity())
				.queryByIdStatus(205, id);
		return report;
	}

	/**
	 * Sends the saved record's files, title, description and area to RecordPreviewActivity, along
	 * with the item's ids.
	 */
	@SuppressWarnings("unused")
	private void startRecordPreviewActivity(PublishItemEntity itemEntity,
			ReportEntity report) {
		Intent intent = new Intent(getActivity(), RecordPreviewActivity.class);
		intent.putParcelableArrayListExtra("imageobjects",
				report.getUploadFiles());
		intent.putExtra("recordTitle", report.getTitle());
		intent.putExtra("recordDes", report.getDescription());
		intent.putExtra("recordPos", report.getArea());
		intent.putExtra("id", itemEntity.getContentId());
		intent.putExtra("userCode", itemEntity.getUserCode());
		intent.putExtra("title", itemEntity.getTitle());
		intent.putExtra("type", String.valueOf(itemEntity.getType()));

		getActivity().startActivity(intent);
	}

	private void startLivingDetailActivity(PublishItemEntity itemEntity,
			int position) {
		Class<?> clz;
		// Category 1 opens LivingActivity for result 111 so the returned index can update that
		// row; other categories open LivingDetailActivity without a result.
		clz = mFlag == 1 ? LivingActivity.class
				: LivingDetailActivity.class;
		Intent intent = new Intent(getActivity(), clz);
		intent.putExtra("id", itemEntity.getContentId());
		// index is the adapter list index, which onActivityResult uses to find the row again.
		intent.putExtra("index", position);
		intent.putExtra("userCode", itemEntity.getUserCode());
		intent.putExtra("title", itemEntity.getTitle());
		intent.putExtra("type", itemEntity.getType());
		intent.putExtra("coverPath", itemEntity.getPicUrl());
		intent.putExtra("from", "UserPublishActivity");
		if (mFlag == 1) {
			startActivityForResult(intent, 111);
		} else {
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When refresh is true and the index is in range, that row's liveStatus becomes 3; for
		// example, index 4 with ten rows updates the fifth item, while a missing index (-1) is
		// ignored.
		if (requestCode == 111 && data != null) {
			boolean exist = data.getBooleanExtra("refresh", false);
			if (exist) {
				int position = data.getIntExtra("index", -1);
				if (position != -1 && position < mPublishAdapter.getList().size()) {
					PublishItemEntity item = mPublishAdapter.getList().get(
							position);
					item.setLiveStatus(3);
					mPublishAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver is released together with the view; the registerReceiver call in
		// onActivityCreated registers it again.
		unRegisterReceiver();
	}

	/**
	 * These public accessors are for the host and need initData to have created the adapter first.
	 */
	public void setShowDel(boolean flag) {
		mPublishAdapter.setmIsDel(flag);
		mPublishAdapter.notifyDataSetChanged();
	}

	public boolean getIsShowDelete() {
		return mPublishAdapter.ismIsDel();
	}

	public List<PublishItemEntity> getDatas() {
		return mPublishAdapter.getList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The receiver always gets the current adapter here; if registration throws, isRegister stays
	 * false, so a later call tries again.
	 */
	public void registerReceiver() {
		if (!isRegister) {
			if (myReceiver != null) {
				myReceiver.setAdapter(mPublishAdapter);
			}
			try {
				getActivity().registerReceiver(myReceiver, mIntentFilter);
				isRegister = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void unRegisterReceiver() {
		if (isRegister) {
			try {
				// Unregistering a receiver that is not registered throws IllegalArgumentException,
				// which is caught here and leaves the flag set.
				getActivity().unregisterReceiver(myReceiver);
				isRegister = false;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}
}
