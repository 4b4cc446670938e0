/*
 * Shows topics in a multi-column, pull-to-refresh list that pages through a network topic list,
 * keeps the first page as cached JSON under the "Topic" key, and opens a detail screen when a
 * topic is tapped. initViews sets up the list and its listeners, then calls initDatas. initDatas
 * first shows any cached topics and then requests offset 0. Each reply is parsed with Gson: offset
 * 0 replaces the adapter and the cache, and a positive offset appends to the existing adapter.
 * Paging uses the adapter's item count as the next offset, so a first page must have built the
 * adapter before any further page can load.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.TopicDetailActivity;
import com.zalvono.androidclient.tdtuku.adapter.TopicListAdapter;
import com.zalvono.androidclient.tdtuku.common.PLA_AdapterView;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.common.tabmini.BaseLayout;
import com.zalvono.androidclient.tdtuku.common.tabmini.InitView;
import com.zalvono.androidclient.tdtuku.common.tabmini.SimpleAsyncHandler;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.DataEntity;
import com.zalvono.androidclient.tdtuku.entity.TopicListEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.MultiColumnPullToRefreshListView;
import com.zalvono.androidclient.tdtuku.widget.MultiPagingView;

import java.lang.reflect.Type;
import java.util.ArrayList;

@InitView(layoutId = R.layout.layout_topiclist)
public class TopicLayout extends BaseLayout implements MultiPagingView.LoadingListener {
    private TopicListAdapter adapter;
    private MultiColumnPullToRefreshListView topicListView;
    private MultiPagingView mPagingView;

    public TopicLayout(Activity context) {
        super(context);

    }

    /**
     * Jumps back to the top and reloads from offset 0, but only once an adapter exists, meaning a
     * cached or fetched first page has already been shown.
     */
    public void toheader() {
        if (adapter != null) {
            topicListView.smoothScrollToPosition(0);
            topicListView.onRefreshing();
            requestDatas(0);
        }

    }

    @Override
    protected void initViews() {
        // The paging view supplies the list. The two header views added below shift every item
        // position by two, which the click handler relies on.
        mPagingView = (MultiPagingView) findViewById(R.id.topiclist_pagingview);
        topicListView = mPagingView.initTargetView(true);
        topicListView.addFirstHeaderView(44,-1);
        topicListView.addSecondHeaderView();
        mPagingView.setOnLoadListener(this);
        // The inflated header layout is attached as a footer, so taps on it reach the click
        // handler with a position past the last adapter item.
        topicListView.addFooterView(getHeaderView());
        topicListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                // two header views precede the adapter items
                if (position - 2 >= adapter.getCount()) {
                    // With 10 topics, positions 2 to 11 are items, and position 12 is the footer,
                    // which is ignored here.
                    return;
                }
                Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                // Subtracting 2 maps a list position to an adapter index; for example, tapping
                // position 5 opens adapter item 3.
                intent.putExtra("topicTitle", ((DataEntity) adapter.getItem(position - 2)).getTitle());
                intent.putExtra("topicId", ((DataEntity) adapter.getItem(position - 2)).getId());
                getContext().startActivity(intent);
            }
        });
        topicListView.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from offset 0, so the no-more flag is cleared to let
                // paging run again after a pull-to-refresh.
                if (mPagingView != null) {
                    mPagingView.setNoMore(false);
                }
                initDatas();
            }
        });
        initDatas();
    }

    private View getHeaderView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.headerview, null);
        return view;
    }

    private void requestDatas(final int offset) {
        ProtocolService.topicList(offset, new SimpleAsyncHandler(this) {
            @Override
            public void onStart() {

                // The init state is shown only for a first-page request when nothing is cached, so
                // cached topics stay visible while the refresh runs.
                if (offset == 0 && StringUtils.isEmpty(DBMgr.getInstance().getTopic("Topic"))) {
                    setRequestInit();
                }

                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                topicListView.onRefreshComplete();
                setRequestSuccess();
                // Only a reply accepted by Utils.invalidate is parsed. If it is not accepted and
                // this was a paging request, the loading footer is still closed.
                if (Utils.invalidate(getContext(), arg0.result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<TopicListEntity>() {
                    }.getType();
                    TopicListEntity topicListEntity = gson.fromJson(arg0.result, type);
                    setRequestSuccess();
                    ArrayList<DataEntity> datas = topicListEntity.getDatas();
                    if (offset == 0) {

                        // A non-empty first page replaces the cached JSON and gets a fresh
                        // adapter, which drops any pages appended earlier.
                        if (datas != null && datas.size() > 0) {
                            DBMgr.getInstance().delCache("Topic");
                            if (StringUtils.isEmpty(DBMgr.getInstance().getTopic("Topic"))) {
                                DBMgr.getInstance().addCacheData(arg0.result, "Topic", "", 0, 0, 0, 0.0f, 0, "", "", "", 0, "");
                            }
                            adapter = new TopicListAdapter(getActivity(), datas);
                            topicListView.setAdapter(adapter);
                        } else {
                            // An empty first page shows the failure state, and its retry runs
                            // initDatas again.
                            setRequestFailure(new RefreshListener() {
                                @Override
                                public void onRefresh() {
                                    initDatas();
                                }
                            });
                        }
                    } else {
                        // Later pages close the loading footer first. An empty page sets the
                        // no-more flag, which stays set until a pull-to-refresh clears it.
                        mPagingView.onLoadComplete();
                        if (datas != null && datas.size() > 0) {
                            adapter.addAll(datas);
                        } else {
                            mPagingView.setNoMore(true);
                            ToastUtils.showBottom(getActivity(), R.string.no_more_data);
                        }
                    }
                } else if (offset > 0) {
                    mPagingView.onLoadComplete();
                }
                super.onSuccess(arg0);
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                topicListView.onRefreshComplete();
                // On a network failure, the failure screen appears only when no cached topics
                // exist, so a cached list stays on screen.
                if (offset > 0) {
                    mPagingView.onLoadComplete();
                }
                if (StringUtils.isEmpty(DBMgr.getInstance().getTopic("Topic"))) {
                    setRequestFailure(new RefreshListener() {
                        @Override
                        public void onRefresh() {
                            initDatas();
                        }
                    });
                }
                super.onFailure(arg0, arg1);
            }
        });
    }

    @Override
    public void initDatas() {
        // The cache is read before the request, so cached topics appear at once and are replaced
        // when the offset-0 reply arrives.
        getCacheTopicData();
        requestDatas(0);
    }
    @Override
    public void feedback() {
        UserFeedBackTool.feedBackDelay(902,null);
        super.feedback();
    }

    @Override
    public void onLoadData() {
        // The adapter's count serves as the next offset; with 20 topics loaded, the next request
        // uses offset 20. Without an adapter, no page request is made.
        if (adapter != null)
            requestDatas(adapter.getCount());
    }

    private void getCacheTopicData() {
        String data = DBMgr.getInstance().getTopic("Topic");
        if (!StringUtils.isEmpty(data)) {
            Gson gson = new Gson();
            Type type = new TypeToken<TopicListEntity>() {
            }.getType();
            TopicListEntity topicListEntity = gson.fromJson(data, type);
            ArrayList<DataEntity> datas = topicListEntity.getDatas();
            // Only a non-empty cached list marks the request as succeeded and builds an adapter
            // before the network reply arrives.
            if (datas.size() > 0) {
                setRequestSuccess();
                adapter = new TopicListAdapter(getActivity(), datas);
                topicListView.setAdapter(adapter);
            }
        }
    }
}
