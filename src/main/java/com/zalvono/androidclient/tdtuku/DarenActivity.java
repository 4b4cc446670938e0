/*
 * Shows a paged, pull-to-refresh ranking list of users fetched 20 at a time, with a local database
 * cache as a fallback. Every load goes through requestData with an offset. Offset 0 rebuilds the
 * adapter and rewrites the "daren" cache. A non-zero offset, taken from the adapter's current
 * count, either appends a page or marks the list as having no more. When the first page fails, any
 * cached rows are shown; with none, a retry page starts over through initDatas. Tapping a row
 * opens PersonalActivity for that user.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.zalvono.androidclient.tdtuku.adapter.DarenAdapter;
import com.zalvono.androidclient.tdtuku.common.PLA_AdapterView;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.common.tabmini.ITabLoadingPage;
import com.zalvono.androidclient.tdtuku.common.tabmini.SimpleAsyncHandler;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.DaRenListEntity;
import com.zalvono.androidclient.tdtuku.entity.DarenDatas;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.MultiColumnPullToRefreshListView;
import com.zalvono.androidclient.tdtuku.widget.MultiPagingView;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 达人排行
 *
 */
public class DarenActivity extends BaseActivity implements MultiPagingView.LoadingListener,
        MultiColumnPullToRefreshListView.OnRefreshListener, ITabLoadingPage {

    private MultiColumnPullToRefreshListView daRenListView;

    private MultiPagingView mPagingView;

    private DarenAdapter adapter;

    /**
     * Only onRefresh sets this, to true; while it is true, a first-page request does not start the
     * list's own refreshing indicator in onStart.
     */
    private boolean refreshingData = false;

    /**
     * Backing field for the ITabLoadingPage getter and setter; this class only stores it.
     */
    private boolean isRequesting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_daren);
        initViews();
        getRightButton("", getResources().getColor(R.color.title_bg));
        initDatas();
    }
    @Override
    protected void initViews() {
        mPagingView = (MultiPagingView) findViewById(R.id.topic_pagingview);
        // The header views added next shift item positions, and onItemClick takes that shift back
        // off.
        daRenListView = mPagingView.initTargetView(false);
        
        daRenListView.addFirstHeaderView(R.dimen.title_bar_height, -1);
        daRenListView.addSecondHeaderView();

        mPagingView.setOnLoadListener(this);
        daRenListView.setOnRefreshListener(this);

        daRenListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                // Converts the list position to an adapter index. If the list reports two headers,
                // a tap at position 5 opens item 3. Taps on a header give a negative index and are
                // ignored.
                position = position - parent.getHeaderViewsCount();
                if (position >= 0) {
                    Intent intent = new Intent(DarenActivity.this, PersonalActivity.class);
                    intent.putExtra("userCode", String.valueOf(adapter.getItem(position).getUserCode()));
                    startActivity(intent);
                }
            }
        });
        setBackButton();
        setTitle(R.string.star_rank_title);
    }

    @Override
    public void initDatas() {
        UserFeedBackTool.feedBackDelay(904, null);
        // Puts the page into its loading state before the first page is requested from offset 0.
        setRequestInit();
        requestData(0);
    }

    private void requestData(final int offset) {
        // Asks for 20 rows starting at offset; the handler below replaces the list when offset is
        // 0 and appends to it otherwise.
        ProtocolService.superList(offset, 20, new SimpleAsyncHandler(this) {
            @Override
            public void onStart() {
                // Shows the refresh indicator for a first load that was not started by
                // pull-to-refresh.
                if (offset == 0 && !refreshingData) {
                    daRenListView.onRefreshing();
                }
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                daRenListView.onRefreshComplete();
                setRequestSuccess();
                // Only a response that passes Utils.invalidate is parsed. Otherwise a first page
                // stays as it is, and a later page just ends its loading footer.
                if (Utils.invalidate(DarenActivity.this, responseInfo.result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<DaRenListEntity>() {
                    }.getType();
                    DaRenListEntity daRenListEntity = gson.fromJson(responseInfo.result, type);
                    ArrayList<DarenDatas> datas = daRenListEntity.getDatas();
                    // A non-empty first page replaces the cache: the old "daren" rows are deleted,
                    // each new row is stored when the cache reads back empty, and a new adapter is
                    // built from the fresh rows.
                    if (offset == 0) {
                        if (datas != null && datas.size() > 0) {
                            DBMgr.getInstance().delCache("daren");
                            ArrayList<DarenDatas> darenData = DBMgr.getInstance().getDarenData("daren");
                            if (darenData.size() <= 0) {
                                for (int i = 0; i < datas.size(); i++) {
                                    DBMgr.getInstance().addCacheData(datas.get(i).getNickName(), "daren", "", datas.get(i)
                                            .getIsRecommended(), 0, 0, 0, 0, datas.get(i).getIconUrl(), "", datas.get(i)
                                                    .getSignature(), datas.get(i).getReleaseNum(), datas.get(i).getRoleName());
                                }
                            }
                            adapter = new DarenAdapter(DarenActivity.this, datas);
                            daRenListView.setAdapter(adapter);
                        } else {
                            // An empty first page shows the retry page instead of an empty list.
                            setRequestFailure(new RefreshListener() {
                                @Override
                                public void onRefresh() {
                                    initDatas();
                                }
                            });
                        }
                    } else {
                        // Later pages stop the footer, append a non-empty result to the existing
                        // adapter, or set no-more and show a toast when the page is empty.
                        mPagingView.onLoadComplete();
                        if (datas != null && datas.size() > 0) {
                            adapter.addAll(datas);
                        } else {
                            mPagingView.setNoMore(true);
                            ToastUtils.showBottom(DarenActivity.this, R.string.no_more_data);
                        }
                    }
                    // The base handler's onSuccess runs only for responses that passed validation.
                    super.onSuccess(responseInfo);
                } else if (offset != 0) {
                    mPagingView.onLoadComplete();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                daRenListView.onRefreshComplete();
                // A failed first page shows the retry page only when no cached rows exist.
                // Otherwise the cached rows are shown.
                if (offset == 0) {
                    ArrayList<DarenDatas> darenData = DBMgr.getInstance().getDarenData("daren");
                    if (darenData.size() <= 0) {
                        setRequestFailure(new RefreshListener() {
                            @Override
                            public void onRefresh() {
                                initDatas();
                            }
                        });
                    } else {
                        getCacheData();
                    }
                } else {
                    mPagingView.onLoadComplete();
                }
                super.onFailure(error, msg);
            }
        });
    }

    @Override
    public void onLoadData() {
        System.out.println("----onLoadData------------"+adapter);
        // The next page starts at the number of rows already shown, for example 40 after two full
        // pages. Nothing is requested before the first page has created an adapter.
        if (adapter != null) {
            requestData(adapter.getCount());
        }
    }

    @Override
    public void onRefresh() {
        // 下拉刷新
        if (mPagingView != null) {
            // Clears the no-more flag so paging can resume once the list reloads from offset 0.
            mPagingView.setNoMore(false);
        }
        requestData(0);
        refreshingData = true;
    }

    @SuppressWarnings("unused")
    private void getCacheData() {
        // Rebuilds the list from cached rows; an empty cache leaves the current screen as it is.
        ArrayList<DarenDatas> datas = DBMgr.getInstance().getDarenData("daren");
        if (datas.size() > 0) {
            setRequestSuccess();
            adapter = new DarenAdapter(this, datas);
            daRenListView.setAdapter(adapter);
        }
    }

    @Override
    public boolean isRequesting() {
        return isRequesting;
    }

    @Override
    public void setRequesting(boolean flag) {
        isRequesting = flag;
    }

}
