/*
 * Shows a live page: a horizontal strip of current living entries placed in a header above a
 * pull-to-refresh, multi-column list of past lives that loads more as the user scrolls. Every load
 * goes through requestLivingData, whose invokeBy code decides the indicator to drive and how
 * dueSuccessData or dueFailureData treats the result. A successful first page is written to the
 * local cache, and that cache is read back when the initial request fails. While the layout is
 * visible, a Handler polls the online state of the shown living users every five minutes. The
 * remind area is updated from the user's live state.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.LivingActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.adapter.LiveHistoryAdapter;
import com.zalvono.androidclient.tdtuku.adapter.LivingAdapter;
import com.zalvono.androidclient.tdtuku.common.PLA_AdapterView;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.common.tabmini.BaseLayout;
import com.zalvono.androidclient.tdtuku.common.tabmini.InitView;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.entity.LivePageEntity;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.utils.ViewMonitorFV;
import com.zalvono.androidclient.tdtuku.widget.MultiColumnPullToRefreshListView;
import com.zalvono.androidclient.tdtuku.widget.MultiPagingView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 直播列表
 */
@InitView(layoutId = R.layout.layout_live)
public class LiveLayout extends BaseLayout implements PLA_AdapterView.OnItemClickListener,
        ViewMonitorFV.OnVisibilityChangedListener, Handler.Callback{

    /**
     * Adapter of the horizontal living strip; null until a response holds at least one living
     * entry, so requestOnline does nothing before then.
     */
    private LivingAdapter mLivingAdapter;

    private static final int ONLINE_WHAT = 2202;
    private static final String CACHE_TAG = "live";
    /**
     * 5 * 60 * 1000 = 300000 ms, the wait between online-state refreshes.
     */
    private static final int ONLINE_DELAY = 5*60*1000;
    private HListView mLivingListView;
    private MultiPagingView mPagingView;
    private LiveHistoryAdapter mHistoryAdapter;
    private MultiColumnPullToRefreshListView mLiveHistoryListView;
    private View mRemindLayout;
    private TextView mRemindText;
    private LiveFragment.CallBack mCallBack;
    private Handler mOnlineHandler;
    /**
     * Time in ms when the living strip was last built or its online state refreshed;
     * onVisibilityChanged subtracts the time since then from the polling delay.
     */
    private long lastUpdateTime;
    private View mLiveTitleLiving;
    /**
     * Last parsed response, kept whether or not it reported success; getLiveId, updateLiveStatus
     * and updateLiveStatusViews read it.
     */
    private LivePageEntity mPageEntity;

    public LiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initViews() {

        // The paging view supplies the history list, which then gets its header rows and a footer
        // inflated by getHeaderView.
        mPagingView = (MultiPagingView)findViewById(R.id.recommend_pagingview);
        mLiveHistoryListView = mPagingView.initTargetView(true);
        mLiveHistoryListView.setOnItemClickListener(this);
        mLiveHistoryListView.addFirstHeaderView(R.dimen.title_bar_height, -1);
        mLiveHistoryListView.addSecondHeaderView();
        mLiveHistoryListView.addFooterView(getHeaderView());

        // Inflated without a parent; it holds the horizontal living list, the remind area and the
        // living title, and is added as a header of the history list.
        View headerLayout = LayoutInflater.from(getContext()).inflate(R.layout.live_head_view, null);

        mLivingListView = (HListView)headerLayout.findViewById(R.id.living_listview);
        mLiveHistoryListView.addHeaderView(headerLayout);

        mRemindLayout = headerLayout.findViewById(R.id.remind_layout);
        mRemindText = (TextView)headerLayout.findViewById(R.id.remind_text);
        mLiveTitleLiving = headerLayout.findViewById(R.id.live_title_living);

        // Runs after the lookups above because it sets listeners on mLiveHistoryListView,
        // mPagingView and mLivingListView.
        registerListener();

        setRequestInit();

        mOnlineHandler = new Handler(this);
        // Starting from creation time makes the first poll wait the full delay, less the time
        // since the layout was built.
        lastUpdateTime = new Date().getTime();

    }

    @Override
    public void initDatas() {
        requestLivingData(0, 65281);

    }

    @Override
    public void feedback() {
        UserFeedBackTool.feedBackDelay(901, null);
        super.feedback();
    }

    private View getHeaderView() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.headerview, null);
        return v;
    }

    // invokeBy: 65281 initial load, 65282 pull-down refresh, 65283 scroll-up load, 65284 cached data
    private void requestLivingData(final int offset,final int invokeBy){
        // Set before every request; hasLive treats 3 as not live until a successful response
        // stores the server's value.
        UserMgr.getInstance().setHasLiving(3);
        // Guests send a null user code.
        String userCode = null;
        if (UserMgr.getInstance().isLogin()){
            userCode = UserMgr.getInstance().getUserID();
        }

        ProtocolService.getLiveHistory(offset, userCode, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // Only the initial load and pull-down refresh show the list's refreshing state;
                // load-more is shown by the paging view.
                if(invokeBy == 65281
                        ||invokeBy == 65282){
                    mLiveHistoryListView.onRefreshing();
                }

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A result that Utils.invalidate rejects goes through onFailure(null, null), so it
                // gets the same cache fallback or message and the same indicator cleanup.
                if (Utils.invalidate(getContext(), responseInfo.result)) {
                    // An IllegalStateException while handling the data is dropped, and
                    // onLoadComplete still runs so the indicator stops.
                    try{
                        dueSuccessData(offset, responseInfo.result, invokeBy);
                    }catch(IllegalStateException e){

                    }
                    onLoadComplete(invokeBy);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dueFailureData(offset, invokeBy);
                onLoadComplete(invokeBy);
            }
        });

    }

    private void registerListener(){

        //pull down to refresh
        mLiveHistoryListView.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {

            //When the user draw down to refresh,then the onRefresh will call
            @Override
            public void onRefresh() {
                // Clearing the no-more flag lets scroll-up loading resume after a refresh.
                if(mPagingView != null){
                    mPagingView.setNoMore(false);
                }
                requestLivingData(0,65282);

            }
        });

        //scroll up to load
        mPagingView.setOnLoadListener(new MultiPagingView.LoadingListener(){

            @Override
            public void onLoadData() {
                // The offset is the number of history items already shown, e.g. 20 items request
                // offset 20; with no adapter yet, no first page exists and nothing is requested.
                if(mHistoryAdapter != null)
                    requestLivingData(mHistoryAdapter.getCount(), 65283);
            }

        });

        mLivingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View view,
                                    int position, long viewId) {

                // The horizontal list has no header rows, so the position indexes the adapter
                // directly.
                startActivity(mLivingAdapter.getItem(position));

            }
        });
    }

    /**
     * Parses the response, caches it when allowed, then fills the history list and the living
     * strip; the cached-data path (65284) reuses this with offset 0.
     */
    private void dueSuccessData(int offset, String result, int invokeBy) throws IllegalStateException {

        Gson gson = new Gson();

        Type type = new TypeToken<LivePageEntity>(){}.getType();

        LivePageEntity lpItem = gson.fromJson(result, type);
        mPageEntity = lpItem;

        // Only a successful first page is cached; cached data and later pages are not written.
        // The cache is replaced, delete then add, so one entry stays under the tag.
        if (invokeBy != 65284 && invokeBy != 65283 && lpItem.isSuccess()){
            DBMgr.getInstance().delCache(CACHE_TAG);
            DBMgr.getInstance().addCacheData(result, CACHE_TAG);
        }

        // Only a successful response updates the user's live state, marks the layout loaded and
        // calls the callback; this includes cached data and load-more pages.
        if(lpItem.isSuccess()){
            UserMgr.getInstance().setHasLiving(lpItem.hasLive());

            setRequestSuccess();
            if(mCallBack != null)mCallBack.onSuccess();

            List<PublishItemEntity> entityData = lpItem.getHistoryLives();

            // Load-more appends to the existing adapter, or marks the end when the page is empty.
            if(invokeBy == 65283){

                if(entityData != null && entityData.size()>0){
                    mHistoryAdapter.addAll(entityData);
                } else {
                    mPagingView.setNoMore(true);
                }
            }else{

                // On the initial load, a refresh or cached data, the adapter is replaced only when
                // the page has items; an empty page leaves the previous list in place.
                if(entityData != null && entityData.size()>0){
                    mHistoryAdapter = new LiveHistoryAdapter(getActivity(), entityData);
                    mLiveHistoryListView.setAdapter(mHistoryAdapter);
                    mPagingView.setNoMore(false);
                }

                List<PublishItemEntity> data = lpItem.getLivings();

                if(data != null && data.size()>0){

                    // The logged-in user's own living entry shows online whatever the server
                    // reported: LivingAdapter.getOnlineDrawable does that.

                    int dvalue = getResources().getDimensionPixelSize(R.dimen.live_layout_padding_left);
                    int spaceWidth = getResources().getDimensionPixelSize(R.dimen.living_list_view_space);
                    // Strip height is 38% of the screen width, e.g. 1080 px gives 410 px.
                    int height = getLivingListViewHeight();
                    int itemWidth;
                    // Example with a 1080 px screen, 30 px padding and 20 px spacing: one item is
                    // 1080 - 60 = 1020; two items are (1020 - 20) / 2 = 500; three or more are
                    // round(980 / 7 * 3) = 420, so about two and a third items fit on screen.
                    if(data.size()==1){
                        itemWidth = PhoneInfoUtils.getWidth() - dvalue*2;
                    }else if(data.size()==2){
                        itemWidth = (PhoneInfoUtils.getWidth() - dvalue*2-spaceWidth)/2;
                    }else{
                        itemWidth = (int)Math.round((PhoneInfoUtils.getWidth() - dvalue*2 -spaceWidth*2) / 7.0 * 3.0) ;
                    }
                    // Total strip width, e.g. three items of 420 with 20 spacing: (420 + 20) * 3 -
                    // 20 = 1300, which is then capped at 1080.
                    int allWidth =(itemWidth+spaceWidth)*data.size()-spaceWidth;



                    // The header's HListView scrolls sideways, so it is no wider than the screen;
                    // LivingAdapter sizes the rows of one or two items.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Math.min(allWidth, PhoneInfoUtils.getWidth()),height);

                    mLivingListView.setLayoutParams(param);

                    mLivingAdapter = new LivingAdapter(getContext(), data);
                    mLivingAdapter.setItemHeight(height);

                    mLivingListView.setAdapter(mLivingAdapter);
                    mLivingListView.setVisibility(View.VISIBLE);
                    mLiveTitleLiving.setVisibility(View.VISIBLE);

                    // The strip was just built from fresh data, so the online-poll timer restarts
                    // from now.
                    lastUpdateTime = new Date().getTime();
                }
                if(invokeBy == 65281
                        ||invokeBy == 65282){
                    //等待直播页面数据返回和加载历史列表数据后再更新状态，避免控件为null的引起的NullPointException
                    updateLiveStatusViews();
                }
            }

        }else{
            // An unsuccessful response shows the empty state on the initial load and a toast on
            // refresh; load-more and cached data show nothing.
            if(invokeBy == 65281){
                mPagingView.setNoData(R.string.no_data);
                setInit(false);
            } else if(invokeBy == 65282){
                ToastUtils.show(mContext, R.string.load_more_fail);
            }
        }
    }



    /**
     * On a failed initial load, cached data is shown if any exists, otherwise a retry view whose
     * refresh repeats the initial request at offset 0; refresh and load-more failures only show a
     * toast.
     */
    private void dueFailureData(int offset, final int invokeBy) {

        if(invokeBy == 65281){

            if(haveCache()){
                //直播页面加载缓存
                loadCacheData();
            }else{
                //直播页面请求网络失败
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        requestLivingData(0, invokeBy);
                    }
                });

            }
        }else if(invokeBy  == 65282){
            //刷新列表请求网络失败
            ToastUtils.show(mContext, R.string.request_fail);

        }else{
            //加载历史列表请求网络失败
            ToastUtils.show(mContext, R.string.load_more_fail);

        }
    }

    //列表点击事件
    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {

        // Header rows come before the history items, so they are subtracted; a tap on a header
        // gives a negative index and is ignored.
        int p = position - parent.getHeaderViewsCount() ;

        if(p>=0)
            startActivity(mHistoryAdapter.getItem(p));

    }

    public boolean hasLive(){

        // True only for stored values 1 or 2.
        int hasLive = UserMgr.getInstance().getHasLiving();
        return hasLive ==2 || hasLive==1;

    }

    /**
     * Opens LivingActivity with the item's content id and cover URL as the "id" and "coverPath"
     * extras.
     */
    private void startActivity(PublishItemEntity data){
        Intent i = new Intent(mContext, LivingActivity.class);
        i.putExtra("id", data.getContentId());
        i.putExtra("coverPath", data.getCoverUrl());
        getActivity().startActivity(i);
    }


    @Override
    public void onVisibilityChanged(boolean isVisibilityToUser) {
        if(isVisibilityToUser){
            // The first poll waits only for what is left of the five minutes, e.g. 2 minutes after
            // the last update it fires in 180000 ms; past five minutes the delay is negative,
            // which Handler treats as immediate.
            sendEmptyMessageDelayed(ONLINE_DELAY - (new Date().getTime() - lastUpdateTime));
        }else{
            // Polling stops while the layout is hidden.
            mOnlineHandler.removeMessages(ONLINE_WHAT);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each poll schedules the next one, whatever the outcome of the request, so polling
        // continues every five minutes until the layout is hidden.
        if(msg.what == ONLINE_WHAT){
            requestOnline();
            sendEmptyMessageDelayed(ONLINE_DELAY);
        }
        return false;
    }

    private void requestOnline(){

        // Sends the user codes of the living entries shown; the returned map is passed to the
        // adapter to update their online state, and failures are ignored until the next poll.
        if(mLivingAdapter != null){
            ProtocolService.getOnline(mLivingAdapter.getUserCodes(), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Type type = new TypeToken<OnlineEntity>(){}.getType();
                    Gson gson = new Gson();
                    OnlineEntity entity = gson.fromJson(responseInfo.result, type);
                    // A response without a data map leaves the adapter and lastUpdateTime
                    // unchanged.
                    if(entity != null && entity.getData() != null) {
                        mLivingAdapter.updateOnline(entity.getData());
                        lastUpdateTime = new Date().getTime();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                }

            });
        }
    }

    /**
     * Returns this layout so a ViewMonitorFV can report its visibility to onVisibilityChanged.
     */
    public ViewMonitorFV.OnVisibilityChangedListener getVisibilityChangedListener() {
        return this;
    }

    /**
     * Gson target for the online response, whose data is a map of strings handed to
     * LivingAdapter.updateOnline.
     */
    private class OnlineEntity extends BaseEntity {
        private static final long serialVersionUID = 7117203959833321454L;
        private Map<String, String> data;

        public Map<String, String> getData() {
            return data;
        }

        public void setData(Map<String, String> data) {
            this.data = data;
        }
    }

    /**
     * Clearing any pending poll first keeps at most one poll message queued.
     */
    private void sendEmptyMessageDelayed(long proxyMillis) {
        mOnlineHandler.removeMessages(ONLINE_WHAT);
        mOnlineHandler.sendEmptyMessageDelayed(ONLINE_WHAT, proxyMillis);
    }

    /**
     * Replays the cached response through dueSuccessData as code 65284, which neither rewrites the
     * cache nor touches any indicator.
     */
    private void loadCacheData() {

        String cacheData = DBMgr.getInstance().getRecommendData(CACHE_TAG);
        if(!StringUtils.isEmpty(cacheData)){
            dueSuccessData(0, cacheData, 65284);
        }

    }

    /**
     * Stops the indicator that requestLivingData's onStart or the paging view started; cached data
     * (65284) has none.
     */
    private void onLoadComplete(int whatInvoke) {
        switch(whatInvoke){
            case 65281:
            case 65282:
                mLiveHistoryListView.onRefreshComplete();
                break;
            case 65283:
                mPagingView.onLoadComplete();
                break;
        }
    }

    private boolean haveCache() {

        String cacheData = DBMgr.getInstance().getRecommendData(CACHE_TAG);
        return !StringUtils.isEmpty(cacheData);

    }

    /**
     * Applies a live-state change from elsewhere to the stored response and user state, then
     * refreshes the remind area; nothing happens before a response has been parsed.
     */
    public void updateLiveStatus(int status, String liveId){

        if(mPageEntity != null){
            mPageEntity.setHasLive(status);
            mPageEntity.setLiveId(liveId);
            UserMgr.getInstance().setHasLiving(status);
            updateLiveStatusViews();
        }

    }

    /**
     * Live users see the continue-live reminder; otherwise, with no living entries, the create-one
     * reminder is shown and the strip and its title are hidden, and with entries the reminder is
     * hidden.
     */
    public void updateLiveStatusViews(){
        if(hasLive()){
            mRemindLayout.setVisibility(View.VISIBLE);
            mRemindText.setText(R.string.live_remind_continue_live);

        }else{

            if(mPageEntity.getLivings() == null ||mPageEntity.getLivings().size() == 0){
                mRemindLayout.setVisibility(View.VISIBLE);
                mRemindText.setText(R.string.live_remind_create_one);
                mLivingListView.setVisibility(GONE);
                mLiveTitleLiving.setVisibility(GONE);
            }else{
                mRemindLayout.setVisibility(GONE);
            }
        }
    }

    public String getLiveId(){
        return mPageEntity.getLiveId();
    }

    private int getLivingListViewHeight(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return Math.round(dm.widthPixels*0.38f);
    }

    public void setCallBack(LiveFragment.CallBack callBack){
        this.mCallBack = callBack;
    }
}
