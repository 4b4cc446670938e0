/*
 * Shows the user's notices in a pull-to-refresh list fed by ProtocolService.getNotice. initDatas
 * asks for 15 items from offset 0. Pull-down reloads from offset 0, and pull-up asks for the next
 * 15 after the last loaded item. Each response is checked with Utils.invalidate, parsed by Gson
 * into MessageEntity and handed to fillData. fillData builds a new RemindAdapter for offset 0 and
 * appends for any other offset, while a failed request shows a retry view.
 */
package com.zalvono.androidclient.tdtuku;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.adapter.RemindAdapter;
import com.zalvono.androidclient.tdtuku.common.MutlClickAdapter;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.entity.MessageEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;

/**
 * 通知页面
 * 
 */
public class NoticeActivity extends BaseActivity implements MutlClickAdapter.onMutlClickListener {

	private PullToRefreshListView mPullToRefreshListView;
	private RemindAdapter adapter;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child);
		initViews();
		initDatas();
	}

	@Override
	protected void initViews() {
		super.initViews();
		getTitleBar().setTextLeft(getString(R.string.notice_str));

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.child_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				MLog.d("onPullDownToRefresh");
				if (null != adapter) {
					// Reloads from the top but asks for everything shown plus 15: with 30 items
					// loaded, this requests count 45 at offset 0 with direction 2.
					requestData(getUserCode(), adapter.getCount() + 15, 0, 2, "");
				} else {
					requestData(getUserCode(), 15, 0, 2, "");
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				MLog.d("onPullUpToRefresh");
				if (null != adapter) {
					// Continues after the last item: with 30 items loaded, it asks for 15 at
					// offset 30 with direction 1 and the last item's id. With no adapter there is
					// nothing to extend, so the refresh just ends.
					requestData(getUserCode(), 15, adapter.getCount(), 1,
							adapter.getData().get(adapter.getCount() - 1).getId());
				} else {
					mPullToRefreshListView.onRefreshComplete();
				}
			}
		});
	}

	private String getUserCode() {
		return UserConfig.getInstanse(getApplicationContext()).getUserCode();
	}

	private void requestData(String userCode, final int count, final int offset, int direction, String id) {
		ProtocolService.getNotice(userCode, count, offset, direction, id, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The init state shows only for a first load (offset 0 and no adapter), so
				// pull-down reloads keep the current list on screen.
				if (offset == 0 && adapter == null) {
					setRequestInit();
				}
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MLog.d(" notice =----------- " + responseInfo.result);
				mPullToRefreshListView.onRefreshComplete();
				// setRequestSuccess runs for every offset-0 response, before the body is
				// validated.
				if (offset == 0) {
					setRequestSuccess();
				}
				if (Utils.invalidate(NoticeActivity.this, responseInfo.result)) {
					Gson gson = new Gson();
					Type type = new TypeToken<MessageEntity>() {
					}.getType();
					MessageEntity msgEntity = gson.fromJson(responseInfo.result, type);
					if (msgEntity.isSuccess()) {
						fillData(msgEntity, offset);
					} else {
						// Error code 2 passes without a toast; any other failure shows the
						// server's message.
						if (msgEntity.getError() != 2) {
							ToastUtils.show(NoticeActivity.this, msgEntity.getMessage());
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mPullToRefreshListView.onRefreshComplete();
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						// The retry always reloads 15 items from offset 0 with direction 1,
						// whichever request failed.
						requestData(getUserCode(), 15, 0, 1, "");
					}
				});
			}
		});
	}

	private void fillData(MessageEntity msgEntity, final int offset) {
		if (offset == 0) {
			if (null != msgEntity.getDatas() && msgEntity.getDatas().size() > 0) {
				// An offset-0 result replaces the adapter and drops the previous list; an adapter
				// is only created from a non-empty list, which pull-up relies on for its last-item
				// lookup.
				adapter = new RemindAdapter(this, 1, msgEntity.getDatas(), null);
				adapter.addMutlClickListener(NoticeActivity.this);
				mListView.setAdapter(adapter);
			} else {
				ToastUtils.showBottom(NoticeActivity.this, R.string.no_notice_tips);
				// An empty first page shows a tip and calls setInit(false) instead of creating an
				// adapter.
				setInit(false);
			}

		} else {
			mPullToRefreshListView.onRefreshComplete();
			if (null != msgEntity.getDatas() && msgEntity.getDatas().size() > 0) {
				// Later pages are appended to the existing adapter built by an offset-0 load.
				adapter.addData(msgEntity.getDatas());
			} else {
				ToastUtils.showBottom(NoticeActivity.this, R.string.no_more_data);
			}
		}
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		requestData(getUserCode(), 15, 0, 0, "");
	}

	/**
	 * Multi-click events registered on RemindAdapter arrive here and are ignored.
	 */
	@Override
	public void onViewClick(View view, int position) {

	}
}
