/*
 * Shows the list of sold products in a pull-to-refresh grid with sticky headers.
 * SellProductListService is given mHandler. The handler reacts to three message codes: a first
 * page replaces the data, a further page is appended, and a failure either shows the retry layout
 * or just stops the pull indicator. The first page is requested with an empty id and type 1. Each
 * pull requests type 2, using the picId of the last loaded item as the starting point. Taps on
 * items are passed to the host activity, which onAttach requires to implement Callbacks.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyGridHeaderView;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.adapter.SellProductionStickyHeaderAdapter;
import com.zalvono.androidclient.tdtuku.entity.SellProductInfo;
import com.zalvono.androidclient.tdtuku.network.SellProductListService;

import java.util.ArrayList;
import java.util.List;

public class SellProductListFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Message what values handled by mHandler. The failure code is shared by first-page and
     * further-page loads.
     */
    public static final int GET_SELL_PIC_LIST_FAIL = 2933;
    public static final int GET_SELL_PIC_LIST_SUCCESS = 2938;
    public static final int GET_MORE_SELL_PIC_LIST_SUCCESS = 2939;
    private View mLoaddingLayout, mRefreshLayout;
    private List<SellProductInfo.SellProduct> mSellProducts;
    private SellProductionStickyHeaderAdapter mSellProductionAdapter;
    private TextView mNoDataView;
    private Activity mActivity;
    /**
     * Set in initData and cleared by the first successful setDatas. After that, a failed load only
     * stops the pull indicator and never shows the refresh layout.
     */
    private boolean isFirst; // 是否为第一次进入本页面
    private SellProductListService mSellProductListService;
    private PullToRefreshStickyGridHeaderView mPullToRefreshStickyGridHeaderView;
    private GridView mGridView;
    /**
     * Number of items requested per page, for both the first page and later pages.
     */
    private final int mPageSize = 10;
    private Callbacks mCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // Activity 必须实现 Fragment 的回调
        if (!(activity instanceof Callbacks)) {
            // The check runs at attach time, so a host without Callbacks fails at once instead of
            // at its first item tap.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mHandler already exists here because field initializers run when the fragment is
        // constructed. A new service is made each time the view is created.
        mSellProductListService = new SellProductListService(mActivity, mHandler);
        return inflater.inflate(R.layout.fragment_sell_production, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> gridView, View view, int position, long id) {
        // Passes the product and the grid position to the host unchanged.
        mCallbacks.onItemClicked(mSellProducts.get(position), position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run first, because initData uses mGridView and loadding uses the layouts
        // it looks up.
        initView(view);
        initData();
        initListener();
    }

    private void initView(View view) {
        mPullToRefreshStickyGridHeaderView = (PullToRefreshStickyGridHeaderView) view.findViewById(R.id.product_gridview);
        mGridView = mPullToRefreshStickyGridHeaderView.getRefreshableView();
        mLoaddingLayout = view.findViewById(R.id.progressing);
        mRefreshLayout = view.findViewById(R.id.refresh);
        mNoDataView = (TextView) view.findViewById(R.id.no_data_view);
        mNoDataView.setText(R.string.no_sell_tips);
        mNoDataView.setVisibility(View.GONE);
    }

    private void initData() {
        // Each new view starts from an empty list that the adapter shares until setDatas replaces
        // it.
        mSellProducts = new ArrayList<>();
        mSellProductionAdapter = new SellProductionStickyHeaderAdapter(mActivity, mSellProducts);
        mGridView.setAdapter(mSellProductionAdapter);

        isFirst = true;
        loadding();
        // First page: an empty id, the page size and type 1. The result comes back through
        // mHandler.
        mSellProductListService.getPicList("", mPageSize, 1);
    }

    private void initListener() {
        mRefreshLayout.setOnClickListener(this);
        mPullToRefreshStickyGridHeaderView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // With no items there is no last picId to page from, so the indicator is stopped
                // and no request is made.
                if (mSellProducts == null || mSellProducts.isEmpty()) { mPullToRefreshStickyGridHeaderView.onRefreshComplete(); return; }
                // The last loaded item is the cursor. Its picId asks the service for the items
                // after it, with type 2.
                SellProductInfo.SellProduct product = mSellProducts.get(mSellProducts.size() - 1);
                mSellProductListService.getPicList(product.getPicId(), mPageSize, 2);
            }
        });

        mGridView.setOnItemClickListener(this);
    }

    private void setDatas(List<SellProductInfo.SellProduct> sellProducts) {
        isFirst = false;

        success();
        // A null or empty list shows the no-data view, but it is still handed to the adapter and
        // stored. onRefresh checks for null for this reason.
        if (sellProducts == null || sellProducts.isEmpty()) {
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            mNoDataView.setVisibility(View.GONE);
        }

        mPullToRefreshStickyGridHeaderView.onRefreshComplete();
        mSellProductionAdapter.setListDatas(sellProducts);
        mSellProducts = sellProducts;
    }

    /**
     * The pull indicator stops even when the page is null, and in that case the current data is
     * left unchanged.
     */
    private void setMoreDatas(List<SellProductInfo.SellProduct> sellProducts) {
        mPullToRefreshStickyGridHeaderView.onRefreshComplete();
        if (sellProducts != null) {
            mSellProductionAdapter.addDatas(sellProducts);
            // Re-read from the adapter so that taps and the next paging cursor see the appended
            // items.
            mSellProducts = mSellProductionAdapter.getDatas();
        }
    }

    /**
     * Shows the retry layout and hides the loading spinner. A tap on the retry layout reaches
     * onClick.
     */
    public void refresh() {
        mRefreshLayout.setVisibility(View.VISIBLE);
        mLoaddingLayout.setVisibility(View.GONE);
    }

    public void loadding() {
        mRefreshLayout.setVisibility(View.GONE);
        mLoaddingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both overlays so that the grid is visible.
     */
    public void success() {
        mRefreshLayout.setVisibility(View.GONE);
        mLoaddingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                loadding();
                // The retry repeats the first-page request. isFirst is still true if no load has
                // succeeded yet, so another failure brings the retry layout back.
                mSellProductListService.getPicList("", mPageSize, 1);
                break;

            default:
                break;
        }
    }

    /**
     * The Handler is bound to the looper of the thread that constructs the fragment. handleMessage
     * changes views, so that thread must be the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_SELL_PIC_LIST_FAIL:
                    // 首次加载失败时显示刷新布局
                    if (isFirst) {
                        refresh();
                    }
                    // Runs for both the first load and later pages, so a failed pull never leaves
                    // the indicator spinning.
                    mPullToRefreshStickyGridHeaderView.onRefreshComplete();
                    break;
                case GET_SELL_PIC_LIST_SUCCESS:
                    @SuppressWarnings("unchecked")
                    List<SellProductInfo.SellProduct> sellProducts = (List<SellProductInfo.SellProduct>) msg.obj;
                    setDatas(sellProducts);
                    break;
                case GET_MORE_SELL_PIC_LIST_SUCCESS:
                    @SuppressWarnings("unchecked")
                    List<SellProductInfo.SellProduct> sellProducts2 = (List<SellProductInfo.SellProduct>) msg.obj;
                    setMoreDatas(sellProducts2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must be implemented by the host activity, which receives each tapped product and its
     * position.
     */
    public interface Callbacks {
        void onItemClicked(SellProductInfo.SellProduct sellProduct, int position);
    }
}
