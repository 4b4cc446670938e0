/*
 * Builds the personal page: a header pager with a single info fragment and a body pager of four
 * tab fragments, all inside a sliding-up panel whose collapsed height is the container height
 * minus the header height. As the panel slides, the title bar moves with the panel's parallax
 * offset, and the current tab's list is given to the panel as its scrollable view. Activity
 * results are passed on to every child fragment before this fragment handles its own request
 * codes. User info changes reach the header through a content observer that feeds mHandler, and
 * also through the Observer update callback. The seller button checks the account over the
 * network, then opens either account creation or the trade screen.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.AccountCreateActivity;
import com.zalvono.androidclient.tdtuku.CouponActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.SettingActivity;
import com.zalvono.androidclient.tdtuku.TradeActivity;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.entity.SellerEnableEntity;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.photoview.NewbieGuideView;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UserInfoContentObserver;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.CirclePageIndicator;
import com.zalvono.androidclient.tdtuku.widget.PagerSlidingTabStrip;
import com.zalvono.androidclient.tdtuku.widget.slidinguppanel.SlidingUpPanelLayout;

import java.lang.reflect.Type;
import java.util.Observable;
import java.util.Observer;

/**
 * Personal page with a user info header and tabbed content lists.
 * 
 * 
 */
public class PersonalFragment extends BaseFragment implements SlidingUpPanelLayout.PanelSlideListener,
		ViewPager.OnPageChangeListener, View.OnClickListener, Observer {
	private static final String TAG = "PersonalFragment";

	public static final String CONTAINER_HEIGHT = "container_height";

	public static final String SAVED_STATE_ACTION_BAR_HIDDEN = "saved_state_action_bar_hidden";
	private SlidingUpPanelLayout mSlidingUpLayout;
	private RelativeLayout mTitleBarLayout;
	private ImageView mHeadView;	
	private CirclePageIndicator mCirclePageIndicator;
	private ViewPager mBodyViewPager;
	private ViewPager mHeadViewPager;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private ImageView mSellerBtn;
	private ImageView mSettingBtn;
	private ImageView mRedPacketBtn;

	private UserInfoContentObserver mUserInfoObserver;

	/**
	 * the content providers notify calling to user information
	 * */
	public static final Uri USER_INFO_URI = Uri.parse("content://com.viton.androidclient/tuku/userinfo");
	/**
	 * user information heavy change handler message
	 * */
	public static final int USERINFO_CHANGED = 1121;

	/**
	 * Read from the arguments set by newInstance. It stays 0 when the fragment is created without
	 * arguments.
	 */
	private int mContainerHeight;
	private int mHeaderHeight;
    public static final int REQUEST_ADD_FRIENDS_CODE = 555;
    public static final int REQUEST_FANS_ACTIVITY_CODE = 555;
    public static final int RESULT_ADD_FRIENDS_CODE = 555;
	public static final int RESULT_CODE = 31;
	public static final int REQUEST_SETTING_CODE = 231;
	public static final int CREATE_ACCOUNT_REQUEST = 38904;

    private Activity mActivity;

	/**
	 * Use this factory rather than the bare constructor, because the container height is needed to
	 * size the sliding panel.
	 */
	public static PersonalFragment newInstance(int containerHeight) {
		PersonalFragment pf = new PersonalFragment();
		final Bundle args = new Bundle();
		args.putInt(CONTAINER_HEIGHT, containerHeight);
		pf.setArguments(args);
		return pf;
	}

    public PersonalFragment(){
        super();
    }

    private View mLoaddingLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mContainerHeight = args.getInt(CONTAINER_HEIGHT);
		}

		// getActivity() must be non-null here. The cached user info is read later in initView to
		// decide whether to show the newbie guide.
		mUserInfo = UserConfig.getInstanse(getActivity().getApplicationContext()).getUserInfo();
        options = DisplayImageOptionsUtils.getDisplayImageOptions();

		mUserInfoObserver = new UserInfoContentObserver(mHandler);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.personal_header_height);
		registerContentObservers();

	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_personal, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * @Description 初始化Fragment
	 * @param v
	 */
	private void initView(View v) {
		mTitleBarLayout = (RelativeLayout) v.findViewById(R.id.personal_titlebar);

		mSellerBtn = (ImageView) v.findViewById(R.id.title_btn_seller);
		mRedPacketBtn = (ImageView) v.findViewById(R.id.title_btn_red_packet);
		mSettingBtn = (ImageView) v.findViewById(R.id.title_btn_setting);

		mSlidingUpLayout = (SlidingUpPanelLayout) v.findViewById(R.id.sliding_layout);
		// The collapsed panel fills whatever space is left below the header. For example, a
		// container of 1200 px with a 400 px header dimension gives a panel height of 800 px.
		mSlidingUpLayout.setPanelHeight(mContainerHeight - mHeaderHeight);

		mHeadView = (ImageView) v.findViewById(R.id.head_main);

         mCirclePageIndicator=(CirclePageIndicator) v.findViewById(R.id.head_pager_indicator);
        mCirclePageIndicator.setVisibility(View.GONE);
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);

		mBodyViewPager = (ViewPager) v.findViewById(R.id.pager);

		// A limit of 3 on each side keeps all four body pages alive. Code that loops over
		// mBodyFragments and casts them therefore meets live, attached fragments.
		mBodyViewPager.setOffscreenPageLimit(3);

        mHeadViewPager= (ViewPager) v.findViewById(R.id.head_pager);

		mBodyPagerAdapter = new PagerAdapter(getChildFragmentManager());
		mBodyViewPager.setAdapter(mBodyPagerAdapter);

		// The tab strip takes its icons from the adapter, so the adapter must be set on the pager
		// before this call.
		mPagerSlidingTabStrip.setViewPager(mBodyViewPager);


        mHeadPagerAdapter=new PersonalHeadPagerAdapter(getChildFragmentManager());
        mHeadViewPager.setAdapter(mHeadPagerAdapter);

        mCirclePageIndicator.setViewPager(mHeadViewPager);

		mPagerSlidingTabStrip.setCurrentItem(0);
		mLoaddingLayout = v.findViewById(R.id.progressing);
		mLoaddingLayout.setVisibility(View.GONE);

		// The guide tagged tag_create_account is shown only to users whose sellEnabled flag is not
		// 1.
		if (mUserInfo.getSellEnabled() != 1) {

			NewbieGuideView guide = new NewbieGuideView(mActivity);
			guide.showGuide("tag_create_account");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initListener();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results are forwarded to every child first. Children that start activities through
		// getParentFragment() get their results only through this loop.
		for (int i = 0; i < mBodyFragments.length; i++) {
			mBodyFragments[i].onActivityResult(requestCode, resultCode, data);
		}
		for (int i = 0; i < mHeadFragments.length; i++) {
			mHeadFragments[i].onActivityResult(requestCode, resultCode, data);
		}
		if (REQUEST_SETTING_CODE == requestCode) {
			if (resultCode == RESULT_CODE) {
				// After settings return RESULT_CODE, the user info is reloaded, the header is
				// updated with true as the second argument, the current tab is refreshed, and a
				// broadcast with action "delet" is sent.
				UserInfoEntity.UserInfo userInfo = UserConfig.getInstanse(getActivity().getApplicationContext())
						.getUserInfo();
				if (userInfo != null) {
					((PersonalInfoFragment) mHeadFragments[0]).setUserInfoChanged(userInfo, true);
				}

				((PersonalFragmentImp) mBodyFragments[mBodyViewPager.getCurrentItem()]).upDataRefresh(true);

				Intent intent = new Intent();
				intent.setAction("delet");
				getActivity().sendBroadcast(intent);
			}
		}
		if (CREATE_ACCOUNT_REQUEST == requestCode) {
			// On this result code the local user is marked sellEnabled 1 and saved, so later
			// checks see the account as created. The header is then updated.
			if (resultCode == 98790) {
				UserInfoEntity.UserInfo userInfo = UserConfig.getInstanse(mActivity.getApplicationContext())
						.getUserInfo();
				if (userInfo != null) {
					userInfo.setSellEnabled(1);
					UserConfig.getInstanse(mActivity.getApplicationContext()).save(userInfo);
					((PersonalInfoFragment) mHeadFragments[0]).setUserInfoChanged(userInfo, true);
				}
			}
		}
	}

	private void initListener() {
		mSellerBtn.setOnClickListener(this);
		mRedPacketBtn.setOnClickListener(this);
		mSettingBtn.setOnClickListener(this);
		mSlidingUpLayout.setPanelSlideListener(this);
		mPagerSlidingTabStrip.setOnPageChangeListener(this);

        mCirclePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
	}

	/**
	 * Returns 0 until the title bar has been laid out.
	 */
	private int getActionBarHeight() {
		return mTitleBarLayout.getHeight();
	}

	/**
	 * Hides the title bar once it has moved at least its own height upward, and otherwise shifts
	 * it by y. For example, with a 120 px bar, y = -130 hides it, while y = -50 makes it visible
	 * and moves it 50 px up. API 11 and above use View.setTranslationY; older versions go through
	 * the nineoldandroids AnimatorProxy.
	 */
	public void setActionBarTranslation(float y) {
		int actionBarHeight = getActionBarHeight();

		if (y <= -actionBarHeight) {
			mTitleBarLayout.setVisibility(View.GONE);
		} else {
			mTitleBarLayout.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= 11) {
				mTitleBarLayout.setTranslationY(y);
			} else {
				AnimatorProxy.wrap(mTitleBarLayout).setTranslationY(y);
			}

		}

	}

	/**
	 * A null bitmap falls back to the default background drawable. Nothing changes while the
	 * fragment is not added.
	 */
	public void setGlassBackGround(Bitmap result) {

		if (result != null && isAdded()) {
			mHeadView.setImageBitmap(result);
		} else if (isAdded()) {
            mHeadView.setImageResource(R.drawable.personal_layout_bg);
		}

	}


	// ----------滑动panel的监听回调-------------------
	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		// The title bar follows the panel's parallax offset rather than slideOffset.
		setActionBarTranslation(mSlidingUpLayout.getCurrentParalaxOffset());
	}

	@Override
	public void onPanelCollapsed(View panel) {

	}

	@Override
	public void onPanelExpanded(View panel) {

		// Once the panel is expanded, the current tab's list becomes the panel's scrollable view.
		AbsListView lv = ((PersonalFragmentImp) mBodyFragments[mBodyViewPager.getCurrentItem()]).getListView();
		mSlidingUpLayout.setScrollableView(lv);

	}

	@Override
	public void onPanelAnchored(View panel) {

	}

	@Override
	public void onPanelHidden(View panel) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Points the panel at the new tab's list. Release intercept is set true when the list's first
	 * visible position is 1 or more, and false when it is at the top. A tab with no list skips
	 * this step but is still refreshed with false.
	 */
	@Override
	public void onPageSelected(int position) {

		PersonalFragmentImp imp = (PersonalFragmentImp) mBodyFragments[position];
		AbsListView lv = imp.getListView();
		if (lv != null) {
			if (lv.getFirstVisiblePosition() >= 1) {

				mSlidingUpLayout.setReleaseIntercept(true);
			} else {

				mSlidingUpLayout.setReleaseIntercept(false);
			}

			mSlidingUpLayout.setScrollableView(lv);
		}

		imp.upDataRefresh(false);
	}

	/**
	 * Created with this fragment; the adapter swaps in any instance it restores. The array order must match ICONS and TITLES, because the
	 * tab position indexes all three.
	 */
	private final Fragment[] mBodyFragments = new Fragment[] { PersonalPublishFragment.newInstance(0),
			new PaidProductFragment(), new PersonalDraftFragment(), new PersonalCollectFragment() };

	/**
	 * Index 0 is cast to PersonalInfoFragment in several places, so this slot must always hold
	 * that type. The head adapter's instantiateItem replaces it with the live instance.
	 */
	private final Fragment[] mHeadFragments = new Fragment[] { PersonalInfoFragment.newInstance(1) };

	// 会员信息
	private UserInfoEntity.UserInfo mUserInfo;

    private PersonalHeadPagerAdapter mHeadPagerAdapter;

    private DisplayImageOptions options;
	// --------------------------------------
	@Override
	public void onDestroy() {
		unregisterContentObservers();
		super.onDestroy();
	}

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_seller:
			checkAccount();
			break;
		case R.id.title_btn_red_packet:// 优惠礼券
			Intent giftIntent = new Intent(mActivity, CouponActivity.class);
			startActivity(giftIntent);
			break;
		case R.id.title_btn_setting:// 设置进入页
			Intent in = new Intent(mActivity, SettingActivity.class);
			startActivityForResult(in, REQUEST_SETTING_CODE);
			break;

		default:
			break;
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);

		// Every body fragment hears about the hide. When the page is shown again, only the current
		// tab and the header are refreshed.
		for (Fragment fragmentImp : mBodyFragments) {
			((PersonalFragmentImp) fragmentImp).onParentsHiddenChanged(hidden);
		}

		if (!hidden) {
			((PersonalFragmentImp) mBodyFragments[mBodyViewPager.getCurrentItem()]).upDataRefresh(false);
			((PersonalInfoFragment) mHeadFragments[0]).upDataRefresh();
		}
	}

	private void registerContentObservers() {
		getActivity().getContentResolver().registerContentObserver(USER_INFO_URI, false, mUserInfoObserver);
	}

	private void unregisterContentObservers() {
		getActivity().getContentResolver().unregisterContentObserver(mUserInfoObserver);
	}

	/**
	 * head information viewpager adapter
	 * 
	 * 
	 */
    public  class PersonalHeadPagerAdapter extends FragmentPagerAdapter {
        /**
         * The header pager shows mHeadFragments, which currently holds one page.
         */
        public PersonalHeadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mHeadFragments.length;
        }
        @Override
        public Fragment getItem(int position) {
            return mHeadFragments[position];
        }

        /**
         * FragmentPagerAdapter returns a fragment already in the FragmentManager under its tag,
         * for example after a restore, instead of calling getItem. Writing it back keeps the array
         * pointing at the instance that is really attached.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);
            mHeadFragments[position] = f;
            return f;
        }
    }

	/**
	 * body information viewpager adapter
	 * 
	 * 
	 */
	private PagerAdapter mBodyPagerAdapter;

	public class PagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

		/**
		 * The length of this array (4) is the page count, and the position indexes ICONS, TITLES
		 * and mBodyFragments, so all three must stay the same length.
		 */
		private final int[] ICONS = new int[] { R.drawable.selector_person_publish, // 我的发布
				R.drawable.selector_person_paid, R.drawable.selector_person_draft, R.drawable.selector_person_collect, };

		private final String[] TITLES = new String[] { "PUBLISH", "PAIDPRODUCT", "DRAFT", "COLLECT" };

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			// The page count comes from ICONS, not from mBodyFragments.
			return ICONS.length;
		}

		@Override
		public Fragment getItem(int position) {
			return mBodyFragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super.instantiateItem(container, position);
			mBodyFragments[position] = f;
			return f;
		}

		@Override
		public int getPageIconResId(int position) {
			return ICONS[position];
		}
	}

	// 监听用户信息的修改

	private Handler mHandler = new Handler() {
		// On USERINFO_CHANGED the cached user info is reloaded and passed to the header with false
		// as the second argument. Other message codes are ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USERINFO_CHANGED:
				mUserInfo = UserConfig.getInstanse(getActivity().getApplicationContext()).getUserInfo();
				((PersonalInfoFragment) mHeadFragments[0]).setUserInfoChanged(mUserInfo, false);

			}
		}
	};

	// 后台用户信息异步操作完成后回调
	@Override
	public void update(Observable observable, Object data) {

		// Refreshes every body tab with true, then reloads the user info and passes it to the
		// header, also with true.
		for (Fragment fragment : mBodyFragments) {

			PersonalFragmentImp imp = (PersonalFragmentImp) fragment;
			imp.upDataRefresh(true);
		}

		mUserInfo = UserConfig.getInstanse(getActivity().getApplicationContext()).getUserInfo();

		((PersonalInfoFragment) mHeadFragments[0]).setUserInfoChanged(mUserInfo, true);

	}

	/**
	 * Asks the server whether selling is enabled. A sellEnabled of 0 opens AccountCreateActivity
	 * for CREATE_ACCOUNT_REQUEST, which onActivityResult handles; any other value opens
	 * TradeActivity.
	 */
	private void checkAccount() {
		ProtocolService.checkAccount(new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MLog.d(responseInfo.result);
				// The response is parsed only when Utils.invalidate returns true for it.
				if (Utils.invalidate(mActivity, responseInfo.result)) {
					mLoaddingLayout.setVisibility(View.GONE);
					Gson gson = new Gson();
					Type type = new TypeToken<SellerEnableEntity>() {
					}.getType();
					SellerEnableEntity enableEntity = gson.fromJson(responseInfo.result, type);
					// Stops without starting any screen or toast when the activity is already
					// finishing.
					if (mActivity.isFinishing()) {
						return;
					}
					if (enableEntity != null) {
						if (enableEntity.isSuccess()) {
							// 查看未创建过


                            if (enableEntity.getGalleryBean().getSellEnabled()==0) {
                                Intent intent = new Intent(mActivity, AccountCreateActivity.class);
								startActivityForResult(intent, CREATE_ACCOUNT_REQUEST);
							} else {
								Intent intent = new Intent(mActivity, TradeActivity.class);
								startActivity(intent);
							}

						} else {
							if (enableEntity.getError() == 198) {// 帐号被禁用
								ToastUtils.show(mActivity, R.string.user_closed);
							} else {
								// Any error code other than 198 shows the generic failure message.
								ToastUtils.show(mActivity, R.string.get_info_fail);
							}
						}
					} else {
						// A body that Gson parses to null is reported as a network problem.
						ToastUtils.show(mActivity, R.string.none_network_info);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On a request failure the loading layout is hidden and a network message is
				// shown.
				mLoaddingLayout.setVisibility(View.GONE);
				ToastUtils.show(mActivity, R.string.none_network_info);
			}
		});
	}


}
