/*
 * Shows the signed-in user's feed in a pull-to-refresh list, with a header row for each of their
 * reports whose uploads are still pending. initData shows cached items first, then asks
 * PersonalPublishModeService for the first page. Results come back as messages on mHandler, which
 * replace, append or prepend items in PublishAdapter. mPublishItems is re-read from the adapter
 * after each of these, because click handlers index it by the position stored in view tags. Upload
 * broadcasts update the pending map mPublishiEntities, and a finished entry triggers a feed
 * reload. onAttach must run before onActivityCreated so that activity and the receiver are set,
 * and onDestroy writes the list back to the cache.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalvono.androidclient.tdtuku.CommentActivity;
import com.zalvono.androidclient.tdtuku.CommonWebActivity;
import com.zalvono.androidclient.tdtuku.LivingActivity;
import com.zalvono.androidclient.tdtuku.MainActivity;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.PersonalActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.ReportDetailActivity;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.adapter.PublishAdapter;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.db.DBPublishingDao;
import com.zalvono.androidclient.tdtuku.db.DBReportEntityUtil;
import com.zalvono.androidclient.tdtuku.entity.PictureListEntity;
import com.zalvono.androidclient.tdtuku.entity.PublishEntity;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.entity.ReportEntity;
import com.zalvono.androidclient.tdtuku.entity.SupportUser;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.listener.CommentChanged;
import com.zalvono.androidclient.tdtuku.listener.OnTouchEventListener;
import com.zalvono.androidclient.tdtuku.network.PersonalPublishModeService;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.ActivityUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UploadTool;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;
import com.zalvono.androidclient.tdtuku.widget.PublishingLayout;
import com.zalvono.androidclient.tdtuku.widget.TouchHandlerPullToRefreshListView;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.widget.AdapterView;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DynamicFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        PublishingLayout.OnItemClickLinstener, OnTouchEventListener {

    /**
     * Cache key: loadCacheData reads the JSON list stored under it, and onDestroy hands
     * mPublishItems to MainActivity.saveChcheDatas under the same key.
     */
    private final String CACHE_TAG = "dynamic";

    public static final String TAG = "DynamicFragment";

    public static final String PUBLISHING = "publishing";

    /**
     * Broadcast that carries a new ReportEntity under the PUBLISHING extra, added to the pending
     * header by PublishReceiver.
     */
    public static final String ACTION_PUBLISH = "com.zalvono.androidclient.tdtuku.publish_report";

    /**
     * Broadcast sent once per uploaded file; PublishReceiver advances that report's progress by
     * one.
     */
    public static final String ACTION_PUBLISH_SUCCESS = "com.zalvono.androidclient.tdtuku.publish";

    /**
     * Broadcast that marks a pending report as failed, so tapping its header row retries it.
     */
    public static final String ACTION_PUBLISH_FAIL = "com.zalvono.androidclient.tdtuku.publish.fail";

    /**
     * Broadcast that makes PublishReceiver call onUpdate to reload the feed and the pending
     * header.
     */
    public static final String ACTION_DELETE_SUCCESS = "delet";

    private PublishAdapter mPublishAdapter;

    /**
     * Items on screen, taken from the adapter after each load; the position tags on clicked views
     * index into this list.
     */
    private List<PublishItemEntity> mPublishItems;

    private PublishingLayout mPublishingLayout;

    private TouchHandlerPullToRefreshListView mPullRefreshListView;

    private ListView mListView;

    private PersonalPublishModeService mPublishModeService;

    /**
     * Last response handled by mHandler, overwritten by each success message.
     */
    private PublishEntity mPublishEntity;

    private HomeFragment homeFragment;

    private Activity activity;

    private DBPublishingDao mDbPublishingDao;

    private IntentFilter mIntentFilter;

    private PublishReceiver mPublishReceiver;

    private View mLoaddingLayout;
    private View mRefreshLayout;

    public static final int GET_DYNAMIC_SUCCESS = 10;
    public static final int GET_DYNAMIC_FAILED = 11;

    public static final int GET_DYNAMIC_MORE_SUCCESS = 20;

    public static final int GET_DYNAMIC_PREVIOUS_SUCCESS = 22;

    public static final int DELETE_PUBLISH_SUCCESS = 31;

    public static final int DELETE_PUBLISH_FAILED = 32;

    public static final int DELETE_PUBLISH_LIVING_SUCCESS = 33;

    /**
     * Page size sent with every getDynamic request.
     */
    private int mPageSize = 10;

    /**
     * Pending reports keyed by contentId; insertion order is kept, so header rows appear in the
     * order entries were added. Entries leave when all their files are uploaded or when the user
     * deletes them.
     */
    private LinkedHashMap<String, ReportEntity> mPublishiEntities = new LinkedHashMap<String, ReportEntity>();

    /**
     * Set true in initData before the cache is read, so a cache hit clears it through setDatas. A
     * later failure then shows the refresh button only if nothing, cached or fetched, has been
     * shown yet.
     */
    private boolean isFirst;

    /**
     * Built with the no-argument constructor, so it handles messages on the thread that constructs
     * the fragment; each success case expects msg.obj to be a PublishEntity.
     */
    private Handler mHandler = new Handler() {

                                 public void handleMessage(Message msg) {
                                     switch (msg.what) {
                                         case GET_DYNAMIC_SUCCESS:
                                             // Results that arrive while the fragment is not added
                                             // are dropped, because setDatas and its siblings
                                             // touch views.
                                             if (isAdded()) {
                                                 mPublishEntity = (PublishEntity) msg.obj;
                                                 setDatas(mPublishEntity.getDatas());
                                             }
                                             break;

                                         case GET_DYNAMIC_MORE_SUCCESS:
                                             // 分页,后续的数据
                                             if (isAdded()) {
                                                 mPublishEntity = (PublishEntity) msg.obj;
                                                 addMoreDatas(mPublishEntity.getDatas());
                                             }
                                             break;
                                         case GET_DYNAMIC_PREVIOUS_SUCCESS:
                                             if (isAdded()) {
                                                 mPublishEntity = (PublishEntity) msg.obj;
                                                 addPreviousDatas(mPublishEntity.getDatas());
                                             }
                                             break;
                                         case GET_DYNAMIC_FAILED:
                                             // A failure before any data was shown swaps the
                                             // loading spinner for the tap-to-refresh view.
                                             if (isFirst) {
                                                 refresh();
                                             }
                                             // The pull-to-refresh indicator is stopped on failure
                                             // as well, so a failed pull does not spin forever.
                                             mPullRefreshListView.onRefreshComplete();
                                             break;
                                     }
                                 };
                             };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service gets the application context and mHandler; the same construction is repeated
        // in onCreateView and onUpdate if the field is still null.
        mPublishModeService = new PersonalPublishModeService(MyApplication.getInstance(), mHandler);
        mDbPublishingDao = new DBPublishingDao(MyApplication.getInstance());
        // homeFragment is set only when this fragment is nested in a HomeFragment;
        // handleTouchEvent does nothing to the title bar otherwise.
        Fragment parent = getParentFragment();
        if (parent instanceof HomeFragment) {
            homeFragment = (HomeFragment) parent;
        }

    }

    /**
     * 检测有没有发布任务
     */
    public void checkHasPublishTask() {
        // Rebuilds the pending header from the publishing database for the current user code,
        // removing all header views and map entries first, so repeat calls from onViewCreated and
        // onUpdate do not duplicate rows.
        List<ReportEntity> entities = mDbPublishingDao.queryPublishingAll(UserConfig.getInstanse(MyApplication.getInstance()).getUserCode());
        mPublishiEntities.clear();
        mPublishingLayout.removeAllViews();
        for (ReportEntity reportEntity : entities) {
            List<UploadFileEntity> fileEntities = mDbPublishingDao.queryUploadFileByContentId(reportEntity.getContentId());
            // A report with files still queued is resumable: progress is maxCount minus files left
            // (max 5, 2 left gives 3). It starts as failed so the user must tap it to resume.
            if (fileEntities != null && !fileEntities.isEmpty()) {
                reportEntity.setUploadFiles((ArrayList<UploadFileEntity>) fileEntities);
                reportEntity.setProgress(reportEntity.getMaxCount() - fileEntities.size());
                reportEntity.setFailed(true);
                mPublishiEntities.put(reportEntity.getContentId(), reportEntity);
            } else {
                Log.d("hh", "shanchu");
                // A report with no queued files left is removed from the publishing database and
                // not shown.
                mDbPublishingDao.deletePublishing(reportEntity.getContentId());
            }
        }
        // With no resumable report the header stays empty, because all its views were removed
        // above.
        if (!mPublishiEntities.isEmpty()) {
            mPublishingLayout.setDatas(mPublishiEntities);
            mPublishingLayout.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (mPublishModeService == null) {

            mPublishModeService = new PersonalPublishModeService(MyApplication.getInstance(), mHandler);
        }
        return inflater.inflate(R.layout.fragment_dynamic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        if (UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo() != null) {
            checkHasPublishTask();
        }
    }

    private void initView(View v) {
        // Inflated with no parent so it can be added as a list header view.
        mPublishingLayout = (PublishingLayout) LayoutInflater.from(MyApplication.getInstance())
                .inflate(R.layout.dynamic_publishing_layout, null);

        mPullRefreshListView = (TouchHandlerPullToRefreshListView) v.findViewById(R.id.listView);
        // Registers this fragment as the list's touch listener; handleTouchEvent shows or hides
        // the parent's title bar.
        mPullRefreshListView.setOnTouchListener(this);
        mListView = mPullRefreshListView.getRefreshableView();
        // The header is added here in onViewCreated, before onActivityCreated calls setAdapter in
        // initData.
        mListView.addHeaderView(mPublishingLayout);
        mLoaddingLayout = v.findViewById(R.id.progressing);
        mRefreshLayout = v.findViewById(R.id.refresh);
    }

    /**
     * Error state: refresh button visible, spinner hidden; loadding and success set the other two
     * combinations.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initListener();
    }

    /**
     * Needs activity from onAttach and the views from initView, which is why it runs in
     * onActivityCreated.
     */
    private void initData() {
        mPublishItems = new ArrayList<PublishItemEntity>();
        mPublishAdapter = new PublishAdapter(activity, mPublishItems, 2, this);
        mListView.setAdapter(mPublishAdapter);
        loadding();
        // Set before loadCacheData, which clears it again through setDatas when a cached list
        // exists.
        isFirst = true;
        loadCacheData();
        // A null release time with mode 0 asks for the newest page; pull-down, the refresh button,
        // onUpdate and a finished upload use the same call.
        mPublishModeService.getDynamic(UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(),
                null, mPageSize, 0);
    }

    public void loadCacheData() {
        List<PublishItemEntity> result = null;
        // Cached items are shown at once while the network request is pending; an empty or missing
        // string leaves the list empty.
        String json = DBMgr.getInstance().getRecommendData(CACHE_TAG);
        if (!StringUtils.isEmpty(json)) {
            Gson gson = new Gson();
            result = gson.fromJson(json, new TypeToken<List<PublishItemEntity>>() {
            }.getType());
        }
        if (result != null) {
            setDatas(result);
        }
    }

    private void initListener() {
        mPublishingLayout.setOnItemClickLinstener(this);
        mRefreshLayout.setOnClickListener(this);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads the first page from scratch.
                mPublishModeService.getDynamic(UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(),
                        null, mPageSize, 0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up uses the release time of the last item as the paging cursor with mode 2;
                // an empty list sends null.
                String releaseTime = mPublishItems.isEmpty() ? null : String.valueOf(mPublishItems
                        .get(mPublishItems.size() - 1).getReleaseTime());
                mPublishModeService.getDynamic(UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(),
                        releaseTime, mPageSize, 2);
            }
        });

        mPullRefreshListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // 减去ListView头部的数量
                int headerPosition = position - mListView.getHeaderViewsCount();
                // header and footer rows (the publishing header, the pull views) are no items
                if (headerPosition < 0 || headerPosition >= mPublishItems.size()) {
                    return;
                }
                final PublishItemEntity publishItemEntity = mPublishItems.get(headerPosition);
                // Only content types 5 and 6 open from a row tap, through startRecommendActivity;
                // other rows react only to their child buttons.
                if (publishItemEntity.getContentType() == 5 || publishItemEntity.getContentType() == 6) {
                    startRecommendActivity(publishItemEntity);
                }
            }

        });
    }

    /**
     * Replaces the whole list, hides both the spinner and the refresh view, and clears isFirst so
     * later failures keep the list shown.
     */
    private void setDatas(List<PublishItemEntity> datas) {
        success();
        isFirst = false;
        mPullRefreshListView.onRefreshComplete();
        mPublishAdapter.setDatas(datas);
        // The adapter may hold its own list, so the field is re-read to keep position tags and
        // mPublishItems in step.
        mPublishItems = mPublishAdapter.getDatas();
    }

    /**
     * Appends a later page at the end of the list.
     */
    private void addMoreDatas(ArrayList<PublishItemEntity> datas) {
        mPullRefreshListView.onRefreshComplete();
        mPublishAdapter.addDatas(datas);
        mPublishItems = mPublishAdapter.getDatas();
    }

    /**
     * Prepends newer items to the front of the list.
     */
    private void addPreviousDatas(ArrayList<PublishItemEntity> datas) {
        mPullRefreshListView.onRefreshComplete();
        mPublishAdapter.addDatasToFirst(datas);
        mPublishItems = mPublishAdapter.getDatas();
    }

    private void toastNoNetWork() {
        ToastUtils.show(activity, getString(R.string.none_network_info));
    }

    /**
     * Handles the refresh view and the item child views; PublishAdapter is given this fragment as
     * its click listener, and each item view's tag is read as a position in mPublishItems.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                loadding();
                mPublishModeService.getDynamic(UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(),
                        null, mPageSize, 0);
                break;
            case R.id.item_dynamic_comment_ll_1:
            case R.id.item_dynamic_comment_ll_2:
            case R.id.item_dynamic_comment_ll_3:
            case R.id.item_dynamic_comment_all:
            case R.id.comment_tv_btn: {
                // 评论
                int position = (Integer) v.getTag();
                Intent intent = new Intent(activity, CommentActivity.class);
                PublishItemEntity itemEntity = mPublishItems.get(position);
                if (itemEntity != null) {
                    intent.putExtra("id", itemEntity.getContentId());
                    intent.putExtra("type", itemEntity.getContentType());
                    intent.putExtra("nickname", itemEntity.getNickName());
                    intent.putExtra("title", itemEntity.getTitle());
                    intent.putExtra("count", itemEntity.getCommentNum() + "");
                    startActivityForResult(intent, 100);
                }
            }
                break;
            case R.id.item_dynamic_pic:
                // 预览图片大图
                int position = (Integer) v.getTag();
                PublishItemEntity itemEntity = mPublishItems.get(position);
                // Only content type 2 with at least one picture opens the large-image viewer, at
                // picture 0.
                if (itemEntity.getContentType() == 2
                        && itemEntity.getPics() != null && !itemEntity.getPics().isEmpty()) {
                    startActivitySingleLargImage(itemEntity, 0, v);
                }
                break;

            case R.id.selectorview:// 预览视频
                position = (Integer) v.getTag();
                PublishItemEntity liveItemEntity = mPublishItems.get(position);
                // Type 1 makes startLivingDetailActivity open LivingActivity.
                startLivingDetailActivity(liveItemEntity, position, 1);
                break;
            case R.id.like_btn_view_dynamic:
            case R.id.like_btn_view:
                // Liking needs a network connection and a logged-in user; otherwise a toast is
                // shown or login is opened.
                if (!PhoneInfoUtils.isNetworkOpen(MyApplication.getInstance())) {
                    toastNoNetWork();
                } else {
                    if (!checkIsLogin()) {
                        ((MainActivity) activity).startLoginActivity();
                    } else {
                        // A like is one-way: only an unselected button acts, and it is disabled
                        // afterwards, so repeat taps do nothing. The item and its support list
                        // change locally before the praise request is sent, so the count updates
                        // at once.
                        if (!v.isSelected()) {
                            position = (Integer) v.getTag();
                            v.setSelected(true);
                            v.findViewById(R.id.like_btn_text).setSelected(true);
                            v.setEnabled(false);
                            v.clearAnimation();
                            Utils.createPraiseAnimation(v.findViewById(R.id.like_btn_ic));
                            mPublishItems.get(position).setSupport(true);
                            addSupportUser(position);
                            mPublishModeService.praise(
                                    UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(),
                                    mPublishItems.get(position).getContentId(),
                                    mPublishItems.get(position).getContentType() + "");
                        }
                    }
                }
                break;
            case R.id.item_publish_head_icon: {
                if (!checkIsLogin()) {
                    ((MainActivity) activity).startLoginActivity();
                } else {
                    // 头像图片
                    position = (Integer) v.getTag();
                    Intent i = new Intent(activity, PersonalActivity.class);
                    i.putExtra("userCode", mPublishItems.get(position).getUserCode());
                    startActivity(i);
                }
            }
                break;
            case R.id.collect_tv_btn:

                if (!PhoneInfoUtils.isNetworkOpen(MyApplication.getInstance())) {
                    toastNoNetWork();
                } else {
                    if (!checkIsLogin()) {
                        ((MainActivity) activity).startLoginActivity();
                    } else {
                        // The button's selected state mirrors the collected flag. Each tap updates
                        // the item locally, sends collect or deleteCollect, shows a toast and then
                        // flips the state.
                        position = (Integer) v.getTag();
                        if (v.isSelected()) {
                            ToastUtils.myToast(activity.getApplicationContext(),
                                    getResources().getString(R.string.cancel_collection),
                                    R.drawable.star_my);
                            mPublishItems.get(position).setCollect(false);
                            mPublishModeService.deleteCollect(UserConfig.getInstanse(
                                    MyApplication.getInstance()).getUserCode(),
                                    mPublishItems.get(position).getContentId(),
                                    mPublishItems.get(position).getContentType() + "");
                        } else {
                            ToastUtils.myToast(MyApplication.getInstance(),
                                    getResources().getString(R.string.collected),
                                    R.drawable.star_my);
                            mPublishItems.get(position).setCollect(true);
                            // 已经收藏或取消收藏的代码

                            mPublishModeService.collect(
                                    UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(),
                                    mPublishItems.get(position).getContentId(),
                                    mPublishItems.get(position).getContentType() + "");
                        }
                        v.setSelected(!v.isSelected());
                    }

                }
                break;
            case R.id.retransmission_tv_btn:
                // With an empty list there is no item to share, so the tap is ignored.
                if (!mPublishItems.isEmpty()) {
                    position = (Integer) v.getTag();
                    ((MainActivity) activity).showShareWindow(mPublishItems.get(position));
                }
                break;
            case R.id.detail_tv_btn:
                // 详情
                position = (Integer) v.getTag();
                // Type 2 makes startLivingDetailActivity open ReportDetailActivity.
                startLivingDetailActivity(mPublishItems.get(position), position, 2);
                break;
        }
    }

    /**
     * Puts the current user first in the item's support users and adds 1 to its support total and
     * hot count (total 4 becomes 5), then redraws. It does nothing when logged out, and it creates
     * the list if the item had none.
     */
    private void addSupportUser(int position) {
        UserInfoEntity.UserInfo userInfo = UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo();
        if (userInfo != null) {
            mPublishItems = mPublishAdapter.getDatas();
            PublishItemEntity itemEntity = mPublishItems.get(position);
            List<SupportUser> supportUsers = itemEntity.getSupportUsers();
            if (supportUsers == null) {
                supportUsers = new ArrayList<SupportUser>();
            }
            SupportUser supportUser = new SupportUser();
            supportUser.setIconUrl(userInfo.getIconUrl());
            supportUser.setNickName(userInfo.getNickName());
            supportUser.setUserCode(userInfo.getUserCode());
            supportUser.setSex(userInfo.getSex());
            supportUser.setV(userInfo.getV());
            supportUsers.add(0, supportUser);
            itemEntity.setSupportUsers(supportUsers);
            itemEntity.setSupportTotal(itemEntity.getSupportTotal() + 1);
            itemEntity.setHotNum(itemEntity.getHotNum() + 1);
            mPublishAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 是不是已经登陆
     */
    private boolean checkIsLogin() {
        return UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo() != null;
    }

    /**
     * Picture click inside an item's grid: the grid's tag holds the item position, and the clicked
     * position minus one is the picture index, so position 1 opens picture 0.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = parent.getTag();
        if (tag instanceof Integer) {
            int pos = (Integer) tag;
            PublishItemEntity itemEntity = mPublishItems.get(pos);
            startActivitySingleLargImage(itemEntity, position - 1, view.findViewById(R.id.item_publish_item_pic));
        }
    }

    /**
     * Starts the large-image viewer with the content id, the starting picture index and the
     * ordered picture ids; v is passed on as the view the viewer opens from.
     */
    private void startActivitySingleLargImage(PublishItemEntity publishItemEntity, int postion, View v) {
        Intent intent = new Intent();
        intent.putExtra("picIndex", postion);
        intent.putExtra("file_id", publishItemEntity.getContentId());
        intent.putCharSequenceArrayListExtra("picIds", getCharSequenceList(publishItemEntity.getPics()));
        ActivityUtils.startSingleLargeImageActivity(activity, intent, v);
    }

    /**
     * Copies each picture's id into a new list in the same order, for
     * putCharSequenceArrayListExtra.
     */
    public ArrayList<CharSequence> getCharSequenceList(ArrayList<PictureListEntity> pictures) {
        ArrayList<CharSequence> charSequenceList = new ArrayList<CharSequence>();
        int size = pictures.size();
        for (int i = 0; i < size; i++) {
            charSequenceList.add(i, pictures.get(i).getId());
        }
        return charSequenceList;
    }

    /**
     * type 1 opens LivingActivity, any other value opens ReportDetailActivity. The cover path is
     * the first picture's URL A, or an empty string when the item has no pictures.
     */
    private void startLivingDetailActivity(PublishItemEntity itemEntity, int index, int type) {
        Intent intent = new Intent(activity, type == 1 ? LivingActivity.class
                : ReportDetailActivity.class);
        intent.putExtra("id", itemEntity.getContentId());
        intent.putExtra("index", index);
        intent.putExtra("userCode", itemEntity.getUserCode());
        intent.putExtra("title", itemEntity.getTitle());
        intent.putExtra("type", itemEntity.getContentType());
        intent.putExtra(
                "coverPath",
                itemEntity.getPics() == null ? "" : itemEntity.getPics().isEmpty() ? "" : itemEntity
                        .getPics().get(0).getPicUrlA());
        startActivity(intent);
    }

    // 打开推介的资源
    private void startRecommendActivity(PublishItemEntity itemEntity) {
        // The file name is the part of the URL after the last '/', URL-decoded; the File under
        // external storage is used only to read its extension. For a name like "notes.PDF"
        // getMIMEType returns application/pdf, so the URL goes to ACTION_VIEW; an unmatched
        // extension opens the in-app web page instead.
        String fileName = itemEntity.getAnUrl().substring(itemEntity.getAnUrl().lastIndexOf("/") + 1);
        fileName = URLDecoder.decode(fileName);
        File dir = Environment.getExternalStorageDirectory();

        File file = new File(dir, fileName);
        String type = getMIMEType(file);
        if (!StringUtils.isEmpty(type)) {
            Uri uri = Uri.parse(itemEntity.getAnUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_DEFAULT);// 默认的
            // Needed when starting an activity outside the current task; here it lets the handling
            // app open in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 新的任务栈中
            activity.startActivity(intent);
        } else {
            // Fallback for unknown file types: the URL is shown full screen with JavaScript
            // enabled, along with the title and cover URL.
            Intent intent = new Intent(activity, CommonWebActivity.class);
            MLog.e("url = " + itemEntity.getAnUrl());
            intent.putExtra("title", itemEntity.getTitle());
            intent.putExtra("url", itemEntity.getAnUrl());
            intent.putExtra("isFullScreen", true);
            intent.putExtra("isJavaScript", true);
            intent.putExtra("picUrl",itemEntity.getCoverUrl());
            activity.startActivity(intent);
        }
    }

    // 如果是手机支持的格式就打开手机应用，否则打开公用的浏览器
    private String getMIMEType(File f) {
        // Returns null for any extension not listed, which makes startRecommendActivity choose the
        // web page.
        String type = null;
        String fName = f.getName();
        // 取得扩展名
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

        if (end.equals("pdf")) {
            type = "application/pdf";
        } else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf")
                || end.equals("ogg") || end.equals("wav")) {
            type = "audio/*";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video/*";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg")
                || end.equals("bmp")) {
            type = "image/*";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        }
        return type;
    }

    // 正在上传
    @Override
    public void onItemClicked(View v) {
        // Clicks from the pending-upload header; each row's tag holds its report's contentId.
        switch (v.getId()) {
            case R.id.item_publishing_layout:
                // A retry needs a network connection and a logged-in user; otherwise a toast is
                // shown or login is opened.
                if (!PhoneInfoUtils.isNetworkOpen(MyApplication.getInstance())) {
                    toastNoNetWork();
                } else {
                    if (UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo() != null) {
                        tryPublishingReporte((String) v.getTag());
                    } else {
                        ((MainActivity) activity).startLoginActivity();
                    }
                }
                break;
            case R.id.item_publishing_cancel:
                showDeleteDialog((String) v.getTag());
                break;
        }
    }

    /**
     * Only a report marked failed is restarted: the flag is cleared, the header redrawn, and the
     * upload service started, which resumes from the files still queued in the database.
     */
    private void tryPublishingReporte(String contentId) {
        ReportEntity report = mPublishiEntities.get(contentId);
        if (report.isFailed()) {
            report.setFailed(false);
            mPublishingLayout.setDatas(mPublishiEntities);
            mPublishingLayout.notifyDataSetChanged();
            UploadTool.startService(activity);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // activity is stored before registerReceiver, which registers through it; the receiver and
        // EventBus are released again in onDetach.
        this.activity = activity;
        registerReceiver();
        EventBus.getDefault().register(this);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        unRegisterReceiver();
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Scrolls to the top; the null check covers a call before initView has run.
     * selectFirstPosition below does the same without it.
     */
    public void setSelectionToFirst() {
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    /**
     * Only the first button deletes. The entry is looked up again when it is tapped, so one
     * already removed by a finished upload is skipped.
     */
    private void showDeleteDialog(final String tag) {
        OptionDialog.Builder builder = new OptionDialog.Builder(activity);
        OptionDialog dialog = builder.setMessage(getString(R.string.dialog_delete_msg))
                .setSecondButton(R.string.cancle, null)
                .setFristButton(R.string.download_del_btn_str, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReportEntity reportEntity = mPublishiEntities.get(tag);
                        if (reportEntity != null) {
                            deletePublishingReporte(reportEntity);
                        }

                    }
                })
                .create(R.style.Dialog);
        dialog.show();
    }

    /**
     * Cancels a pending report: tells the server, then removes it from the header, the map, the
     * publishing database and, if a matching row with status 205 exists, the local report store.
     */
    private void deletePublishingReporte(ReportEntity reportEntity) {
        // 取消发布
        String contentId = reportEntity.getContentId();
        mPublishModeService.deleteReporte(UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(),
                reportEntity.getContentId(), reportEntity.getMappingId());
        mPublishingLayout.removeItemView(contentId);
        mPublishiEntities.remove(contentId);
        mDbPublishingDao.deletePublishing(contentId);
        ReportEntity loacalData = getLoacalData(contentId);
        if (loacalData != null) {
            DBReportEntityUtil.getInstance(MyApplication.getInstance()).remove(loacalData.getPersistentId());
        }
    }

    // 根据服务器的id(contentId)返回本地mId未Persistent_id的
    private ReportEntity getLoacalData(String contentId) {
        // Finds the local report with status 205 for this server contentId, so its persistent id
        // can be removed.
        ReportEntity entity = DBReportEntityUtil.getInstance(MyApplication.getInstance()).queryByIdStatus(
                205, contentId);
        return entity;

    }

    // 销毁
    @Override
    public void onDestroy() {
        // The current list is saved under CACHE_TAG so the next loadCacheData can show it before
        // the network answers.
        mPublishiEntities.clear();
        ((MainActivity) activity).saveChcheDatas(CACHE_TAG, mPublishItems);
        super.onDestroy();
    }

    /**
     * 注册广播
     */
    public void registerReceiver() {
        try {
            mPublishReceiver = new PublishReceiver();
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(ACTION_PUBLISH);
            mIntentFilter.addAction(ACTION_PUBLISH_SUCCESS);
            mIntentFilter.addAction(ACTION_PUBLISH_FAIL);
            mIntentFilter.addAction(ACTION_DELETE_SUCCESS);
            // Priority 1000 only affects ordered broadcasts. From Android 13 (TIRAMISU) an export
            // flag is required; RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
            mIntentFilter.setPriority(1000);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(mPublishReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(mPublishReceiver, mIntentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消注册广播
     */
    public void unRegisterReceiver() {
        try {
            // Throws IllegalArgumentException when the receiver was never registered, for example
            // after registerReceiver failed; it is caught and printed.
            activity.unregisterReceiver(mPublishReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private class PublishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each success broadcast adds one to progress. A "noFile" filePath still counts but
            // marks the report failed. When progress reaches maxCount (max 3: 2 becomes 3), the
            // row is removed and the feed reloaded.
            if (ACTION_PUBLISH_SUCCESS.equals(action)) {
                Bundle bundle = intent.getExtras();
                String nofile = bundle.getString("filePath");
                String contentId = bundle.getString("contentId");
                ReportEntity reportEntity = mPublishiEntities.get(contentId);
                if (reportEntity != null) {
                    reportEntity.setProgress(reportEntity.getProgress() + 1);
                    reportEntity.setFailed(false);
                    if (!StringUtils.isEmpty(nofile)
                            && "noFile".equals(nofile)) {
                        reportEntity.setFailed(true);
                    }
                    mPublishingLayout.setDatas(mPublishiEntities);
                    mPublishingLayout.notifyDataSetChanged();
                    if (reportEntity.getProgress() == reportEntity.getMaxCount()) {
                        mPublishiEntities.remove(contentId);
                        mPublishingLayout.removeItemView(contentId);
                        mPublishModeService
                                .getDynamic(UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(),
                                        null, mPageSize, 0);
                    }
                }
            } else if (ACTION_PUBLISH_FAIL.equals(action)) {
                // Marks the report failed so its header row offers a retry; unknown contentIds are
                // ignored.
                String contentId = intent.getExtras().getString("contentId");
                ReportEntity reportEntity = mPublishiEntities.get(contentId);
                if (reportEntity != null) {
                    reportEntity.setFailed(true);
                    mPublishingLayout.setDatas(mPublishiEntities);
                    mPublishingLayout.notifyDataSetChanged();
                }
            } else if (ACTION_PUBLISH.equals(action)) {
                // A new pending report is added only while the fragment is added and a user is
                // logged in; an existing contentId is replaced by the new entity.
                if (isAdded()
                        && UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo() != null) {
                    ReportEntity publishingEntity = (ReportEntity) intent
                            .getSerializableExtra(PUBLISHING);
                    mPublishiEntities.put(publishingEntity.getContentId(), publishingEntity);
                    mPublishingLayout.setDatas(mPublishiEntities);
                    mPublishingLayout.notifyDataSetChanged();
                }
            } else if (ACTION_DELETE_SUCCESS.equals(action)) {
                System.out.println("删除成功，刷新数据");
                // A successful delete reloads the feed and the pending header.
                onUpdate();

            }
        }
    }

    @Override
    public void onUpdate() {
        // Also reached from the receiver, so the service is created here if it is still null.
        if (mPublishModeService == null) {
            mPublishModeService = new PersonalPublishModeService(MyApplication.getInstance(), mHandler);
        }
        mPublishModeService.getDynamic(UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(),
                null, mPageSize, 0);
        // The pending header is rebuilt only for a logged-in user and once onCreate has created
        // the DAO.
        if (UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo() != null
                && mDbPublishingDao != null) {
            checkHasPublishTask();
        }
    }

    public void selectFirstPosition() {
        mListView.setSelection(0);
    }

    // 监听TouchEvent事件
    private float firstX;
    private float firstY;

    @Override
    public void handleTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstX = event.getX();
                firstY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float lastY = event.getY();
                float lastX = event.getX();
                // A gesture counts as vertical when it moved more in y than in x and a parent
                // HomeFragment exists. A finger moving down (y 300 to 500, x moved 20) shows the
                // title bar; moving up hides it.
                boolean flag = Math.abs(lastX - firstX) < Math.abs(lastY - firstY)
                        && homeFragment != null;
                if (lastY > firstY && flag) {
                    homeFragment.ShowTitleBar();
                } else if (lastY < firstY && flag) {

                    homeFragment.HidenTitleBar();
                }
                break;
        }
    }

    /**
     * EventBus calls this for each CommentChanged event posted while this fragment is registered;
     * the adapter updates the matching row in mListView.
     */
    public void onEvent(CommentChanged commentChanged) {
        mPublishAdapter.onEvent(commentChanged, mListView);

    }

}
