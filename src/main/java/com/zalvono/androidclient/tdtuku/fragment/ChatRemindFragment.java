/*
 * Loads the current user's remind messages into a list that can be pulled from both ends. First
 * loads and pull-down requests go through getMyMessage from offset 0, and in that case requestData
 * ignores the condition and id arguments. Pull-up sends the number of rows already shown as the
 * offset, plus the last row's id, to getMoreMessage. A load-more reply is dropped if reload has
 * replaced the adapter since the request went out, so rows from an old list never join a new one.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.LivingActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.ReportDetailActivity;
import com.zalvono.androidclient.tdtuku.SingleLargeImageActivity;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.adapter.ChatRemindAdapter;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.entity.MessageEntity;
import com.zalvono.androidclient.tdtuku.entity.MessageEntity.PersonMessageData;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.ActivityUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.util.ArrayList;

/**
 * 聊天标签的第 2 页"提醒"：别人对当前用户作品的评论和对他的回复（ChatRemindAdapter 的私人消息行），
 * 接口同"我的消息"（getMyMessage / getMoreMessage）。下拉从头重新加载，上拉按最后一条的 id 加载更多。
 */
public class ChatRemindFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final int PAGE_SIZE = 15;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/** 首页有数据后才创建 */
	private ChatRemindAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat_remind, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.remind_listview);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 从头重新加载已显示的条数再多一页
				int count = mAdapter != null ? mAdapter.getCount() + PAGE_SIZE : PAGE_SIZE;
				// Example: with 30 rows shown, this asks for 45 rows from offset 0, and the reply
				// replaces the adapter as a whole.
				requestData(count, 0, 2, "");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With nothing loaded there is no last id to page from, so only the refresh
				// indicator is stopped.
				if (mAdapter != null && mAdapter.getCount() > 0) {
					ArrayList<PersonMessageData> list = mAdapter.getList();
					requestData(PAGE_SIZE, list.size(), 1, list.get(list.size() - 1).getId());
				} else {
					mPullToRefreshListView.onRefreshComplete();
				}
			}
		});
		reload();
	}

	/**
	 * 重新加载第一页（用户变化时 ChatFragment 调用）；未登录时不请求
	 */
	public void reload() {
		// Does nothing before onViewCreated, which calls reload itself once the list exists.
		if (mListView == null) {
			return;
		}
		// Dropping the adapter first clears stale rows and lets onStart show the initial loading
		// state.
		mAdapter = null;
		mListView.setAdapter(null);
		requestData(PAGE_SIZE, 0, 0, "");
	}

	private String getUserCode() {
		return UserConfig.getInstanse(getActivity().getApplicationContext()).getUserCode();
	}

	private void requestData(int pageSize, final int offset, int condition, String id) {
		String userCode = getUserCode();
		// With nobody logged in, no request is sent and any running pull animation is stopped.
		if (StringUtils.isEmpty(userCode)) {
			mPullToRefreshListView.onRefreshComplete();
			return;
		}
		// Captured so the callback can tell whether a reload happened while this request was in
		// flight.
		final ChatRemindAdapter requestAdapter = mAdapter;
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// The initial loading state appears only for a first page with nothing displayed,
				// not for a pull-down over existing rows.
				if (offset == 0 && mAdapter == null) {
					setRequestInit();
				}
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (getActivity() == null) {
					return;
				}
				// A load-more reply belongs to the adapter it extends. First-page replies are
				// always applied.
				if (offset != 0 && requestAdapter != mAdapter) {
					return;
				}
				mPullToRefreshListView.onRefreshComplete();
				setRequestSuccess();
				if (Utils.invalidate(getActivity(), responseInfo.result)) {
					MessageEntity entity = new Gson().fromJson(responseInfo.result, MessageEntity.class);
					if (entity != null && entity.isSuccess()) {
						fillData(entity.getDatas(), offset);
					} else if (entity != null && entity.getError() != 2) {
						ToastUtils.show(getActivity(), entity.getMessage());
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) {
					return;
				}
				mPullToRefreshListView.onRefreshComplete();
				// With no rows yet, shows the full failure state with a retry that reloads the
				// first page. Otherwise the rows stay and only a toast appears.
				if (mAdapter == null) {
					setRequestFailure(new RefreshListener() {
						@Override
						public void onRefresh() {
							requestData(PAGE_SIZE, 0, 0, "");
						}
					});
				} else {
					ToastUtils.show(getActivity(), R.string.net_error);
				}
			}
		};
		// 首页从头取；加载更多时从最后一条之后取
		if (offset == 0) {
			ProtocolService.getMyMessage(userCode, pageSize, 0, callBack);
		} else {
			ProtocolService.getMoreMessage(userCode, pageSize, offset, condition, id, callBack);
		}
	}

	private void fillData(ArrayList<PersonMessageData> datas, int offset) {
		boolean hasData = datas != null && datas.size() > 0;
		// A first-page reply with rows always gets a new adapter. An empty one leaves the current
		// adapter in place, so a pull-down that returns nothing keeps the old rows.
		if (offset == 0) {
			if (hasData) {
				mAdapter = new ChatRemindAdapter(getActivity(), datas, this);
				mListView.setAdapter(mAdapter);
			} else {
				ToastUtils.showBottom(getActivity(), R.string.no_message_tips);
			}
		} else if (hasData) {
			// mAdapter is non-null here. Offset is non-zero only for pull-up, which requires an
			// adapter, and onSuccess has checked that it is still the same adapter.
			mAdapter.addData(datas);
		} else {
			ToastUtils.showBottom(getActivity(), R.string.no_more_data);
		}
	}

	/**
	 * 头像点击：头像的 tag 是该行的 PersonMessageData
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof PersonMessageData) {
			PersonMessageData data = (PersonMessageData) v.getTag();
			if (!StringUtils.isEmpty(data.getSender())) {
				ActivityUtils.startPersonalActivity(getActivity(), data.getSender());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts any header rows the list may have, so index points into the adapter's list.
		int index = position - mListView.getHeaderViewsCount();
		if (mAdapter == null || index < 0 || index >= mAdapter.getCount()) {
			return;
		}
		PersonMessageData data = mAdapter.getList().get(index);
		int type = data.getType();
		// Branch order matters: a type 103 row with a non-empty comment id takes this first
		// branch.
		if (type == 100 || type == 106 || type == 105 || !StringUtils.isEmpty(data.getCommentId())) {
			// 打开相关的直播或报道（评论行打开被评论的作品）
			data.setUnread(false);
			Intent intent = new Intent(getActivity(),
					data.getContentType() == 1 ? LivingActivity.class : ReportDetailActivity.class);
			intent.putExtra("id", data.getContenteId());
			intent.putExtra("userCode", getUserCode());
			intent.putExtra("title", data.getContentTitle());
			intent.putExtra("type", String.valueOf(data.getContentType()));
			startActivity(intent);
		} else if (type == 103 || type == 107) {
			// 以单张大图打开内容
			data.setUnread(false);
			ArrayList<CharSequence> picIds = new ArrayList<CharSequence>();
			// The content string is used as the only picture id, shown at index 0.
			picIds.add(data.getContent());
			Intent intent = new Intent(getActivity(), SingleLargeImageActivity.class);
			intent.putExtra("picIndex", 0);
			intent.putExtra("file_id", data.getContent());
			intent.putCharSequenceArrayListExtra("picIds", picIds);
			startActivity(intent);
		}
		// Redraws even when no branch matched, so rows just marked read update at once.
		mAdapter.notifyDataSetChanged();
	}
}
