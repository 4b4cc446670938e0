/*
 * Shows a pull-to-refresh list of published items for the category id and title given in the
 * intent, loaded page by page from the server. requestData sends the last loaded item's mapping id
 * and sort as a cursor. dueRequsetSuccess either rebuilds the adapter or appends to it, and turns
 * pulling off once a page has fewer than 10 items. A tap on an item opens a live or report detail
 * screen. Follow and unfollow callbacks change the cached follow count, which is saved and
 * announced only when the activity is destroyed.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.zalvono.androidclient.tdtuku.adapter.CategoryAdapter;
import com.zalvono.androidclient.tdtuku.entity.CategoryListEntity;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.fragment.PersonalFragment;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.FocusButton;
import com.zalvono.androidclient.tdtuku.widget.TitleBarLayout;

import java.util.ArrayList;

public class CategoryListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, FocusButton.OnFocusLinstener {

    private static final String ADAPTER_TAG = "CategoryListActivity";
    private CategoryAdapter mAdapter;
    private PullToRefreshListView mListView;
    private String mCategoryId;
    /**
     * Set by any follow change. It gates the save and the change notification in onDestroy.
     */
    private boolean isChanged;
    private UserInfoEntity.UserInfo mUserInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        initViews();
        mUserInfo = UserConfig.getInstanse(getApplicationContext()).getUserInfo();
        mCategoryId = getIntent().getStringExtra("categoryId");
        // First page: mapping "0", sort 0, first-load mode.
        requestData("0", 0, 65281);
    }

    @Override
    public void initViews() {
        TitleBarLayout titleBar = getTitleBar();
        titleBar.setTextLeft(getIntent().getStringExtra("categoryTitle"));

        mListView = (PullToRefreshListView)findViewById(R.id.category_list);
        mListView.getRefreshableView().setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
    }

    // invokeBy: 65281 first load, 65282 refresh, 65283 load more
    private void requestData(String mappingId, final int sort, int invokeBy) {
        // A final copy of invokeBy, so the anonymous callback below can read it.
        final int cInvokeBy = invokeBy;
        String cid = mCategoryId;
        ProtocolService.getCategoryList(cid, mappingId, sort,
                new SimpleRequestCallBack<CategoryListEntity>(CategoryListActivity.this.getWindow().getDecorView()) {

                    @Override
                    public void onSuccess(CategoryListEntity entity) {
                        dueRequsetSuccess(entity, cInvokeBy);
                    }

                    @Override
                    public void onFailure(HttpException error) {
                        dueRequsetFailure(cInvokeBy);
                    }

                    @Override
                    protected void failureRefresh() {
                        // After a failure, retrying starts again from the first page instead of
                        // repeating the page that failed.
                        requestData("0", 0, 65281);
                    }

                    @Override
                    protected boolean showLoadingView() {
                        // Only the first load shows the full loading view; refresh and load-more
                        // use the pull indicator instead.
                        return cInvokeBy == 65281;
                    }

                    @Override
                    public void onLoadingCompleted() {
                        // Stops the pull indicator once a request has finished.
                        mListView.onRefreshComplete();
                    }

                });
    }

    private void dueRequsetSuccess(CategoryListEntity entity, int invokeBy) {
        ArrayList<PublishItemEntity> datas = entity.getDatas();

        if (invokeBy == 65281 || invokeBy == 65282) {
            // 上拉加载更多
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            if (datas != null && datas.size() > 0) {
                mAdapter = new CategoryAdapter(this, datas, ADAPTER_TAG);
                mListView.setAdapter(mAdapter);
                // A short page means there is nothing more to load, so 7 items disable pulling and
                // 10 items keep it on.
                if (datas.size() < 10) {
                    mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }
        } else {
            // A load-more page is appended to the existing adapter. An empty page turns pulling
            // off and shows a "no more data" toast.
            if (datas != null && datas.size() > 0) {
                mAdapter.addAll(datas);
                if (datas.size() < 10) {
                    mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            } else {
                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                ToastUtils.showBottom(CategoryListActivity.this, R.string.no_more_data);
            }

        }
    }

    private void dueRequsetFailure(int invokeBy) {
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions from the list include header rows, so they are shifted to adapter indexes
        // before getItem.
        position -= ((ListView)parent).getHeaderViewsCount();
        PublishItemEntity entity = mAdapter.getItem(position);
        Intent intent = new Intent();
        // Content type 1 opens LivingActivity and every other type opens ReportDetailActivity. The
        // type travels as a string extra.
        if (entity.getContentType() == 1) {
            intent.setClass(this, LivingActivity.class);
        } else {
            intent.setClass(this, ReportDetailActivity.class);
        }
        intent.putExtra("type", String.valueOf(entity.getContentType()));
        intent.putExtra("id", entity.getContentId());
        intent.putExtra("coverPath", entity.getCoverUrl());
        startActivity(intent);
    }


    @Override
    public void onFocused(Object object) {
        if (mUserInfo != null) {
            isChanged = true;
            // Only the cached user info is changed here; it is saved in onDestroy.
            mUserInfo.setFollowNum(mUserInfo.getFollowNum() + 1);
        }
    }

    @Override
    public void onFocusCanceled(Object object) {
        if (mUserInfo != null) {
            isChanged = true;
            mUserInfo.setFollowNum(mUserInfo.getFollowNum() - 1);
        }
    }

    @Override
    protected void onDestroy() {
        if (mUserInfo != null && isChanged) {
            UserConfig.getInstanse(getApplicationContext()).save(mUserInfo);
            // Observers of USER_INFO_URI are told to reload after the new count is saved.
            getContentResolver().notifyChange(PersonalFragment.USER_INFO_URI, null);
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Once items exist, the last one supplies the cursor for the next page. With no adapter
        // yet, this repeats the first load.
        if (mAdapter != null) {
            PublishItemEntity data = mAdapter.getLastItem();
            requestData(data.getMappingId(), data.getSort(), 65283);
        } else {
            requestData("0", 0, 65281);
        }
    }
}
