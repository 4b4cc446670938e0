/*
 * Shows one live broadcast: a header with cover, blurred overlay and blogger details, above a
 * timeline list of the broadcast's messages. Requests go through LiveDetailModuleService, which is
 * given mHandler, and mHandler switches on the what codes declared below to fill the header and
 * list and to repost RefreshRunnable every 30 seconds. Lists, liveStatus and load flags are shared
 * state that all these paths read and change. TouchAnimationLayout callbacks drive the header's
 * parallax, alpha and spring-back. The bound MessageService reports online users, which switches
 * the pulse behind the blogger's icon on or off.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvono.androidclient.tdtuku.CoverEditLivingActivity;
import com.zalvono.androidclient.tdtuku.LivingActivity;
import com.zalvono.androidclient.tdtuku.LoginAndRegisterActivity;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.PersonalActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.adapter.LiveListAdapter;
import com.zalvono.androidclient.tdtuku.entity.DetailEntity;
import com.zalvono.androidclient.tdtuku.entity.LiveDetailEntity_;
import com.zalvono.androidclient.tdtuku.entity.LiveDitailMsg;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.entity.UserStatusEntity;
import com.zalvono.androidclient.tdtuku.listener.PushletOnlineChangeListener;
import com.zalvono.androidclient.tdtuku.network.LiveDetailModuleService;
import com.zalvono.androidclient.tdtuku.photoview.MSharePopupwindow;
import com.zalvono.androidclient.tdtuku.photoview.SharePopupwindow;
import com.zalvono.androidclient.tdtuku.service.MessageService;
import com.zalvono.androidclient.tdtuku.utils.ActivityUtils;
import com.zalvono.androidclient.tdtuku.utils.AnimationUtil;
import com.zalvono.androidclient.tdtuku.utils.Blur;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.FocusAdaptersDataController;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.SoundPlayer;
import com.zalvono.androidclient.tdtuku.widget.StretchImageView;
import com.zalvono.androidclient.tdtuku.widget.TimeLineListView;
import com.zalvono.androidclient.tdtuku.widget.TouchAnimationLayout;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click, long-click, refresh, touch, scroll, timeline-position and online listener
 * for its own views and for the bound service, so every callback shares the fields below.
 */
public class LiveDetailFragment extends Fragment implements View.OnClickListener,
        View.OnLongClickListener, TouchAnimationLayout.OnRefreshListener, TouchAnimationLayout.OnTouchMovedListener,
        AbsListView.OnScrollListener, TimeLineListView.OnPositionChangedListener, PushletOnlineChangeListener {

    /**
     * What code handled by mHandler: sets result 9999 on the activity and finishes it one second
     * later.
     */
    public static final int LIVE_ALREADY_DELETE = 100;

    /**
     * What code for a first-page response; the handler replaces the whole message list with the
     * page.
     */
    public static final int GET_LIVE_DETAIL_SUCCESS = 11;

    /**
     * What code for a failed first-page request; clears the spinner and, for an ended live, resets
     * the footer switcher to child 0.
     */
    public static final int GET_LIVE_DETAIL_FAILED = 12;

    /**
     * What code for older messages from pull-to-refresh; they are put in front of the current
     * list.
     */
    public static final int GET_LIVE_DETAIL_HISTORY_SUCCESS = 111;

    /**
     * 请求发送消息成功后刷新回调
     */
    public static final int GET_LIVE_DETAIL_SEND_SUCCESS = 1111;

    /**
     * 请求消息数据刷新
     */
    public static final int GET_LIVE_DETAIL_LATEST_SUCCESS = 112;

    /**
     * 请求数据刷新失败
     */
    public static final int GET_LIVE_DETAIL_LATEST_FAILED = 1121;

    /**
     * 负责更多请求
     */
    public static final int GET_LIVE_DETAIL_LOADMORE_SUCCESS = 113;

    /**
     * 请求收藏成功
     */
    public static final int REQUEST_COLLECT_SUCCESS = 21;

    /**
     * 请求收藏失败
     */
    public static final int REQUEST_COLLECT_FAILED = 22;

    /**
     * 请求点赞成功
     */
    public static final int REQUEST_PRAISE_SUCCESS = 31;

    /**
     * 请求点赞失败
     */
    public static final int REQUEST_PRAISE_FAILED = 32;

    /**
     * 请求换封面
     */
    private static final int REQUEST_COVER_EDIT_CODE = 18;

    /**
     * 每页请求条数
     */
    private final int pageSize = 50;

    /**
     * Fade-in cover options with the default cover drawable, used by setLiveCover.
     */
    private DisplayImageOptions coverOptions;

    /**
     * Avatar options used when sex equals 1; mFemaleOptions is used for every other value.
     */
    private DisplayImageOptions mMaleOptions;

    private DisplayImageOptions mFemaleOptions;

    /**
     * Root layout that reports pulls, touch moves and scrolls back to this fragment and owns the
     * parallax header.
     */
    private TouchAnimationLayout mTouchAnimationLayout;

    private TimeLineListView mTimeLineListView;

    /**
     * Inner ListView taken from mTimeLineListView; adapter, footer and selection all go through
     * it.
     */
    private ListView mListView;

    private ImageView mScreenImageView;

    private TextView mLiveStatusHeard;

    private TextView mLiveStatusHeadBottom;



    private TextView mUserName;

    private TextView mPraiseNum;

    private UILImageView mUserIcon;

    private ImageButton mCollectBtn;

    private ImageButton mPraiseBtn;

    private ImageButton mShareBtn;

    private TextView mOwnLiveBtn;

    private Activity mActivity;

    private UILImageView mMsgNoticeIcon;

    private TextView mMsgNoticeContent;

    private LinearLayout mMsgNoticeLayout;

    private SharePopupwindow mSharePopupWindow;

    private ImageButton mBackBtn;

    private ImageView mFloatImageView;

    private TextView mLiveTitleHead;

    private LinearLayout nLiveStateLayout;

    private LinearLayout mListviewHearder;

    private LinearLayout mHeardBottomLayout;

    private FrameLayout mHeadScalelayout;

    private RelativeLayout mHeadUserLayout;

    private TextView mUserIconAnimation;

    private TextView mLiveTitleHeadBottom;

    private ImageView mListViewScaleImage;

    private TextView mListViewHeardDisCraption;

    private TextView mListViewHeadLocation;

    private RelativeLayout mListViewHeadInfo;

    private RelativeLayout mListViewFootView;

    private TextView mLiveListFooterRefresh;

    /**
     * Current user's nickname for the send notices; stays empty when no user is logged in.
     */
    private String mNickName = "";

    private ProgressBar mProgressBar;

    /**
     * 加载数据提示
     */
    private TextView mLoadDataNotice;

    /**
     * Blogger info from the last first-page response; showLatestMsgNotice reads it for type 3
     * messages.
     */
    private UserInfoEntity.UserInfo mBloggerUserInfo;

    private LiveListAdapter mAdapter;

    /**
     * Cover URL from the server, or a new path returned by the cover editor; also passed to the
     * share window.
     */
    private String mCoverPath;

    /**
     * Praise count kept as text; the praise click parses it and adds one.
     */
    private volatile String praiseNumber;

    /**
     * Current viewer's code from the arguments, set to "" when missing so the equals calls below
     * do not fail on null.
     */
    private String mUserCode;

    /**
     * Live content id sent with every request and passed to the share and cover-edit screens.
     */
    private String mContentId;

    /**
     * Last entity received on GET_LIVE_DETAIL_SUCCESS.
     */
    private LiveDetailEntity_ mDetailEntity;

    /**
     * Set in onServiceConnected; stays null until the binding completes.
     */
    private MessageService mMessageService;

    /**
     * 直播状态
     */
    private int liveStatus;

    /**
     * 记录偏移地比例
     */
    private volatile float ratio;

    /**
     * Online count from the latest response, shown by onPositionChanged unless the live has ended.
     */
    private volatile int onLineNumber;

    /**
     * 主播userCode
     */
    private String mBloggerUserCode;

    /**
     * 底部加载fooView
     */
    private ViewSwitcher mlistFootSwitcher;

    /**
     * 主播在线时头像背景动画
     */
    private AnimationSet animationSet;

    private AlphaAnimation showAnimation;

    private AlphaAnimation hideAnimation;

    /**
     * 请求新消息runnable;
     */
    private RefreshRunnable mRefreshRunnable;

    /**
     * 处理网络请求结果
     */
    private Handler mHandler;

    /**
     * 只看主播标签
     */
    private boolean isBloggerLive;

    /**
     * Full message list. A first-page response replaces this reference, so the adapter is handed
     * the current list again each time it changes.
     */
    private List<LiveDitailMsg> mDitailMsgs;

    /**
     * Messages posted by the blogger only; null until blogger-only mode is first switched on, and
     * filled by changedDatas.
     */
    private List<LiveDitailMsg> mBloggerMsgs;

    /**
     * Becomes true when a load-more page returns fewer than pageSize items; nothing here sets it
     * back.
     */
    private boolean isLoadEnd;
    /**
     * 是否允许定时刷新
     */
    private boolean isAllowRefresh;

    /**
     * 高斯模糊
     */
    private Bitmap glassBitmapSoucse;
    /**
     * live状态
     */
    private int status;

    /**
     * 小图的最大高度
     */
    private int mDrawableMaxHeight;

    /**
     * 头像背景拉伸大小
     */
    private int mUserIconSize;

    /**
     * Set once a cover image has loaded; it blocks reloading from later responses and gates cover
     * editing.
     */
    private boolean isSetCoverSuccess;

    /**
     * 是否首次显示数据
     */
    private boolean isFristShow;

    /**
     * 用户头像位置
     */
    private int mUserLayoutMarginTop;

    /**
     * 标题栏高度
     */
    int titleBarHeight;

    /**
     * The online listener is registered only while the service is connected and is cleared on
     * disconnect or before unbinding.
     */
    ServiceConnection conn = new ServiceConnection() {

        // Clears the listener so the service holds no reference to this fragment.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMessageService.setOnlineListener(null);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The binder is cast to MessageService.MessageBinder to reach the running service
            // instance.
            mMessageService = ((MessageService.MessageBinder) service).getService();
            mMessageService.setOnlineListener(LiveDetailFragment.this);
        }
    };

    /**
     * True from initData until the first setLiveInfo; a failure in between asks the activity to
     * show its refresh layout.
     */
    private boolean isFirstLoadData;

    /**
     * Created in onCreate with mHandler, so results come back as messages on that handler.
     */
    private LiveDetailModuleService mDetailModuleService;

    /**
     * The handler is built in the constructor so it exists before onCreate passes it to
     * LiveDetailModuleService; a no-argument Handler uses the looper of the thread that creates
     * the fragment.
     */
    public LiveDetailFragment() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // setFilter(true) undoes the setFilter(false) from initData once the first
                    // page has answered.
                    case GET_LIVE_DETAIL_SUCCESS:
                        mTouchAnimationLayout.setFilter(true);
                        mTouchAnimationLayout.onRefreshComplete();
                        if (isAdded()) {
                            mDetailEntity = (LiveDetailEntity_) msg.obj;
                            setLiveDetailEntity_(mDetailEntity);
                            onLineNumber = mDetailEntity.getOnline_num();
                            setUserInfo(mDetailEntity.getUser());
                            setLiveInfo(mDetailEntity.getLive());
                            // Direction 0 replaces mDitailMsgs with this page.
                            setLiveDetailMsg(mDetailEntity.getPic_datas(), 0);
                            if (!mDitailMsgs.isEmpty()) {
                                showLoadDataNotice(String.format(getString(R.string.load_data_count),
                                        String.valueOf(mDitailMsgs.size())));
                            }
                            // liveStatus has just been set through setLiveInfo, so polling every
                            // 30 seconds starts only when the live is not in state 3.
                            if (isAllowRefresh && liveStatus != 3) {
                                mHandler.postDelayed(mRefreshRunnable, 30 * 1000);
                            }
                        }
                        break;
                    case GET_LIVE_DETAIL_FAILED:
                        mTouchAnimationLayout.setFilter(true);
                        mTouchAnimationLayout.onRefreshComplete();
                        if (isAdded()) {
                            // Only a failure before any detail arrived shows the activity's
                            // full-screen refresh layout.
                            if (isFirstLoadData) {
                                ((LivingActivity) mActivity).showRefreshLayout();
                            }
                            ToastUtils.show(mActivity, R.string.none_network_info);
                            mProgressBar.setVisibility(View.GONE);
                            // For an ended live, the footer goes back to child 0 after a failed
                            // load; onLoadMore shows child 1 while a request runs.
                            if (liveStatus == 3) {
                                mlistFootSwitcher.setDisplayedChild(0);
                            }
                        }
                        break;
                    case LIVE_ALREADY_DELETE:
                        if (isAdded() && mActivity != null) {
                            mActivity.setResult(9999);
                            // A new Handler delays finishing by one second; mActivity is checked
                            // again because onDetach sets it to null.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mActivity != null) {
                                        mActivity.finish();
                                    }
                                }
                            }, 1000);
                        }
                        break;
                    case GET_LIVE_DETAIL_HISTORY_SUCCESS:
                        if (isAdded()) {
                            mProgressBar.setVisibility(View.GONE);
                            LiveDetailEntity_ historyEntity = (LiveDetailEntity_) msg.obj;
                            setLiveDetailEntity_(historyEntity);
                            onLineNumber = historyEntity.getOnline_num();
                            setPraiseNumber(historyEntity.getLive().getSupportNum());
                            if (historyEntity.getPic_datas() != null && !historyEntity.getPic_datas().isEmpty()) {
                                // Direction 1 prepends the older page to both lists. The count
                                // shown is the size of whichever list is on screen.
                                setLiveDetailMsg(historyEntity.getPic_datas(), 1);
                                showLoadDataNotice(String.format(getString(R.string.load_data_count),
                                        isBloggerLive ? String.valueOf(mBloggerMsgs.size())
                                                : String.valueOf(mDitailMsgs.size())));
                            } else if (historyEntity.getPic_datas() != null) {
                                showLoadDataNotice(getString(R.string.load_data_complete));
                            }
                        }
                        // Runs even when the fragment is detached, so the pull indicator is always
                        // released.
                        mTouchAnimationLayout.onRefreshComplete();
                        break;
                    case GET_LIVE_DETAIL_LATEST_SUCCESS:
                        mTouchAnimationLayout.onRefreshComplete();
                        if (isAdded()) {
                            LiveDetailEntity_ latestEntity = (LiveDetailEntity_) msg.obj;
                            setLiveDetailEntity_(latestEntity);
                            onLineNumber = latestEntity.getOnline_num();
                            setLiveInfo(latestEntity.getLive());
                            ArrayList<LiveDitailMsg> ditailMsgs = latestEntity.getPic_datas();
                            if (latestEntity.getLive() != null) {
                                // Updates liveStatus before the polling check below, so a live
                                // that turns to state 3 stops polling unless all pages are loaded.
                                setLivingState(latestEntity.getLive().getLiveStatus());
                            }
                            if (ditailMsgs != null && !ditailMsgs.isEmpty()) {
                                Log.e("info", "刷新数据成功---" + ditailMsgs.size());
                                // Drops messages already in mDitailMsgs, so a poll that overlaps
                                // an earlier response adds nothing twice.
                                List<LiveDitailMsg> newDatas = DetailMsgByCheck(latestEntity.getPic_datas());
                                setLiveDetailMsg(newDatas, 2);
                                if (mListView.getLastVisiblePosition() < mAdapter.getCount() && !newDatas.isEmpty()
                                        && !isBloggerLive) {
                                    // The notice uses the last message of the raw response, and
                                    // only appears in full-list mode when at least one message was
                                    // new.
                                    showLatestMsgNotice(ditailMsgs.get(ditailMsgs.size() - 1));
                                }
                            }
                            // Polling continues while the live is running, or after it ended once
                            // every page has been loaded.
                            if (isAllowRefresh && (liveStatus != 3 || isLoadEnd)) {
                                mHandler.postDelayed(mRefreshRunnable, 30 * 1000);
                            }
                        }
                        break;
                    case GET_LIVE_DETAIL_LOADMORE_SUCCESS:
                        if (isAdded()) {
                            LiveDetailEntity_ moreEntity = (LiveDetailEntity_) msg.obj;
                            setLiveDetailEntity_(moreEntity);
                            // A short page ends paging. Example: 30 items with pageSize 50 hide
                            // the footer, stop load-more and mark the adapter complete.
                            if (moreEntity.getPic_datas().size() < pageSize) {
                                mTouchAnimationLayout.isLoadMoreItems(false);
                                mlistFootSwitcher.setVisibility(View.GONE);
                                isLoadEnd = true;
                                mAdapter.setLoadComplete(true);
                                if (isAllowRefresh && liveStatus != 3) {
                                    mHandler.postDelayed(mRefreshRunnable, 30 * 1000);
                                }
                            }
                            onLineNumber = moreEntity.getOnline_num();
                            setPraiseNumber(moreEntity.getLive().getSupportNum());
                            // New messages are appended to the end of the list, direction 2.
                            setLiveDetailMsg(moreEntity.getPic_datas(), 2);
                            mTouchAnimationLayout.onRefreshComplete();
                        }
                        break;
                    case GET_LIVE_DETAIL_SEND_SUCCESS:
                        if (isAdded()) {
                            LiveDetailEntity_ sendEntity = (LiveDetailEntity_) msg.obj;
                            setLiveDetailEntity_(sendEntity);
                            onLineNumber = sendEntity.getOnline_num();
                            setLiveInfo(sendEntity.getLive());
                            if (sendEntity.getPic_datas() != null && !sendEntity.getPic_datas().isEmpty()) {
                                List<LiveDitailMsg> newDatas = DetailMsgByCheck(sendEntity.getPic_datas());
                                if (!newDatas.isEmpty()) {
                                    // postDelayed resolves to this Handler, so the extra refresh
                                    // of the adapter runs on the same thread five seconds later.
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }, 5000);
                                    // A message the user just sent belongs to the full list, so
                                    // blogger-only mode is switched off before appending.
                                    isBloggerLive = false;
                                    mOwnLiveBtn.setSelected(isBloggerLive);
                                    setLiveDetailMsg(newDatas, 2);
                                }
                            }
                        }
                        break;
                    case GET_LIVE_DETAIL_LATEST_FAILED:
                        // Reschedules after a failed poll so that an error does not stop the
                        // 30-second polling.
                        if (isAllowRefresh && isAdded() && (liveStatus != 3 || isLoadEnd)) {
                            mHandler.postDelayed(mRefreshRunnable, 30 * 1000);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 获取 LiveDetailFragment实例对象
     */
    public static LiveDetailFragment newInstance(String userCode, String contentId) {
        // The arguments survive re-creation of the fragment and are read back in onCreate under
        // the same two keys.
        LiveDetailFragment mFragment = new LiveDetailFragment();
        Bundle args = new Bundle();
        args.putString("userCode", userCode);
        args.putString("contentId", contentId);
        mFragment.setArguments(args);
        return mFragment;
    }

    /**
     * 初始化数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mUserCode = bundle.getString("userCode");
            mContentId = bundle.getString("contentId");
        }

        // Empty codes are normalised to "" so the many mUserCode.equals calls never run on null.
        if (StringUtils.isEmpty(mUserCode)) {
            mUserCode = "";
        }

        UserInfoEntity.UserInfo user = UserConfig.getInstanse(getActivity().getApplicationContext()).getUserInfo();
        if (user != null) {
            mNickName = user.getNickName();
        }

        // mActivity is already set because onAttach runs before onCreate.
        mDetailModuleService= new LiveDetailModuleService(mActivity.getApplicationContext(), mHandler);

        mMaleOptions = DisplayImageOptionsUtils.getRoundedOptions(getResources(), 1, 1);
        mFemaleOptions = DisplayImageOptionsUtils.getRoundedOptions(getResources(), 1, 0);
        coverOptions = DisplayImageOptionsUtils.getFadeInOptions(R.drawable.live_detail_dfult_cover, 0);

        initAnimations();

        mRefreshRunnable = new RefreshRunnable();

        // Polling may reschedule itself only while this flag is true; onDestroy clears it.
        isAllowRefresh = true;

    }

    /**
     * 初始化动画类
     */
    private void initAnimations() {
        animationSet = (AnimationSet) AnimationUtils.loadAnimation(mActivity, R.anim.hearder_bg);
        showAnimation = AnimationUtil.createAlphaAnimation(0, 1, 1000);
        hideAnimation = AnimationUtil.createAlphaAnimation(1, 0, 1000);
        // Both notice animations last four seconds and end fully transparent, after which their
        // listeners hide the views.
        mNoticeAnim = new NoticeAnimation(4 * 1000);
        mLoadDataNoticeAnim = new NoticeAnimation(4 * 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_live_detail, container, false);
        mUserLayoutMarginTop = getResources().getDimensionPixelSize(R.dimen.live_head_userlayout_margintop);
        mUserIconSize = getResources().getDimensionPixelSize(R.dimen.live_head_streach_size);
        mDrawableMaxHeight = getResources().getDimensionPixelSize(R.dimen.drawableMaxHeight);
        titleBarHeight =  getResources().getDimensionPixelSize(R.dimen.title_bar_height_1);
        isFristShow = true;
        // Bound here and unbound in onDestroyView, so the online listener exists only while the
        // view does.
        ChatMessageUtils.bindMessageService(getActivity(), conn);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must exist before listeners attach to them, and initData uses the list and layout,
        // so the order matters.
        initView(view);

        initListener();

        initData();
    }

    /**
     * 初始化控件View
     */
    private void initView(View rootView) {
        mTouchAnimationLayout = (TouchAnimationLayout) rootView.findViewById(R.id.root_layout);
        mTimeLineListView = (TimeLineListView) rootView.findViewById(R.id.live_detail_listView_);
        // TimeLineListView wraps the real ListView; every list operation in this class uses the
        // inner one.
        mListView = mTimeLineListView.getListView();

        initTitleView(rootView);

        initListHeaderView(rootView);

        initScrennHeaderView(rootView);

        // The layout scales the header image and moves the scale and user layouts as the list is
        // pulled.
        mTouchAnimationLayout.setImageViewToParallax(mListViewScaleImage, mHeadScalelayout, mHeadUserLayout);

        mTouchAnimationLayout.setListView(mListView, mListviewHearder);

        mMsgNoticeLayout = (LinearLayout) rootView.findViewById(R.id.live_msg_notice_layout);

        mMsgNoticeIcon = (UILImageView) rootView.findViewById(R.id.live_msg_notice_icon);

        mMsgNoticeContent = (TextView) rootView.findViewById(R.id.live_msg_notice_centent);

    }

    /**
     * 初始化标题View
     */
    private void initTitleView(View rootView) {
        mBackBtn = (ImageButton) rootView.findViewById(R.id.live_back);
        mShareBtn = (ImageButton) rootView.findViewById(R.id.live_share);
        mCollectBtn = (ImageButton) rootView.findViewById(R.id.live_collect);
        mOwnLiveBtn = (TextView) rootView.findViewById(R.id.live_own);
        mPraiseBtn = (ImageButton) rootView.findViewById(R.id.live_praise);
        // Collect and praise stay disabled until setLiveInfo enables them after the first detail
        // arrives.
        mCollectBtn.setEnabled(false);
        mPraiseBtn.setEnabled(false);
    }

    /**
     * 初始化头部View
     */
    private void initListHeaderView(View rootView) {

        // The header is inflated without a parent and handed to TouchAnimationLayout.setListView,
        // not added with addHeaderView here.
        mListviewHearder = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.live_list_heard_view, null);
        mListViewHeadInfo = (RelativeLayout) mListviewHearder.findViewById(R.id.live_list_head_info);
        mListViewScaleImage = (ImageView) mListviewHearder.findViewById(R.id.live_list_heard_image);
        mListViewHeardDisCraption = (TextView) mListviewHearder.findViewById(R.id.live_list_head_discraption);
        mListViewHeadLocation = (TextView) mListviewHearder.findViewById(R.id.live_list_head_location);

        // The footer is added to the list in initData.
        mListViewFootView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.live_list_foot_view, null);
        mlistFootSwitcher = (ViewSwitcher) mListViewFootView.findViewById(R.id.live_list_footview_switcher);
        mLiveListFooterRefresh = (TextView) mListViewFootView.findViewById(R.id.foot_refresh);
    }

    /**
     * 初始化悬浮headerView
     */
    private void initScrennHeaderView(View rootView) {
        mHeardBottomLayout = (LinearLayout) rootView.findViewById(R.id.live_head_bottom_layout);
        nLiveStateLayout = (LinearLayout) rootView.findViewById(R.id.live_head_live_info_layout);
        mLiveTitleHead = (TextView) rootView.findViewById(R.id.live_head_live_info_title);
        mLiveTitleHeadBottom = (TextView) rootView.findViewById(R.id.live_head_bottom_live_title);
        mLiveStatusHeard = (TextView) rootView.findViewById(R.id.live_head_live_info_state);
        mLiveStatusHeadBottom = (TextView) rootView.findViewById(R.id.live_head_bottom_live_state);
        mUserName = (TextView) rootView.findViewById(R.id.live_head_user_name);
        mUserIconAnimation = (TextView) rootView.findViewById(R.id.live_user_icon_bg);

        mScreenImageView = (ImageView) rootView.findViewById(R.id.live_hearder_image);
        mUserIcon = (UILImageView) rootView.findViewById(R.id.live_user_icon);
        mUserIconBgStretch = (StretchImageView) rootView.findViewById(R.id.live_usericon_bg_s);

        mFloatImageView = (ImageView) rootView.findViewById(R.id.live_hearder_blur_image);
        mHeadScalelayout = (FrameLayout) rootView.findViewById(R.id.live_head_scale_layout);
        // Starts the floating info layout fully transparent with fill-after, and records 0 in
        // lastToAlph_b as the start of the next fade.
        nLiveStateLayout.startAnimation(createAlphAnimation_b(1, 0));

        mHeadUserLayout = (RelativeLayout) rootView.findViewById(R.id.live_head_user_layout);

        mPraiseNum = (TextView) rootView.findViewById(R.id.live_head_praice);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.load_progress);

        mLoadDataNotice = (TextView) rootView.findViewById(R.id.load_data_notice);
    }

    /**
     * 设置监听事件
     */
    private void initListener() {
        mTimeLineListView.setOnPositionChangedListener(this);
        mTouchAnimationLayout.setOnRefreshListener(this);
        mUserIcon.setOnClickListener(this);
        mTouchAnimationLayout.setOnTouchMovedListener(this);
        mTouchAnimationLayout.setOnScrollListener(this);

        mBackBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mCollectBtn.setOnClickListener(this);
        mPraiseBtn.setOnClickListener(this);
        mOwnLiveBtn.setOnClickListener(this);
        mScreenImageView.setOnClickListener(this);
        mMsgNoticeLayout.setOnClickListener(this);
        mLiveListFooterRefresh.setOnClickListener(this);
        mUserIcon.setOnClickListener(this);

        // NoticeAnimation ends at alpha 0, so hiding the layout at the end leaves nothing visible
        // behind.
        mNoticeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMsgNoticeLayout.setVisibility(View.GONE);
            }
        });

        mLoadDataNoticeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLoadDataNotice.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Marks the first load so a failure can show the activity's refresh layout, and blocks
        // layout filtering until a response arrives.
        isFirstLoadData = true;
        mTouchAnimationLayout.setFilter(false);
        mDitailMsgs = new ArrayList<LiveDitailMsg>();
        // The adapter receives this fragment, which is the click and long-click listener for views
        // inside the rows.
        mAdapter = new LiveListAdapter(mActivity, mDitailMsgs, mUserCode,this);
        mListView.setAdapter(mAdapter);
        mListView.addFooterView(mListViewFootView);
        /** 请求直播详细信息 */
        mDetailModuleService.getLiveDetail("0", mUserCode, 0, pageSize,  "", mContentId, "1", false);

        /**请求在线人数*/
        mDetailModuleService.getLiveOnLineNumber(mContentId,1);
    }

    /**
     * 发送悬浮headerVIEW渐变动画
     */
    private AlphaAnimation createAlphAnimation_a(float start, float end) {
        // The short fill-after animation holds its end alpha, and the end is stored in
        // lastToAlph_a so the next touch step starts from it.
        AlphaAnimation mAnimation = new AlphaAnimation(start, end);
        mAnimation.setDuration(50);
        lastToAlph_a = end;
        mAnimation.setFillAfter(true);
        return mAnimation;
    }

    /**
     * Same as createAlphAnimation_a but tracks lastToAlph_b, used for the floating live-info
     * layout.
     */
    private AlphaAnimation createAlphAnimation_b(float start, float end) {
        AlphaAnimation mAnimation = new AlphaAnimation(start, end);
        mAnimation.setDuration(50);
        lastToAlph_b = end;
        mAnimation.setFillAfter(true);
        return mAnimation;
    }

    /**
     * Start values for the two alpha chains; lastToAlph_b becomes 0 as soon as
     * initScrennHeaderView fades the info layout out.
     */
    private float lastToAlph_a = 0;
    private float lastToAlph_b = 1;

    private AnimationSet createAnimationSet(float start, float end) {


        AnimationSet anim = new AnimationSet(true);

        final AlphaAnimation alphaAnimation = new AlphaAnimation(start, end);
        // Scales only Y, using the same start and end values as the alpha, so the bottom layout
        // shrinks vertically as it fades.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, start, end);

        anim.addAnimation(alphaAnimation);
        anim.addAnimation(scaleAnimation);
        anim.setDuration(50);
        lastToAlph_a = end;
        anim.setFillAfter(true);
        return anim;
    }

    /**
     * 设置主播用户信息
     */
    private void setUserInfo(UserInfoEntity.UserInfo user) {
        // Kept so showLatestMsgNotice can build blogger notices without another request.
        mBloggerUserInfo = user;
        mUserName.setText(user.getNickName());
        if (user.getV()) {
            mUserIcon.setV(true);
        } else {
            mUserIcon.setV(false);
        }

        // Any sex value other than 1 uses the female options; for example, 0 or 2 both get
        // mFemaleOptions.
        if (user.getSex() != 1) {
            mUserIcon.displayImage(user.getIconUrl(), mFemaleOptions);
        } else {
            mUserIcon.displayImage(user.getIconUrl(), mMaleOptions);
        }
        // Passes the blogger's code, icon, sex and V flag to the adapter, which renders the
        // blogger's rows from them.
        mBloggerUserCode = user.getUserCode();
        mAdapter.setUserCode(mBloggerUserCode);
        mAdapter.setBologerUserIconUrl(user.getIconUrl());
        mAdapter.setBologerSex(user.getSex());
        mAdapter.setmBologerVip(user.getV());
    }

    /**
     * 设置直播详情信息
     */
    private void setLiveInfo(DetailEntity detailEntity) {

        // Compared before overwriting. The field starts at 0, so the first response with any
        // non-zero status counts as changed and runs setStatus.
        boolean statusChanged = this.status != detailEntity.getStatus();
        this.status = detailEntity.getStatus();
        // Status 5 shows the deleted toast, returns result 162 and finishes the activity without
        // touching any view.
        if (this.status == 5) {

            ToastUtils.show(mActivity, R.string.live_already_delete);

            mActivity.setResult(162);
            mActivity.finish();
        } else {
            // The activity's first-load progress and refresh views are hidden once, on the first
            // successful detail.
            if(isFirstLoadData)
            {
                ((LivingActivity)mActivity).hideProgressAndRefresh();
            }
            isFirstLoadData = false;
            ((LivingActivity)mActivity).noticeGetLive(detailEntity);
            mLiveTitleHead.setText(detailEntity.getTitle());
            mLiveTitleHeadBottom.setText(detailEntity.getTitle());
            if (statusChanged) {
                setStatus();
            }

            mCollectBtn.setEnabled(true);
            mPraiseBtn.setEnabled(true);

            // Must run before mAdapter.isEnd below, which reads the liveStatus this sets.
            setLivingState(detailEntity.getLiveStatus());

            mCoverPath = detailEntity.getCoverImage();


            // 直播描述
            if (!TextUtils.isEmpty(detailEntity.getDescription())) {
                mListViewHeardDisCraption.setVisibility(View.VISIBLE);
                mListViewHeardDisCraption.setText(detailEntity.getDescription());
                mListViewHeadInfo.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(detailEntity.getArea())) {
                mListViewHeadLocation.setVisibility(View.VISIBLE);
                mListViewHeadLocation.setText(detailEntity.getArea());
                mListViewHeadInfo.setVisibility(View.VISIBLE);
            }

            this.setPraiseNumber(detailEntity.getSupportNum());

            // An already-praised live locks the praise button, matching the state after a local
            // praise click.
            if (detailEntity.isPrise()) {
                mPraiseBtn.setSelected(true);
                mPraiseBtn.setEnabled(false);
            }

            if (detailEntity.isCollect()) {
                mCollectBtn.setSelected(true);
            }

            // Loads the cover at most once at a time and not after success; a failed load clears
            // isLoaddingCover, so the next response retries.
            if (!TextUtils.isEmpty(mCoverPath) && !isSetCoverSuccess && !isLoaddingCover) {
                isLoaddingCover = true;
                setLiveCover(mCoverPath);
                mShareBtn.setVisibility(View.VISIBLE);
            }

            mAdapter.setEndTime(detailEntity.getEndTime());
            mAdapter.isEnd(this.liveStatus == 3);
        }
    }

    private boolean isLoaddingCover;

    /**
     * 根据状态设置bottomMssagelayout
     */
    private void setStatus() {
        // Status 1 and 3 show a toast and hide the activity's bottom layer, status 2 shows the
        // action buttons, and other values change nothing.
        switch (status) {
            case 1:
                ToastUtils.show(mActivity, R.string.auditing);
                ((LivingActivity)mActivity).hideBottomLayer();
                break;
            case 2:
                showBPCS();
                break;
            case 3:
                ToastUtils.show(mActivity, R.string.auitnot);
                ((LivingActivity)mActivity).hideBottomLayer();
                break;
            default:
                break;
        }
    }

    private void showBPCS() {
        mCollectBtn.setVisibility(View.VISIBLE);
        mPraiseBtn.setVisibility(View.VISIBLE);
        mOwnLiveBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 修改点赞数量
     */
    private void setPraiseNumber(String praiseNum) {
        // Stored as text; the praise click parses it, so it must hold digits.
        praiseNumber = praiseNum;
        mPraiseNum.setText(String.format(getString(R.string.praise_count), praiseNumber));
    }

    /**
     * 设置直播状态
     */
    private void setLivingState(int status) {
        // States 1 and 2 show the living label enabled. State 3 shows the stopped label disabled
        // and turns on load-more paging.
        this.liveStatus = status;
        switch (status) {
            case 1:
            case 2:
                mLiveStatusHeard.setText(R.string.living);
                mLiveStatusHeadBottom.setText(R.string.living);
                mLiveStatusHeard.setEnabled(true);
                mLiveStatusHeadBottom.setEnabled(true);
                break;

            case 3:
                mLiveStatusHeard.setText(R.string.living_stoped);
                mLiveStatusHeadBottom.setText(R.string.living_stoped);
                mLiveStatusHeard.setEnabled(false);
                mLiveStatusHeadBottom.setEnabled(false);
                mTouchAnimationLayout.isLoadMoreItems(true);
                // The footer shows loading child 1 only while pages remain; after the last page it
                // stays hidden.
                if (!isLoadEnd) {
                    mlistFootSwitcher.setVisibility(View.VISIBLE);
                    mlistFootSwitcher.setDisplayedChild(1);
                }
                break;
            default:
                break;
        }
        // Both labels become visible after the first state update, whatever the value.
        mLiveStatusHeard.setVisibility(View.VISIBLE);
        mLiveStatusHeadBottom.setVisibility(View.VISIBLE);
    }

    /**
     * 设置直播详情Message
     *
     */
    private void setLiveDetailMsg(List<LiveDitailMsg> pic_datas, int direction) {

        // The blogger subset is taken from the incoming page before merging; it is null while
        // blogger-only mode has never been used.
        mProgressBar.setVisibility(View.GONE);
        List<LiveDitailMsg> filterBloggerDatas = filterBloggerDatas(pic_datas);
        switch (direction) {
            /**请求第一页**/
            case 0:
                mDitailMsgs = pic_datas;
                break;
            /**刷新**/
            case 1:
                // Older messages go first, and the blogger subset is kept in the same order when
                // it exists.
                mDitailMsgs.addAll(0, pic_datas);
                if(mBloggerMsgs!=null && filterBloggerDatas!=null)
                  mBloggerMsgs.addAll(0, filterBloggerDatas);
                break;
            /**请求更多**/
            case 2:
                // Newer or further messages are appended to both lists in arrival order.
                mDitailMsgs.addAll(pic_datas);
                if(mBloggerMsgs!=null && filterBloggerDatas!=null)
                   mBloggerMsgs.addAll(filterBloggerDatas);
                break;
            default:
                mDitailMsgs = pic_datas;
                break;
        }
        // Runs after the list is updated. For an ended live, a page with at most one blogger
        // message immediately requests the next page. The filtered list is null until blogger-only
        // mode is first used, and then nothing is requested here.
        isContinueLoadData(filterBloggerDatas);
        // The adapter is handed whichever list is showing, because case 0 may have replaced the
        // mDitailMsgs reference.
        mAdapter.setLiveDetailMsgs(isBloggerLive ? mBloggerMsgs : mDitailMsgs);
        mAdapter.notifyDataSetChanged();
        // On the first fill of a running live the list jumps to its last row; posting it waits
        // until the list has laid out the new items.
        if (liveStatus != 3 && isFristShow) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mListView.getCount() - 1);
                }
            });
        }
        isFristShow=false;
    }

    /**
     * 判断是否需要继续加载下一页
     */
    private void isContinueLoadData(List<LiveDitailMsg> Bloggers) {
		// Example: an ended live whose page holds one blogger message requests another page at
		// once, so blogger-only mode gets more to show.
		if(liveStatus == 3 && Bloggers!=null && Bloggers.size() <=1)
		{
			onLoadMore(); 
		}
	
	}

	/**
     *只看主播数据过滤
     */
    private List<LiveDitailMsg> filterBloggerDatas(List<LiveDitailMsg> mDitailMsgs2) {
        // Returns null while blogger mode has never been used, which tells callers to skip the
        // subset.
        List<LiveDitailMsg> filterList=null;
        if(mBloggerMsgs!=null){
           filterList = new ArrayList<LiveDitailMsg>();
           addToBloggerDatas(mDitailMsgs2, filterList);
        }
        return filterList;
    }


    /**
     * 设置只看主播数据
     */
    private void changedDatas() {
        // The blogger list is built from the full list on the first switch; later pages keep it in
        // step through setLiveDetailMsg.
        if (mBloggerMsgs == null) {
            mBloggerMsgs=new ArrayList<LiveDitailMsg>();
            addToBloggerDatas(mDitailMsgs, mBloggerMsgs);
        }
        mAdapter.setLiveDetailMsgs(isBloggerLive ? mBloggerMsgs : mDitailMsgs);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 将主播发布的消息加入列表
     */
    private void addToBloggerDatas(final List<LiveDitailMsg> sourceMsgs, List<LiveDitailMsg> addMsgs) {
        for (LiveDitailMsg Msg : sourceMsgs) {
            // Needs mBloggerUserCode, which setUserInfo sets from the first detail response.
            if (mBloggerUserCode.equals(Msg.getUserCode())) {
                addMsgs.add(Msg);
            }
        }
    }

    /**
     * 设置封面图片
     */
    private void setLiveCover(String imageUrl) {
        ImageLoader.getInstance().displayImage(imageUrl, mScreenImageView, coverOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                isLoaddingCover = false;
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                isLoaddingCover = false;
                isSetCoverSuccess = true;
                // A successful cover load starts the background blur for the floating overlay.
                new GlassImageTask().execute(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * 启动查看大图
     */
    private void startSingleLargerImageActivity(final LiveDitailMsg msg, int postion, View v) {
        // The index is the message's position among image ids of the list on screen, so the viewer
        // opens at the tapped picture.
        ArrayList<CharSequence> charSequenceList = getCharSequenceList();
        Intent intent = new Intent();
        intent.putExtra("picIndex", charSequenceList.indexOf(msg.getId()));
        intent.putExtra("file_id", msg.getId());
        intent.putCharSequenceArrayListExtra("picIds", charSequenceList);
        UserFeedBackTool.feedBackDelay(915, msg.getId());
        ActivityUtils.startSingleLargeImageActivity(mActivity, intent, v);
    }

    /**
     * 获取图片Id
     */
    public ArrayList<CharSequence> getCharSequenceList() {
        ArrayList<CharSequence> charSequenceList = new ArrayList<CharSequence>();
        List<LiveDitailMsg> Msgs;
        if (isBloggerLive) {
            Msgs = mBloggerMsgs;
        } else {
            Msgs = mDitailMsgs;
        }
        for (LiveDitailMsg msg : Msgs) {
            // Only type 3 messages with use type 1 go into the id list; all other messages are
            // skipped.
            if (msg.getType() == 3 && msg.getUseType() == 1) {
                charSequenceList.add(msg.getId());
            }
        }
        return charSequenceList;
    }

    private Animation mLoadDataNoticeAnim;
    /**
     * 加载数据
     */
    private void showLoadDataNotice(String string){
        mLoadDataNotice.setText(string);
        mLoadDataNotice.setVisibility(View.VISIBLE);
        // Restarting the animation each time shows the text for another four seconds, after which
        // the listener hides it.
        mLoadDataNotice.startAnimation(mLoadDataNoticeAnim);
    }

    /**
     * 发送消息变现
     */
    private void showSendMsgNotice(int type, String content) {
        String notice;
        // Types 1 to 4 each get a notice text, and any other type returns without showing
        // anything.
        switch (type) {
            case 1:
                notice = String.format(getString(R.string.send_msg_pic), mNickName);
                break;
            case 2:
                notice = String.format(getString(R.string.send_msg_location), mNickName);
                break;
            case 3:
                notice = String.format(getString(R.string.send_msg_sound), mNickName);
                break;
            case 4:
                notice = mNickName + ": " + content;
                break;
            default:
                return;

        }
        // The icon is hidden because the notice describes the current user's own message.
        mMsgNoticeIcon.setVisibility(View.GONE);
        mMsgNoticeContent.setText(notice);
        mMsgNoticeLayout.setVisibility(View.VISIBLE);
        mMsgNoticeLayout.startAnimation(mNoticeAnim);
    }

    /**
     * 显示实时刷新
     */
    private void showLatestMsgNotice(LiveDitailMsg liveDitailMsg) {

        // Messages from the current viewer never get a notice.
        if (mUserCode.equals(liveDitailMsg.getUserCode())) {
            return;
        }

        String iconUrl = "";
        String content = "";

        // Starts as male options and no V badge; type 3 without blogger info leaves content empty,
        // so nothing shows.
        int sex = 1;

        boolean vip = false;

        switch (liveDitailMsg.getType()) {
            // Type 3 messages take icon, sex and badge from the blogger; use type 1 and 2 select
            // the picture or location text.
            case 3:
                if (mBloggerUserInfo != null) {
                    iconUrl = mBloggerUserInfo.getIconUrl();
                    sex = mBloggerUserInfo.getSex();
                    vip = mBloggerUserInfo.getV();
                    if (liveDitailMsg.getUseType() == 1) {
                        content = String.format(getString(R.string.latest_msg_pic), mBloggerUserInfo.getNickName());
                    } else if (liveDitailMsg.getUseType() == 2) {
                        content = String.format(getString(R.string.latest_msg_location), mBloggerUserInfo.getNickName());
                    }
                }
                break;
            // Type 4 messages take the sender's own icon, sex and badge; comment type 1 and 2
            // select text or sound wording.
            case 4:
                iconUrl = liveDitailMsg.getIconUrl();
                vip = liveDitailMsg.isV();
                sex = liveDitailMsg.getSex();
                if (liveDitailMsg.getCommentType() == 1) {
                    content = String.format(getString(R.string.latest_msg_text), liveDitailMsg.getNickName());
                } else if (liveDitailMsg.getCommentType() == 2) {
                    content = String.format(getString(R.string.latest_msg_sound), liveDitailMsg.getNickName());
                }
                break;
            default:
                break;
        }
        // Only a filled content string shows the notice; any unmatched type or sub-type leaves it
        // hidden.
        if (!TextUtils.isEmpty(content)) {
            mMsgNoticeIcon.setVisibility(View.VISIBLE);
            if (vip) {
                mMsgNoticeIcon.setV(true);
            } else {
                mMsgNoticeIcon.setV(false);
            }

            if (sex != 1) {
                mMsgNoticeIcon.displayImage(iconUrl, mFemaleOptions);
            } else {
                mMsgNoticeIcon.displayImage(iconUrl, mMaleOptions);
            }

            mMsgNoticeContent.setText(content);
            mMsgNoticeLayout.setVisibility(View.VISIBLE);
            mMsgNoticeLayout.startAnimation(mNoticeAnim);
        }
    }

    /**
     * 显示分享窗口
     */
    private void showShareWindow() {

        // The popup is created once and reused for later shares.
        if (mSharePopupWindow == null) {
            mSharePopupWindow = new MSharePopupwindow(mActivity.getApplicationContext(), ((MyApplication) mActivity
                    .getApplicationContext()).getShareVos(), mActivity);
        }

        if (isAdded()) {
            // Shares the cover URL as a network image together with the content id and the current
            // title and description texts.
            Bundle bundle = new Bundle();
            bundle.putString("imagePath", mCoverPath);
            bundle.putBoolean("isPicNetUrl", true);
            bundle.putString("type", "1");
            bundle.putString("id", mContentId);
            bundle.putString("title", mLiveTitleHead.getText().toString());
            bundle.putString("des", mListViewHeardDisCraption.getText().toString());
            mSharePopupWindow.showAtLocation(mTouchAnimationLayout, 80, 0, 0, bundle);
        }
    }

    /**
     * 隐藏用户头像
     */
    private void hideUserIcon() {
        // Only rows that are currently attached are changed; the adapter flag below covers rows
        // bound later.
        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View hideView = mListView.getChildAt(i).findViewById(R.id.live_msg_head_icon_pic);
            if (hideView != null) {
                hideView.clearAnimation();
                hideView.startAnimation(hideAnimation);
                hideView.setVisibility(View.GONE);
            }
        }
        mAdapter.setIsShowBologerIcon(false);
    }

    /**
     * 显示用户头像
     */
    private void showUserIcon() {
        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View hideView = mListView.getChildAt(i).findViewById(R.id.live_msg_head_icon_pic);
            if (hideView != null) {
                // Made visible before the fade-in starts so the animation can be seen.
                hideView.setVisibility(View.VISIBLE);
                hideView.clearAnimation();
                hideView.startAnimation(showAnimation);
            }
        }
        mAdapter.setIsShowBologerIcon(true);
    }


    /**
     * 添加评论
     */
    public void addMsg(int type, String content) {

        // Shows a local notice of the user's own message while the full list is showing.
        if (mListView.getLastVisiblePosition() < mAdapter.getCount() && !isBloggerLive) {
            showSendMsgNotice(type, content);
        }

        String releaseTime = "";

        // The release time of the newest message tells the server which messages are newer than
        // those already shown.
        if (!mDitailMsgs.isEmpty()) {
            releaseTime = new StringBuilder(String.valueOf(mDitailMsgs.get(mDitailMsgs.size() - 1).getReleaseTime()))
                    .toString();
        }

        // Requests only for a running live or a fully loaded ended one; the answer comes back as
        // GET_LIVE_DETAIL_SEND_SUCCESS.
        if (this.liveStatus != 3 || isLoadEnd()) {

            mDetailModuleService.getSendLiveDetail("0", 50, mUserCode, releaseTime, mContentId);

        }
    }

    /**
     * 直播结束
     */
    public void endLive() {
        setLivingState(3);
    }

    /**
     * 检查发送消息内容是否为新内容
     */
    private synchronized ArrayList<LiveDitailMsg> DetailMsgByCheck(ArrayList<LiveDitailMsg> pic_datas) {
        Log.d("info", "获取发送成功的新消息 " + pic_datas.size());
        ArrayList<LiveDitailMsg> datas = new ArrayList<LiveDitailMsg>();
        for (LiveDitailMsg msg : pic_datas) {
            if (!mDitailMsgs.contains(msg)) {
                datas.add(msg);
            }
        }
        return datas;
    }

    /**
     * 界面跳转进入更换封面
     */
    private void startCoverEditActivity() {
        // The editor gets the content id and current cover; onActivityResult reads back the new
        // path under the same key.
        Intent intent = new Intent(mActivity, CoverEditLivingActivity.class);
        intent.putExtra("id", mContentId);
        intent.putExtra("coverPath", mCoverPath);
        startActivityForResult(intent, REQUEST_COVER_EDIT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_COVER_EDIT_CODE == requestCode) {
            if (null != data) {
                String path = data.getStringExtra("coverPath");
                // A non-empty path replaces the cover; isSetCoverSuccess stays true, so later
                // responses do not reload the old cover.
                if (!TextUtils.isEmpty(path)) {
                    mCoverPath = path;
                    setLiveCover(mCoverPath);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            /** 启动查看大图 */
            case R.id.selector_view:
                // The tag holds the row position in whichever list is showing, so the same list is
                // picked here.
                int position = (Integer) v.getTag();
                LiveDitailMsg detailMsg;
                if (isBloggerLive) {
                    detailMsg = mBloggerMsgs.get(position);
                } else {
                    detailMsg = mDitailMsgs.get(position);
                }
                View iv = null;
                // The image view is only used for the opening transition, so a failed lookup
                // passes null instead of stopping the tap.
                try {
                    iv = ((ViewGroup) v.getParent()).findViewById(R.id.live_msg_pic);
                } catch (Exception e) {
                }

                startSingleLargerImageActivity(detailMsg, position, iv);
                break;
            case R.id.live_msg_notice_layout:
                // Jumps to the bottom only when newer messages are already in the list, that is
                // for a running live or a fully loaded ended one.
                if (this.liveStatus != 3 || isLoadEnd()) {


                    mListView.setSelection(mListView.getCount() - 1);

                }
                break;
            case R.id.live_msg_head_icon:
                UserInfoEntity.UserInfo user = UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo();
                // Opening a profile needs a logged-in user; otherwise the login screen opens.
                if (user == null) {
                    startLonginActivity();
                    return;
                }
                LiveDitailMsg detailEntry = (LiveDitailMsg) v.getTag();
                if (detailEntry != null) {
                    Intent intentRight = new Intent(mActivity, PersonalActivity.class);
                    intentRight.putExtra("userCode", detailEntry.getUserCode());
                    startActivity(intentRight);
                }
                break;
            case R.id.live_msg_head_icon_pic:
                UserInfoEntity.UserInfo info = UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo();
                if (info == null) {
                    startLonginActivity();
                    return;
                }
                LiveDitailMsg detailEntry1 = (LiveDitailMsg) v.getTag();
                if (detailEntry1 != null) {
                    Intent intentRight = new Intent(mActivity, PersonalActivity.class);
                    intentRight.putExtra("userCode", detailEntry1.getUserCode());
                    startActivity(intentRight);
                }
                break;
            case R.id.live_hearder_image:
                // Only the blogger may edit the cover, and only after it loaded and while the live
                // has not ended.
                if (mUserCode.equals(mBloggerUserCode) && !StringUtils.isEmpty(mCoverPath) && isSetCoverSuccess && this.liveStatus != 3) {
                    startCoverEditActivity();
                }
                break;
            case R.id.live_user_icon:
                UserInfoEntity.UserInfo userEntry = UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo();
                if (userEntry == null) {
                    startLonginActivity();
                    return;
                }
                Intent intent = new Intent(mActivity, PersonalActivity.class);
                intent.putExtra("userCode", mBloggerUserCode);
                startActivity(intent);
                break;
            case R.id.live_back:
                // The activity first closes any open panel; only when none was open does back
                // finish it.
                if (!((LivingActivity)mActivity).checkIsExpressAndMoreShow()) {
                    mActivity.finish();
                }
                break;
            case R.id.live_own:
                if (!mDitailMsgs.isEmpty()) {
                    // The switch works only once messages exist; changedDatas builds the blogger
                    // list on first use.
                    isBloggerLive = !isBloggerLive ? true : false;
                    mOwnLiveBtn.setText(isBloggerLive ? R.string.own_live : R.string.live_chat);
                    mOwnLiveBtn.setSelected(isBloggerLive);
                    changedDatas();
                }
                break;
            case R.id.live_praise:

                if (UserConfig.getInstanse(getActivity().getApplicationContext()).getUserInfo() == null) {

                    ((LivingActivity)mActivity).login();

                    return;
                }

                // Praise is one-way: the button is selected and disabled, and the count is raised
                // at once without waiting for the server, for example "12" to "13".
                if (!mPraiseBtn.isSelected()) {

                    mPraiseBtn.setSelected(true);
                    mPraiseBtn.setEnabled(false);
                    mPraiseBtn.clearAnimation();
                    Utils.createPraiseAnimation(mPraiseBtn);
                    setPraiseNumber(String.valueOf(Integer.parseInt(praiseNumber) + 1));
                    FocusAdaptersDataController.getInstanceFContext(MyApplication.getInstance()).changeObjectsSatus_p(
                            mBloggerUserCode == null ? "" : mBloggerUserCode, mContentId);
                    mDetailModuleService.praise(mUserCode, mContentId, "1");

                }
                break;
            case R.id.live_collect:
                if (UserConfig.getInstanse(getActivity().getApplicationContext()).getUserInfo() == null) {

                    ((LivingActivity)mActivity).login();

                    return;
                }
                // The selected state shows whether the live is collected; the result code 9999 or
                // 8888 tells the caller which way it changed.
                if (mCollectBtn.isSelected()) {
                    ToastUtils.myToast(mActivity, getResources().getString(R.string.cancel_collection), R.drawable.star_my);
                    mDetailModuleService.deleteCollect(mUserCode, mContentId, "1");
                    
                    if(mActivity!= null){
                    	mActivity.setResult(9999);
                    }
                    FocusAdaptersDataController.getInstanceFContext(MyApplication.getInstance()).changeObjectsSatus_C(
                            mBloggerUserCode == null ? "" : mBloggerUserCode, false, mContentId);
                } else {
                    ToastUtils.myToast(mActivity, getResources().getString(R.string.collected), R.drawable.star_my);
                    mDetailModuleService.collectLive(mUserCode, mContentId, "1");
                    
                    if(mActivity!= null){
                    	mActivity.setResult(8888);
                    }
                    FocusAdaptersDataController.getInstanceFContext(MyApplication.getInstance()).changeObjectsSatus_C(
                            mBloggerUserCode == null ? "" : mBloggerUserCode, true, mContentId);
                }
                // Flipped after the request so the branch above sees the state from before the
                // click.
                mCollectBtn.setSelected(!mCollectBtn.isSelected());
                break;
            case R.id.live_share:
                // Sharing needs loaded messages, as the title and description come from the same
                // detail response.
                if (!mDitailMsgs.isEmpty()) {
                    ((LivingActivity)mActivity).hidenSoftKeyboard();
                    showShareWindow();
                }
                break;
            case R.id.foot_refresh:
                onLoadMore();
                break;
            default:
                break;

        }
    }



     /*
     * 开启登录页
     */

    public void startLonginActivity(){
        // Uses a slide-in enter animation for the login screen.
        Intent intent = new Intent(getActivity(), LoginAndRegisterActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.null_anim);
    }


    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {

        // An ended live has no older page to fetch; the method does not return here, so an empty
        // list still requests the first page below.
        if (this.liveStatus == 3) {
            showLoadDataNotice(getString(R.string.load_no_data));
            mTouchAnimationLayout.onRefreshComplete();
        }

        // Direction 1 with the earliest release time asks for messages older than those shown.
        if (mDitailMsgs.size() > 0 && this.liveStatus != 3) {
            mProgressBar.setVisibility(View.VISIBLE);
            mDetailModuleService.getLiveDetail("0", mUserCode, 1, pageSize, new StringBuilder(String.valueOf(mDitailMsgs.get(0).getReleaseTime())).toString(), mContentId, "1", false);

        } else if (mDitailMsgs.isEmpty()) {
            mProgressBar.setVisibility(View.VISIBLE);

            mDetailModuleService.getLiveDetail("0", mUserCode, 0, pageSize, "", mContentId, "1", false);
        }

    }

    @Override
    public void onRefreshing() {



    }

    /**
     * 加载更多
     * */
    @Override
    public void onLoadMore() {

        // Paging forward runs only for an ended live that still has pages; a running live gets new
        // messages from polling.
        if (this.liveStatus == 3) {
            if (!isLoadEnd) {
                mlistFootSwitcher.setDisplayedChild(1);
                String time = mDitailMsgs.isEmpty() ? "" : new StringBuilder(String.valueOf(mDitailMsgs.get(
                        mDitailMsgs.size() - 1).getReleaseTime())).toString();


                // The last release time marks where the next page starts, or "" when the list is
                // empty.
                mDetailModuleService.getLiveDetail("0",mUserCode, 2, pageSize, time, mContentId, "1", true);


            }
        }

    }

    @Override
    public boolean onLongClick(View v) {

        // Replying needs a login; replies to the viewer's own messages are ignored.
        if (UserConfig.getInstanse(getActivity().getApplicationContext()).getUserInfo() == null) {
            ((LivingActivity)mActivity).login();
        } else {
            LiveDitailMsg detailEntity = (LiveDitailMsg) v.getTag();
            if (detailEntity != null && !mUserCode.equals(detailEntity.getUserCode())) {
                String name = detailEntity.getNickName();
                ((LivingActivity) mActivity).replyTo(detailEntity.getUserCode(), StringUtils.isEmpty(name) ? mUserName.getText().toString() : name, detailEntity.getId());
            }
        }
        // Returning true consumes the long press so no click follows it.
        return true;
    }

    @Override
    public void onTouchMovedScale(MotionEvent event, int width, int height, int marginTop) {

        // Example: marginTop 300 with an initial height of 200 gives dda 100, so the user layout
        // moves down 10 and the icon background stretches by 20.
        int dda = marginTop - mTouchAnimationLayout.getDrawableInitialHeight();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHeadUserLayout.getLayoutParams();
        lp.topMargin = mUserLayoutMarginTop +dda/10;
        mUserIconBgStretch.setStretch(dda / 5);
        mHeadScalelayout.getLayoutParams().height = marginTop;
        mHeadScalelayout.requestLayout();
    }

    private StretchImageView mUserIconBgStretch;

    @Override
    public void onTouchMovedChangeLayout(int left, int top, float alpha) {

        // Stored so a blur that finishes later can match the header's current fade.
        this.ratio = alpha;

        mHeadScalelayout.getLayoutParams().height = top;
        mHeadScalelayout.requestLayout();

        int dda = mTouchAnimationLayout.getDrawableInitialHeight() - mTouchAnimationLayout.getmDrawableMinHeight();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHeadUserLayout.getLayoutParams();
        // Example: a 150 pixel range at alpha 0.5 moves the user layout up 75 pixels from its base
        // margin.
        lp.topMargin = (int) (mUserLayoutMarginTop - dda * alpha);

        AlphaAnimation mAnimation = createAlphAnimation_a(lastToAlph_a, 1 - alpha);

        AnimationSet m = createAnimationSet(lastToAlph_a, 1 - alpha);

        mHeardBottomLayout.startAnimation(m);

        mUserName.startAnimation(mAnimation);

        // The floating info layout fades in as alpha grows while the bottom layout and user name
        // fade out.
        nLiveStateLayout.startAnimation(createAlphAnimation_b(lastToAlph_b, alpha));

        Drawable drawable = mFloatImageView.getDrawable();
        if (drawable != null) {
            // The blur overlay follows alpha; for example, 0.5 gives 127 of 255.
            drawable.setAlpha((int) (255 * alpha));
        }
    }

    private String getShareDefultContent() {
        String string = getString(R.string.share_defult_text);
        String live = getString(R.string.live);
        return String.format(string, live);
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public String getShareImgLocalPath() {
        return "";
    }

    private View mRootView;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Row icons are hidden when scrolling stops and shown again when it starts.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            hideUserIcon();
        } else {
            if (!mAdapter.isShowBologerIcon()) {
                showUserIcon();
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onPositionChanged(TimeLineListView listView, int position, View scrollBarPanel) {

        int headerViewsCount = listView.getListView().getHeaderViewsCount();
        try {
            if (mDitailMsgs != null && !mDitailMsgs.isEmpty()) {

                // Clamps the list position to the messages. Example: position 0 with one header
                // gives 0, and a footer position past the end gives the last index.
                int postion = ((position - headerViewsCount) < 0 ? 0 : position - headerViewsCount);
                postion = postion >= mDitailMsgs.size() ? mDitailMsgs.size() - 1 : postion;

                // -1 is passed as the online count for an ended live.
                listView.setOnlineCount(this.liveStatus == 3 ? -1 : onLineNumber);
                listView.setTimerShaft(mDitailMsgs.get(postion).getReleaseTime());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int footViewHeight;

    private Animation mNoticeAnim;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so callbacks can reach the LivingActivity methods until onDetach clears it.
        mActivity = activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDestroy() {

        // Clearing the flag stops handler branches from reposting, and removeCallbacks drops a
        // refresh that is already queued.
        mUserIconAnimation.clearAnimation();
        isAllowRefresh = false;
        mHandler.removeCallbacks(mRefreshRunnable);

        mDetailModuleService.getLiveOnLineNumber(mContentId,-1);

        // Stops any sound still playing when the fragment goes away.
        SoundPlayer.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // onServiceDisconnected does not run on a normal unbind, so the listener is cleared here
        // before unbinding.
        if (mMessageService != null) {
            mMessageService.setOnlineListener(null);
        }
        ChatMessageUtils.unbindMessageService(getActivity(), conn);

    }

    /**
     * 自动回到原点动画
     */

    @Override
    public void onTouchUped() {

        // Springs the stretched icon background and user layout back over 300 ms; the animation
        // runs on the icon only to get frames.
        BackAnimimation1 animimation = new BackAnimimation1(mUserIconBgStretch, mUserIconSize);
        animimation.setDuration(300);
        mUserIcon.startAnimation(animimation);
    }

    /**
     * Start values are captured at construction, and each frame moves the stretch and top margin
     * linearly back to their base.
     */
    private class BackAnimimation1 extends Animation {
        int targetHeight;

        StretchImageView view;

        int originalHeight;

        int extraHeight;

        RelativeLayout.LayoutParams lp;

        int extraHeight2;

        public BackAnimimation1(StretchImageView view, int targetHeight) {
            this.view = view;
            this.targetHeight = targetHeight;
            originalHeight = view.getHeight();
            // Example: a 180 pixel background with a 120 target gives 60, which is 30 halfway
            // through and 0 at the end.
            extraHeight = originalHeight - this.targetHeight;
            lp = (RelativeLayout.LayoutParams) mHeadUserLayout.getLayoutParams();
            extraHeight2 = lp.topMargin - mUserLayoutMarginTop;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            view.setStretch((int) (extraHeight * (1 - interpolatedTime)));
            // The top margin returns from its pulled offset to mUserLayoutMarginTop as time goes
            // to 1.
            lp.topMargin = (int) (mUserLayoutMarginTop + extraHeight2 * (1 - interpolatedTime));

        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }
    }

    /**
     * 是否加载完成
     */
    private boolean isLoadEnd() {
        // True only for an ended live whose last page has been loaded.
        return this.liveStatus == 3 && isLoadEnd;
    }

    private class GlassImageTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... arg0) {
            // Any failure returns null, and onPostExecute then leaves the overlay unchanged.
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options optinos = new BitmapFactory.Options();
                // Scales the cover to the screen width and mDrawableMaxHeight, then re-decodes it
                // with inSampleSize 3 so the blur works on a smaller bitmap.
                optinos.inSampleSize = 3;
                byte[] glass_bg = ImageUtils.toByteArray(Bitmap.createScaledBitmap(arg0[0], getResources()
                        .getDisplayMetrics().widthPixels, mDrawableMaxHeight, true), 50);
                bitmap = Blur.apply(mActivity, BitmapFactory.decodeByteArray(glass_bg, 0, glass_bg.length, optinos), 10);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            if (result != null) {
                glassBitmapSoucse = result;
                mFloatImageView.setImageBitmap(glassBitmapSoucse);

                // The alpha is set from the stored ratio so the new overlay matches how far the
                // header is collapsed.
                mFloatImageView.getDrawable().setAlpha((int) (255 * ratio));
            }
        }
    }

    private class RefreshRunnable implements Runnable {

        @Override
        public void run() {
            // Polls with direction 2 and the newest release time, or "" when the list is empty;
            // the result handlers reschedule it.
            String time = "";

            if (!mDitailMsgs.isEmpty()) {
                time = new StringBuilder(String.valueOf(mDitailMsgs.get(mDitailMsgs.size() - 1).getReleaseTime()))
                        .toString();
            }
            mDetailModuleService.getLiveDetail("0", mUserCode, 2, pageSize, time, mContentId, "1", false);


        }
    }

    /**
     * A four-second alpha animation that fades in, holds and fades out, then hides the notice view
     * through its listener.
     */
    class NoticeAnimation extends Animation {
        private int mDuration;

        public NoticeAnimation(int duration) {
            this.mDuration = duration;
        }

        private Interpolator mInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // Example: input 0.15 gives 0.5, input 0.5 holds 1, input 0.9 gives about 0.33,
                // and input 1.0 gives 0.
                int nowTime = (int) (input * 10);
                float x;
                if (nowTime <= 3) {
                    x = input * 3.3333333f;
                } else if (nowTime <= 7) {
                    x = 1;
                } else if (nowTime > 7) {
                    x = (1 - input) * 3.3333333f;
                } else {
                    x = input;
                }
                return x;
            }
        };

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Duration and interpolator are set in initialize, so they apply each time the
            // animation starts.
            setDuration(mDuration);
            setInterpolator(mInterpolator);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The interpolated value becomes the view's alpha directly.
            t.setAlpha(interpolatedTime);
            super.applyTransformation(interpolatedTime, t);
        }
    }

    @Override
    public void onOnlineChanged(List<UserStatusEntity> data) {
        // A null or empty report is ignored and the pulse keeps its previous state.
        if (data != null && data.size() > 0) {
            // Only the user codes are collected so the blogger's code can be found with contains.
            List<String> list = new ArrayList<String>(data.size());
            for (UserStatusEntity entity : data) {
                list.add(entity.getUser());
            }
            // The pulsing background around the blogger's icon starts only when the blogger's code
            // is among the users reported online, and stops otherwise.
            if (list.size() != 0 && list.contains(mBloggerUserCode)) {
                mUserIconAnimation.setVisibility(View.VISIBLE);
                mUserIconAnimation.startAnimation(animationSet);
            } else {
                mUserIconAnimation.clearAnimation();
                mUserIconAnimation.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 通知Activity直播详情数据
     */
    private void setLiveDetailEntity_(LiveDetailEntity_ liveDetailEntity_){
    	((LivingActivity)mActivity).noticeGetLiveDetail(liveDetailEntity_);
    }
}
