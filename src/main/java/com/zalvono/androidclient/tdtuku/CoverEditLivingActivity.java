/*
 * Lets the user choose a cover image for a live item from a paged, three-column grid of its
 * pictures, then sends that choice to the server. onCreate reads the user code, builds the views,
 * takes contentId and coverPath from the intent or the saved state and starts the detail request,
 * then creates the adapter. requestLive handles both the initial load (sort null) and load-more
 * pages (sort set), and its shared callback branches on sort. Before pictures are shown,
 * convertUlData merges upload progress from the records that onStart reads into cacheUlData. A
 * grid tap records picId and coverPath. The title's right button posts the cover, and the handler
 * reports the result back to the caller.
 */
package com.zalvono.androidclient.tdtuku;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.adapter.CoverEditLivingAdapter;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.DetailEntity;
import com.zalvono.androidclient.tdtuku.entity.LiveDetailEntity;
import com.zalvono.androidclient.tdtuku.entity.LiveUserEntity;
import com.zalvono.androidclient.tdtuku.entity.PictureListEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.task.upload.UploadFile;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.MultiPagingGridView;
import com.zalvono.androidclient.tdtuku.widget.RotateTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CoverEditLivingActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<GridView>,
		MultiPagingGridView.LoadingListener {

	private String contentId;// 稿件或直播id
	private String mUserCode = ""; // 用户userCode
	private String coverPath;// 封面路径
	/**
	 * Type sent with every detail and cover request; with "1", a 198 error shows the live-deleted
	 * message rather than the recording-deleted one.
	 */
	private String mType = "1";

	private PullToRefreshGridView mListView;

	private RotateTextView mCoverIcon;
	private ImageView mCoverPic;
	// 加载状态布局
	private LinearLayout mProgressLayout;
	private LinearLayout mRefreshLayout;
	private DetailEntity mDetailEntity;
	private LiveUserEntity mUserEntity;
	private ArrayList<PictureListEntity> mPicEntities;

	private CoverEditLivingAdapter mAdapter;
	private MultiPagingGridView mPagingView;
	private ProgressDialog pDialog;// 申请提交的进度条

	/**
	 * Stays null until a grid item is tapped; setCoverToServer sends whatever value it holds.
	 */
	private String picId;// 选择的封面图片的id

	/**
	 * Upload records for the current user, read in onStart; when null, convertUlData returns the
	 * pictures unchanged.
	 */
	private List<UploadFile> cacheUlData = null;// 当前正在上传的文件

	/**
	 * Message codes for handler; the handler also uses 2 to end the pull-refresh animation.
	 */
	public static final int SET_LIVE_DETAIL_COVER_SUCCESS = 13;// 设置封面成功
	public static final int SET_LIVE_DETAIL_COVER_FAILED = 14;// 设置封面失败

	/**
	 * When true, a successful initial response stores the entities without calling fillData, and
	 * the request's onStart skips setRequestInit.
	 */
	private boolean isRefresh = false;
	/**
	 * Error code from the last failed initial response: 9 shows the server message as the no-data
	 * text, 198 shows a deleted toast, 2 stays silent, and any other code toasts the message.
	 */
	private int errorCode = -1;
	private String errorMessage;

	/**
	 * Set by a pull refresh; getNewData shows the "no refresh data" toast only when this is true.
	 */
	private boolean isSelfRequest = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cover_edit_living);
		setUserCode();
		initView();
		initData(savedInstanceState);
		initAdapter();

	}

	// 实时更新上传数据
	@Override
	protected void onStart() {
		String id = mUserCode;
		// Without a user code, cacheUlData is not loaded and no upload state is merged.
		if (!TextUtils.isEmpty(id)) {
			cacheUlData = DBMgr.getInstance().getUlRecord(id);
		}
		super.onStart();
	}

	private void setUserCode() {
		mUserCode = UserConfig.getInstanse(
				getApplicationContext()).getUserCode();
	}

	private void initView() {
		// 标题栏
		getTitleBar().getLeftButton().setOnClickListener(this);
		findViewById(R.id.title_btn_right).setOnClickListener(this);

		mCoverIcon = (RotateTextView) findViewById(R.id.cover_icon);
		mCoverIcon.setRotate(-45);
		mCoverPic = (ImageView) findViewById(R.id.image_record_switcher);
		mPagingView = (MultiPagingGridView) findViewById(R.id.cover_edit_img_view);
		// The paging widget supplies the pull-to-refresh grid that the rest of the class
		// configures and fills.
		mListView = mPagingView.initTargetView(false);
		mListView.getRefreshableView().setNumColumns(3);
		// Spacing is given in dp and converted to pixels for this screen's density.
		mListView.getRefreshableView().setHorizontalSpacing(DensityUtil.dip2px(this, 3.0F));
		mListView.getRefreshableView().setVerticalSpacing(DensityUtil.dip2px(this, 2.0F));
		mListView.setOnItemClickListener(this);
		mPagingView.setOnLoadListener(this);

		mProgressLayout = (LinearLayout) findViewById(R.id.progressing);
		mRefreshLayout = (LinearLayout) findViewById(R.id.refresh);
		mProgressLayout.setBackgroundResource(R.color.activity_bg);
		mRefreshLayout.setBackgroundResource(R.color.activity_bg);
		mProgressLayout.setVisibility(View.GONE);
		mRefreshLayout.setVisibility(View.GONE);
	}

	private void initAdapter() {
		// The preview is shown only when a cover path was passed in; the adapter receives the same
		// path.
		if (coverPath != null) {
			ImageLoader.getInstance().displayImage(coverPath, mCoverPic, null,
					null, null);
		}
		mPicEntities = new ArrayList<PictureListEntity>();
		mAdapter = new CoverEditLivingAdapter(this, mPicEntities, coverPath);
		mListView.setAdapter(mAdapter);
	}

	private void initData(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			contentId = getIntent().getStringExtra("id");
			coverPath = getIntent().getStringExtra("coverPath");
			// initAdapter runs after this request is started, and fillData relies on the adapter
			// existing when the response arrives.
			requestDestail(contentId, mUserCode);
		} else {
			// The restore path requests the detail again. These keys must match the ones written
			// when state is saved.
			contentId = savedInstanceState.getString("id");
			coverPath = savedInstanceState.getString("coverPath");
			mDetailEntity = (DetailEntity) savedInstanceState
					.getSerializable("detial");
			mUserEntity = (LiveUserEntity) savedInstanceState
					.getSerializable("user");
			// Restores the view hierarchy state from the bundle at this point in onCreate.
			super.onRestoreInstanceState(savedInstanceState);
			requestDestail(contentId, mUserCode);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the id and the cover path are written; they are read back under the same keys in
		// initData.
		super.onSaveInstanceState(outState);
		outState.putString("id", contentId);
		outState.putString("coverPath", coverPath);
	}

	/**
	 * 显示获取到的图片列表
	 */
	private void fillData() {
		// If either the detail or the user part is missing, the paging widget shows the no-data
		// message and the grid stays as it is.
		if (mDetailEntity == null || mUserEntity == null) {
			mPagingView.setNoData(R.string.no_data);
			return;
		} else {
			if (mDetailEntity.getDatas() != null && mDetailEntity
					.getDatas().size() > 0) {
				// The response list, with upload state merged in, becomes both mPicEntities and
				// the adapter's data, so grid positions index into it.
				mPicEntities = convertUlData(mDetailEntity.getDatas());
				mAdapter.setlistDatas(mPicEntities);
				mAdapter.notifyDataSetChanged();
				// A page shorter than the page size of 10 used in onLoadData is treated as the
				// last one; for example, 7 pictures turn load-more off, while 10 leave it on.
				if (mDetailEntity.getDatas().size() < 10) {
					mPagingView.setNoMore(true);
				}
			}
		}
	}

	/**
	 * 实时显示当前用户的上传数据
	 */
	private ArrayList<PictureListEntity> convertUlData(
			ArrayList<PictureListEntity> data) {
		// For each upload record with a file id, the picture with the same id gets action 1 for
		// UPLOAD or 2 for PAUSE, plus its uploaded size. Other results keep the old action but
		// still copy the size. Entities are changed in place and the same list is returned.
		if (cacheUlData != null) {
			int size = cacheUlData.size();
			for (int i = 0; i < size; i++) {
				UploadFile ulFile = cacheUlData.get(i);
				if (ulFile != null
						&& !StringUtils.isEmpty(ulFile.getFileID())) {
					PictureListEntity picEntity = getPicById(data,
							ulFile.getFileID());
					if (picEntity != null) {
						if (ulFile.getResult() == UploadFile.Result.UPLOAD) {
							picEntity
									.setAction(1);
						} else if (ulFile.getResult() == UploadFile.Result.PAUSE) {
							picEntity.setAction(2);
						}
						picEntity.setUploadedSize(ulFile.getUploadedSize());
					}
				}
			}
		}
		return data;
	}

	/**
	 * 请求直播详情
	 */
	private void requestDestail(final String mid, final String muserCode) {
		// pageSize -1, direction 0 and a null sort and picId mark the initial load; the callback
		// takes the initial path because sort is null.
		requestLive(mType, mid, muserCode, -1, 0, null, null);
	}

	/**
	 * 请求直播详情，sort不为空时为加载更多
	 */

	private void requestLive(final String type, final String mid, final String muserCode, int pageSize,
			final int direction, final String sort, String picId) {
		ProtocolService.getLiveDetail(type, mid, muserCode, pageSize, direction, sort, picId,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// The retry button repeats the initial detail request; a failed load-more
						// page only ends the load and keeps the grid.
						mListView.onRefreshComplete();
						if (sort != null) {
							mPagingView.onLoadComplete();
							ToastUtils.show(CoverEditLivingActivity.this,
									R.string.none_network_info);
							return;
						}
						setRequestFailure(new RefreshListener() {

							@Override
							public void onRefresh() {
								requestDestail(mid, mUserCode);
							}
						});
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						// Ends the load-more spinner on every successful response, whether initial
						// or paged.
						mPagingView.onLoadComplete();
						MLog.d(responseInfo.result);
						if (Utils.invalidate(CoverEditLivingActivity.this,
								responseInfo.result)) {
							// The loaded state is set before parsing, so a server-reported error
							// still leaves the grid area in place rather than the retry layout.
							setRequestSuccess();
							Gson gson = new Gson();
							Type listType = new TypeToken<LiveDetailEntity>() {
							}.getType();
							LiveDetailEntity detail = gson.fromJson(
									responseInfo.result, listType);
							// 当sort不为空时为加载更多状态，而不是初始化状态
							if (sort == null) {
								if (detail.isSuccess()) {
									mDetailEntity = detail.getData();
									mUserEntity = detail.getUser();
									if (isRefresh) {
										isRefresh = false;
									} else {
										fillData();
									}
								} else {
									errorCode = detail.getError();
									errorMessage = detail.getMessage();
									if (errorCode == 9) {
										mPagingView
												.setNoData(errorMessage);
									} else if (errorCode == 198) {
										if ("1".equals(type)) {
											ToastUtils
											.show(CoverEditLivingActivity.this,
														R.string.live_already_delete);
										} else {
											ToastUtils
											.show(CoverEditLivingActivity.this,
														R.string.recorder_already_delete);
										}
									} else if (detail.getError() != 2) {
										ToastUtils
												.show(CoverEditLivingActivity.this,
														detail.getMessage());
									}
								}
							} else {
								// 加载更多
								mListView.onRefreshComplete();
								// Direction 2 adds rows with the adapter flag true, where
								// load-more passes false.
								if (direction == 2) {
									getNewData(detail);
								} else {
									mPagingView.onLoadComplete();
									if (detail != null) {
										getMoreData(detail);
									} else {
										ToastUtils
												.show(CoverEditLivingActivity.this,
														R.string.none_network_info);
									}

								}

							}

						} else {
							// A body rejected by Utils.invalidate is handled like a network
							// failure: the retry layout for the initial load, or a toast for a
							// page.
							onFailure(null, null);
						}

					}

					@Override
					public void onStart() {
						// Only the initial, non-refresh request switches to the loading layout;
						// load-more pages keep the grid visible.
						if (!isRefresh && sort == null) {
							setRequestInit();
						}
					}

				});

	}

	/**
	 * 加载更多的数据
	 */
	private void getMoreData(LiveDetailEntity detail) {
		if (detail.isSuccess()) {
			if (detail.getData() != null) {
				// A successful page with no pictures ends paging and shows a toast; a non-empty
				// page gets upload state merged and is appended with flag false.
				if ((detail.getData().getDatas() == null || detail.getData()
						.getDatas().size() <= 0)) {
					mPagingView.setNoMore(true);
					ToastUtils.show(CoverEditLivingActivity.this,
							R.string.no_more_data);
				} else {
					ArrayList<PictureListEntity> datas = convertUlData(detail
							.getData().getDatas());
					mAdapter.addData(datas, false);
				}
			}
		} else {
			// Error code 2 gets no toast here or in getNewData, matching the initial-load
			// handling.
			if (detail.getError() != 2) {
				ToastUtils.show(CoverEditLivingActivity.this,
						detail.getMessage());
			}
		}
	}

	/**
	 * 刷新更新的数据
	 */
	private void getNewData(LiveDetailEntity detail) {
		if (detail != null) {
			if (detail.isSuccess()) {
				if (detail.getData() != null) {
					if (detail.getData().getDatas() == null
							|| detail.getData().getDatas().size() <= 0) {
						// An empty result is reported only when the user pulled to refresh.
						if (isSelfRequest) {
							ToastUtils.show(getApplicationContext(),
									R.string.no_refresh_data);
						}
					} else {
						mAdapter.addData(detail.getData().getDatas(), true);
					}
				}
			} else {
				if (detail.getError() != 2) {
					ToastUtils.show(CoverEditLivingActivity.this,
							detail.getMessage());
				}
			}
		} else {
			ToastUtils.show(CoverEditLivingActivity.this,
					R.string.none_network_info);
		}
	}

	@Override
	public void onLoadData() {
		if (mAdapter != null && mAdapter.getList() != null
				&& mAdapter.getList().size() > 0) {
			// The last item's id and sort act as the cursor for the next page. With 10 items, the
			// item at index 9 supplies both values, and the request asks for 10 more in direction
			// 1.
			String picId = mAdapter.getList().get(mAdapter.getCount() - 1)
					.getId();
			String sort = mAdapter.getList().get(mAdapter.getCount() - 1)
					.getSort();
			requestLive(mType, contentId, mUserCode, 10,
					1, sort, picId);
		} else {
			// With nothing loaded there is no cursor, so the load ends at once.
			mPagingView.onLoadComplete();
		}
	}

	/**
	 * 单项点击监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

		// The position indexes mPicEntities, the list fillData gave the adapter.
		coverPath = mPicEntities.get(position).getPicUrlC();
		mAdapter.setCoverPath(coverPath);
		picId = mPicEntities.get(position).getId();
		ImageView state = (ImageView) view
				.findViewById(R.id.cover_item_state);// 左下角的钩
		// getChildAt only returns views that currently exist, and null past the last one, so only
		// visible checkmarks are cleared before the tapped one is shown.
		for (int i = 0; i < parent.getCount(); i++) {
			View v = parent.getChildAt(i);
			if (v != null) {
				v.findViewById(R.id.cover_item_state).setVisibility(View.INVISIBLE);
			}
		}
		state.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(coverPath, mCoverPic);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_right:
			setCoverToServer();
			break;
		case R.id.title_btn_left:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 执行完成设置封面
	 */
	private void setCoverToServer() {
		// The dialog is built once and reused on later taps; a touch outside it does not dismiss
		// it.
		if (pDialog == null) {
			pDialog = new ProgressDialog(this);
			pDialog.setMessage(getString(R.string.setting_cover_image));
			pDialog.setCanceledOnTouchOutside(false);
		}
		pDialog.show();
		ProtocolService.setLiveDetailCover(mUserCode, contentId, picId, mType,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The cover counts as changed only when the response body reports success.
						boolean ok = false;
						if (Utils.invalidate(CoverEditLivingActivity.this,
								responseInfo.result)) {
							try {
								LiveDetailEntity result = new Gson().fromJson(
										responseInfo.result, LiveDetailEntity.class);
								// The change succeeds only if the body parses and reports success;
								// malformed JSON or a null result counts as failure.
								ok = result != null && result.isSuccess();
							} catch (JsonSyntaxException e) {
								ok = false;
							}
						}
						// Results are routed through handler, so the dialog, result and finish
						// calls run in its handleMessage.
						handler.sendEmptyMessage(ok ? SET_LIVE_DETAIL_COVER_SUCCESS
								: SET_LIVE_DETAIL_COVER_FAILED);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(SET_LIVE_DETAIL_COVER_FAILED);
					}
				});
	}

	/**
	 * 停止加载的进度条
	 */
	private void dismissDialog() {
		// dismiss is called only while the dialog is showing, so a failure reported before show or
		// after a dismissal is harmless.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * 根据pic id 获取 PictureListEntity
	 */
	private PictureListEntity getPicById(ArrayList<PictureListEntity> data,
			String picId) {
		if (data != null) {
			for (PictureListEntity pic : data) {
				// Null entries are skipped and the first matching id wins; no match returns null
				// and leaves that upload record unused.
				if (pic != null && picId.equals(pic.getId())) {
					return pic;
				}
			}
		}
		return null;
	}

	/**
	 * 刷新请求回调
	 */
	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		isSelfRequest = true;

		// 如果数据列表里已经有数据，就表明范围过来的是空数据，无法进行更新数据，直接关闭更新动画就行
		if (mAdapter != null && mAdapter.getList() != null
				&& mAdapter.getList().size() > 0) {
			// With data present, no request is sent; message 2 just ends the refresh animation and
			// a "no refresh data" toast is shown.
			handler.sendEmptyMessage(2);
			ToastUtils.show(CoverEditLivingActivity.this,
					R.string.no_refresh_data);
		} else {
			mListView.onRefreshComplete();
		}
	}

	/**
	 * Created on the thread that builds the activity, so its messages are handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				mListView.onRefreshComplete();
				break;
			case SET_LIVE_DETAIL_COVER_SUCCESS://修改了封面的图片需要更新显示
				dismissDialog();
				Intent intent = new Intent();
				// The caller receives RESULT_OK and the cover path of the last tapped picture
				// under "coverPath".
				intent.putExtra("coverPath", coverPath);
				setResult(RESULT_OK, intent);
				finish();
				ToastUtils.show(CoverEditLivingActivity.this,R.string.setting_cover_image_success);
				break;
			case SET_LIVE_DETAIL_COVER_FAILED:
				dismissDialog();
				ToastUtils.show(CoverEditLivingActivity.this,
						R.string.setting_cover_image_failed);
				break;
			default:
				break;
			}
		}
	};

}
