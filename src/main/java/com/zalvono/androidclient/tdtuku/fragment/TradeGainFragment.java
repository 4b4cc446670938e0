/*
 * Shows a pull-to-refresh list of income records, topped by a header row that opens an explanatory
 * notice. The host hands in the first page through setDatas, which may run before the adapter
 * exists; the list is then parked in mIncomesEntities and replayed by initData in
 * onActivityCreated. Pulling from the list end asks ProtocolService for more records, using the
 * time of the last loaded one as the cursor. The replies are appended through the adapter, and
 * pulling is switched off once a reply brings no records.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Activity;
import android.content.Context;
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
import com.zalvono.androidclient.tdtuku.adapter.TradeGainAdapter;
import com.zalvono.androidclient.tdtuku.entity.TradeEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.photoview.PreviewPopupWindow;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TradeGainFragment extends BaseFragment implements View.OnClickListener {
	private Activity mActivity;
	private ListView mListView;
	private View mRefreshLayout;
	private View mLoaddingLayout;
	private View mGainQuestion;
	private PullToRefreshListView mPullRefreshListView;
	private TradeGainAdapter mTradeGainAdapter;
	private TextView mNoDataView;
	/**
	 * Holds a list given to setDatas before initData runs; after setup it is re-read from the
	 * adapter, and the refresh listener takes its last element as the paging cursor.
	 */
	private List<TradeEntity.IncomesEntity> mIncomesEntities;

	public TradeGainFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before onCreateView, so getHeaderView, the notice popup and every toast can use
		// it.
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
		// Views must be found before onActivityCreated, because initData attaches the adapter to
		// mListView.
		initView(view);
		super.onViewCreated(view, savedInstanceState);
	}

	private void initView(View v) {
		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.listView);
		mListView = mPullRefreshListView.getRefreshableView();
		// The header is added here, before initData calls setAdapter, and it takes position 0 in
		// the inner list.
		mListView.addHeaderView(getHeaderView());
		mLoaddingLayout = v.findViewById(R.id.progressing);
		// The loading and refresh views are not used by this list, and the no-data tip stays
		// hidden until setDatas decides.
		mLoaddingLayout.setVisibility(View.GONE);
		mRefreshLayout = v.findViewById(R.id.refresh);
		mRefreshLayout.setVisibility(View.GONE);
		mNoDataView = (TextView) v.findViewById(R.id.no_data_view);
		mNoDataView.setText(R.string.no_gain_tips);
		mNoDataView.setVisibility(View.GONE);
	}

	private View getHeaderView() {
		// Inflated with no parent, since the ListView attaches the header itself.
		View view = ((LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.item_gain_question, null);
		mGainQuestion = view.findViewById(R.id.layout_gain_question);
		mGainQuestion.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_gain_question:
			PreviewPopupWindow preview = new PreviewPopupWindow(mActivity,
					null, null);
			// The anchor is looked up in the host activity, not in this fragment's view, so the
			// activity's layout must contain layout_trade.
			preview.showNotice(mActivity.findViewById(R.id.layout_trade),
					getString(R.string.gain_question_desc));
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData runs first, so the refresh listener always has a list to call size() on.
		initData();
		initListener();
	}

	private void initListener() {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The cursor is the last record's time turned into text: a last time of
						// 1500 requests "1500". With no records there is nothing to page from, so
						// only the pull animation is ended.
						if (mIncomesEntities.size() > 0)
							getGainMore(mIncomesEntities.get(
									mIncomesEntities.size() - 1).getTime()
									+ "");
						else
							mPullRefreshListView.onRefreshComplete();
					}
				});

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}

		});
	}

	private void initData() {
		// Keeps any list that setDatas stored before the adapter existed.
		List<TradeEntity.IncomesEntity> pending = mIncomesEntities;
		mIncomesEntities = new ArrayList<TradeEntity.IncomesEntity>();
		mTradeGainAdapter = new TradeGainAdapter(mActivity, mIncomesEntities);
		mListView.setAdapter(mTradeGainAdapter);
		if (pending != null) {
			// The adapter now exists, so setDatas takes its full path and sets the tip and pull
			// mode.
			setDatas(pending);
		}
	}

	/**
	 * A list given before onActivityCreated is kept and shown by initData. A null or empty list
	 * shows the no-gain tip and turns pulling off. Any other list enables pulling from the end only.
	 */
	public void setDatas(final List<TradeEntity.IncomesEntity> datas) {
		// No adapter means onActivityCreated has not run and the views may be unset, so the list
		// is only stored.
		if (mTradeGainAdapter == null) {
			mIncomesEntities = datas;
			return;
		}
		if (datas == null || datas.isEmpty()) {
			mNoDataView.setVisibility(View.VISIBLE);
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			mNoDataView.setVisibility(View.GONE);
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}

		mTradeGainAdapter.setDatas(datas);
		// Re-read so the next paging cursor comes from what the adapter actually holds.
		mIncomesEntities = mTradeGainAdapter.getDatas();
	}

	private void getGainMore(String time) {
		// Sends "2" as the first argument, where TradeSalingFragment sends "1".
		ProtocolService.getTradeDetail("2",
				"1", time, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Ends the pull animation before any check, so it stops whatever the reply
						// holds.
						mPullRefreshListView.onRefreshComplete();
						MLog.d(responseInfo.result);
						if (Utils.invalidate(mActivity, responseInfo.result)) {
							Gson gson = new Gson();
							Type type = new TypeToken<TradeEntity>() {
							}.getType();
							TradeEntity salesEntity = gson.fromJson(
									responseInfo.result, type);
							if (salesEntity != null) {
								if (salesEntity.isSuccess()) {
									if (salesEntity.getIncomes() != null
											&& salesEntity.getIncomes().size() > 0) {
										// Appends the page instead of replacing the list.
										mTradeGainAdapter.addDatas(salesEntity
												.getIncomes());
										mIncomesEntities = mTradeGainAdapter
												.getDatas();
									} else {
										// An empty page ends paging; only a later non-empty
										// setDatas turns pulling back on.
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
								ToastUtils.show(mActivity,
										R.string.none_network_info);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request keeps the loaded records and pull mode, so the user can
						// pull again.
						mPullRefreshListView.onRefreshComplete();
						ToastUtils.show(mActivity, R.string.none_network_info);
					}
				});
	}
}
