/*
 * Shows the signed-in user's paid shop orders in a pull-to-refresh list, first from a cached JSON
 * copy and then from the network. onAttach keeps the activity and registers on EventBus,
 * onCreateView builds the order service around mHandler, and onActivityCreated shows the spinner,
 * applies the cache and asks for the first page. Results come back as messages on mHandler: they
 * either replace the list (setDatas) or append to it (addMoreDatas), and mProducts is re-read from
 * the adapter after each change. Deleting goes through a confirm dialog and a server call, and
 * pay-complete events update or reload the list. onDestroy passes the list to MainActivity to be
 * cached under CACHE_TAG.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.MainActivity;
import com.zalvono.androidclient.tdtuku.ProductOrderInfoActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.adapter.PaidProductAdapter;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.entity.ProducListEntity;
import com.zalvono.androidclient.tdtuku.entity.ProducListEntity.Product;
import com.zalvono.androidclient.tdtuku.listener.PayCompleteListener;
import com.zalvono.androidclient.tdtuku.network.PaidProductService;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 个人用户商城订单记录
 */
public class PaidProductFragment extends Fragment implements PersonalFragmentImp, OnClickListener {
	
	/**
	 * Key used both to read the cache in loadCacheData and to save it in onDestroy, so the two
	 * stay paired.
	 */
	private final String CACHE_TAG = "PaidProductFragment";
	private final String TAG = "PaidProductFragment";
	
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private View mLoaddingLayout;
	private View mRefreshLayout;
	private TextView mNoDataView;
	private PaidProductAdapter mPaidProductAdapter;
	private PaidProductService mPaidProductService;
	
	private List<Product> mProducts;
	private Activity activity;
	
	/**
	 * Sent with every request, whether it is for the first page or for the next one.
	 */
	private final int mPageSize = 10;

	//标记本页数据是否已经初始化
	private boolean isDataInited;
	/**标记是否为首次加载*/
	private boolean isFirst;
	
	public static final int GET_PRODUCT_SUCCESS = 10;
	public static final int GET_PRODUCT_MORE_SUCCESS = 20;
	public static final int GET_PRODUCT_FAILED = 11;
	// 网络获取数据处理
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_PRODUCT_SUCCESS: // 加载数据成功
				if (isAdded()) {
					success();
					// setDatas re-reads mProducts from the adapter right after this, so this
					// assignment is only interim.
					mProducts = (List<Product>) msg.obj;
					setDatas(mProducts);
				}
				break;
			case GET_PRODUCT_FAILED: // 网络异常
				// isFirst is still true only if setDatas has never run, not even for cached data.
				// In that case a failure shows the retry layout; after that it shows a toast.
				if (isFirst) {
					refresh();
				} else {
					ToastUtils.show(activity, R.string.net_error);
				}
				
				// Ends the pull indicator on failure too, so the list does not stay in its
				// refreshing state.
				mPullRefreshListView.onRefreshComplete();
				break;
			case GET_PRODUCT_MORE_SUCCESS: // 加载更多成功
				if (isAdded()) {
					final List<Product> products = (List<Product>) msg.obj;
					addMoreDatas(products);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// activity was set in onAttach, which comes before onCreateView, so the service gets a
		// non-null context here.
		mPaidProductService = new PaidProductService(activity,mHandler);
		return inflater.inflate(R.layout.fragment_personal_paidproduct, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
		super.onViewCreated(view, savedInstanceState);
	}

	private void initView(View v) {
		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.listView);
		mListView = mPullRefreshListView.getRefreshableView();
		mLoaddingLayout = v.findViewById(R.id.progressing);
		mRefreshLayout = v.findViewById(R.id.refresh);
		mNoDataView = (TextView) v.findViewById(R.id.no_data_view);
		mNoDataView.setText(R.string.no_paidproduct_tips);
		mNoDataView.setVisibility(View.GONE);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initData uses views found in onViewCreated, which runs earlier. initListener comes after
		// it because the pull listener reads mProducts.
		initData();
		initListener();
	}

	private void initListener() {
		mRefreshLayout.setOnClickListener(this);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A null list only stops the indicator, and an empty list asks for the first page
				// with "" and 2. Otherwise the request uses the last item's time and 1. With 10
				// products loaded, it sends mProducts.get(9).getTime(), 1 and 10.
				if (mProducts == null) {
					mPullRefreshListView.onRefreshComplete();
				} else if (mProducts.isEmpty()){ 
					mPaidProductService.getPaidProductRecord("", 2, mPageSize);
				} else {
					mPaidProductService.getPaidProductRecord(mProducts.get(mProducts.size() -1 ).getTime(), 1, mPageSize);
				}
			}
		});
		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position counts the list's header views, so they are subtracted to get
				// an index into mProducts.
				Product product = mProducts.get(position - mListView.getHeaderViewsCount());
				if(null != product)
				{
					Intent intent = new Intent(activity,ProductOrderInfoActivity.class);
					intent.putExtra("order_no", product.getOrderNo());
					startActivity(intent);
				}
			} 
			
		});
	}

	private void initData() {
		mProducts = new ArrayList<Product>();
		mPaidProductAdapter = new PaidProductAdapter(activity, mProducts);
		// The adapter gets this fragment as its delete handler. onClick reads a
		// button_delete_order view's Integer tag as the row position.
		mPaidProductAdapter.setDeleteHandler(this);
		mListView.setAdapter(mPaidProductAdapter);
		// isFirst is set before the cache is read, so a non-empty cache clears it through
		// setDatas.
		isFirst = true;
		loadding();
		loadCacheData();
		// Cached rows are shown first; this first-page response then replaces them through
		// GET_PRODUCT_SUCCESS.
		mPaidProductService.getPaidProductRecord("", 2, mPageSize);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	/**
	 * Reads the JSON stored under CACHE_TAG and parses it with a Gson TypeToken so the list keeps
	 * its Product element type. Empty JSON, a null result or an empty list leaves the list as it
	 * is.
	 */
	public void loadCacheData(){
		List<ProducListEntity.Product> result = null;
		String json = DBMgr.getInstance().getRecommendData(CACHE_TAG);
		if(!StringUtils.isEmpty(json)){
			final Gson gson = new Gson();
			result = 
			gson.fromJson(json, new TypeToken<List<ProducListEntity.Product>>(){}.getType());
		}

		if(result != null && !result.isEmpty()){
			setDatas(result);
		}
	}
	
    /**
     * Shows the retry layout and hides the spinner. loadding and success below set the other two
     * states of the same pair of views.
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
	public ListView getListView() {
		return mListView;
	}
	
	/**
	 * Creates the service if it is missing. It reloads the first page only when the data is not
	 * yet loaded or the user has changed. A user change also sets pulling back to PULL_FROM_END,
	 * since addMoreDatas may have set it to DISABLED.
	 */
	@Override
	public void upDataRefresh(boolean isUserChanged) {
		if (mPaidProductService == null) {
			mPaidProductService = new PaidProductService(activity, mHandler);
		}
		if (!isDataInited || isUserChanged) {
			mPaidProductService.getPaidProductRecord("", 2, mPageSize);
		}
		if (isUserChanged) {
			mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		}
	}
	
	/**
	 * Replaces the whole list and shows the no-data text for a null or empty list. It also clears
	 * isFirst and marks the data loaded, so upDataRefresh skips reloading.
	 */
	private void setDatas(List<ProducListEntity.Product> datas) {
		success();
        if(datas != null && !datas.isEmpty()){
        	mNoDataView.setVisibility(View.GONE);
		}else{
			mNoDataView.setVisibility(View.VISIBLE);
		}
		isFirst = false;
		mPullRefreshListView.onRefreshComplete();
		mPaidProductAdapter.setDatas(datas);
		mProducts = mPaidProductAdapter.getDatas();
		isDataInited = true;
	}
	
	/**
	 * An empty or null page means there is nothing more. It turns pulling off and shows a toast
	 * without touching the list.
	 */
	private void addMoreDatas(List<Product> datas) {
		mPullRefreshListView.onRefreshComplete();
		if (datas == null || datas.isEmpty()) {
			mPullRefreshListView.setMode(Mode.DISABLED);
			ToastUtils.show(activity.getApplicationContext(), R.string.no_more_data);
			return;
		}
		
		mPaidProductAdapter.addDatas(datas);
		mProducts = mPaidProductAdapter.getDatas();
		isDataInited = true;
	}
	
	//删除指定商品项目
	private void removeItemEntity(int position){
		mPaidProductAdapter.remove(position);
		mProducts = mPaidProductAdapter.getDatas();
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onAttach(activity);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The retry layout shows the spinner again and asks for the first page.
		case R.id.refresh:
			loadding();
			mPaidProductService.getPaidProductRecord("", 2, mPageSize);
			break;
		case R.id.button_delete_order:
			int position = (Integer) v.getTag();
			performDeleteOrder(position);
			break;
		default:
			break;
		}
	}

	private void performDeleteOrder(final int position) {
		// The product is taken when the dialog opens, so the success callback deletes that order
		// even if the rows shift meanwhile.
		final Product product = mPaidProductAdapter.getItem(position);
		OptionDialog dailog = new OptionDialog.Builder(activity)
				.setMessage(R.string.confirm_order_delete)
				.setSecondButton(R.string.cancel, null)
				.setFristButton(R.string.download_del_btn_str, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no network, only a toast is shown and no delete request is sent.
						if (!PhoneInfoUtils.isNetworkOpen(activity)) {
							ToastUtils.show(activity, R.string.none_network_info);
							return;
						}
						RequestCallBack<String> callBack = new SimpleRequestCallBack<BaseEntity>(activity){

							@Override
							public void onSuccess(BaseEntity entity) {
								final String orderNo = product.getOrderNo();
								final List<Product> datas = mPaidProductAdapter.getDatas();
								// Finds the row again by identity or by order number rather than
								// by the old position, because the list may have been reloaded
								// while the request ran.
								for (int i = 0; datas != null && i < datas.size(); i++) {
									Product item = datas.get(i);
									if (item == product || (orderNo != null && orderNo.equals(item.getOrderNo()))) {
										removeItemEntity(i);
										break;
									}
								}
								ToastUtils.show(activity, R.string.delete_success);

							}

							@Override
							public void onFailure(HttpException error) {
								// On failure the error is logged, a toast is shown and the list
								// stays unchanged.
								Log.e(TAG, error.toString());
								ToastUtils.show(activity, R.string.none_network_info);
							}
						};
						ProtocolService.deleteOrder(product.getOrderNo(), callBack);
					}
				}).create(R.style.Dialog);
		dailog.show();
	}
	
	@Override
	public void onParentsHiddenChanged(boolean hidden) {
		// Clearing isDataInited makes the next upDataRefresh fetch the first page again.
		if(hidden){
			isDataInited = false;
		}
	}
	
	@Override
	public void onDetach() {
		try {
			// Pairs with the register call in onAttach; failures are only printed.
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		// The host activity must be a MainActivity, or this cast throws ClassCastException.
		if(activity != null){
			((MainActivity)activity).saveChcheDatas(CACHE_TAG, mProducts);
		}
		super.onDestroy();
	}
	
	/**
	 * Called through EventBus. With an order number, it sets status 2 on each matching product and
	 * redraws the list. With an empty number, it reloads the first page instead.
	 */
	public void onEvent(PayCompleteListener payCompleteListener) {
		final String orderNo = payCompleteListener.getOrderNo();
		if(!StringUtils.isEmpty(orderNo)){
			for(Iterator<Product> i = mProducts.iterator();i.hasNext();){
				Product product = i.next();
				if(orderNo.equals(product.getOrderNo())){
					product.setOrderStatus(2);
				}
			}
			mPaidProductAdapter.notifyDataSetChanged();
		}else{//商品购买成功后刷新商城订单界面
			mPaidProductService.getPaidProductRecord("", 2, mPageSize);
		}
	}
}
