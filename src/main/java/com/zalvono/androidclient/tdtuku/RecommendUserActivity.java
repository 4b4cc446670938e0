/*
 * Shows a pull-to-refresh list of recommended items that ProtocolService.getFriendRecommend
 * fetches page by page. onCreate builds the views and asks for offset 0 with the refresh code
 * 65281. A pull-down repeats that request, and a pull-up asks from the adapter's current count
 * with code 65283. dueRequsetSuccess uses the code to replace or append the page. Tapping a row
 * opens the item's content, and the title button or back key returns to MainActivity.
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
import com.zalvono.androidclient.tdtuku.adapter.RecommendFriendAdapter;
import com.zalvono.androidclient.tdtuku.entity.CategoryListEntity;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import java.util.ArrayList;

public class RecommendUserActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener,
		AdapterView.OnItemClickListener {
	
	/**
	 * Doubles as the log tag, the "from" extra sent to MainActivity and a constructor argument of
	 * RecommendFriendAdapter.
	 */
	private String TAG = "RecommendUserActivity";
	private PullToRefreshListView mListView;
	private ArrayList<PublishItemEntity> datas;
	private RecommendFriendAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_user);
		initViews();
		// The first load uses the refresh code, so the first page goes through the replace branch
		// of dueRequsetSuccess.
		requestData(0, 65281);
	}
	
	@Override
	protected void initViews() {
		mListView = (PullToRefreshListView) findViewById(R.id.recommend_user_list);
		mListView.getRefreshableView().setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		// This list is handed to the adapter, and dueRequsetSuccess clears it before refilled
		// pages are added.
		datas = new ArrayList<PublishItemEntity>();
		mAdapter = new RecommendFriendAdapter(this, datas, TAG);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_right:
			startMainActivity();
			finish();
			// Runs after finish so the closing activity slides out to the right while MainActivity
			// slides in from the left.
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}
	
	private void startMainActivity() {
		Intent intent = new Intent(RecommendUserActivity.this, MainActivity.class);
		intent.putExtra("from", TAG);
		intent.putExtra("action", "userchanged");
		// With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
		// activities above it are removed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// MainActivity is started before super.onBackPressed finishes this activity.
		startMainActivity();
		super.onBackPressed();
	};
	
	/**
	 * invokeBy is not sent to the server; it only travels to dueRequsetSuccess to choose replace
	 * or append.
	 */
	private void requestData(int offset, int invokeBy) {
		ProtocolService.getFriendRecommend(offset,
				new SimpleRequestCallBack<CategoryListEntity>() {

					@Override
					public void onSuccess(CategoryListEntity entity) {
						dueRequsetSuccess(entity, invokeBy);
					}

					@Override
					public void onFailure(HttpException error) {
						
					}
					
					@Override
					public void onLoadingCompleted(){
						mListView.onRefreshComplete();
					}
				});
	}

	private void dueRequsetSuccess(CategoryListEntity entity, int invokeBy) {
		ArrayList<PublishItemEntity> arrays = entity.getDatas();
		// 65281 / 65282: refresh requests, anything else loads more
		if (invokeBy == 65281 || invokeBy == 65282) {
			// An empty refresh page leaves the current rows and the pull mode as they are.
			if (arrays != null && arrays.size() > 0) {
				datas.clear();
				mAdapter.addAll(arrays);
				// A page shorter than 10 is treated as the last one. PULL_FROM_START keeps
				// pull-down and turns off pull-up.
				if (arrays.size() < 10) {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		} else {
			// An empty load-more page keeps the rows and shows a "no more data" toast. For
			// example, a page of 7 rows is appended and then pull-up is turned off.
			if (arrays != null && arrays.size() > 0) {
				mAdapter.addAll(arrays);
				if (arrays.size() < 10) {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
				ToastUtils.showBottom(RecommendUserActivity.this,
						R.string.no_more_data);
			}
		}
		
		mListView.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestData(0, 65281);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The offset is the number of rows already shown, so with 20 rows the next page starts at
		// 20.
		requestData(mAdapter.getCount(), 65283);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ListView positions count header views, so these are subtracted. For example, position 3
		// with one header reads adapter item 2.
		PublishItemEntity entity = mAdapter.getItem(position - ((ListView) parent).getHeaderViewsCount());
		Intent intent = new Intent();
		// Content type 1 opens LivingActivity and every other type opens ReportDetailActivity.
		if(entity.getContentType() == 1){
			intent.setClass(RecommendUserActivity.this, LivingActivity.class);
		} else {
			intent.setClass(RecommendUserActivity.this, ReportDetailActivity.class);
		}
		intent.putExtra("type", String.valueOf(entity.getContentType()));
		intent.putExtra("id", entity.getContentId());
		intent.putExtra("coverPath", entity.getCoverUrl());
		startActivity(intent);
	}

}
