/*
 * Fetches the current user's product coupons from the server and lists them under a header that
 * explains how coupons are gained. The list is a pull-to-refresh view with pulling turned off, so
 * it only reloads through the retry layout. onCreate runs initView, initListener and initData in
 * that order, and initData starts the first request. The request callback parses the JSON and
 * moves the screen between loading, retry and loaded states through loadding, refresh and success.
 * Tapping the header opens a notice popup.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.adapter.ProductCouponListAdapter;
import com.zalvono.androidclient.tdtuku.entity.ProductCouponEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.photoview.PreviewPopupWindow;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券界面
 */

public class CouponActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private ProductCouponListAdapter mAdapter;
	private ListView mListView;
	private View mLoaddingLayout;
	private View mRefreshLayout;
	private TextView mNoDataView;
	/**
	 * 表头中的问题说明
	 */
	private View mQuestionLayout;
	private TextView mQuestionDesc;
	
	/**
	 * Backing list handed to the adapter in initData; rows from each successful response are
	 * appended through the adapter.
	 */
	private List<ProductCouponEntity.ProductCoupon> mProductCouponList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_coupon);
		
		initView();
		initListener();
		initData();
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView = mPullRefreshListView.getRefreshableView();
		// The header is added before initData sets the adapter, because older ListView versions
		// reject headers added after setAdapter.
		mListView.addHeaderView(getHeaderView());
		mLoaddingLayout = findViewById(R.id.progressing);
		mLoaddingLayout.setVisibility(View.GONE);
		mRefreshLayout = findViewById(R.id.refresh);
		mRefreshLayout.setVisibility(View.GONE);
		mNoDataView = (TextView) findViewById(R.id.no_data_view);
		mNoDataView.setText(R.string.no_coupon_tips);
		mNoDataView.setVisibility(View.GONE);
		// Pull gestures are off, so only a tap on the retry layout can repeat the request.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	private void initData() {
		mProductCouponList = new ArrayList<ProductCouponEntity.ProductCoupon>();
		mAdapter = new ProductCouponListAdapter(this, mProductCouponList);
		mListView.setAdapter(mAdapter);
		getCouponData();
	}
	
	/**
	 * 获取表头
	 */
	private View getHeaderView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_gain_question, null);
		// mQuestionLayout is only assigned here, while initView builds the header, so initListener
		// must run after initView or it hits a null field.
		mQuestionLayout = view.findViewById(R.id.layout_gain_question);
		mQuestionDesc = (TextView) view.findViewById(R.id.question_desc);
		mQuestionDesc.setText(R.string.coupon_question);
		return view;
	}
	
	private void initListener() {
		mQuestionLayout.setOnClickListener(this);
		mRefreshLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			this.finish();
			break;
		case R.id.refresh:
			getCouponData();
			break;
		case R.id.layout_gain_question:
			// The popup is anchored to the activity's root layout and shows the longer coupon
			// explanation text.
			PreviewPopupWindow preview = new PreviewPopupWindow(this, null, null);
			preview.showNotice(findViewById(R.id.layout_product_coupon), getString(R.string.coupon_question_desc));
			break;
		default:
			break;
		}
	}
	
	private void getCouponData() {
		// The spinner is shown and the retry layout hidden before each request, including retries.
		loadding();
		ProtocolService.getCouponList(new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MLog.d(responseInfo.result);
				// Parsing happens only when Utils.invalidate accepts the raw result; otherwise the
				// retry layout is shown.
				if (Utils.invalidate(CouponActivity.this, responseInfo.result)) {
					Gson gson = new Gson();
					Type listType = new TypeToken<ProductCouponEntity>() {}.getType();
					ProductCouponEntity entity = gson.fromJson(responseInfo.result, listType);
					// Skips all view updates once the activity is finishing, since the response
					// can arrive after the user has left.
					if(!isFinishing()) {
						if(entity != null) {
							if(entity.isSuccess()){
								success();
								// With one or more coupons the rows are appended and the no-data
								// text hidden; a null or empty list shows the no-data text
								// instead.
								if(entity.getData() != null && entity.getData().size() > 0){
									mNoDataView.setVisibility(View.GONE);
									mAdapter.addDatas(entity.getData());
								} else {
									mNoDataView.setVisibility(View.VISIBLE);
								}
							} else {
								// The server answered but reported failure, so the retry layout
								// appears with a generic error toast.
								refresh();
								ToastUtils.show(CouponActivity.this, R.string.errcode_unknown);
							}
						} else {
							// Gson returns null for an empty body, which is handled like a network
							// failure.
							refresh();
							ToastUtils.show(CouponActivity.this, R.string.none_network_info);
						}
					}
				} else if(!isFinishing()) {
					refresh();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(!isFinishing()) {
					refresh();
					ToastUtils.show(CouponActivity.this, R.string.none_network_info);
				}
			}
		});
	}
	
	/**
	 * Error state: the retry layout is visible and the spinner hidden.
	 */
	public void refresh() {
		mRefreshLayout.setVisibility(View.VISIBLE);
		mLoaddingLayout.setVisibility(View.GONE);
	}

	public void loadding() {
		mLoaddingLayout.setVisibility(View.VISIBLE);
		mRefreshLayout.setVisibility(View.GONE);
	}

	/**
	 * Loaded state: both the spinner and the retry layout are hidden.
	 */
	public void success() {
		mRefreshLayout.setVisibility(View.GONE);
		mLoaddingLayout.setVisibility(View.GONE);
	}

}
