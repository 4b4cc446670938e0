/*
 * Shows one user's profile screen: a header fragment in head_container above a sliding-up panel
 * that holds a two-tab pager of that user's publish and sell lists. onCreate reads the user code,
 * sizes the panel, attaches the header and then starts an asynchronous load in initData. On
 * success the callback builds both body fragments, the adapter, the tabs and the listeners. A
 * failed or unparsable response leaves a tap-to-retry view, and a rejected one closes the screen.
 * The bodyFragment array is shared by the callback, the adapter and the page and panel listeners,
 * and panel slides move the title bar.
 */
package com.zalvono.androidclient.tdtuku;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.zalvono.androidclient.tdtuku.entity.PublishEntity;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.fragment.PersonalFragmentImp;
import com.zalvono.androidclient.tdtuku.fragment.PersonalInfoFragment;
import com.zalvono.androidclient.tdtuku.fragment.PersonalPublishFragment;
import com.zalvono.androidclient.tdtuku.fragment.PersonalSellListFragment;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.photoview.MSharePopupwindow;
import com.zalvono.androidclient.tdtuku.photoview.NewbieGuideView;
import com.zalvono.androidclient.tdtuku.photoview.SharePopupwindow;
import com.zalvono.androidclient.tdtuku.utils.AppManager;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.NoSlidingViewPager;
import com.zalvono.androidclient.tdtuku.widget.PagerSlidingTabStrip;
import com.zalvono.androidclient.tdtuku.widget.slidinguppanel.SlidingUpPanelLayout;

import java.lang.reflect.Type;

/**
 * 个人中心的父activity，用于管理碎片
 * 
 */
public class PersonalActivity extends BaseActivity implements
		SlidingUpPanelLayout.PanelSlideListener, ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Intent extra key read in onCreate; its value is passed unchanged to the load request in
	 * initData.
	 */
	public static final String USER_CODE_KEY = "userCode";
	public static final int USER_ALREDY_CLOSED = 16;
	
	private ImageView mHeadView;
	private ImageView mBackBtn;

	private ViewPager pager;
	private PagerSlidingTabStrip pageSliding;
	private PersonalPagerAdapter mBodyPagerAdapter;

	private View mLoaddingLayout;
	private View mRefreshLayout;
	private TextView mTitle;
	private SlidingUpPanelLayout sliding_layout;
	private FrameLayout mTitleBarLayout;
	/**
	 * Header height in pixels from a dimension resource; subtracted from rootViewHeight to size
	 * the collapsed panel in initViews.
	 */
	private int mHeaderHeight;
	/**
	 * Screen height minus status bar height, computed in setPanelHeight.
	 */
	private int rootViewHeight;

	/**
	 * Header fragment; created in setPanelHeight, but after recreation replaced by the instance
	 * the FragmentManager restored into head_container.
	 */
	private PersonalInfoFragment mInfoFragment;
	private PersonalPublishFragment personalPublishFragment;
	private PersonalSellListFragment personalSellFragment;
	private PublishItemEntity mPublishItemEntity;
	private SharePopupwindow mSharePopupWindow;

	private View mRootView;

	/**
	 * User data from a successful load; handed to both body fragments and to the header fragment.
	 */
	private UserInfoEntity.UserInfo mUserInfo;
	private String mUserCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);

		mUserCode = getIntent().getStringExtra(USER_CODE_KEY);
		// Must run first: it creates mInfoFragment, which the add below needs, and computes the
		// two heights initViews uses for the panel.
		setPanelHeight();
		// On a fresh start the header is added; on recreation the FragmentManager has already
		// restored one, so it is looked up rather than added a second time into the same
		// container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.head_container, mInfoFragment).commit();
		} else {
			mInfoFragment = (PersonalInfoFragment) getSupportFragmentManager().findFragmentById(R.id.head_container);
		}
		initViews();
		// initData needs the views from initViews, because it toggles the loading layouts and
		// later fills the pager and tabs.
		initData();
		// Registered with AppManager here and removed again in onDestroy.
		AppManager.getAppManager().addActivity(this);
	}

	public String getmUserCode() {
		return mUserCode;
	}

	public void setmUserCode(String userCode) {
		this.mUserCode = userCode;
	}

	public void setPanelHeight() {
		/** 获取状态栏的高度 */
		int noticsHeight = PhoneInfoUtils.getStatusHeight(this);

		/** 获取屏幕的高度 */
		int screenHeigh = ((MyApplication) getApplicationContext()).screenHeight;
		mHeaderHeight = this.getResources().getDimensionPixelSize(
				R.dimen.personal_header_height);
		rootViewHeight = screenHeigh - noticsHeight;
		mInfoFragment = PersonalInfoFragment.newInstance(2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}

	private void initData() {
		// Spinner shows until the callback picks success, retry or finish.
		loadding();

		ProtocolService.getAuit(mUserCode, "2", null, 0, 0,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MLog.d(responseInfo.result);
						Gson gson = new Gson();
						Type t = new TypeToken<PublishEntity>() {
						}.getType();
						PublishEntity entity = gson.fromJson(
								responseInfo.result, t);
						// A null parse result, such as from an empty body, shows the tap-to-retry
						// view.
						if (entity != null) {
							if (entity.isSuccess()) {
								mUserInfo = entity.getData();
								// Both body fragments get the same user info; they go into
								// bodyFragment before the adapter exists because the adapter's
								// getItem reads from that array.
								personalPublishFragment = PersonalPublishFragment
										.newInstance(1, mUserInfo);
								personalSellFragment = PersonalSellListFragment
										.newInstance(1, mUserInfo);
								bodyFragment[0] = personalPublishFragment;
								bodyFragment[1] = personalSellFragment;
								mBodyPagerAdapter = new PersonalPagerAdapter(
										getSupportFragmentManager());
								pager.setAdapter(mBodyPagerAdapter);
								pageSliding.setViewPager(pager);
								mInfoFragment.setUserInfo(mUserInfo, false);
								pageSliding.setCurrentItem(0);
								// Page and panel listeners are attached only after the load succeeds,
								// so their callbacks never index bodyFragment before it is filled.
								initListener();
								success();
								// 用于用户指导显示
								NewbieGuideView guideView = new NewbieGuideView(
										PersonalActivity.this);
								guideView
										.showGuide("tag_other_personal_center");
							} else {
								// Error code 10 shows the server's own message; any other error
								// shows the generic user-not-exist text; either way the screen
								// closes.
								if(entity.getError() == 10) {
									ToastUtils.show(PersonalActivity.this, entity.getMessage());
								} else {
									ToastUtils.show(PersonalActivity.this,
											R.string.user_not_exist);
								}
								
								// Avoids a second finish call if the activity is already closing.
								if (!isFinishing()) {

									finish();

								}
							}
						} else {
							refresh();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failure also ends on the retry view, whose click calls initData
						// again.
						refresh();

					}
				});
	}

	private void initListener() {
		sliding_layout.setPanelSlideListener(this);
		pageSliding.setOnPageChangeListener(this);
		mBackBtn.setOnClickListener(this);

	}

	@Override
	public void initViews() {
		mRootView = findViewById(R.id.userCenterRoot);
		mTitleBarLayout = (FrameLayout) findViewById(R.id.titlebar_personal);
		mHeadView = (ImageView) findViewById(R.id.head_main);
		mBackBtn = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mLoaddingLayout = findViewById(R.id.progressing);
		mRefreshLayout = findViewById(R.id.refresh);
		sliding_layout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		// Collapsed panel height is whatever the header leaves of the usable screen, e.g. a 1920
		// px screen with a 75 px status bar and a 600 px header gives 1845 - 600 = 1245 px.
		sliding_layout.setPanelHeight(rootViewHeight - mHeaderHeight);
		pageSliding = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (NoSlidingViewPager) findViewById(R.id.pager);

		mRefreshLayout.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Reads the selected page's fragment from bodyFragment, which instantiateItem keeps in
		// step with the fragments actually in the pager; every page must implement
		// PersonalFragmentImp or this cast throws.
		PersonalFragmentImp personalFragmentImp = ((PersonalFragmentImp) bodyFragment[position]);
		AbsListView listView = personalFragmentImp.getListView();

		if (listView != null) {
			// A list scrolled past its first row (first visible position 1 or more) sets
			// release-intercept to true; a list at its top sets it to false.
			if (listView.getFirstVisiblePosition() >= 1) {
				sliding_layout.setReleaseIntercept(true);
			} else {
				sliding_layout.setReleaseIntercept(false);
			}

			// Points the panel at the new page's list; a page whose list is null leaves the
			// previous scrollable view in place.
			sliding_layout.setScrollableView(listView);
		}
		personalFragmentImp.upDataRefresh(false);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		// Forwards the panel's parallax offset unchanged as the title bar's vertical translation.
		setActionBarTranslation(sliding_layout.getCurrentParalaxOffset());

	}

	@Override
	public void onPanelCollapsed(View panel) {

	}

	@Override
	public void onPanelExpanded(View panel) {
		// On full expansion the current page's list is set again as the panel's scrollable view.
		AbsListView listView = ((PersonalFragmentImp) bodyFragment[pager
				.getCurrentItem()]).getListView();
		sliding_layout.setScrollableView(listView);
	}

	@Override
	public void onPanelAnchored(View panel) {

	}

	@Override
	public void onPanelHidden(View panel) {

	}

	private int getActionBarHeight() {

		return mTitleBarLayout.getHeight();

	}

	public void setActionBarTranslation(float y) {
		int actionBarHeight = getActionBarHeight();
		// Once the offset reaches the bar's full height upward, the bar is hidden; e.g. with a 120
		// px bar, y = -130 gives GONE, while y = -50 keeps it visible, shifted up 50 px.
		if (y <= -actionBarHeight) {
			mTitleBarLayout.setVisibility(View.GONE);
		} else {
			mTitleBarLayout.setVisibility(View.VISIBLE);
			// View.setTranslationY exists from API 11; older devices go through the
			// nineoldandroids AnimatorProxy wrapper instead.
			if (Build.VERSION.SDK_INT >= 11) {
				mTitleBarLayout.setTranslationY(y);
			} else {
				AnimatorProxy.wrap(mTitleBarLayout).setTranslationY(y);
			}
		}
	}

	/**
	 * Pages in tab order, publish then sell list. It starts as two nulls, because the fields it
	 * copies are still unset when instance initializers run; initData fills it and instantiateItem
	 * overwrites entries.
	 */
	private Fragment[] bodyFragment = { personalPublishFragment,
			personalSellFragment };

	public class PersonalPagerAdapter extends FragmentPagerAdapter implements
			PagerSlidingTabStrip.IconTabProvider {

		/**
		 * ICONS and TITLES are parallel by position, and getCount uses ICONS.length, so both
		 * arrays must keep the same length.
		 */
		private final int[] ICONS = new int[] {
				R.drawable.selector_person_publish,
				R.drawable.selector_person_index_paid };

		private final String[] TITLES = new String[] { "PUBLISH",
				"PAIDPRODUCT" };

		public PersonalPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return ICONS.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Called only when the FragmentManager holds no fragment for the position, so it hands
			// over the instance prepared in initData.
			return bodyFragment[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super may return a fragment the FragmentManager already held, for instance after
			// recreation, without calling getItem; writing it back keeps the page and panel
			// listeners on the fragment actually shown.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			bodyFragment[position] = f;
			return f;
		}

		@Override
		public int getPageIconResId(int position) {
			return ICONS[position];
		}

	}

	/**
	 * refresh, loadding and success set the three load states: retry view only, spinner only, or
	 * neither.
	 */
	public void refresh() {
		mRefreshLayout.setVisibility(View.VISIBLE);
		mLoaddingLayout.setVisibility(View.GONE);
	}

	public void loadding() {
		mRefreshLayout.setVisibility(View.GONE);
		mLoaddingLayout.setVisibility(View.VISIBLE);
	}

	public void success() {
		mRefreshLayout.setVisibility(View.GONE);
		mLoaddingLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.refresh:
			// Retry re-runs the whole load, showing the spinner again.
			initData();
			break;
		}
	}

	public void setGlassBackGround(Bitmap result) {

		// A null bitmap falls back to the default header background.
		if (result != null) {
			mHeadView.setImageBitmap(result);
		} else {
			mHeadView.setImageResource(R.drawable.personal_layout_bg);
		}
	}

	public void showShareWindow(PublishItemEntity publishItemEntity) {
		// Popup is built on first use and reused for later shares.
		if (mSharePopupWindow == null) {
			mSharePopupWindow = new MSharePopupwindow(getApplicationContext(),
					((MyApplication) getApplicationContext()).getShareVos(),
					this);
		}
		mPublishItemEntity = publishItemEntity;
		Bundle bundle = new Bundle();
		// Shares the first picture's A URL, so the item must have at least one picture; the
		// content type is turned into a string by concatenation.
		bundle.putString("imagePath", mPublishItemEntity.getPics().get(0)
				.getPicUrlA());
		bundle.putBoolean("isPicNetUrl", true);
		bundle.putString("type", mPublishItemEntity.getContentType() + "");
		bundle.putString("id", mPublishItemEntity.getContentId());
		bundle.putString("title", mPublishItemEntity.getTitle());
		bundle.putString("des", mPublishItemEntity.getDescription());
		mSharePopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0,
				bundle);
	}

}
