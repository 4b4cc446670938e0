/*
 * Shows the detail screen for one report: it requests the report from ProtocolService, parses the
 * JSON with Gson into LiveDetailEntity, fills a header with title, description and publisher, and
 * lists its pictures in a multi-column list backed by LiveDateilAdapter. onCreate builds views,
 * listeners and the upload receiver, then initData either requests the first page or restores
 * saved entities and calls fillData. Request callbacks store mDetailEntity and mUserEntity, and
 * the praise, favorite, comment and share handlers read them. Upload progress from
 * UploadStateReceiver and upload records cached from DBMgr in onStart are merged into the picture
 * items. Sharing goes through a popup window and then ShareEditActivity or a direct WeChat send.
 */
package com.zalvono.androidclient.tdtuku;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.zalvono.androidclient.tdtuku.adapter.LiveDateilAdapter;
import com.zalvono.androidclient.tdtuku.common.PLA_AdapterView;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.entity.DetailEntity;
import com.zalvono.androidclient.tdtuku.entity.LiveDetailEntity;
import com.zalvono.androidclient.tdtuku.entity.LiveUserEntity;
import com.zalvono.androidclient.tdtuku.entity.PictureListEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.ZalvonoHttpClient;
import com.zalvono.androidclient.tdtuku.photoview.MSharePopupwindow;
import com.zalvono.androidclient.tdtuku.photoview.SharePopupwindow;
import com.zalvono.androidclient.tdtuku.service.ServiceHelper;
import com.zalvono.androidclient.tdtuku.receiver.UploadStateReceiver;
import com.zalvono.androidclient.tdtuku.share.QQWeiBoConctorl;
import com.zalvono.androidclient.tdtuku.share.ShareContorl;
import com.zalvono.androidclient.tdtuku.share.SinaWeiBoConctorl;
import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.task.upload.UploadFile;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.ImgTool;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.MultiColumnPullToRefreshListView;
import com.zalvono.androidclient.tdtuku.widget.MultiPagingView;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;
import com.zalvono.androidclient.tdtuku.widget.SoundPlayer;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity is its own listener for view clicks, list item clicks, pull-to-refresh, load-more,
 * Handler.Callback messages and share popup item clicks.
 */
@SuppressLint("ResourceAsColor")
public class LivingDetailActivity extends BaseActivity implements View.OnClickListener,
		PLA_AdapterView.OnItemClickListener, MultiColumnPullToRefreshListView.OnRefreshListener,
		MultiPagingView.LoadingListener, Handler.Callback, SharePopupwindow.OnShareItemClickListener {
	public static final int LIVING_DETAIL = 111;
	/**
	 * These message codes are dispatched by the Handler.Callback handleMessage below: 1 selects
	 * Sina, 2 selects QQ, and 3 re-syncs both share strings with the button selection.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_CANCLE = 3;
	/**
	 * Holds the share image path from the first picture that finishes loading; setIntentParameter
	 * uses it only when coverPath is empty.
	 */
	public String TEST_IMAGE;
	private ImageView backButton, shareButton, starButton, praise, comment;
	private LinearLayout mProgressLayout, mRefreshLayout;
	private TextView title, description, commentNum, praiseNum, offical, photoTime, position, name;
	private ImageView avter;
	String id; // 喜报id
	private String errorMessage;
	private MultiColumnPullToRefreshListView mListView;
	private LiveDateilAdapter mAdapter;
	private MultiPagingView mPagingView;
	private LiveUserEntity mUserEntity;
	private DetailEntity mDetailEntity;
	/**
	 * Upload records for the current user, reloaded in onStart; it stays null while mUserCode is
	 * empty, and convertUlData then leaves pictures untouched.
	 */
	private List<UploadFile> cacheUlData = null;
	private ArrayList<PictureListEntity> mPicEntities;
	private String coverPath;// 封面图地址
	private RelativeLayout mRootLayout;
	/**
	 * Stays -1 until a first-load response fails; a value of 9 makes the favorite button show
	 * errorMessage instead of sending a request.
	 */
	private int errorCode = -1;
	Animation up = null, dowm = null;
	private OptionDialog dialog;
	private String mCommentCount; // 评论数
	protected final SimpleDateFormat fotmat = new SimpleDateFormat("MM/dd HH:mm");
	/**
	 * Set to false in onCreate and read only in finish(), where it decides whether a refresh
	 * result goes back to the caller.
	 */
	private boolean isFinishedLiving; // 结束喜报是否返回刷新
	/**
	 * True while a silent reload runs after returning with request code 11; in that mode success
	 * only updates the praise and favorite buttons, and failure shows a toast instead of the
	 * failure page.
	 */
	private boolean isRefresh = false;
	/**
	 * Each holds "qq" or "sina" while that platform is chosen for sharing and "" when it is
	 * cleared.
	 */
	private String qq, sina;
	private Button sinaBtn, qqBtn;
	private UploadStateReceiver uploadReceiver;
	private ProgressDialog proDlg;
	/**
	 * Set by onRefresh; getNewData shows its no-new-data toast only when this is true.
	 */
	private boolean isSelfRequest = false; // 主动刷新
	/**
	 * Stays "" for a logged-out user; it is sent as the user code on detail requests.
	 */
	private String mUserCode = "";
	/**
	 * Defaults to -1 when the caller passed no index; finish() returns a result only for other
	 * values.
	 */
	private int mIndex;
	/**
	 * Content type sent with every request from this screen; requestLive compares it with "1" to
	 * pick the deleted-content message.
	 */
	private String mType = "2";
	/**
	 * Paths of local files that deleteFile removes in onDestroy; the list is cleared on create.
	 */
	private List<String> upDataPaths = new ArrayList<String>();
	/**
	 * Shared with the adapter: it toggles a ProgressBar stored as the image view's tag, fades in
	 * each URI the first time it loads, and records the first loaded image for sharing.
	 */
	private SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
		// Remembers URIs that have already faded in, so each URI animates once per activity
		// instance.
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			Object tag = view.getTag();
			// A failed load makes the tagged progress bar visible again.
			if (tag instanceof ProgressBar) {
				ProgressBar mBar = (ProgressBar) tag;
				mBar.setVisibility(View.VISIBLE);
			}
		};

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			Object tag = view.getTag();
			if (tag instanceof ProgressBar) {
				ProgressBar mBar = (ProgressBar) tag;
				mBar.setVisibility(View.GONE);
			}
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
			// Only the first completed load sets the share path, so later images never replace it.
			if (TEST_IMAGE == null) {
				TEST_IMAGE = ImgTool.getShareImagePath(imageUri);
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: setUserCode runs before initData because the first request sends
		// mUserCode, and initView must come before initLinstener, which attaches listeners to the
		// views it finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_living_detail);
		isFinishedLiving = false;
		upDataPaths.clear();
		SmileyParser.init(LivingDetailActivity.this);
		// Binds the app's service helper with the application context, so the binding is not tied
		// to this activity.
		ServiceHelper.bind(getApplicationContext());
		setUserCode();
		initView();
		initAnimation();
		initLinstener();
		addUploadReceiver();
		initData(savedInstanceState);
	}

	/**
	 * Takes the last login user code from the database only when UserMgr holds user info;
	 * otherwise it leaves an empty code, which also keeps onStart from loading upload records.
	 */
	private void setUserCode() {
		if (UserMgr.getInstance().getUserInfo() != null) {
			mUserCode = DBMgr.getInstance().getLastLoginUserCode();
		} else {
			mUserCode = "";
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The base title bar is hidden because this layout has its own back, favorite and share
		// buttons.
		mTitleBar.setVisibility(View.GONE);
		avter = (ImageView) findViewById(R.id.person_avater);
		name = (TextView) findViewById(R.id.name);
		position = (TextView) findViewById(R.id.position);
		photoTime = (TextView) findViewById(R.id.time);
		offical = (TextView) findViewById(R.id.offical1);
		mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		mPagingView = (MultiPagingView) findViewById(R.id.living_detail_pagingview);
		mListView = mPagingView.initTargetView(false);
		// Three headers are added (two spacers and the title header), so list positions start at 3
		// for the first picture; onItemClick subtracts 3 to match.
		mListView.addFirstHeaderView(0, R.color.activity_bg);
		mListView.addSecondHeaderView();
		mListView.addHeaderView(getHeadView());
		mListView.setDivider(getResources().getDrawable(R.color.white));
		mListView.setSelector(R.color.transparent);
		mListView.setDividerHeight(0);
		mListView.setHeaderDividersEnabled(false);
		backButton = (ImageView) findViewById(R.id.living_detail_back);
		starButton = (ImageView) findViewById(R.id.living_detail_favorite);
		shareButton = (ImageView) findViewById(R.id.living_detail_share);
		praiseNum = (TextView) findViewById(R.id.living_detail_praise);
		praise = (ImageView) findViewById(R.id.praise_btn);
		// Praise stays disabled until doZanButton runs with server data.
		praise.setEnabled(false);
		commentNum = (TextView) findViewById(R.id.living_detail_comment);
		comment = (ImageView) findViewById(R.id.comment_btn);
		// description is assigned inside getHeadView, which ran earlier when the header was added,
		// so it is already set here.
		description.setMovementMethod(ScrollingMovementMethod.getInstance());
		mProgressLayout = (LinearLayout) findViewById(R.id.progressing);
		mRefreshLayout = (LinearLayout) findViewById(R.id.refresh);
		mProgressLayout.setBackgroundResource(R.color.activity_bg);
		mRefreshLayout.setBackgroundResource(R.color.activity_bg);
		initAdapter();
	}

	private void initAdapter() {
		// The adapter starts on an empty list; fillData later hands it the converted server list.
		mPicEntities = new ArrayList<PictureListEntity>();
		mAdapter = new LiveDateilAdapter(this, mPicEntities, listener);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 初始化动画
	 */
	private void initAnimation() {
		// Loads the action bar up and down animations and the picture support animation once, for
		// reuse.
		up = AnimationUtils.loadAnimation(this, R.anim.actionbar_up);
		dowm = AnimationUtils.loadAnimation(this, R.anim.actionbar_down);
		pisSu = AnimationUtils.loadAnimation(this, R.anim.pic_support);
	}

	/**
	 * 初始化列表头
	 */
	private View getHeadView() {
		// Inflates the title header and stores its title and description views in fields as a side
		// effect, so it must run before those fields are used.
		LayoutInflater li = LayoutInflater.from(this);
		View headView = li.inflate(R.layout.item_live_detail_title, null);
		title = (TextView) headView.findViewById(R.id.title);
		description = (TextView) headView.findViewById(R.id.description);
		return headView;
	}

	/**
	 * 添加监听
	 */
	private void initLinstener() {
		avter.setOnClickListener(this);
		backButton.setOnClickListener(this);
		starButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		comment.setOnClickListener(this);
		praise.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		mPagingView.setOnLoadListener(this);
		name.setOnClickListener(this);
	}

	/**
	 * 请求详细喜报内容
	 * 
	 * @param mid
	 * @param muserCode
	 */
	private void requestDestail(final String mid, final String muserCode) {
		// First-page request: page size 10, direction 0, no sort or picture id, which takes
		// requestLive's sort == null path.
		requestLive(mType, mid, muserCode, 10, 0, null, null);
	}

	/**
	 * 请求喜报数据；sort 为空时是首次加载，否则按 direction 加载更多或刷新
	 */
	private void requestLive(final String type, final String mid, final String muserCode, int pageSize,
			final int direction, final String sort, String picId) {
		ProtocolService.getLiveDetail(type, mid, muserCode, pageSize, direction, sort, picId,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String message) {
						// The pull-to-refresh state is always closed, whatever the mode.
						mListView.onRefreshComplete();
						// When paging or reloading silently, existing content is kept and only a
						// toast is shown; only a failed first load shows the failure page.
						if (sort != null || isRefresh) {
							isRefresh = false;
							if (sort != null) {
								mPagingView.onLoadComplete();
							}
							ToastUtils.show(LivingDetailActivity.this, R.string.none_network_info);
							return;
						}
						// The retry listener re-runs the first load with the current mUserCode.
						setRequestFailure(new RefreshListener() {
							@Override
							public void onRefresh() {
								requestDestail(mid, mUserCode);
							}
						});
					}

					@Override
					public void onStart() {
						// The loading layout is shown only for a first load, so paging and silent
						// reloads do not cover the list.
						if (!isRefresh && sort == null) {
							setRequestInit();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MLog.d(responseInfo.result);
						// Responses rejected by Utils.invalidate go to this callback's own
						// onFailure(null, null), so they are treated like network failures.
						if (Utils.invalidate(LivingDetailActivity.this, responseInfo.result)) {
							setRequestSuccess();
							Gson gson = new Gson();
							Type jsonType = new TypeToken<LiveDetailEntity>() {
							}.getType();
							LiveDetailEntity detailEntity = gson.fromJson(responseInfo.result, jsonType);
							// A null sort means a first load or a silent reload, and both replace
							// the stored entities.
							if (sort == null) {
								if (detailEntity.isSuccess()) {
									mDetailEntity = detailEntity.getData();
									mUserEntity = detailEntity.getUser();
									// A silent reload only refreshes the praise and favorite state
									// and does not call fillData, so the list and header keep
									// their content.
									if (isRefresh) {
										// 判断是否已经点过赞
										if (mDetailEntity != null) {
											// Keeps the praise button in step with the server's
											// praised flag.
											doZanButton(mDetailEntity.isPrise());
										}
										doCollectionButton();
										isRefresh = false;
									} else {
										fillData();
									}
								} else {
									// On a first-load error, code 9 shows the server message as
									// the no-data view, 198 shows a deleted-content toast whose
									// text depends on type, 2 shows nothing, and any other code
									// toasts the server message.
									errorCode = detailEntity.getError();
									errorMessage = detailEntity.getMessage();
									if (errorCode == 9) {
										mPagingView.setNoData(errorMessage);
									} else if (errorCode == 198) {
										ToastUtils.show(LivingDetailActivity.this,
												"1".equals(type) ? R.string.live_already_delete
														: R.string.recorder_already_delete);
									} else {
										if (detailEntity.getError() != 2) {
											ToastUtils.show(LivingDetailActivity.this, detailEntity.getMessage());
										}
									}
								}
							} else {
								// A paging reply: direction 2 goes to getNewData, and any other
								// direction closes the load-more footer and goes to getMoreData.
								mListView.onRefreshComplete();
								if (direction == 2) {
									getNewData(detailEntity);
								} else {
									mPagingView.onLoadComplete();
									if (detailEntity != null) {
										getMoreData(detailEntity);
									} else {
										ToastUtils.show(LivingDetailActivity.this, R.string.none_network_info);
									}
								}
							}
						} else {
							onFailure(null, null);
						}
					}
				});
	}

	/**
	 * Appends a page after merging it with the upload cache; an empty or missing page marks the
	 * list as having no more data and toasts it.
	 */
	private void getMoreData(LiveDetailEntity detailEntity) {
		if (detailEntity.isSuccess()) {
			if (detailEntity.getData() != null) {
				if ((detailEntity.getData().getDatas() != null) && (detailEntity.getData().getDatas().size() > 0)) {
					ArrayList<PictureListEntity> pics = convertUlData(detailEntity.getData().getDatas());
					mAdapter.addData(pics, false);
				} else {
					mPagingView.setNoMore(true);
					ToastUtils.show(LivingDetailActivity.this, R.string.no_more_data);
				}
			}
		} else {
			// Error 2 stays silent here too; any other failure toasts the server message.
			if (detailEntity.getError() != 2) {
				ToastUtils.show(LivingDetailActivity.this, detailEntity.getMessage());
			}
		}
	}

	/**
	 * 下拉刷新
	 * 
	 * @param detailEntity
	 */
	private void getNewData(LiveDetailEntity detailEntity) {
		// Hands new items to addData with the true flag and, unlike getMoreData, does not merge
		// upload state first; a null entity counts as a network failure.
		if (detailEntity != null) {
			if (detailEntity.isSuccess()) {
				if (detailEntity.getData() != null) {
					if ((detailEntity.getData().getDatas() != null) && (detailEntity.getData().getDatas().size() > 0)) {
						mAdapter.addData(detailEntity.getData().getDatas(), true);
					} else {
						// An empty reply is reported only when the user pulled to refresh.
						if (isSelfRequest) {
							ToastUtils.show(getApplicationContext(), R.string.no_refresh_data);
						}
					}
				}
			} else {
				if (detailEntity.getError() != 2) {
					ToastUtils.show(LivingDetailActivity.this, detailEntity.getMessage());
				}
			}
		} else {
			ToastUtils.show(LivingDetailActivity.this, R.string.none_network_info);
		}
	}

	/**
	 * 把服务器返回的数据填充控件
	 */
	private void fillData() {
		// Needs both the report and the publisher; if either is missing, the no-data view is shown
		// instead.
		if ((mDetailEntity != null) && (mUserEntity != null)) {
			if ((mDetailEntity.getDatas() != null) && (mDetailEntity.getDatas().size() > 0)) {
				// Replaces the field list with the server list after upload state is merged in.
				mPicEntities = convertUlData(mDetailEntity.getDatas());
				mAdapter.setlistDatas(mPicEntities);
				mAdapter.notifyDataSetChanged();
			}
			// 判断是否已经点过赞
			doZanButton(mDetailEntity.isPrise());
			// 判断是否已经收藏
			doCollectionButton();
			// 设置用户信息
			setUserInfomation();
			title.setText(mDetailEntity.getTitle());
			description.setText(mDetailEntity.getDescription());
			// A null support count shows as "0", so the label reads "0" followed by the praise
			// suffix string.
			praiseNum.setText((mDetailEntity.getSupportNum() == null ? "0" : mDetailEntity.getSupportNum())
					+ getString(R.string.zan_str));
			// The count is kept in a field because the comment button passes it to
			// CommentActivity.
			mCommentCount = mDetailEntity.getCommentNum() == null ? "0" : mDetailEntity.getCommentNum();
			commentNum.setText(mCommentCount + getString(R.string.comment_str));
		} else {
			mPagingView.setNoData(R.string.no_data);
		}
	}

	/**
	 * 设置喜报发布者信息
	 */
	private void setUserInfomation() {
		// Called only from fillData, after both entities have been checked for null.
		offical.setText(mUserEntity.getRoleName());
		name.setText(mUserEntity.getNickName());
		// Loads the publisher avatar through ImageLoader, with display options built for a size
		// argument of 30.
		ImageLoader.getInstance().displayImage(mUserEntity.getIconUrl(), avter,
				ImgTool.getAvaterDisplayOptions(LivingDetailActivity.this, 30));
		// 地点
		if (StringUtils.isEmpty(mDetailEntity.getArea())) {
			// An empty area hides the location view, so no blank line is left.
			position.setVisibility(View.GONE);
		} else {
			position.setVisibility(View.VISIBLE);
			position.setText(mDetailEntity.getArea());
		}
		// 时间
		photoTime.setText(MethodUtils.formatTime(LivingDetailActivity.this, mDetailEntity.getCreateTime(),
				mDetailEntity.getReleaseTime()));
	}

	/**
	 * 赞
	 */
	private void doZanButton(boolean praiseBoolean) {
		// A logged-in user who has already praised gets a disabled button; a logged-out user
		// always gets an enabled one, so tapping leads to the login prompt in onClick.
		if (UserMgr.getInstance().isLogin()) {
			// 已经点过赞则不可再点
			praise.setEnabled(praiseBoolean ? false : true);
		} else {
			praise.setEnabled(true);
		}
	}

	/**
	 * 收藏
	 */
	private void doCollectionButton() {
		// Does nothing when logged out or when the publisher has no user code; otherwise the star
		// icon shows the report's collected flag.
		if (UserMgr.getInstance().isLogin()) {
			String userCodeNot = mUserEntity.getUserCode();
			if (!StringUtils.isEmpty(userCodeNot)) {
				if (mDetailEntity.isCollect()) {
					starButton.setImageResource(R.drawable.selector_report_detail_favorite_red);
				} else {
					starButton.setImageResource(R.drawable.selector_report_detail_favorite);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The avatar and the name both open the publisher's PersonalActivity, but only after the
		// user entity has loaded.
		case R.id.person_avater:
		case R.id.name:
			if (mUserEntity != null) {
				Intent intent1 = new Intent(this, PersonalActivity.class);
				intent1.putExtra("userCode", mUserEntity.getUserCode());
				startActivity(intent1);
			}
			break;
		case R.id.living_detail_back:
			finish();
			break;
		case R.id.living_detail_favorite:
			// Favorite is optimistic: the icon, the toast and the local flag change before the
			// request, and the request's onFailure puts them back.
			if (!PhoneInfoUtils.isNetworkOpen(getApplicationContext())) {
				ToastUtils.show(getApplicationContext(), R.string.none_network_info);
				return;
			}
			if (UserMgr.getInstance().isLogin()) {
				if (errorCode == 9) {
					ToastUtils.show(LivingDetailActivity.this, errorMessage);
					return;
				} else if (mDetailEntity != null) {
					// The logged-in user ID replaces mUserCode here, and later requests use that
					// value.
					mUserCode = UserMgr.getInstance().getUserID();
					if (mDetailEntity.isCollect()) {
						starButton.setImageResource(R.drawable.selector_report_detail_favorite);
						ToastUtils.myToast(getApplicationContext(), getResources().getString(R.string.cancel_collection),
								R.drawable.star_my);
						mDetailEntity.setCollect(false);
						// Removing from favorites uses the report id and mType;
						// requestCollectDelete's callbacks update the user's collect count.
						requestCollectDelete(mUserCode, id, mType);
					} else {
						starButton.setImageResource(R.drawable.selector_report_detail_favorite_red);
						ToastUtils.myToast(getApplicationContext(), getResources().getString(R.string.collected),
								R.drawable.star_my);
						mDetailEntity.setCollect(true);
						requestCollect(mUserCode, id, mType);
					}
				}
			} else {
				login();
				ToastUtils.show(LivingDetailActivity.this, R.string.none_login_toast);
			}
			break;
		case R.id.praise_btn:
			// 断网情况下拦截
			if (!PhoneInfoUtils.isNetworkOpen(getApplicationContext())) {
				ToastUtils.show(getApplicationContext(), R.string.none_network_info);
				return;
			}
			if (UserMgr.getInstance().isLogin()) {
				// 当前内容没有被点赞过，可以点
				if (mDetailEntity != null && !mDetailEntity.isPrise()) {
					Utils.createPraiseAnimation(praise);
					String supportNum = StringUtils.isEmpty(mDetailEntity.getSupportNum()) ? "0" : mDetailEntity
							.getSupportNum();
					int sup = Integer.valueOf(supportNum) + 1;
					praiseNum.setText(String.valueOf(sup) + getString(R.string.zan_str));
					praise.setEnabled(false);
					requestZan(UserMgr.getInstance().getUserInfo().getUserCode(), id, mType);
				}
			} else {
				ToastUtils.show(LivingDetailActivity.this, R.string.none_login_toast);
				login();
			}
			break;
		case R.id.comment_btn:
			// Opens comments with request code 100; onActivityResult reads the new total from the
			// "sum" extra.
			Intent intent = new Intent(LivingDetailActivity.this, CommentActivity.class);
			if (mDetailEntity != null) {
				intent.putExtra("id", mDetailEntity.getId());
				intent.putExtra("type", mDetailEntity.getType());
				intent.putExtra("nickname", mUserEntity.getNickName());
				intent.putExtra("title", mDetailEntity.getTitle());
				intent.putExtra("count", mCommentCount);
				startActivityForResult(intent, 100);
			}
			break;
		case R.id.living_detail_share:
			if (!PhoneInfoUtils.isNetworkOpen(getApplicationContext())) {
				ToastUtils.show(getApplicationContext(), R.string.none_network_info);
				return;
			}
			showShareWindow();
			break;
		case R.id.sina_share:
			// Tapping a selected Sina button clears it. Otherwise it is selected at once when
			// already authorized, or after a successful Sina login; that login callback also
			// reselects QQ if the qq string is set.
			if (sinaBtn.isSelected()) {
				sina = "";
				sinaBtn.setSelected(false);
			} else {
				SinaWeiBoConctorl sinaWeiBo = ShareContorl.getInstance(getApplicationContext()).getSinaWeibo();
				if (sinaWeiBo.checkEnable()) {
					sina = "sina";
					sinaBtn.setSelected(true);
				} else {
					// 未授权时先登录新浪微博
					sinaWeiBo.login(this, new WeiboAuthListener() {
						@Override
						public void onWeiboException(WeiboException e) {
						}

						@Override
						public void onComplete(Bundle values) {
							sinaBtn.setSelected(true);
							sina = "sina";
							if (!StringUtils.isEmpty(qq)) {
								qqBtn.setSelected(true);
							}
						}

						@Override
						public void onCancel() {
						}
					});
				}
			}
			break;
		case R.id.qq_share:
			if (qqBtn.isSelected()) {
				qq = "";
				qqBtn.setSelected(false);
			} else {
				QQWeiBoConctorl qqWeibo = ShareContorl.getInstance(getApplicationContext()).getQqWeibo();
				if (qqWeibo.checkEnable()) {
					qq = "qq";
					qqBtn.setSelected(true);
				} else {
					// 未授权时先进行腾讯微博授权
					isQQAuth = true;
					qqWeibo.auth(this, new QQWeiBoConctorl.OnQQWeiBoAuthListener() {
						@Override
						public void onAuthPassed(String name, WeiboToken token) {
							qqBtn.setSelected(true);
							qq = "qq";
							if (!StringUtils.isEmpty(sina)) {
								sinaBtn.setSelected(true);
							}
						}

						@Override
						public void onAuthFail(int result, String err) {
						}
					});
				}
			}
			break;
		default:
			break;
		}
	}

	private void requestZan(String usercode, String contentId, String type) {
		// Fire-and-forget: the UI has already been updated, and both outcomes are only logged.
		ProtocolService.praise(usercode, contentId, type, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String message) {
				MLog.d("fail " + message);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MLog.d("success " + responseInfo.result);

			}
		});
	}

	/**
	 * 跳转到登录界面
	 */
	public void login() {
		// Uses request code 0, which onActivityResult does not react to apart from forwarding to
		// the Sina SDK.
		Intent intent1 = new Intent(this, LoginAndRegisterActivity.class);
		startActivityForResult(intent1, 0);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void requestCollect(String userCode, String id, String type) {
		ProtocolService.getCollect(userCode, id, type, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String message) {
				// Undoes the optimistic favorite: the flag and the icon go back to not collected.
				if (mDetailEntity != null) {
					mDetailEntity.setCollect(false);
				}
				starButton.setImageResource(R.drawable.selector_report_detail_favorite);
				ToastUtils.show(LivingDetailActivity.this, R.string.none_network_info);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MLog.d(" info = " + responseInfo.result);
				if (Utils.invalidate(LivingDetailActivity.this, responseInfo.result)) {
					Gson g = new Gson();
					Type myType = new TypeToken<BaseEntity>() {
					}.getType();
					BaseEntity result = g.fromJson(responseInfo.result, myType);
					if (result != null) {
						if (result.isSuccess()) {
							// The user's local collect count goes up only when the server reports
							// success; getUserInfo is reached only after the login check in
							// onClick.
							UserMgr.getInstance().getUserInfo()
									.setCollectNum(UserMgr.getInstance().getUserInfo().getCollectNum() + 1);
						}
					}
				}
			}
		});
	}

	private void requestCollectDelete(String userCode, String id, String type) {
		ProtocolService.getCollectDetele(userCode, id, type, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String message) {
				if (mDetailEntity != null) {
					// Undoes the optimistic removal by restoring the collected flag and the red
					// icon.
					mDetailEntity.setCollect(true);
				}
				starButton.setImageResource(R.drawable.selector_report_detail_favorite_red);
				ToastUtils.show(LivingDetailActivity.this, R.string.none_network_info);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MLog.d(responseInfo.result);
				if (Utils.invalidate(LivingDetailActivity.this, responseInfo.result)) {
					Gson g = new Gson();
					Type myType = new TypeToken<BaseEntity>() {
					}.getType();
					BaseEntity result = g.fromJson(responseInfo.result, myType);
					if (result != null) {
						if (result.isSuccess()) {
							UserMgr.getInstance().getUserInfo()
									.setCollectNum(UserMgr.getInstance().getUserInfo().getCollectNum() - 1);
							// After a successful removal, message 100 goes to MyCollectActivity's
							// handler along with the count decrement.
							MyCollectActivity.getHandle().sendEmptyMessage(100);
						}
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing is handled when the returned intent is null. Otherwise the result is forwarded
		// to the Sina SDK first so its login flow can finish.
		if (data != null) {
			SinaWeiBoConctorl.getInstance(getApplicationContext(), "YOUR_SINA_APP_KEY",
					"http://www.app.example", "all").onActivityResult(requestCode, resultCode, data);
			// Request code 11 starts a silent reload that only updates the praise and favorite
			// state.
			if (requestCode == 11) {
				isRefresh = true;
				requestDestail(id, mUserCode);
			}
			// Comment results update the shown count from the returned "sum" extra.
			if (requestCode == 100 && resultCode == RESULT_OK) {
				String sum = data.getStringExtra("sum");
				commentNum.setText(sum + getString(R.string.comment_str));
			}
		}
	}

	@Override
	public void onLoadData() {
		// Uses the last item's id and sort value as the paging cursor with direction 1; with no
		// items, the load-more footer is simply closed.
		if ((mAdapter != null) && (mAdapter.getList() != null) && (mAdapter.getList().size() > 0)) {
			String imageId = mAdapter.getList().get(mAdapter.getCount() - 1).getId();
			String sortId = mAdapter.getList().get(mAdapter.getCount() - 1).getSort();
			requestLive(mType, id, mUserCode, 10, 1, sortId, imageId);
		} else {
			mPagingView.onLoadComplete();
		}
	}

	/**
	 * Runs its own first-page request without the loading or failure states. With isManual true it
	 * rebuilds the adapter from the fresh pictures; with false it opens the share window. Failures
	 * are ignored.
	 */
	private void getAgainData(final boolean isManual) {
		ProtocolService.getLiveDetail(mType, id, mUserCode, 10, 0, null, null, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String message) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MLog.d(responseInfo.result);
				if (Utils.invalidate(LivingDetailActivity.this, responseInfo.result)) {
					setRequestSuccess();
					Gson gson = new Gson();
					Type jsonType = new TypeToken<LiveDetailEntity>() {
					}.getType();
					LiveDetailEntity detailEntity = gson.fromJson(responseInfo.result, jsonType);
					// mDetailEntity is replaced before the success check, so it follows the latest
					// reply.
					mDetailEntity = detailEntity.getData();
					if ((detailEntity != null) && detailEntity.isSuccess()) {
						if (isManual) {
							if ((mDetailEntity != null) && (mDetailEntity.getDatas() != null)
									&& (mDetailEntity.getDatas().size() > 0)) {
								ArrayList<PictureListEntity> pictureUnits = convertUlData(mDetailEntity.getDatas());
								mAdapter = new LiveDateilAdapter(LivingDetailActivity.this, pictureUnits, listener);
								mListView.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							showShareWindow();
						}
					} else {
						// Among errors, only code 16 is reported, as deleted content.
						if (detailEntity.getError() == 16) {
							ToastUtils.show(LivingDetailActivity.this, R.string.del_content);
						}
					}
				}
			}
		});
	}

	/**
	 * Changes the given list in place and returns it. A cached upload whose file ID matches a
	 * picture id marks that picture with action 1 while uploading or 2 while paused, and copies
	 * its uploaded size. For example, a PAUSE record with ID "p1" gives the picture with id "p1"
	 * action 2.
	 */
	private ArrayList<PictureListEntity> convertUlData(ArrayList<PictureListEntity> pictures) {
		if (cacheUlData != null) {
			final int size = cacheUlData.size();
			for (int i = 0; i < size; i++) {
				final UploadFile ulFile = cacheUlData.get(i);
				if ((ulFile != null) && !StringUtils.isEmpty(ulFile.getFileID())) {
					PictureListEntity pic = getPicById(pictures, ulFile.getFileID());
					if (pic != null) {
						if (ulFile.getResult() == UploadFile.Result.UPLOAD) { // 上传中
							pic.setAction(1);
						} else if (ulFile.getResult() == UploadFile.Result.PAUSE) { // 暂停
							pic.setAction(2);
						}
						pic.setUploadedSize(ulFile.getUploadedSize());
					}
				}
			}
		}
		return pictures;
	}

	/**
	 * Linear search that returns the first picture whose id equals the given one, or null; the
	 * caller makes sure the id is non-empty.
	 */
	private PictureListEntity getPicById(ArrayList<PictureListEntity> pictures, String id) {
		if (pictures != null) {
			for (PictureListEntity pic : pictures) {
				if ((pic != null) && id.equals(pic.getId()))
					return pic;
			}
		}
		return null;
	}

	private void addUploadReceiver() {
		// Maps upload broadcasts onto adapter items: progress goes to uploadPercent, finish, fail
		// and newly added uploads set state 0, and pause sets state 2. Each handler skips work if
		// the adapter is missing.
		uploadReceiver = new UploadStateReceiver() {
			@Override
			protected void uploadPercent(String fileID, int percent, long uploadedSize) {
				if (mAdapter != null) {
					mAdapter.uploadPercent(fileID, percent, uploadedSize);
				}
			}

			@Override
			protected void uploadFinish(String fileID) {
				if (mAdapter != null) {
					mAdapter.uploadItemState(fileID, 0);
				}
			}

			@Override
			protected void uploadFail(String fileID) {
				if (mAdapter != null) {
					mAdapter.uploadItemState(fileID, 0);
				}
			}

			@Override
			protected void pauseUpload(String fileID) {
				if (mAdapter != null) {
					mAdapter.uploadItemState(fileID, 2);
				}
			}

			@Override
			protected void addUploadItem(UploadFile upload) {
				if (mAdapter != null) {
					mAdapter.uploadItemState(upload.getFileID(), 0);
				}
			}
		};
		// Registered against this activity and unregistered in onDestroy.
		uploadReceiver.register(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones initData reads, including the "detial" spelling.
		outState.putString("id", id);
		outState.putInt("index", mIndex);
		outState.putString("coverPath", coverPath);
		outState.putString("userCode", mUserCode);
		outState.putSerializable("detial", mDetailEntity);
		outState.putSerializable("user", mUserEntity);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Left empty because initData, called from onCreate, restores the saved state and calls the
	 * super method itself.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	private void initData(Bundle saveData) {
		// A fresh start reads the intent extras and requests the report; a restart restores the
		// saved entities and fills the views without a network request.
		if (saveData == null) {
			id = getIntent().getStringExtra("id");
			mIndex = getIntent().getIntExtra("index", -1);
			coverPath = getIntent().getStringExtra("coverPath");
			requestDestail(id, mUserCode);
		} else {
			id = saveData.getString("id");
			mIndex = saveData.getInt("index", -1);
			coverPath = saveData.getString("coverPath");
			mDetailEntity = (DetailEntity) saveData.getSerializable("detial");
			mUserEntity = (LiveUserEntity) saveData.getSerializable("user");
			super.onRestoreInstanceState(saveData);
			setRequestSuccess();
			fillData();
		}
	}

	@Override
	protected void onStart() {
		// The upload cache is reloaded on each start so fillData and getMoreData merge current
		// upload state; with an empty user code, the previous value is kept.
		if (!TextUtils.isEmpty(mUserCode)) {
			cacheUlData = DBMgr.getInstance().getUlRecord(mUserCode);
		}
		super.onStart();

	}

	// 2：结束下拉刷新；5：重新加载列表数据
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				mListView.onRefreshComplete();
			}
			if (msg.what == 5) {
				getAgainData(true);
			}
		}
	};
	private boolean isQQAuth = false; // qq auth flag
	Animation pisSu;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND:
			dialog.show();
			sinaBtn.setSelected(true);
			sina = "sina";
			if (qqBtn.isSelected()) {
				qqBtn.setSelected(qqBtn.isSelected() ? true : false);
			}
			break;
		case MSG_LOGIN:
			dialog.show();
			qqBtn.setSelected(true);
			qq = "qq";
			if (sinaBtn.isSelected()) {
				sinaBtn.setSelected(sinaBtn.isSelected() ? true : false);
			}
			break;
		case MSG_CANCLE:
			// Cancel rewrites both share strings from the current button selection: a selected
			// button keeps its platform string, and an unselected one clears it.
			if (qqBtn.isSelected()) {
				qq = "qq";
				qqBtn.setSelected(qqBtn.isSelected() ? true : false);
			} else {
				qq = "";
			}
			if (sinaBtn.isSelected()) {
				sinaBtn.setSelected(sinaBtn.isSelected() ? true : false);
				sina = "sina";
			} else {
				sina = "";
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onPause() {
		// The progress dialog is dismissed when the activity pauses.
		if (proDlg != null && proDlg.isShowing()) {
			proDlg.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Recomputes the star icon on every resume, for example after returning from login.
		if ((mDetailEntity != null) && (mUserEntity != null)) {
			// 判断是否已经收藏
			doCollectionButton();
		}
		// After a QQ auth attempt with the share dialog open, QQ is selected if authorization now
		// passes, and Sina is reselected if its string is set.
		if (isQQAuth && dialog != null && dialog.isShowing()) {
			if (ShareContorl.getInstance(getApplicationContext()).getQqWeibo().checkEnable()) {
				if (qqBtn != null) {
					qqBtn.setSelected(true);
					qq = "qq";
				}
				if (!StringUtils.isEmpty(sina) && sinaBtn != null) {
					sinaBtn.setSelected(true);
				}
			}
		}
		// The flag is cleared on every resume, so only the first resume after an auth attempt
		// checks it.
		isQQAuth = false;
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Stops any sound playback when the screen is no longer visible.
		SoundPlayer.getInstance().stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the upload receiver, deletes the temporary files, and stops sound playback.
		if (uploadReceiver != null) {
			unregisterReceiver(uploadReceiver);
		}
		deleteFile();
		SoundPlayer.getInstance().stop();
	}

	private void deleteFile() {
		// Deletes each recorded path; missing or null files are skipped by the overload below.
		for (String path : upDataPaths) {
			deleteFile(new File(path));
		}
	}

	private void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter != null) {
			ArrayList<PictureListEntity> pictures = mAdapter.getList();
			ArrayList<CharSequence> picIds = mAdapter.getCharSequenceList();
			// Works only when both the picture list and the id list are non-empty.
			if ((pictures != null) && (pictures.size() > 0) && (picIds != null) && (picIds.size() > 0)) {
				// 减去列表的三个头部
				int pos = position - 3;
				if (pos >= 0) {
					Intent intent = new Intent(LivingDetailActivity.this, SingleLargeImageActivity.class);
					intent.putExtra("picIndex", pos);
					intent.putExtra("file_id", pictures.get(pos).getId());
					// The viewer receives the whole id list together with the tapped index.
					intent.putCharSequenceArrayListExtra("picIds", picIds);
					UserFeedBackTool.feedBackDelay(915, (String) picIds.get(pos));
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void finish() {
		// A result is sent only when isFinishedLiving is set and the caller passed an index; it
		// carries the refresh flag and that index.
		if (isFinishedLiving) {
			if (mIndex != -1) {
				Intent data = new Intent();
				data.putExtra("refresh", isFinishedLiving);
				data.putExtra("index", mIndex);
				setResult(RESULT_OK, data);
			}
		}
		super.finish();
	}

	@Override
	public void onRefresh() {
		isSelfRequest = true;
		// No request is sent here. With items shown, message 2 closes the refresh and a
		// no-new-data toast is shown; with an empty list the refresh is closed at once.
		if ((mAdapter != null) && (mAdapter.getList() != null) && (mAdapter.getList().size() > 0)) {
			handler.sendEmptyMessage(2);
			ToastUtils.show(this, R.string.no_refresh_data);
		} else {
			mListView.onRefreshComplete();
		}

	}

	private SharePopupwindow mSharePopupWindow;

	private void showShareWindow() {
		// The popup is created once with the application's share entries and then reused, but its
		// extras are rebuilt each time it is shown.
		if (mSharePopupWindow == null) {
			mSharePopupWindow = new MSharePopupwindow(getApplicationContext(), ((MyApplication) getApplicationContext())
					.getShareVos(), this);
		}
		// Showing is skipped while the activity is finishing.
		if (!isFinishing()) {
			Intent extras = new Intent();
			setIntentParameter(extras);
			mSharePopupWindow.showAtLocation(mRootLayout, Gravity.BOTTOM, 0, 0, extras.getExtras());
		}
	}

	@Override
	public void onItemClick(String toName, int position) {
		Intent intent = new Intent(LivingDetailActivity.this, ShareEditActivity.class);
		// setIntentParameter fills the editor intent and returns the title that the WeChat moments
		// send needs.
		String title = setIntentParameter(intent);
		switch (position) {
		case 0:// 好友
			// WeChat targets first check that the client is installed; if it is not, the method
			// returns early and the popup stays open.
			if (!ShareContorl.getInstance(getApplicationContext()).getWeiXin().isWXAppInstalled()) {
				ToastUtils.show(getApplicationContext(), R.string.wechat_client_inavailable);
				return;
			} else {
				// Platform codes passed to ShareEditActivity: -3 for the WeChat friend position,
				// -1 for Sina, -2 for Tencent and -5 for SMS.
				intent.putExtra("platform", -3);
				startActivity(intent);
			}
			break;
		case 1:// 朋友圈
			if (!ShareContorl.getInstance(getApplicationContext()).getWeiXin().isWXAppInstalled()) {
				ToastUtils.show(getApplicationContext(), R.string.wechat_client_inavailable);
				return;
			} else {
				// Moments sharing skips the editor and sends the title, link, local image and
				// cover directly; the flag tells whether a cover URL exists.
				ShareContorl.getInstance(getApplicationContext()).sendPicAndTextToWeiXin(this, "", title, getLinkUrl(),
						TEST_IMAGE, coverPath, null, null, !StringUtils.isEmpty(coverPath), true);
			}
			break;
		case 2:// 新浪
			intent.putExtra("platform", -1);
			startActivity(intent);
			break;
		case 3:// 腾讯
			intent.putExtra("platform", -2);
			startActivity(intent);
			break;
		case 4:// 短信
			intent.putExtra("platform", -5);
			startActivity(intent);
			break;
		}
		// Any other position, and every path that does not return early, closes the popup.
		mSharePopupWindow.dismiss();
	}

	private String setIntentParameter(Intent intent) {
		// Without a cover URL, the first loaded image is sent as a local path with isPicNetUrl
		// false; with a cover, the cover is sent as a network URL.
		if (StringUtils.isEmpty(coverPath)) {
			intent.putExtra("imagePath", TEST_IMAGE);
			intent.putExtra("isPicNetUrl", false);
		} else {
			intent.putExtra("imagePath", coverPath);
			intent.putExtra("isPicNetUrl", true);
		}
		intent.putExtra("linkurl", getLinkUrl());
		intent.putExtra("type", mType);
		String title = "", des = "";
		// Title and description are empty strings until the report has loaded.
		if (mDetailEntity != null) {
			title = mDetailEntity.getTitle();
			des = mDetailEntity.getDescription();
		}

		intent.putExtra("id", id);
		intent.putExtra("usercode", mUserCode);
		intent.putExtra("title", title);
		intent.putExtra("des", des);
		// The icon extra is built by ImageUtils from the root layout.
		intent.putExtra("icon", ImageUtils.getDefaultIcon(mRootLayout, true));
		return title;
	}

	private String getLinkUrl() {
		// Appends the package name, channel, OS type and report id as query parameters to the
		// absolute share page URL, with type always the literal 2; for id "abc" the string ends
		// with "&id=abc".
		String pkgname = PhoneInfoUtils.getPackName(getApplicationContext());
		String snum = Utils.getChannel(getApplicationContext());
		String os = PhoneInfoUtils.getOsType();
		StringBuilder sb = new StringBuilder(ZalvonoHttpClient.getAbsoluteUrl("web/share.vhtml"));
		sb.append("&pkg=" + pkgname);
		sb.append("&snum=" + snum);
		sb.append("&type=2");
		sb.append("&os=" + os);
		sb.append("&id=" + id);
		return sb.toString();
	}
}
