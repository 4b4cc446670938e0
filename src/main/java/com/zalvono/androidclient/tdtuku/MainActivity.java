package com.zalvono.androidclient.tdtuku;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.adapter.WebPageMethodsAdapter;
import com.zalvono.androidclient.tdtuku.db.ChatMessageDao;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.entity.RedPacketActionEntity;
import com.zalvono.androidclient.tdtuku.entity.SplashEntity;
import com.zalvono.androidclient.tdtuku.fragment.ChatFragment;
import com.zalvono.androidclient.tdtuku.fragment.FindFragment;
import com.zalvono.androidclient.tdtuku.fragment.HomeFragment;
import com.zalvono.androidclient.tdtuku.fragment.PersonalFragment;
import com.zalvono.androidclient.tdtuku.listener.BottomUnreadListener;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.photoview.MSharePopupwindow;
import com.zalvono.androidclient.tdtuku.photoview.NewbieGuideView;
import com.zalvono.androidclient.tdtuku.photoview.SharePopupwindow;
import com.zalvono.androidclient.tdtuku.service.MessageService;
import com.zalvono.androidclient.tdtuku.service.ServiceHelper;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.share.ShareContorl;
import com.zalvono.androidclient.tdtuku.share.ShareNoticeReceive;
import com.zalvono.androidclient.tdtuku.task.download.DownloadTaskMgr;
import com.zalvono.androidclient.tdtuku.task.download.LoadingImgTask;
import com.zalvono.androidclient.tdtuku.task.download.UpdateClientMgr;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.FileUtils;
import com.zalvono.androidclient.tdtuku.utils.FocusAdaptersDataController;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.PageJumpUtils;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.PushMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StorageUtil;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UploadTool;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.PhotoEditController;
import com.zalvono.androidclient.tdtuku.widget.PhotoSelectionController;
import com.zalvono.androidclient.tdtuku.widget.expandablebuttonmemu.ExpandableButtonMenu;
import com.zalvono.androidclient.tdtuku.widget.expandablebuttonmemu.ExpandableMenuOverlay;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MainActivity extends BaseActivity implements View.OnClickListener, BottomUnreadListener {

	private final String TAG = MainActivity.class.getSimpleName();

	private ImageView mHomeBtn, mFindBtn, mChatBtn, mPersonalBtn;
	private Fragment[] mFragments;

	private Fragment nowShowFragment;
	private SharedPreferences mShared;

	private FragmentManager mFragmentManager;
	private int mCurrentIndex;
	private String[] tags = { "HomeFragment", "FindFragment", "LiveFragment", "PersonalFragment" };
	private int mContainerHeight;
	private View mContainerView;
	private UpdateObservable mObservable;

	private SharePopupwindow mSharePopupWindow;
	private View mRootView;
	private ShareNoticeReceive mShareNoticeReceive;
	private IntentFilter mShareIntentFilter;
	private WebView mWebView;
	private ScriptInterface scriptObj;

	private PublishItemEntity mPublishItemEntity;
	private boolean isChatRoomTag = false;
	private ImageView message_unread;
	private MessageService mMessageService;
	private View mChatLayout;
	private ChatMessageDao mChatMessageDao;

	private LoadingImgTask imgTask;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOADING_URL) {
				requestLoadImgURL(MainActivity.this);
			} else if (msg.what == UPLOAD_LARGE_IMAGE) {
				UploadTool.startService(MainActivity.this);
			}
		}
	};

	public static final String ACTION = "action";
	public static final String IS_EXIT = "exit";
	public static final String ACTION_USER_CHANGED = "userchanged";
	public static final int LOADING_URL = 11268377;
	public static final int UPLOAD_LARGE_IMAGE = 11268384;
	private ExpandableMenuOverlay menuOverlay;
	private File mSourcePictureFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 绑定聊天服务
		ChatMessageUtils.bindMessageService(this, conn);
		setContentView(R.layout.activity_main);
		// 初始化一些工具类　

		SmileyParser.init(this);
		PhoneInfoUtils.parseScreenInfo(this);
		// 注册第三方分享
		ShareSDK.initSDK(MainActivity.this);
		mShared = getSharedPreferences("update_client", MODE_PRIVATE);

		// 获取Fragment管理器
		mFragmentManager = getSupportFragmentManager();
		// 数据变更通知
		mObservable = new UpdateObservable();
		initView();
		initData();
		initListener();
		initFragment(savedInstanceState);

		initShareReceive();
		registerReceiver();
		// 绑定后台服务
		ServiceHelper.bind(getApplicationContext());
		PushMessageUtils.startMessageService(this, mMessageService);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("index", mCurrentIndex);
		outState.putInt("containerHeight", mContainerHeight);
		outState.putSerializable("mSourcePictureFile", mSourcePictureFile);
	}

	private void initFragment(Bundle bundle) {
		mFragments = new Fragment[4];
		mCurrentIndex = 0;
		if (bundle != null) {
			mCurrentIndex = bundle.getInt("index");
			mContainerHeight = bundle.getInt("containerHeight");
			mSourcePictureFile = (File) bundle.getSerializable("mSourcePictureFile");
		} else {
			Intent intent = getIntent();
			mCurrentIndex = intent.getIntExtra("index", 0);
			if (mCurrentIndex == 2) {
				isChatRoomTag = true;
			}
		}

		mFragments[0] = new HomeFragment();
		nowShowFragment = mFragments[0];
		mFragmentManager.beginTransaction().add(R.id.container, mFragments[0], tags[0]).commit();
		mObservable.addObserver((Observer) mFragments[0]);

		// 默认选中item
		setSeleceStatus(mCurrentIndex);
		// 切出对应的Fragment
		setFragmentIndicator(mCurrentIndex);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if ("ReportEditActivity".equals(intent.getStringExtra("from"))) {
			setSeleceStatus(0);
			this.setFragmentIndicator(0);
			if (nowShowFragment instanceof HomeFragment) {
				((HomeFragment) nowShowFragment).setDynamicToFirst();
			}
			startAutoNoUploadService();
		}
		String action = intent.getStringExtra(ACTION);
		if (ACTION_USER_CHANGED.equals(action)) {
			update();
			// 用户变化inbox的未读调整
			updateBottomUnread(false);
			boolean isExit = intent.getBooleanExtra(IS_EXIT, false);
			// 退出登录后
			if (isExit) {
				// 首页
				mHomeBtn.setSelected(true);
				mPersonalBtn.setSelected(false);
				mFindBtn.setSelected(false);
				mChatBtn.setSelected(false);
				mChatLayout.setSelected(false);
				// 跳转首页面
				this.setFragmentIndicator(0);
			}
		} else {
			mCurrentIndex = intent.getIntExtra("index", 0);
			if (mCurrentIndex == 2) {
				isChatRoomTag = true;
			}
			setSeleceStatus(mCurrentIndex);
			// 切出对应的Fragment
			setFragmentIndicator(mCurrentIndex);
		}
		startformuri(intent, true);
		requestHasAction();
	}

	public void startAutoNoUploadService() {
		if (UserConfig.getInstanse(getApplicationContext()).getUserInfo() != null) {
			UploadTool.startService(this);
		}
	}

	private void initListener() {
		mHomeBtn.setOnClickListener(this);
		mFindBtn.setOnClickListener(this);
		mChatLayout.setOnClickListener(this);
		mPersonalBtn.setOnClickListener(this);
		menuOverlay.setOnMenuButtonClickListener(new ExpandableButtonMenu.OnMenuButtonClick() {
			@Override
			public void onClick(ExpandableButtonMenu.MenuButton action) {
				switch (action) {
				case LEFT:
					if (UserConfig.getInstanse(getApplicationContext()).getUserInfo() != null) {
						startCamera();
					} else {
						Intent intent = new Intent(MainActivity.this, LoginAndRegisterActivity.class);
						startActivityForResult(intent, 0);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
					break;
				case MID:
					if (UserConfig.getInstanse(getApplicationContext()).getUserInfo() != null) {
						startGallery();
					} else {
						Intent intent = new Intent(MainActivity.this, LoginAndRegisterActivity.class);
						startActivityForResult(intent, 0);
						overridePendingTransition(R.anim.slide_in_right, R.anim.null_anim);
					}
					break;
				case RIGHT:
					requestHasLiving();
					break;
				default:
					break;
				}
			}
		});
	}

	private void startCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		mSourcePictureFile = FileUtils.getOutputMediaFile();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mSourcePictureFile));
		startActivityForResult(intent, 2);
	}

	private void startGallery() {
		Intent intent = new Intent(MainActivity.this, LocalGalleryActivity.class);
		intent.putExtra("aviaryTag", 258);
		intent.putExtra("remainCount", 15);
		startActivityForResult(intent, 3);
	}

	private void performLiving(int action, String livingId) {
		switch (action) {
		case 0:
			Intent intent = new Intent(MainActivity.this, LoginAndRegisterActivity.class);
			startActivityForResult(intent, 2448);
			overridePendingTransition(R.anim.slide_in_right, R.anim.null_anim);
			break;
		case 1:
			intent = new Intent(MainActivity.this, ApplicationLiveActivity.class);
			startActivityForResult(intent, 241);
			break;
		case 2:
			intent = new Intent(MainActivity.this, LivingActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("id", livingId);
			startActivityForResult(intent, 242);
			break;
		default:
			break;
		}
	}

	private void initView() {
		mRootView = findViewById(R.id.root_view);
		mContainerView = findViewById(R.id.container);

		menuOverlay = (ExpandableMenuOverlay) findViewById(R.id.button_menu);
		mHomeBtn = ((ImageView) MainActivity.this.findViewById(R.id.home));
		mFindBtn = ((ImageView) MainActivity.this.findViewById(R.id.find));
		mChatBtn = ((ImageView) MainActivity.this.findViewById(R.id.chat));
		mChatLayout = findViewById(R.id.chat_layout);
		mPersonalBtn = ((ImageView) MainActivity.this.findViewById(R.id.me));
		message_unread = (ImageView) MainActivity.this.findViewById(R.id.message_unread);
		mWebView = (WebView) findViewById(R.id.web_content);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);

		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setAppCachePath(StorageUtil.getCacheSavePath(this));
		webSettings.setAppCacheEnabled(true);
		scriptObj = new ScriptInterface(this);
		mWebView.addJavascriptInterface(scriptObj, "android");

		NewbieGuideView guideView = new NewbieGuideView(this);
		guideView.showGuide("tag_main_dynamic");
	}

	private void setSeleceStatus(int tabPosition) {
		mHomeBtn.setSelected(tabPosition == 0 ? true : false);
		mPersonalBtn.setSelected(tabPosition == 3 ? true : false);
		mFindBtn.setSelected(tabPosition == 1 ? true : false);
		mChatBtn.setSelected(tabPosition == 2 ? true : false);
		mChatLayout.setSelected(tabPosition == 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			if (nowShowFragment instanceof HomeFragment) {
				((HomeFragment) nowShowFragment).scollDynamicToFirstPosition();
			}
			setSeleceStatus(0);
			// 切出对应的Fragment
			setFragmentIndicator(0);
			break;
		case R.id.find:
			setSeleceStatus(1);
			// 切出对应的Fragment
			setFragmentIndicator(1);
			break;
		case R.id.chat_layout:
			if (UserConfig.getInstanse(getApplicationContext()).getUserInfo() != null) {
				setSeleceStatus(2);
				// 切出对应的Fragment
				setFragmentIndicator(2);
			} else {
				startLoginActivity();
			}
			break;
		case R.id.me:
			mContainerHeight = mContainerView.getMeasuredHeight();
			if (UserConfig.getInstanse(getApplicationContext()).getUserInfo() != null) {
				setSeleceStatus(3);
				// 切出对应的Fragment
				setFragmentIndicator(3);
			} else {
				startLoginActivity();
			}
			break;
		default:
			break;
		}
	}

	public void setFragmentIndicator(int which) {

		if (mFragments[which] == null) {
			switch (which) {
			case 0:
				mFragments[which] = new HomeFragment();
				mFragmentManager.beginTransaction().add(R.id.container, mFragments[which], tags[which]).commit();
				mObservable.addObserver((Observer) mFragments[which]);
				break;
			case 1:
				mFragments[which] = new FindFragment();
				mFragmentManager.beginTransaction().add(R.id.container, mFragments[which], tags[which]).commit();
				break;
			case 2:
				mFragments[which] = new ChatFragment();
				mFragmentManager.beginTransaction().add(R.id.container, mFragments[which], tags[which]).commit();
				mObservable.addObserver((Observer) mFragments[which]);
				break;
			case 3:
				mFragments[which] = PersonalFragment.newInstance(mContainerHeight);
				mFragmentManager.beginTransaction().add(R.id.container, mFragments[which], tags[which]).commit();
				mObservable.addObserver((Observer) mFragments[which]);
				break;

			default:
				break;
			}
		}
		mCurrentIndex = which;
		showFragmentWithPosition(which);
	}

	private void showFragmentWithPosition(int which) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mFragments[0] != null) {
			ft.hide(mFragments[0]);
		}
		if (mFragments[1] != null) {
			ft.hide(mFragments[1]);
		}
		if (mFragments[2] != null) {
			ft.hide(mFragments[2]);
		}
		if (mFragments[3] != null) {
			ft.hide(mFragments[3]);
		}
		ft.show(mFragments[which]).commitAllowingStateLoss();
		nowShowFragment = mFragments[which];
		// 需要时切到聊天室页
		if (nowShowFragment instanceof ChatFragment) {
			if (isChatRoomTag) {
				((ChatFragment) nowShowFragment).setCurrentItem(0);
				isChatRoomTag = false;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			if (resultCode == RESULT_OK) {
				ImageUtils.scanMedia(this, mSourcePictureFile);

				UploadFileEntity imgEntity = new UploadFileEntity();
				imgEntity.setChecked(true);
				imgEntity.setImgFile(mSourcePictureFile);
				imgEntity.setSourceImageFile(mSourcePictureFile);
				imgEntity.setTempFile(mSourcePictureFile);
				imgEntity.setChecked(true);
				PhotoSelectionController.getInstance().clearSelected();
				PhotoSelectionController.getInstance().addSelection(imgEntity);
				PhotoEditController.getInstance().setEditEntity(imgEntity);

				Intent intent = new Intent(MainActivity.this, PhotoEditActivity.class);
				startActivityForResult(intent, 7);
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				Intent reportIntent = new Intent(this, ReportEditActivity.class);
				startActivity(reportIntent);
			}
			break;
		case 2448:
			if (resultCode == RESULT_OK && UserConfig.getInstanse(getApplicationContext()).getUserInfo() != null) {
				requestHasLiving();
			}
			break;
		case 7:
			if (resultCode == RESULT_OK) {
				Intent reportIntent = new Intent(this, ReportEditActivity.class);
				startActivity(reportIntent);
			} else {
				startCamera();
			}
			break;
		}
	}

	private void initData() {
		startformuri(getIntent(), true);

		mChatMessageDao = new ChatMessageDao(this);

		UpdateClientMgr.getInstance(this);
		if (!mShared.getBoolean("update_flag", false)) {
			UpdateClientMgr.getInstance().requestUpdateClient(false, this);
		}

		// 启动闪屏广告预加载(10s后)
		handler.sendEmptyMessageDelayed(LOADING_URL, 10000);

		// 图片大图自动上传机制(30秒后)
		handler.sendEmptyMessageDelayed(UPLOAD_LARGE_IMAGE, 30000);

		mWebView.setWebViewClient(new MyWebClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		requestHasAction();

	}

	private void startformuri(Intent intent, boolean islaunch) {
		PageJumpUtils.executeJumper(intent, islaunch, this);
	}

	private void requestLoadImgURL(final Context context) {
		ProtocolService.loading(new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				MLog.e("arg1===loading========" + responseInfo.result);
				if (Utils.invalidate(context, responseInfo.result)) {
					Gson gson = new Gson();
					Type type = new TypeToken<SplashEntity>() {
					}.getType();
					SplashEntity entity = gson.fromJson(responseInfo.result, type);
					if (entity.isSuccess() && entity.getData() != null) {
						// 获取图片URL
						String imgUrl = entity.getData();
						// 图片保存路径
						String savePath = StorageUtil.getLoadingImgSavePath(context);
						// 开启 异步任务获取图片URL
						imgTask = new LoadingImgTask(context, imgUrl, savePath);
						imgTask.execute();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MLog.d("arg1===========" + msg);
			}
		});
	}

	@Override
	public void updateBottomUnread(boolean isUnread) {
		if (message_unread != null) {
			if (isUnread) {
				message_unread.setVisibility(View.VISIBLE);
			} else {
				String userCode = UserConfig.getInstanse(this).getUserCode();
				if (!StringUtils.isEmpty(userCode) && mChatMessageDao.getUnread(userCode) > 0) {
					message_unread.setVisibility(View.VISIBLE);
				} else {
					message_unread.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (imgTask != null) {
			// 关闭异步任务
			imgTask.cancel(true);
		}
		FocusAdaptersDataController.getInstanceFContext(this).clearAdapters();
		MethodUtils.exit(this);
		ShareSDK.stopSDK(this);
		unRegisterReceiver();

		// 解绑后台服务
		ServiceHelper.unbind(getApplicationContext());
		if (mMessageService != null) {
			mMessageService.setBottomUnreadListener(null);
		}
		ChatMessageUtils.unbindMessageService(this, conn);

		// 关闭微信授权服务
		Intent i = new Intent("com.zalvono.androidclient.tdtuku.weixin.login.stop").setPackage(getPackageName());
		startService(i);

		super.onDestroy();
	}

	@JavascriptInterface
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		WebPageMethodsAdapter.KeyEventParams keyEventParam = null;
		if (scriptObj != null) {
			keyEventParam = scriptObj.getKeyEventParam();
		}
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_SEARCH:
			if (keyEventParam != null) {
				if (keyEventParam.isListener() && keyEventParam.getKeyEvent_type() == KeyEvent.KEYCODE_SEARCH) {
					mWebView.loadUrl("javascript:" + keyEventParam.getMethod() + "()");
					return true;
				}
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (keyEventParam != null) {
				if (keyEventParam.isListener() && keyEventParam.getKeyEvent_type() == KeyEvent.KEYCODE_VOLUME_UP) {
					mWebView.loadUrl("javascript:" + keyEventParam.getMethod() + "()");
					return true;
				}
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (keyEventParam != null) {
				if (keyEventParam.isListener() && keyEventParam.getKeyEvent_type() == KeyEvent.KEYCODE_VOLUME_DOWN) {
					mWebView.loadUrl("javascript:" + keyEventParam.getMethod() + "()");
					return true;
				}
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			if (keyEventParam != null) {
				if (keyEventParam.isListener() && keyEventParam.getKeyEvent_type() == KeyEvent.KEYCODE_MENU) {
					mWebView.loadUrl("javascript:" + keyEventParam.getMethod() + "()");
					return true;
				}
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			if (keyEventParam != null) {
				if (keyEventParam.isListener() && keyEventParam.getKeyEvent_type() == KeyEvent.KEYCODE_BACK) {
					mWebView.loadUrl("javascript:" + keyEventParam.getMethod() + "()");
					return true;
				}
			}
			if (mWebView.getVisibility() == View.VISIBLE) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					return true;
				} else {
					mWebView.stopLoading();
					mWebView.setVisibility(View.GONE);
					return true;
				}
			}
			if (MethodUtils.canExit(getApplicationContext())) {
				DownloadTaskMgr.getInstance().stopDownloadClient();
				this.finish();
				return super.onKeyDown(keyCode, event);
			}
			break;
		}
		return false;
	}

	public void startLoginActivity() {
		Intent intent = new Intent(this, LoginAndRegisterActivity.class);
		this.startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.slide_in_right, R.anim.null_anim);
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			MLog.d("MainActivityonServiceDisconnected");

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MLog.d("MainActivityonServiceConnected");
			mMessageService = ((MessageService.MessageBinder) service).getService();
			String userCode = UserConfig.getInstanse(MainActivity.this).getUserCode();
			if (!StringUtils.isEmpty(userCode) && mChatMessageDao.getUnread(userCode) > 0) {
				message_unread.setVisibility(View.VISIBLE);
			}
			mMessageService.setBottomUnreadListener(MainActivity.this);
		}
	};

	private void initShareReceive() {
		mShareNoticeReceive = new ShareNoticeReceive();
		mShareIntentFilter = new IntentFilter();
		mShareIntentFilter.addAction("com.zalvono.androidclient.tdtuku.shared");
		mShareIntentFilter.addAction("com.zalvono.androidclient.tdtuku.shareing");
		mShareIntentFilter.addAction("com.zalvono.androidclient.tdtuku.sharefailed");
		mShareIntentFilter.addAction("com.zalvono.androidclient.tdtuku.authfailed");
	}

	public void registerReceiver() {
		try {
			registerReceiver(mShareNoticeReceive, mShareIntentFilter);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public void unRegisterReceiver() {
		try {
			unregisterReceiver(mShareNoticeReceive);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public void showShareWindow(PublishItemEntity publishItemEntity) {
		if (mSharePopupWindow == null) {
			mSharePopupWindow = new MSharePopupwindow(getApplicationContext(), ((MyApplication) getApplicationContext())
					.getShareVos(), this);
		}
		mPublishItemEntity = publishItemEntity;
		Bundle bundle = new Bundle();
		bundle.putString("imagePath", mPublishItemEntity.getPics().get(0).getPicUrlA());
		bundle.putBoolean("isPicNetUrl", true);
		bundle.putString("type", mPublishItemEntity.getContentType() + "");
		bundle.putString("id", mPublishItemEntity.getContentId());
		bundle.putString("title", mPublishItemEntity.getTitle());
		bundle.putString("des", mPublishItemEntity.getDescription());
		mSharePopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0, bundle);
	}

	public void update() {
		mObservable.setChanged(true);
		mObservable.notifyObservers();
	}

	public void saveChcheDatas(String key, List<? extends Object> list) {
		try {
			Gson gson = new Gson();
			if (list.size() > 10) {
				List<? extends Object> tempList = list.subList(0, 10);
				String json = gson.toJson(tempList);
				DBMgr.getInstance().delCache(key);
				DBMgr.getInstance().addCacheData(json, key);
			} else {
				String json = gson.toJson(list);
				DBMgr.getInstance().delCache(key);
				DBMgr.getInstance().addCacheData(json, key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestHasLiving() {
		if (!PhoneInfoUtils.isNetworkOpen(this)) {
			ToastUtils.show(this, R.string.none_network_info);
		} else {
			final String code = UserConfig.getInstanse(getApplicationContext()).getUserCode();
			if (code.length() == 0) {
				performLiving(0, null);
			} else {
				ProtocolService.checkLive(code, new SimpleRequestCallBack<TempEntity>(this) {

					@Override
					public void onSuccess(TempEntity entity) {
						if (entity.hasLiving()) {
							performLiving(2, entity.getLivingId());
						} else {
							performLiving(1, null);
						}
					}

					@Override
					public void onFailure(HttpException error) {
						if (error.getExceptionCode() == 10) {
							ToastUtils.show(MainActivity.this, R.string.user_closed);
						} else {
							ToastUtils.show(MainActivity.this, R.string.net_error);
						}
					}
				});
			}
		}
	}

	private void requestHasAction() {
		ProtocolService.getRedPacketAction(new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					Gson g = new Gson();
					Type type = new TypeToken<RedPacketActionEntity>() {
					}.getType();
					RedPacketActionEntity entity = g.fromJson(response.result, type);

					if (entity != null) {
						if (entity.isSuccess()) {

							RedPacketActionEntity.RedPacketAction action = entity.getData();
							if (action != null) {
								if (action.isFlag()) {
									if (!StringUtils.isEmpty(action.getUrl())) {
										mWebView.loadUrl(action.getUrl()
												+ "?self="
												+ UserConfig.getInstanse(getApplicationContext())
														.getUserCode());
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	class UpdateObservable extends Observable {

		public void setChanged(boolean changed) {
			if (changed) {
				super.setChanged();
			} else {
				super.clearChanged();
			}
		}
	}

	private class MyWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setBlockNetworkImage(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setBlockNetworkImage(false);
			super.onPageFinished(view, url);
			if (mWebView.getVisibility() == View.GONE) {
				mWebView.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private class ScriptInterface extends WebPageMethodsAdapter {

		public ScriptInterface(Context mContext) {
			super(mContext);
		}

		@JavascriptInterface
		@Override
		public void close() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.setVisibility(View.GONE);
				}
			});
		}

		@JavascriptInterface
		@Override
		public void share(final String title, final String url, final int type) {

			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (!ShareContorl.getInstance(MyApplication.getInstance()).getWeiXin().isWXAppInstalled()) {
						ToastUtils.show(MyApplication.getInstance(), R.string.wechat_client_inavailable);
					} else {
						ShareContorl.getInstance(MyApplication.getInstance()).sendPicAndTextToWeiXin(MainActivity.this,
								MainActivity.this.getString(R.string.share_activities_default_text), title, url,
								"http://cache.example/download/pic/active/share_active.png",
								"http://cache.example/download/pic/active/share_active.png", null, null, true,
								type == ShareContorl.SHARE_WHICH.WEIXIN_CIRCLE.ordinal());
					}
				}
			});
		}

	}

	class TempEntity extends BaseEntity {
		private static final long serialVersionUID = 7739757540061482904L;
		private PublishItemEntity data;

		public PublishItemEntity getData() {
			return data;
		}

		public void setData(PublishItemEntity data) {
			this.data = data;
		}

		public boolean hasLiving() {
			return isSuccess() && this.data != null && this.data.getContentId().length() > 0;
		}

		public String getLivingId() {
			return hasLiving() ? this.data.getContentId() : null;
		}
	}

}
