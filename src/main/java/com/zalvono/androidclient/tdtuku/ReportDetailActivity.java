/*
 * Shows one report's detail page: a header with the author, title, counts and praise, favorite,
 * share and comment buttons, above a list of its pictures. onCreate reads the user code, builds
 * the views, registers an upload-state receiver, and then either fetches the detail through
 * requestLive or rebuilds it from saved state. A successful response is parsed with Gson into
 * mDetailEntity and mUserEntity, and fillData pushes them into the header and the adapter. Upload
 * records read in onStart are merged into the picture list, and receiver broadcasts update single
 * rows. Praise and favorite change the UI before their requests finish, and a failed favorite
 * request restores the star.
 */
package com.zalvono.androidclient.tdtuku;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.zalvono.androidclient.tdtuku.adapter.ReportDetailAdapter;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.DetailEntity;
import com.zalvono.androidclient.tdtuku.entity.LiveDetailEntity;
import com.zalvono.androidclient.tdtuku.entity.LiveUserEntity;
import com.zalvono.androidclient.tdtuku.entity.PictureListEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.photoview.MSharePopupwindow;
import com.zalvono.androidclient.tdtuku.photoview.NewbieGuideView;
import com.zalvono.androidclient.tdtuku.photoview.SharePopupwindow;
import com.zalvono.androidclient.tdtuku.receiver.UploadStateReceiver;
import com.zalvono.androidclient.tdtuku.service.ServiceHelper;
import com.zalvono.androidclient.tdtuku.share.QQWeiBoConctorl;
import com.zalvono.androidclient.tdtuku.share.ShareContorl;
import com.zalvono.androidclient.tdtuku.share.SinaWeiBoConctorl;
import com.zalvono.androidclient.tdtuku.task.upload.UploadFile;
import com.zalvono.androidclient.tdtuku.utils.ActivityUtils;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.FocusAdaptersDataController;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;
import com.zalvono.androidclient.tdtuku.widget.SoundPlayer;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint({ "ResourceAsColor", "ClickableViewAccessibility" })
public class ReportDetailActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener, AdapterView.OnItemClickListener, Handler.Callback {

	// Message codes read by handleMessage: 1 selects the sina option and shows the dialog, 2
	// selects the qq option, and 3 rebuilds the sina and qq strings from the buttons' selected
	// states.
	private final static int MSG_USERID_FOUND = 1;
    private List<UploadFile> cacheUlData = null;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_CANCLE = 3;
	// Stays -1 until a detail response reports failure. It then holds the server error; 198, 16
	// and 2 are handled in requestLive, and 9 blocks the favorite button in onClick.
	private int errorCode = -1;
	public final static int LIVING_DETAIL = 0x6f;
	private GestureDetector mGestureDetector;
	private ListView mListView;
	private RelativeLayout mRootLayout;
	private ReportDetailAdapter mAdapter;
	private LinearLayout mProgressLayout;
	private LinearLayout mRefreshLayout;
	private String errorMessage;
	protected final SimpleDateFormat fotmat = new SimpleDateFormat(
			"MM/dd HH:mm");
	// Content id from the "id" extra or saved state. Praise, favorite and share send it.
	private String id;
	// When true, the next successful response only refreshes the praise and favorite buttons
	// instead of refilling the whole page.
	private boolean isRefresh = false;
	// Reset to false in onCreate. finish() returns a refresh result only when this is true and
	// mIndex is not -1.
	private boolean isFinishedLiving;
	// Empty until setUserCode runs. onStart loads upload records only when this is non-empty.
	private String mUserCode = "";
	private ArrayList<PictureListEntity> mPicEntities;
	private LiveUserEntity mUserEntity;
	private DetailEntity mDetailEntity;
	// Content type sent with every request. On error 198 a type of "1" shows the live-deleted
	// message, so this default "2" shows the recorder-deleted one.
	private String mType = "2";
	// List position passed by the caller, or -1 when the extra is missing.
	private int mIndex;
	// When non-empty, sharing uses it as a network image; otherwise sharing falls back to
	// TEST_IMAGE as a local path.
	private String coverPath;
	// Set once by the image listener from the first picture that finishes loading.
	public String TEST_IMAGE;
	//sina qq
	private String sina;
	private String qq;
	private Button sinaBtn;
	private Button qqBtn;
	private OptionDialog dialog;
	// Comment count as text, forwarded to CommentActivity as "count".
	private String mCommentCount;
	private UploadStateReceiver uploadReceiver;
	// Paths in this list are deleted from disk in onDestroy.
	private List<String> upDataPaths = new ArrayList<String>(); 

	private UILImageView avter;
	private ImageView starButton;
	private ImageView shareButton;
	private ImageView praise;
	private ImageView comment;
	private TextView title;
	private TextView name;
	private TextView position;
	private TextView photoTime;
	private TextView offical;
	private TextView commentNum;
	private TextView praiseNum;
	private ProgressDialog proDlg;
	private SharePopupwindow mSharePopupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_detail);
		isFinishedLiving = false;
		// setUserCode must run before initData, because requestDestail sends mUserCode. initView
		// must run before initListener, because the listeners attach to header views created in
		// getHeadView.
		upDataPaths.clear();
		// SmileyParser is set up here because fillData later uses its instance to render the
		// title.
		SmileyParser.init(this);
		ServiceHelper.bind(getApplicationContext());
		setUserCode();
		initView();
		initListener();
		addUploadReceiver();
		initData(savedInstanceState);
	}

	private void setUserCode() {
		mUserCode = UserConfig.getInstanse(getApplicationContext()).getUserCode();
	}

	private void initView() {
		mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		mListView = (ListView) findViewById(R.id.report_detail_listview);
		// The header goes in before initAdapter calls setAdapter. Older Android releases reject
		// addHeaderView after an adapter is set. The header also shifts every picture row down by
		// one position, and onItemClick undoes that shift.
		mListView.addHeaderView(getHeadView());
		mListView.setSelector(R.color.transparent);
		mListView.setHeaderDividersEnabled(false);
		// Raw touches go to the gesture detector in onTouch so a swipe can close the page.
		mListView.setOnTouchListener(this);
		mProgressLayout = (LinearLayout) findViewById(R.id.progressing);
		mRefreshLayout = (LinearLayout) findViewById(R.id.refresh);
		mProgressLayout.setBackgroundResource(R.color.activity_bg);
		mRefreshLayout.setBackgroundResource(R.color.activity_bg);
		initAdapter();
	}

	private void initAdapter() {
		mPicEntities = new ArrayList<PictureListEntity>();
		// The listener field is filled in by its initializer when the object is constructed, so it
		// is already non-null here even though it is declared at the end of the class.
		mAdapter = new ReportDetailAdapter(this, mPicEntities, listener);
		mListView.setAdapter(mAdapter);
	}

	private View getHeadView() {
		View headerView = LayoutInflater.from(this).inflate(R.layout.report_detail_head, null);
		avter = (UILImageView) headerView.findViewById(R.id.person_avater);
		name = (TextView) headerView.findViewById(R.id.name);
		position = (TextView) headerView.findViewById(R.id.position);
		photoTime = (TextView) headerView.findViewById(R.id.time);
		offical = (TextView) headerView.findViewById(R.id.offical1);
		starButton = (ImageView) headerView.findViewById(R.id.report_detail_favorite);
		shareButton = (ImageView) headerView.findViewById(R.id.report_detail_share);
		praise = (ImageView) headerView.findViewById(R.id.praise_btn);
		// Stays disabled until doZanButton runs with loaded data.
		praise.setEnabled(false);
		comment = (ImageView) headerView.findViewById(R.id.comment_btn);
		praiseNum = (TextView) headerView.findViewById(R.id.report_detail_praise);
		commentNum = (TextView) headerView.findViewById(R.id.report_detail_comment);
		title = (TextView) headerView.findViewById(R.id.title);

		return headerView;
	}

	private void initListener() {
		avter.setOnClickListener(this);
		starButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		comment.setOnClickListener(this);
		praise.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		name.setOnClickListener(this);
		// Example: a fling with dx = +300 and dy = 100 passes all three checks (dy < 250, dy <
		// |dx|, dx > 200) and closes the page. A fling with dx = -300 fails the last check and is
		// passed on.
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						boolean flag = false;
						// a mostly horizontal swipe to the right closes the page
						if (Math.abs(e1.getRawY() - e2.getRawY()) < 250.0f
								&& (Math.abs(e1.getRawY() - e2.getRawY()) < Math.abs(e1.getRawX() - e2.getRawX())) 
								&& (e2.getRawX() - e1.getRawX()) > 200.0f) {
							finish();
							flag = true;
						} else {
							flag = super.onFling(e1, e2, velocityX, velocityY);
						}
						return flag;
					}
				});

	}

	// Loads the first page: 20 items, direction 0, with no sort and no picture id.
	private void requestDestail(final String mid, String muserCode) {
		requestLive(mType, mid, muserCode, 20, 0, null, null);
	}

	// In onSuccess, the response must pass Utils.invalidate first; otherwise it is sent to
	// onFailure(null, null), which shows the retry layout. A retry always calls requestDestail, so
	// it re-fetches the first page with mType, whatever type and paging this call used.
	private void requestLive(final String type, final String mid, final String muserCode, int pageSize, int direction, String sort, String picId) {
		ProtocolService.getLiveDetail(type, mid, muserCode, pageSize, direction, sort, picId, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MLog.d(responseInfo.result);
				if (Utils.invalidate(ReportDetailActivity.this, responseInfo.result)) {
					setRequestSuccess();
					Gson gson = new Gson();
					Type detailType = new TypeToken<LiveDetailEntity>() {
					}.getType();
					// The page is marked as loaded before parsing, so the loading layout is gone
					// even when the server returns an error below.
					LiveDetailEntity detail = gson.fromJson(responseInfo.result, detailType);
					if (detail.isSuccess()) {
						mDetailEntity = detail.getData();
						mUserEntity = detail.getUser();
						// A refresh response updates only the praise and favorite buttons. A first
						// load fills the whole header and the list.
						if (isRefresh) {
							if (mDetailEntity != null) {
								doZanButton(mDetailEntity.isPrise());
							}
							doCollectionButton();
							isRefresh = false;
						} else {
							fillData();
						}
					} else {
						errorCode = detail.getError();
						errorMessage = detail.getMessage();
						if (errorCode == 198) {
							ToastUtils.show(ReportDetailActivity.this, "1".equals(type) ? R.string.live_already_delete : R.string.recorder_already_delete);
						} else if (errorCode == 16) {
							ToastUtils.show(ReportDetailActivity.this, detail.getMessage());
							// The caller receives result 9999, and finish is posted 1000 ms later,
							// so the toast appears over the page before it closes.
							setResult(9999);
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									finish();
								}
							}, 1000);
						} else if (errorCode != 2) {
							ToastUtils.show(ReportDetailActivity.this, detail.getMessage());
						}
					}
				} else {
					onFailure(null, null);
				}
			}

			@Override
			public void onStart() {
				// The loading layout appears only for a first, unsorted load. Refreshes and sorted
				// pages keep the current content on screen.
				if (!isRefresh && sort == null) {
					setRequestInit();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				setRequestFailure(new RefreshListener() {

					@Override
					public void onRefresh() {
						requestDestail(mid, mUserCode);

					}
				});
			}
		});

	}

	// Does nothing unless both entities are set. The picture list is replaced only when the
	// response has at least one picture, so an empty list keeps what the adapter already shows.
	// Missing praise or comment counts appear as "0".
	private void fillData() {
		if (mDetailEntity != null && mUserEntity != null) {
			//data
			if (mDetailEntity.getDatas() != null && mDetailEntity.getDatas().size() > 0) {
				mPicEntities = convertUlData(mDetailEntity.getDatas());
				mAdapter.setlistDatas(mPicEntities);
				mAdapter.notifyDataSetChanged();
			}
			//zan
			doZanButton(mDetailEntity.isPrise());
			//collect
			doCollectionButton();
			//user
			setUserInfomation();
			//title
			title.setText(SmileyParser.getInstance().addSmileySpansSameSize(mDetailEntity.getTitle(), (int) title.getTextSize()));
			//details 
			praiseNum.setText((mDetailEntity.getSupportNum() == null ? "0" : mDetailEntity.getSupportNum()) + getString(R.string.zan_str));
			// Kept in a field so the comment screen can be opened with the same count.
			mCommentCount = mDetailEntity.getCommentNum() == null ? "0" : mDetailEntity.getCommentNum();
			commentNum.setText(mCommentCount + getString(R.string.comment_str));
			NewbieGuideView view = new NewbieGuideView(this);
			view.showGuide("tag_report_detail");
		}
	}

	// Expects mUserEntity and mDetailEntity to be set, as fillData ensures. The V badge is only
	// ever turned on here, never off. An empty area hides the position text instead of showing a
	// blank.
	private void setUserInfomation() {
		offical.setText(mUserEntity.getRoleName());
		name.setText(mUserEntity.getNickName());
		if(mUserEntity.isV()){
			avter.setV(true);
		}
		avter.displayImage(mUserEntity.getIconUrl(), DisplayImageOptionsUtils.getRoundedOptions(getResources(), 1, mUserEntity.getSex()));
		if (StringUtils.isEmpty(mDetailEntity.getArea())) {
			position.setVisibility(View.GONE);
		} else {
			position.setVisibility(View.VISIBLE);
			position.setText(mDetailEntity.getArea());
		}
		photoTime.setText(MethodUtils.formatTime(mDetailEntity.getCreateTime(), mDetailEntity.getReleaseTime()));
	}

	// When logged in, the button is enabled only if the content is not praised yet. When logged
	// out it is always enabled, so a tap leads to the login branch in onClick.
	private void doZanButton(boolean flag) {
		if (UserConfig.getInstanse(getApplicationContext()).getUserInfo() != null) {
			praise.setEnabled(flag ? false : true);
		} else {
			praise.setEnabled(true);
		}
	}

	// Uses both mUserEntity and mDetailEntity, so callers need them set. If the user is logged out
	// or the author's user code is empty, the star is left as it is.
	private void doCollectionButton() {
		if (UserConfig.getInstanse(getApplicationContext()).getUserInfo() != null) {
			String userCode = mUserEntity.getUserCode();
			if (!StringUtils.isEmpty(userCode)) {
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
		// Tapping a selected target clears it. Otherwise it is selected at once if the account is
		// already enabled, or only after the Sina login completes.
		case R.id.sina_share:{
			if (sinaBtn.isSelected()) {
				sina = "";
				sinaBtn.setSelected(false);
			} else {
				final SinaWeiBoConctorl sinaWeiBo = ShareContorl.getInstance(getApplicationContext()).getSinaWeibo();
				if (sinaWeiBo.checkEnable()) {
					sina = "sina";
					sinaBtn.setSelected(true);
				} else {
					sinaWeiBo.login(this, new WeiboAuthListener() {

						@Override
						public void onWeiboException(WeiboException e) {

						}

						@Override
						public void onComplete(Bundle values) {
							sinaBtn.setSelected(true);
							sina = "sina";
							// A completed Sina login keeps the qq button selected if qq was chosen
							// before.
							if(!StringUtils.isEmpty(qq)){
								qqBtn.setSelected(true);
							}
						}

						@Override
						public void onCancel() {

						}
					});
				}
			}
		}
		break;
		case R.id.qq_share:{
			if (qqBtn.isSelected()) {
				qq = "";
				qqBtn.setSelected(false);
			} else {
				QQWeiBoConctorl qqWeibo = ShareContorl.getInstance(getApplicationContext()).getQqWeibo();
				if (qqWeibo.checkEnable()) {
					qq = "qq";
					qqBtn.setSelected(true);
				} else {
					// Flags the QQ auth flow so that onResume can reselect the qq button when the
					// user comes back from it.
					isQQAuth = true;
					qqWeibo.auth(this, new QQWeiBoConctorl.OnQQWeiBoAuthListener() {

						@Override
						public void onAuthPassed(String name, WeiboToken token) {
							qqBtn.setSelected(true);
							qq = "qq";
							if(!StringUtils.isEmpty(sina)){
								sinaBtn.setSelected(true);
							}
						}

						@Override
						public void onAuthFail(int result, String err) {

						}

					});
				}
			}
		}
		break;
		case R.id.name:
		// A logged-out user is sent to login. Otherwise the author's personal page opens, once the
		// author is known.
		case R.id.person_avater:{
			if (UserConfig.getInstanse(this).getUserInfo() == null) {
				login();
			} else {
				if (mUserEntity != null) {
					ActivityUtils.startPersonalActivity(this, mUserEntity.getUserCode());
				}
			}
		}
		break;
		// The network check comes first, so no count or button changes while offline.
		case R.id.praise_btn:
			if(!PhoneInfoUtils.isNetworkOpen(getApplicationContext())){
				ToastUtils.show(getApplicationContext(), R.string.none_network_info);
				return;
			}
			if (UserConfig.getInstanse(getApplicationContext()).getUserInfo() != null) {
				if (mDetailEntity != null) {
					if (!mDetailEntity.isPrise()) {
						Utils.createPraiseAnimation(praise);
						// The count is shown before the server replies. For example, a supportNum
						// of "12" shows 13, and an empty value shows 1. The button is then
						// disabled so a second tap cannot add another.
						int count = Integer.valueOf(StringUtils.isEmpty(mDetailEntity.getSupportNum()) ? "0" : mDetailEntity.getSupportNum()) + 1;
						praiseNum.setText(String.valueOf(count) + getString(R.string.zan_str));
						praise.setEnabled(false);
						FocusAdaptersDataController
								.getInstanceFContext(this)
								.changeObjectsSatus_p(mDetailEntity.getUserCode(),
														mDetailEntity.getId());
						requestZan(UserConfig.getInstanse(getApplicationContext()).getUserCode(), id, mType);
					}
				}
			} else {
				ToastUtils.show(this, R.string.none_login_toast);
				login();
			}
			break;
		// Request code 100 is matched in onActivityResult to pick up the new comment total.
		case R.id.comment_btn:
			Intent intent = new Intent(this, CommentActivity.class);
			if (mDetailEntity != null) {
				intent.putExtra("id", mDetailEntity.getId());
				intent.putExtra("type", mDetailEntity.getType());
				intent.putExtra("nickname", mUserEntity.getNickName());
				intent.putExtra("title", mDetailEntity.getTitle());
				intent.putExtra("count", mCommentCount);
				startActivityForResult(intent, 100);
			}
			break;
		case R.id.report_detail_favorite:
			if(!PhoneInfoUtils.isNetworkOpen(getApplicationContext())){
				ToastUtils.show(getApplicationContext(), R.string.none_network_info);
				return;
			}
			if (UserConfig.getInstanse(getApplicationContext()).getUserInfo() != null) {
				// Error 9 from the last detail response blocks favoriting and shows that
				// response's message.
				if(errorCode == 9){
					ToastUtils.show(this, errorMessage);
					return;
				}
				if (mDetailEntity != null) {
					mUserCode = UserConfig.getInstanse(
							getApplicationContext()).getUserCode();
					// Toggles the favorite in the UI and in mDetailEntity before the request is
					// sent. The result code tells the caller what changed: 9999 for removed, 8888
					// for added. The shared controller gets the new state too.
					if (mDetailEntity.isCollect()) {
						starButton.setImageResource(R.drawable.selector_report_detail_favorite);
						ToastUtils.myToast(
								getApplicationContext(),
								getResources().getString(R.string.cancel_collection),
								R.drawable.star_my);
						mDetailEntity.setCollect(false);
						requestCollectDelete(mUserCode, id, mType);
						setResult(9999);
						FocusAdaptersDataController.getInstanceFContext(this).changeObjectsSatus_C(mDetailEntity.getUserCode(), false,mDetailEntity.getId());
					} else {
						starButton.setImageResource(R.drawable.selector_report_detail_favorite_red);
						ToastUtils.myToast(
								getApplicationContext(),
								getResources().getString(R.string.collected),
								R.drawable.star_my);
						mDetailEntity.setCollect(true);
						requestCollect(mUserCode, id, mType);
						setResult(8888);
						FocusAdaptersDataController.getInstanceFContext(this).changeObjectsSatus_C(mDetailEntity.getUserCode(), true,mDetailEntity.getId());						
					}
				}
			} else {
				login();
				ToastUtils.show(this, R.string.none_login_toast);
			}
			break;
		case R.id.report_detail_share:
			if(!PhoneInfoUtils.isNetworkOpen(getApplicationContext())){
				ToastUtils.show(getApplicationContext(), R.string.none_network_info);
				return;
			}
			showShareWindow();
			break;
		default:
			break;
		}
	}

	// Touches the detector uses are consumed. The rest go to Activity.onTouchEvent, and when that
	// returns false the ListView handles the event itself, so scrolling still works.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = false;
		if (mGestureDetector.onTouchEvent(event)) {
			flag = true;
		} else {
			flag = super.onTouchEvent(event);
		}
		return flag;
	}

	// Only logs the outcome. The praise count and disabled button set in onClick stay as they are
	// even if this request fails.
	private void requestZan(String usercode, String contentId, String type) {
		ProtocolService.praise(usercode, contentId, type, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MLog.d("success " + responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MLog.d("fail " + msg);
			}
		});
	}

	// Opens login with request code 0. onActivityResult has no branch of its own for that code.
	public void login() {
		Intent intent = new Intent(this, LoginAndRegisterActivity.class);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	// Success is only logged. On failure the favorite flag and the star go back to "not
	// collected", which undoes the change made in onClick.
	private void requestCollect(String userCode, String id, String type) {
		ProtocolService.getCollect(userCode, id, type, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MLog.d(" info = " + responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (mDetailEntity != null) {
					mDetailEntity.setCollect(false);
				}
				starButton.setImageResource(R.drawable.selector_report_detail_favorite);
				ToastUtils.show(ReportDetailActivity.this, R.string.none_network_info);
			}
		});
	}

	// The reverse of requestCollect: on failure the content is marked as collected again and the
	// red star comes back.
	private void requestCollectDelete(String userCode, String id, String type) {
		ProtocolService.getCollectDetele(userCode, id, type, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MLog.d(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (mDetailEntity != null) {
					mDetailEntity.setCollect(true);
				}
				starButton.setImageResource(R.drawable.selector_report_detail_favorite_red);
				ToastUtils.show(ReportDetailActivity.this, R.string.none_network_info);
			}
		});
	}

	// Runs only when the returned Intent is non-null. It always passes the result to the Sina
	// controller, which needs it to finish its login. A comment-screen result with RESULT_OK
	// replaces the comment count text with the returned "sum".
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			SinaWeiBoConctorl.getInstance(getApplicationContext(), "YOUR_SINA_APP_KEY", "http://www.redirect.example", "all").onActivityResult(requestCode, resultCode, data);
			if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
				String sum = data.getStringExtra("sum");
				commentNum.setText(sum + getString(R.string.comment_str));
			}
		}
	}

    // Changes the given list in place and returns it. For each cached upload record with a file
    // id, the picture with the same id gets action 1 if it is uploading or 2 if it is paused, plus
    // the uploaded size. Records with other results update only the size. A null cache returns the
    // list unchanged. On the restored-state path this runs during onCreate, before onStart has
    // read any records.
    private ArrayList<PictureListEntity> convertUlData(ArrayList<PictureListEntity> data) {
    	if(cacheUlData != null){
    		int size = cacheUlData.size();
    		for (int i = 0; i < size; i++) {
				UploadFile ulFile = cacheUlData.get(i);
				if(ulFile == null ||StringUtils.isEmpty(ulFile.getFileID())){
					continue;
				}
				PictureListEntity picEntity = getPicById(data,ulFile.getFileID());
				if(picEntity == null)continue;
				if(ulFile.getResult() == UploadFile.Result.UPLOAD){
					picEntity.setAction(1);
				}else if(ulFile.getResult() == UploadFile.Result.PAUSE){
					picEntity.setAction(2);
				}
				picEntity.setUploadedSize(ulFile.getUploadedSize());
			}
    	}
    	return data;
    }
    
    // Linear search that returns the first non-null picture whose id equals picId, or null when
    // there is no match or the list is null. picId must be non-null; convertUlData skips empty ids
    // before calling.
    private PictureListEntity getPicById(ArrayList<PictureListEntity> data,String picId){
    	if(data != null){
    		for(PictureListEntity pic : data){
    			if(pic != null && picId.equals(pic.getId())){
    				return pic;
    			}
    		}
    	}
    	return null;
    }
    
    // Passes upload broadcasts to the adapter by file id. Finish, fail and new-item events all set
    // state 0, and pause sets 2, the same value convertUlData uses for paused uploads. Registered
    // here and unregistered in onDestroy.
    private void addUploadReceiver() {
		uploadReceiver = new UploadStateReceiver(){

			@Override
			protected void uploadPercent(String fileID, int pct, long downloadSize) {
				if (mAdapter != null) {
					mAdapter.uploadPercent(fileID,pct,downloadSize);
				}
			}

			@Override
			protected void uploadFinish(String fileID) {
				if (mAdapter != null) {
					mAdapter.uploadItemState(fileID,0);
				}
			}

			@Override
			protected void uploadFail(String fileID) {
				if (mAdapter != null) {
					mAdapter.uploadItemState(fileID,0);
				}
			}

			@Override
			protected void pauseUpload(String fileID) {
				if (mAdapter != null) {
					mAdapter.uploadItemState(fileID,2);
				}
			}

			@Override
			protected void addUploadItem(UploadFile ul) {
				if (mAdapter != null) {
					mAdapter.uploadItemState(ul.getFileID(), 0);
				}
			}

		};
		uploadReceiver.register(this);
	}

	// On a fresh start, id, index and cover come from the Intent and the detail is fetched. After
	// recreation they come from the keys onSaveInstanceState wrote ("detial" and "user" must match
	// exactly), and the page is filled without a network request.
	private void initData(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			id = getIntent().getStringExtra("id");
			mIndex = getIntent().getIntExtra("index", -1);
			coverPath = getIntent().getStringExtra("coverPath");
			requestDestail(id, mUserCode);
		} else {
			id = savedInstanceState.getString("id");
			mIndex = savedInstanceState.getInt("index", -1);
			coverPath = savedInstanceState.getString("coverPath");
			mDetailEntity = (DetailEntity) savedInstanceState.getSerializable("detial");
			mUserEntity = (LiveUserEntity) savedInstanceState.getSerializable("user");
			// The superclass restore runs here because the onRestoreInstanceState override below
			// is empty.
			super.onRestoreInstanceState(savedInstanceState);
			setRequestSuccess();
			fillData();
		}
	}

	// Returns false, so the message is also treated as unhandled by this callback.
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND:
			dialog.show();
			sinaBtn.setSelected(true);
			sina = "sina";
			if(qqBtn.isSelected()){
				qqBtn.setSelected(qqBtn.isSelected());
			}
			break;
		case MSG_LOGIN:
			dialog.show();
			qqBtn.setSelected(true);
			qq = "qq";
			if(sinaBtn.isSelected()){
				sinaBtn.setSelected(sinaBtn.isSelected());
			}
			break;
		case MSG_CANCLE:
			if (qqBtn.isSelected()) {
				qq = "qq";
				qqBtn.setSelected(qqBtn.isSelected());
			}else{
				qq = "";
			}
			if(sinaBtn.isSelected()){
				sinaBtn.setSelected(sinaBtn.isSelected());
				sina = "sina";
			}else{
				sina = "";
			}
			break;
		}
		return false;
	}

	@Override
	protected void onPause() {
		if (proDlg != null && proDlg.isShowing()) {
			proDlg.dismiss();
		}
		super.onPause();
	}

	// List positions count the header as row 0. For example, position 3 opens picture index 2, and
	// a tap on the header gives -1, which is ignored. The text entry at the same index is cast to
	// String for the feedback call.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter != null) {
			// 图片数据
			ArrayList<PictureListEntity> datas = mAdapter.getList();
			// 文字
			ArrayList<CharSequence> charSequenceList = mAdapter
					.getCharSequenceList();
			// skip the list header
			int picPosition = position - 1;
			if (datas != null && datas.size() > 0 && charSequenceList != null
					&& charSequenceList.size() > 0 && picPosition >= 0) {
				Intent intent = new Intent();
				intent.putExtra("picIndex", picPosition);
				intent.putExtra("file_id", datas.get(picPosition).getId());
				intent.putCharSequenceArrayListExtra("picIds", charSequenceList);
				UserFeedBackTool.feedBackDelay(915, (String) charSequenceList.get(picPosition));
				ActivityUtils.startSingleLargeImageActivity(this, intent, view.findViewById(R.id.pic));
			}
		}
	}

	// "userCode" is written, but initData never reads it back; setUserCode gets it again from
	// UserConfig.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("id", id);
		outState.putInt("index", mIndex);
		outState.putString("coverPath", coverPath);
		outState.putString("userCode", mUserCode);
		outState.putSerializable("detial", mDetailEntity);
		outState.putSerializable("user", mUserEntity);
		super.onSaveInstanceState(outState);
	}

	// Left empty so that view state is not restored a second time after onStart; initData has
	// already done it during onCreate.
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// state is restored in initData
	}

	// The star is refreshed because the login state may have changed while another screen was
	// open. After a QQ auth round trip, the qq option is selected if the dialog is still open and
	// the account is now enabled. The flag is cleared on every resume.
	@Override
	protected void onResume() {
		if (mDetailEntity != null && mUserEntity != null) {
			doCollectionButton();
		}
        if(isQQAuth){
			if(dialog!=null && dialog.isShowing() && ShareContorl.getInstance(getApplicationContext()).getQqWeibo().checkEnable()){
				if(qqBtn!=null){
					qqBtn.setSelected(true);
					qq = "qq";
				}
				if(!StringUtils.isEmpty(sina)){
					if(sinaBtn!=null)sinaBtn.setSelected(true);
				}
			}
        }
        isQQAuth = false;
		super.onResume();
	}

	private boolean isQQAuth = false;
	// Reads the user's upload records each time the page becomes visible, before super.onStart, so
	// that convertUlData can mark in-progress pictures.
	protected void onStart() {
		String userCode = mUserCode;
		if (!TextUtils.isEmpty(userCode)) {
			cacheUlData = DBMgr.getInstance().getUlRecord(userCode);
		}
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		SoundPlayer.getInstance().stop();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in addUploadReceiver, deletes the paths collected in
		// upDataPaths, and stops any playing sound.
		super.onDestroy();
		if(uploadReceiver != null)
			unregisterReceiver(uploadReceiver);
		deleteFile();
		SoundPlayer.getInstance().stop();
	}
	
	private void deleteFile(){
		for(String path:upDataPaths){
			deleteFile(new File(path));
		}
	}
	
	// Missing files are skipped, and the boolean result of delete is ignored.
	private void deleteFile(File file){
		if(file != null && file.exists()){
			file.delete();
		}
	}
	
	@Override
	public void finish() {
		// The refresh result is set last here, so it replaces any 8888 or 9999 code set earlier,
		// but only when both conditions hold.
		if(isFinishedLiving && mIndex != -1){
			Intent intent = new Intent();
			intent.putExtra("refresh", isFinishedLiving);
			intent.putExtra("index", mIndex);
			setResult(RESULT_OK,intent);
		}
		super.finish();
	}

    /**
     * 显示分享弹出窗
     */
    private void showShareWindow() {
        // The popup is created on the first share and reused afterwards.
        if (mSharePopupWindow == null) {
			mSharePopupWindow = new MSharePopupwindow(getApplicationContext(),
					((MyApplication) getApplicationContext()).getShareVos(),
					this);
        }
        // Nothing is shown while the page is finishing or before the detail has loaded, because
        // the title and description come from mDetailEntity.
        if (!isFinishing() && mDetailEntity != null) {
            Bundle bundle = new Bundle();
            if (StringUtils.isEmpty(coverPath)) {
                bundle.putString("imagePath", TEST_IMAGE);
                bundle.putBoolean("isPicNetUrl", false);
            } else {
                bundle.putString("imagePath", coverPath);
                bundle.putBoolean("isPicNetUrl", true);
            }
            bundle.putString("type",mType);
            bundle.putString("id", id);
            bundle.putString("title", mDetailEntity.getTitle());
            bundle.putString("des", mDetailEntity.getDescription());
            mSharePopupWindow.showAtLocation(mRootLayout, Gravity.BOTTOM, 0, 0, bundle);
        }
    }

    // Image loading callbacks for the picture rows. A row's tag may hold its ProgressBar: the bar
    // is shown when loading fails and hidden when loading completes. The synchronized list records
    // URIs already shown, so each image fades in over 1000 ms only the first time it is displayed.
    private SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			Object obj = view.getTag();
			if (obj instanceof ProgressBar) {
				ProgressBar progressBar = (ProgressBar) obj;
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage){
			Object obj = view.getTag();
			if (obj instanceof ProgressBar) {
				ProgressBar progressBar = (ProgressBar) obj;
				progressBar.setVisibility(View.GONE);
			}
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
			// The first image to finish loading sets the fallback share image, and later images
			// never replace it.
			if(TEST_IMAGE == null){
				TEST_IMAGE = ImageUtils.getShareImagePath(imageUri);
			}
		}
	};
}
