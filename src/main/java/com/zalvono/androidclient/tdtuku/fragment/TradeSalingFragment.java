/*
 * Shows a pull-to-refresh list of selling records, and tapping a record forwards its picture id to
 * the host activity when that activity is a TradeActivity. The host supplies the first page
 * through setDatas; a call made before onActivityCreated is parked in mSellsEntities and shown
 * later by initData. Pulling from the list end requests older records, using the last record's
 * time as the cursor. The replies are appended through the adapter, and pulling is disabled when a
 * page comes back empty.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.TradeActivity;
import com.zalvono.androidclient.tdtuku.adapter.TradeSalingAdapter;
import com.zalvono.androidclient.tdtuku.entity.TradeEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TradeSalingFragment extends BaseFragment {
	private Activity mActivity;
	private ListView mListView;
	private View mRefreshLayout;
	private View mLoaddingLayout;
	private PullToRefreshListView mPullRefreshListView;
	private TradeSalingAdapter mTradeSalingAdapter;
	private TextView mNoDataView;
	/**
	 * Holds a list given before setup, then the adapter's current list; both paging and item
	 * clicks index into it.
	 */
	private List<TradeEntity.SellsEntity> mSellsEntities;

	public TradeSalingFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		// Saved before the views exist so toasts and the item-click cast can use it.
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_personal_paidproduct,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Views are bound here because initData, run later from onActivityCreated, sets the
		// adapter on mListView.
		initView(view);
		super.onViewCreated(view, savedInstanceState);
	}

	private void initView(View v) {
		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.listView);
		mListView = mPullRefreshListView.getRefreshableView();
		mLoaddingLayout = v.findViewById(R.id.progressing);
		// The loading and refresh views stay hidden, and the no-data tip waits for setDatas.
		mLoaddingLayout.setVisibility(View.GONE);
		mRefreshLayout = v.findViewById(R.id.refresh);
		mRefreshLayout.setVisibility(View.GONE);
		mNoDataView = (TextView) v.findViewById(R.id.no_data_view);
		mNoDataView.setText(R.string.no_saling_tips);
		mNoDataView.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData must come first, since both listeners read mSellsEntities.
		initData();
		initListener();
	}

	private void initListener() {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A last record time of 1500 sends "1500" as the cursor; an empty list
						// just ends the pull animation.
						if (mSellsEntities.size() > 0)
							getSalingMore(mSellsEntities.get(
									mSellsEntities.size() - 1).getTime()
									+ "");
						else
							mPullRefreshListView.onRefreshComplete();
					}
				});

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is treated as a non-data row, so position 1 maps to the first record;
				// hosts other than TradeActivity ignore the click.
				if (mActivity instanceof TradeActivity)
					((TradeActivity) mActivity).clickSalingItem(
							876, mSellsEntities.get(
									position - 1).getPicId());
			}

		});
	}

	private void initData() {
		// Takes over a list that setDatas stored before the adapter existed.
		List<TradeEntity.SellsEntity> pending = mSellsEntities;
		mSellsEntities = new ArrayList<TradeEntity.SellsEntity>();
		mTradeSalingAdapter = new TradeSalingAdapter(mActivity, mSellsEntities);
		mListView.setAdapter(mTradeSalingAdapter);
		if (pending != null) {
			setDatas(pending);
		}
	}

	/**
	 * A list given before onActivityCreated is kept and shown by initData. A null or empty list
	 * shows the no-saling tip and disables pulling; otherwise only pulling from the end is allowed.
	 */
	public void setDatas(final List<TradeEntity.SellsEntity> datas) {
		// Before initData there is no adapter, and the views may be unset, so the list is only
		// kept.
		if (mTradeSalingAdapter == null) {
			mSellsEntities = datas;
			return;
		}
		if (datas == null || datas.isEmpty()) {
			mNoDataView.setVisibility(View.VISIBLE);
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			mNoDataView.setVisibility(View.GONE);
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}

		mTradeSalingAdapter.setDatas(datas);
		// The adapter's list becomes the source for later paging and clicks.
		mSellsEntities = mTradeSalingAdapter.getDatas();
	}

	private void getSalingMore(String time) {
		// Sends "1" as the first argument, where TradeGainFragment sends "2".
		ProtocolService.getTradeDetail("1",
				"1", time,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Ends the pull animation first, so it stops even when the reply is
						// rejected.
						mPullRefreshListView.onRefreshComplete();
						MLog.d(responseInfo.result);
						// When Utils.invalidate returns false, nothing further happens here.
						if (Utils.invalidate(mActivity, responseInfo.result)) {
							Gson gson = new Gson();
							Type type = new TypeToken<TradeEntity>() {
							}.getType();
							TradeEntity salesEntity = gson.fromJson(
									responseInfo.result, type);
							if (salesEntity != null) {
								if (salesEntity.isSuccess()) {
									if (salesEntity.getSells() != null
											&& salesEntity.getSells().size() > 0) {
										// Appends the page to the records already shown.
										mTradeSalingAdapter.addDatas(salesEntity
												.getSells());
										mSellsEntities = mTradeSalingAdapter
												.getDatas();
									} else {
										// An empty page turns pulling off until setDatas receives
										// a non-empty list.
										mPullRefreshListView
												.setMode(PullToRefreshBase.Mode.DISABLED);
										ToastUtils.show(mActivity,
												R.string.no_more_data);
									}
								} else {
									ToastUtils.show(mActivity,
											R.string.errcode_unknown);
								}
							} else {
								// A reply that parses to null gets the same message as a network
								// failure.
								ToastUtils.show(mActivity,
										R.string.none_network_info);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mPullRefreshListView.onRefreshComplete();
						ToastUtils.show(mActivity, R.string.none_network_info);
					}
				});
	}
}
