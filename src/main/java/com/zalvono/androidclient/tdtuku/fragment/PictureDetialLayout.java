/*
 * Shows topic detail items for one id in a pull-to-refresh, multi-column list, paged by item
 * offset through ProtocolService.getTopicDetailByTypeList. The constructor stores the id and
 * display mode, then builds the views, which immediately request the first page. A refresh or the
 * retry view reloads offset 0 and replaces the adapter, while scrolling up requests the next
 * offset and appends to it. Tapping an item opens a live or detail screen depending on the item's
 * type.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.zalvono.androidclient.tdtuku.LivingActivity;
import com.zalvono.androidclient.tdtuku.LivingDetailActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.adapter.StaggeredTopicDetailAdapter;
import com.zalvono.androidclient.tdtuku.common.PLA_AdapterView;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.common.tabmini.BaseLayout;
import com.zalvono.androidclient.tdtuku.common.tabmini.InitView;
import com.zalvono.androidclient.tdtuku.common.tabmini.SimpleAsyncHandler;
import com.zalvono.androidclient.tdtuku.entity.TopicDetailData;
import com.zalvono.androidclient.tdtuku.entity.TopicDetailEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.MultiColumnPullToRefreshListView;
import com.zalvono.androidclient.tdtuku.widget.MultiPagingView;

import java.lang.reflect.Type;
import java.util.ArrayList;

@InitView(layoutId = R.layout.layout_category)
public class PictureDetialLayout extends BaseLayout {

    private MultiColumnPullToRefreshListView mListView;
    private StaggeredTopicDetailAdapter adapter;
    private int id;
    /**
     * Passed to StaggeredTopicDetailAdapter each time the first page is loaded.
     */
    private int viewByTypeOrPic;
    private MultiPagingView mPagingView;

    /**
     *
     * Creates a new PictureDetialLayout.
     * @param context
     * @param viewByTypeOrPic
     * @param id
     */
    public PictureDetialLayout(Context context, int viewByTypeOrPic, int id) {
        super(context);
        // The fields are set before initView because the first request uses id and adapter
        // creation uses viewByTypeOrPic.
        this.viewByTypeOrPic = viewByTypeOrPic;
        this.id = id;
        initView();

    }

    @Override
    public void initDatas() {
        super.initDatas();
    }

    private void initView() {

        mPagingView = (MultiPagingView) findViewById(R.id.category_pagingview);
        mListView = mPagingView.initTargetView(true);
        mListView.addFirstHeaderView(44, -1);
        mListView.addSecondHeaderView();
        requestData(id, 0);

        mPagingView.setOnLoadListener(new MultiPagingView.LoadingListener() {

            @Override
            public void onLoadData() {
                // The next offset is the number of items already loaded, e.g. 20 loaded items
                // request offset 20; before a first page, nothing is requested.
                if (adapter != null) {
                    requestMoreData(adapter.getCount());
                }
            }

        });

        mListView.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {

            //When the user draw down to refresh,then the onRefresh will call
            @Override
            public void onRefresh() {
                requestData(id, 0);
            }

        });

        mListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(PLA_AdapterView<?> adapterView, View view,
                                    int position, long id) {
                if (adapter != null) {
                    ArrayList<TopicDetailData> list = adapter.getList();
                    // Subtracts 2 from the list position to index the adapter's list, e.g.
                    // position 2 maps to item 0; type 1 opens LivingActivity and other types
                    // LivingDetailActivity, with the type sent as a string.
                    int indexOfPosition = position - 2;
                    TopicDetailData detailData = list.get(indexOfPosition);
                    Intent intent = new Intent();
                    if(detailData.getType() == 1){
                        intent.setClass(getActivity(), LivingActivity.class);
                    }else{
                        intent.setClass(getActivity(), LivingDetailActivity.class);
                    }
                    intent.putExtra("type", detailData.getType() + "");
                    intent.putExtra("id", detailData.getContentId());
                    getActivity().startActivity(intent);
                }
            }
        });

    }

    private void requestData(  int id,
                               final int offset) {

        ProtocolService.getTopicDetailByTypeList( id, offset,
                new SimpleAsyncHandler(this) {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A result that Utils.invalidate rejects shows the retry view, and the
                        // base handler still runs.
                        if (Utils.invalidate(PictureDetialLayout.this.getContext(), responseInfo.result)) {
                            dueSuccessData(responseInfo.result);
                        } else {
                            dueFailureData();
                        }
                        super.onSuccess(responseInfo);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                        // A network failure shows the retry view, then the base handler runs.
                        dueFailureData();
                        super.onFailure(error, msg);
                    }
                });
    }

    private void dueSuccessData(String result) {
        // Marks the request successful before parsing; a response that reports failure then
        // switches to the retry view.
        setRequestSuccess();
        Gson gson = new Gson();
        Type type = new TypeToken<TopicDetailEntity>() {
        }.getType();
        TopicDetailEntity entity = gson.fromJson(result, type);
        ArrayList<TopicDetailData> data = entity.getDatas();

        if (!entity.isSuccess()){
            dueFailureData();
        } else {
            if (data.size() > 0){
                // After a refresh, with an adapter already present, the no-more flag is cleared so
                // paging can resume; the new adapter replaces the old list.
                if(adapter != null) {
                    mPagingView.setNoMore(false);
                }
                if (data.size() > 0) {
                    adapter = new StaggeredTopicDetailAdapter(getActivity(),
                            data,
                            viewByTypeOrPic);
                    System.out.println("");
                    mListView.setAdapter(adapter);
                }
            } else {
                // A successful but empty first page shows the no-data state.
                mPagingView.setNoData(R.string.no_data);
            }
        }

        // Ends the pull-to-refresh animation only once the layout counts as initialised.
        if(isInit()) {
            mListView.onRefreshComplete();
        }

    }

    private void dueFailureData() {
        // Retrying reloads the first page for the same id.
        setRequestFailure(new RefreshListener() {
            @Override
            public void onRefresh() {
                requestData(id, 0);
            }
        });
    }

    /**
     * Left empty; view setup runs in initView, called from the constructor.
     */
    @Override
    protected void initViews() {

    }

    private void requestMoreData(final int offset) {
        ProtocolService.getTopicDetailByTypeList( id, offset,
                new SimpleAsyncHandler(this) {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A rejected result only ends the loading indicator and leaves the list
                        // unchanged.
                        if (Utils.invalidate(PictureDetialLayout.this.getContext(), responseInfo.result)) {
                            fillSuccessMoreData(responseInfo.result);
                        } else {
                            mPagingView.onLoadComplete();
                        }
                        super.onSuccess(responseInfo);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                        ToastUtils.show(PictureDetialLayout.this.getActivity(), "loading more data fail");
                        mPagingView.onLoadComplete();
                        super.onFailure(error, msg);
                    }
                });
    }

    /**
     * Appends a further page or, when it is empty, marks the end of paging; the loading indicator
     * is stopped in both cases.
     */
    public void fillSuccessMoreData(String result) {
        Gson gson = new Gson();
        Type type = new TypeToken<TopicDetailEntity>() {
        }.getType();
        TopicDetailEntity entity = gson.fromJson(result, type);
        if (entity.getDatas().size() > 0) {
            adapter.addAll(entity.getDatas());
        } else {
            mPagingView.setNoMore(true);
        }
        mPagingView.onLoadComplete();
    }
}
