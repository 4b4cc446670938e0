/*
 * Shows the user's reminder messages in a pull-to-refresh list. ProtocolService.getRemind fetches
 * them as JSON, which Gson parses into MessageEntity. initViews wires the refresh listener and
 * starts the first load. Each offset-0 response builds a new RemindAdapter, and later pages are
 * appended with addData. Pull-down reloads from offset 0 with a larger page, while pull-up asks
 * for 15 more after the last item's id. Tapping a row marks it read and opens the related content
 * or a full-size picture, depending on the message type. Tapping an avatar opens the sender's
 * profile.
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
import com.zalvono.androidclient.tdtuku.adapter.RemindAdapter;
import com.zalvono.androidclient.tdtuku.common.MutlClickAdapter;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.entity.MessageEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.ActivityUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 提醒界面
 */
public class RemindActivity extends BaseActivity implements MutlClickAdapter.onMutlClickListener, AdapterView.OnItemClickListener, View.OnClickListener{

	private RemindAdapter adapter;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child);
		setRequestSuccess();
		initViews();
		initDatas();
	}
	
	protected void initViews() {
		super.initViews();
		getTitleBar().setTextLeft(getString(R.string.remind_str));
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.child_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				MLog.d("onPullDownToRefresh");
				// A pull-down refetches everything from offset 0, with a page size of the shown
				// count plus 15. For example, 30 shown rows request 45. Condition 2 is sent so
				// that fillData rebuilds the adapter.
				if(adapter != null)
					requestData(getUserCode(), adapter.getCount() + 15, 0, 2, "");
				else
					requestData(getUserCode(), 15, 0, 2, "");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				MLog.d("onPullUpToRefresh");
				// The next 15 rows start at the current count, and the id of the last shown
				// message is sent as an anchor. Before any adapter exists, the spinner is simply
				// stopped.
				if(adapter != null)
					requestData(getUserCode(), 15, adapter.getCount(), 1, adapter.getData().get(adapter.getCount() - 1).getId());
				else
					mPullToRefreshListView.onRefreshComplete();
			}

		});
		// Initial request with condition 0. It starts here, not in initDatas, because the list
		// view and listener must exist first.
		requestData(getUserCode(), 15, 0, 0, "");
	}
	
	private String getUserCode(){
		return UserConfig.getInstanse(getApplicationContext()).getUserCode();
	}
	
	private void requestData(String userCode, int pageSize, final int offset, final int condition, String id){
		ProtocolService.getRemind(userCode, pageSize, offset, condition, id, new RequestCallBack<String>() {

			@Override 
			public void onStart() {
				// The loading state is shown only for the very first load, so a pull-down keeps
				// the current list visible.
				if(offset == 0 && adapter == null)
					setRequestInit();
				super.onStart();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MLog.d(" notice = " + responseInfo.result);
				mPullToRefreshListView.onRefreshComplete();
				// Only offset-0 responses reset the page state, since load-more responses keep the
				// list already shown.
				if(offset == 0){
					setRequestSuccess();
				}
				
				// Only parses the body when Utils.invalidate returns true.
				if (Utils.invalidate(RemindActivity.this, responseInfo.result)) {

					Gson gson = new Gson();
					Type type = new TypeToken<MessageEntity>() {
					}.getType();
					MessageEntity entity = gson.fromJson(responseInfo.result,
							type);

					if (entity.isSuccess()) {
						fillData(entity, offset);
					} else {
						// A server error code of 2 produces no toast; other errors show the
						// server's message.
						if(entity.getError() != 2){
							ToastUtils.show(RemindActivity.this,
									entity.getMessage());
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mPullToRefreshListView.onRefreshComplete();
				// On a network failure, the retry action requests the first page again from offset
				// 0 with condition 1.
				setRequestFailure(new RefreshListener() {
					
					@Override
					public void onRefresh() {
						requestData(getUserCode(), 15, 0, 1, "");
					}
				});
			}
		});
	}
	
	
	/**
	 * An offset-0 response replaces any existing adapter with a new one. An empty first page shows
	 * a "no message" toast and calls setInit(false). A later page is appended, or a "no more data"
	 * toast is shown when it is empty.
	 */
	private void fillData(MessageEntity entity, int offset){
		if (offset == 0) {
			if(null != entity.getDatas() && entity.getDatas().size() > 0){
				adapter = new RemindAdapter(this, 2, entity.getDatas(), this);
				adapter.addMutlClickListener(this);
				mListView.setAdapter(adapter);
			}
			else{
				ToastUtils.showBottom(this, R.string.no_message_tips);
				setInit(false);
			}
			
		} else {
			mPullToRefreshListView.onRefreshComplete();
			if (null != entity.getDatas() && entity.getDatas().size() > 0) {
				adapter.addData(entity.getDatas());
			} else {
				ToastUtils.showBottom(this, R.string.no_more_data);
			}
		}
	}
	
	
	protected void initDatas() {
		super.initDatas();
	}

	@Override
	public void onViewClick(View v, int tag) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_avter:
			// The avatar view carries its PersonMessageData as the view tag.
			MessageEntity.PersonMessageData data = (MessageEntity.PersonMessageData)v.getTag();
			if(null != data && !StringUtils.isEmpty(data.getSender()))
				ActivityUtils.startPersonalActivity(this, data.getSender());
			break;
		}
	}

	/**
	 * The row index is position-1 because the list's first position is taken by the refresh
	 * header, so tapping position 1 reads message 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// types 100, 106 and 105 open the related content
		if(adapter.getData().get(position-1).getType() == 100 
				|| adapter.getData().get(position-1).getType() == 106
				|| adapter.getData().get(position-1).getType() == 105){
			adapter.getData().get(position-1).setUnread(false);
			Intent intent = new Intent();
			if(adapter.getData().get(position-1).getContentType() == 1){
				intent.setClass(this, LivingActivity.class);
			} else {
				intent.setClass(this, ReportDetailActivity.class);
			}
			intent.putExtra("id", adapter.getData().get(position-1).getContenteId());
			intent.putExtra("userCode", getUserCode());
			intent.putExtra("title", adapter.getData().get(position-1).getContentTitle());
			intent.putExtra("type", String.valueOf(adapter.getData().get(position-1).getContentType()));
			startActivity(intent);
		} else if ((adapter.getData().get(position - 1).getType() == 103 
				|| adapter.getData().get(position - 1).getType() == 107)
				&& null != adapter) {
			// The picture list holds only this message's content, used as the single picture id at
			// index 0.
			ArrayList<MessageEntity.PersonMessageData> datas = adapter.getData();
			ArrayList<CharSequence> list = new ArrayList<CharSequence>();
			list.add(0, adapter.getData().get(position - 1).getContent());
			if (null != datas && datas.size() > 0 && null != list
					&& list.size() > 0) {
				adapter.getData().get(position - 1).setUnread(false);
				Intent intent = new Intent(this, SingleLargeImageActivity.class);
				intent.putExtra("picIndex", 0);
				intent.putExtra("file_id", datas.get(position - 1).getContent());
				intent.putCharSequenceArrayListExtra("picIds", list);
				// Reports the picture id through UserFeedBackTool before the picture screen opens.
				UserFeedBackTool.feedBackDelay(
						915,
						(String) list.get(0));
				startActivity(intent);
			}
		}
	}
}
