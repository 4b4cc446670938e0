/*
 * Shows the user's list of received praises in a pull-to-refresh list and opens the praised
 * content when a row is tapped. Every load goes through requestData, and its callback hands parsed
 * results to fillData. An offset of 0 replaces the adapter, while any other offset appends to it.
 * Pulling down reloads from the top with a page size that covers the rows already shown. Pulling
 * up asks for the next 15 rows after the last row's id.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.adapter.PraiseAdapter;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.entity.MessageEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.ActivityUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;

public class PraiseActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private PraiseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child);

		initViews();
		initDatas();
		setRequestSuccess();
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		// First page: 15 rows from offset 0, with pull direction 0 and no last id.
		requestData(getUserCode(), 15, 0, 0, "");
	}

	@Override
	protected void initViews() {
		super.initViews();
		getTitleBar().setTextLeft(getString(R.string.zan_str));
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.child_listview);
		mListView = mPullToRefreshListView.getRefreshableView();

		mListView.setOnItemClickListener(this);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						MLog.d("onPullDownToRefresh");

						// The refresh reloads from offset 0 with a size of the current count plus
						// one page, so rows already shown stay covered. For example, 30 rows on
						// screen request 45. Because the offset is 0, fillData builds a fresh
						// adapter rather than appending.
						if (adapter != null) {
							requestData(getUserCode(), adapter.getCount()
									+ 15, 0,
									2, "");
						} else {
							requestData(getUserCode(),
									15, 0,
									2, "");
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						MLog.d("onPullUpToRefresh");
						// The next page starts at the current row count and carries the last row's
						// id as the anchor, with direction 1. Before any data has loaded there is
						// nothing to page after, so only the refresh indicator is stopped.
						if (adapter != null) {
							requestData(getUserCode(),
									15, adapter
											.getCount(), 1,
									adapter.getList().get(
											adapter.getCount() - 1).getId());
						} else {
							mPullToRefreshListView.onRefreshComplete();
						}
					}
				});

	}

	private String getUserCode() {
		return UserConfig.getInstanse(getApplicationContext()).getUserCode();
	}

	/**
	 * offset is final because the anonymous callback reads it to tell a first or reload request
	 * (0) from a next-page request.
	 */
	private void requestData(String userCode, int pageSize, final int offset,
			int pullDirection, String lastId) {

		ProtocolService.getPrise(userCode, pageSize, offset, pullDirection,
				lastId, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// The initial loading state is shown only for the very first load, when
						// nothing has been displayed yet.
						if (offset == 0 && adapter == null) {
							setRequestInit();
						}
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MLog.d(" notice = " + responseInfo.result);
						mPullToRefreshListView.onRefreshComplete();
						// Only offset-0 loads switch the screen to its success state; page appends
						// keep the current state.
						if (offset == 0) {
							setRequestSuccess();
						}

						// The body is parsed only if Utils.invalidate accepts it for this
						// activity.
						if (Utils.invalidate(PraiseActivity.this,
								responseInfo.result)) {
							Gson gson = new Gson();
							Type type = new TypeToken<MessageEntity>() {
							}.getType();

							MessageEntity entity = gson.fromJson(
									responseInfo.result, type);

							if (entity.isSuccess()) {
								fillData(entity, offset);
							} else {
								// A failed response shows its server message unless the error code
								// is 2, which stays silent.
								if (entity.getError() != 2) {
									ToastUtils.show(PraiseActivity.this,
											entity.getMessage());
								}

							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mPullToRefreshListView.onRefreshComplete();
						// The retry listener restarts from offset 0 with direction 1 and no last
						// id.
						setRequestFailure(new RefreshListener() {

							@Override
							public void onRefresh() {
								requestData(getUserCode(),
										15, 0,
										1, "");
							}
						});
					}
				});

	}

	private void fillData(MessageEntity entity, int offset) {
		// An offset of 0 means a first load or a pull-down reload: the list is replaced, and an
		// empty result shows the no-praise tip and calls setInit(false). A nonzero offset comes
		// only from pull-up, where the adapter already exists, so the rows are appended. An empty
		// page there shows the no-more-data tip.
		if (offset == 0) {
			if (entity.getDatas() != null && entity.getDatas().size() > 0) {
				adapter = new PraiseAdapter(PraiseActivity.this, entity
						.getDatas(), this);
				mListView.setAdapter(adapter);
			} else {
				ToastUtils.showBottom(PraiseActivity.this,
						R.string.no_paise_tips);
				setInit(false);
			}
		} else {
			mPullToRefreshListView.onRefreshComplete();
			if (entity.getDatas() != null && entity.getDatas().size() > 0) {
				adapter.addData(entity.getDatas());
			} else {
				ToastUtils.showBottom(PraiseActivity.this,
						R.string.no_more_data);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_comment_avter:
			// The avatar view carries its row's PersonMessageData as its tag, which the adapter
			// receives this activity as click listener for. The personal page opens only when a
			// sender code is present.
			MessageEntity.PersonMessageData data = (MessageEntity.PersonMessageData) v.getTag();
			if (data != null && !StringUtils.isEmpty(data.getSender())) {
				ActivityUtils.startPersonalActivity(PraiseActivity.this,
						data.getSender());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The unread marker is hidden on the tapped row right away; the model flag is cleared
		// below only when the content is opened.
		View unreadView = view.findViewById(R.id.unread);
		if (unreadView != null) {
			unreadView.setVisibility(View.INVISIBLE);
		}
		// The list's positions are one ahead of the adapter list, so position 1 maps to index 0.
		// Content status 4 or 5 shows the deleted-content toast instead of navigating.
		if (adapter.getList().get(position - 1).getContentStatus() != 4
				&& adapter.getList().get(position - 1).getContentStatus() != 5) {
			adapter.getList().get(position - 1).setUnread(false);
			Intent intent = new Intent();

			// Content type 1 opens LivingActivity; every other type opens ReportDetailActivity.
			// Both receive the id, the user code, the title and the type as a string.
			if (adapter.getList().get(position - 1).getContentType() == 1) {
				intent.setClass(PraiseActivity.this, LivingActivity.class);
			} else {
				intent.setClass(PraiseActivity.this, ReportDetailActivity.class);
			}
			intent.putExtra("id", adapter.getList()
					.get(position - 1).getContenteId());
			intent.putExtra("userCode", getUserCode());
			intent.putExtra("title", adapter.getList()
					.get(position - 1).getContentTitle());

			intent.putExtra("type", String.valueOf(adapter.getList()
					.get(position - 1).getContentType()));
			startActivity(intent);
		} else {
			ToastUtils.show(PraiseActivity.this, R.string.del_content);
		}
	}

}
