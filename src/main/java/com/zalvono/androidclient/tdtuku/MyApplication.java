/*
 * Application subclass whose onCreate starts process-wide services in a set order: crash handler,
 * screen info, database, feedback, protocol config, image loader, adapters data controller, screen
 * size, cache folder, user config, smiley parser and chat message service. It then moves the old
 * login history into UserConfig and registers a call-state listener. After startup it acts as a
 * shared holder. It hands out user config and user info, a cache directory that is recreated when
 * missing, a lazily built fixed thread pool and the list of share targets.
 */
package com.zalvono.androidclient.tdtuku;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.Share;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.task.CrashHandler;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.FocusAdaptersDataController;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StableImageDownloader;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;
import com.zalvono.androidclient.tdtuku.widget.SoundPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication extends Application {
	/**
	 * Relative path given to StorageUtils.getOwnCacheDirectory with the package name appended; the
	 * .fourcache folder sits beneath it.
	 */
	public static final String CACHE_DIR = "/Android/data/";
	private static MyApplication application;
	private File mCacheFile;
	public int screenHeight;
	public int screenWidth;

	private SharedPreferences sp;

	private FocusAdaptersDataController mAdaptersDataController;

	/**
	 * Threads per CPU core for the shared pool, and the product is rounded: 4 cores give 6
	 * threads, 3 cores give round(4.5) = 5, and 1 core gives 2.
	 */
	static final float EXECUTOR_POOL_SIZE_PER_CORE = 1.5f;

	private ExecutorService mMultiThreadExecutor;

	/**
	 * Returns the static instance, which onCreate sets to the running application; while it is
	 * still null, a new MyApplication is built and stored instead.
	 */
	public static MyApplication getInstance() {
		if (application == null)
			application = new MyApplication();
		return application;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());


		// Runs before getDefaultConfig, which reads PhoneInfoUtils.getWidth and getHeight to bound
		// the size of images kept in the memory cache.
		PhoneInfoUtils.parseScreenInfo(getApplicationContext());
		DBMgr.initDB(getApplicationContext());
		UserFeedBackTool.init(getApplicationContext());
		ProtocolService.initConfig(getApplicationContext());
		ImageLoaderConfiguration config = getDefaultConfig();
		ImageLoader.getInstance().init(config);
		mAdaptersDataController = new FocusAdaptersDataController(this);

		//设置屏幕大小
		setScreenSize();
		//取得缓存文件夹
		creatCacheFile();
		//设置application
		application = this;

		UserConfig.getInstanse(this);

		SmileyParser.init(getApplicationContext());
		ChatMessageUtils.startChatMessageService(this);

		// Runs after UserConfig.getInstanse(this) above, since the migration reads and writes
		// through UserConfig.
		copyOldVersionLoginHis();

		initPhoneListener();
	}

	/**
	 * 复制老版本登录的历史记录
	 */
	private void copyOldVersionLoginHis() {
		longhistory = UserConfig.getInstanse(this).getString("user_history");
		// The old userphonenum store is consulted only when UserConfig has no user_history yet.
		if (StringUtils.isEmpty(longhistory)) {
			sp = getSharedPreferences("userphonenum", Context.MODE_PRIVATE);
			longhistory = sp.getString("history", "");
			if (!StringUtils.isEmpty(longhistory)) {
				UserConfig.getInstanse(this).saveString("user_history",
						longhistory);
				SharedPreferences.Editor editor = sp.edit();
				// Blanks the old history once it is copied, so the old store no longer holds it;
				// commit writes synchronously.
				editor.putString("history", "");
				editor.commit();
			}
		}
	}
	/**
	 * Holds the history string read during migration; only copyOldVersionLoginHis uses it.
	 */
	private String longhistory ;

	public UserInfoEntity.UserInfo getUserInfo() {
		return getUserConfig().getUserInfo();
	}

	/**
	 * Synchronized, so concurrent callers take turns on the UserConfig.getInstanse lookup.
	 */
	public synchronized UserConfig getUserConfig() {
		return UserConfig.getInstanse(getApplicationContext());
	}

	public String getUserCode() {
		return getUserConfig().getUserCode();
	}


	private void creatCacheFile() {
		// Resolves the app's own cache directory for /Android/data/<package> plus .fourcache and
		// creates any missing folders; the mkdirs result is not checked.
		mCacheFile = new File(StorageUtils.getOwnCacheDirectory(this, CACHE_DIR + getPackageName()), ".fourcache");
		if (!mCacheFile.exists()) {
			mCacheFile.mkdirs();
		}
	}

	public File getCacheFile() {
		// Rebuilds the path if it was never set and recreates the folder if it was deleted since,
		// so callers get an existing directory whenever mkdirs succeeds.
		if (mCacheFile == null) {
			creatCacheFile();
		}
		if (!mCacheFile.exists()) {
			mCacheFile.mkdirs();
		}
		return mCacheFile;
	}

	/**
	 * 构建ImageLoader配置
	 */
	private ImageLoaderConfiguration getDefaultConfig() {

		DisplayImageOptions defaultOptions = DisplayImageOptionsUtils.getDisplayImageOptions();

		// The memory cache gets 20 percent of the app's memory and is bounded by screen size. Disk
		// cache names are MD5 hashes of the image URI, four threads do the loading, and downloads
		// go through StableImageDownloader.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCacheSizePercentage(20)
				.memoryCacheExtraOptions(PhoneInfoUtils.getWidth(), PhoneInfoUtils.getHeight())
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).threadPoolSize(4).defaultDisplayImageOptions(defaultOptions)
				.imageDownloader(new StableImageDownloader(this)).build();

		return config;
	}
	/**
	 * 设置屏幕大小
	 */
	private void setScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public static MyApplication getApplication(Context context) {
		return ((MyApplication) context.getApplicationContext());
	}

	public FocusAdaptersDataController getAdaptersDataController() {
		return mAdaptersDataController;
	}

	/**
	 * 获取分享列表
	 */
	public List<Share> getShareVos() {
		// Builds a new list on each call with six entries in the order of the resources below,
		// each pairing a title string with a selector drawable.
		List<Share> shareVos = new ArrayList<Share>();
		Share share = new Share();
		share.setName(getString(R.string.share_weixin_friend_title));
		share.setIconId(R.drawable.weixin_selector);
		shareVos.add(share);

		share = new Share();
		share.setName(getString(R.string.share_weixin_pengyouquan_title));
		share.setIconId(R.drawable.friends_selector);
		shareVos.add(share);

		share = new Share();
		share.setName(getString(R.string.share_sina_title));
		share.setIconId(R.drawable.sina_selector);
		shareVos.add(share);

		share = new Share();
		share.setName(getString(R.string.share_qq_tencent_title));
		share.setIconId(R.drawable.qq_selector);
		shareVos.add(share);

		share = new Share();
		share.setName(getString(R.string.share_qq_title));
		share.setIconId(R.drawable.qq_selector_);
		shareVos.add(share);

		share = new Share();
		share.setName(getString(R.string.share_qzone_title));
		share.setIconId(R.drawable.qzone_selector);
		shareVos.add(share);

		return shareVos;
	}

	/**
	 * 获取一个固定大小的线程池，提供给多线程场景使用
	 * 
	 * @return ExecutorService对象
	 */
	public ExecutorService getMultiThreadExecutorService() {
		// A pool is created on first use and again after it has been shut down; otherwise the same
		// pool is returned, and this check is not synchronized.
		if (mMultiThreadExecutor == null || mMultiThreadExecutor.isShutdown()) {
			int cores = Runtime.getRuntime().availableProcessors();
			int threadCount = Math.round(EXECUTOR_POOL_SIZE_PER_CORE * cores);
			mMultiThreadExecutor = Executors.newFixedThreadPool(threadCount);
		}
		return mMultiThreadExecutor;
	}
	//来电监听器
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener(){

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING://响铃
				SoundPlayer.getInstance().stop();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK://接听（通话）
				SoundPlayer.getInstance().stop();
				break;
			case TelephonyManager.CALL_STATE_IDLE://挂机
				SoundPlayer.getInstance().stop();
				break;
			}
		}

	};

	/**
	 * 初始化电话监听事件
	 */
	private void initPhoneListener() {
		// Only call-state events are subscribed, and nothing in this class removes the listener.
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);   
		tm.listen(mPhoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
	}
}
