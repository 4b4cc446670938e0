/*
 * Shows the user's collected items in a pull-to-refresh grid and opens a live or topic detail
 * screen for a tapped item. onActivityCreated only sets up an empty adapter; loading starts in
 * upDataRefresh, which on its first call shows the spinner and cached data and then requests
 * offset 0. Results return through the CollectDataCallBack methods. An offset of 0 replaces the
 * list and a higher offset appends to it, and each pull asks for the offset equal to the current
 * item count. A detail result code of 9999 deletes the tapped item on the server and locally.
 * onDestroy hands the list to MainActivity for caching under CACHE_TAG.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zalvono.androidclient.tdtuku.LivingActivity;
import com.zalvono.androidclient.tdtuku.MainActivity;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.ReportDetailActivity;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.adapter.CollectAdapter;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.CollectEntity;
import com.zalvono.androidclient.tdtuku.entity.CollectEntity.CollectInfo;
import com.zalvono.androidclient.tdtuku.network.CollectModuleService;
import com.zalvono.androidclient.tdtuku.network.CollectModuleService.CollectDataCallBack;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人用户收藏记录
 */
public class PersonalCollectFragment extends Fragment implements PersonalFragmentImp, CollectDataCallBack, OnClickListener {
	
	private final String TAG = "PersonalCollectFragment";
	/**
	 * Key for both reading the cache in loadCacheData and saving it in onDestroy.
	 */
	private final String CACHE_TAG = "collect";
	
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private View mLoaddingLayout;
	private View mRefreshLayout;
	private TextView mNoDataView;
	private CollectAdapter mCollectAdapter;
	
	private Activity activity;
	private CollectModuleService mModuleService;
	
	private List<CollectInfo> mCollectInfos;
	
	/**
	 * Paging is offset-based: after 15 items are loaded, the next pull asks for offset 15 and
	 * count 15.
	 */
	private final int mPageSize = 15;
	
	//标记本页数据是否已经初始化
	private boolean isDataInited;
	/**标记记录是否为第一次打开*/
	private boolean isFirst;
	
	public static final String IS_COLLECT_CHANGED = "is_changed";
	
	/**
	 * Request code for the detail screen, checked together with result code 9999 in
	 * onActivityResult.
	 */
	public static final int REQUEST_DETAIL_CODE = 0x380;
	public static final int ADD_CONTENTID = 0xfffffeef;
	
	/**
	 * Index of the tapped item, read in onActivityResult to know which item to delete. It resets
	 * to 0 on hide and destroy.
	 */
	private int mNowClickedPosition = 0;
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the application context and this fragment as the callback for results.
		mModuleService = new CollectModuleService(MyApplication.getInstance(), this);
		return inflater.inflate(R.layout.fragment_personal_collect, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initData();
		initListener();
	}

	private void initView(View v) {
		mPullRefreshGridView = (PullToRefreshGridView) v.findViewById(R.id.collect_gridview);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mLoaddingLayout = v.findViewById(R.id.progressing);
		mRefreshLayout = v.findViewById(R.id.refresh);
		mNoDataView = (TextView) v.findViewById(R.id.no_data_view);
		mNoDataView.setText(R.string.no_collect_tips);
		mNoDataView.setVisibility(View.GONE);
	}
	
	private void initData() {
		mCollectInfos = new ArrayList<CollectInfo>();
		mCollectAdapter = new CollectAdapter(MyApplication.getInstance(), mCollectInfos);
		mGridView.setAdapter(mCollectAdapter);
		// No request is made here; upDataRefresh does the first load.
		isFirst = true;
	}
	
	private void loadCacheData() {
		List<CollectEntity.CollectInfo> result = null;
		String json = DBMgr.getInstance().getRecommendData(CACHE_TAG);
		if (!StringUtils.isEmpty(json)) {
        	final Gson gson = new Gson();
    		result = gson.fromJson(json, new TypeToken<List<CollectEntity.CollectInfo>>(){}.getType());
		}
		
		if (result != null && !result.isEmpty()) {
			// Cached data goes in as offset 0, so it replaces the list and turns on pulling from
			// the end.
			setCollectDatas(0, result);
		}
	}

    private void initListener() {
    	mRefreshLayout.setOnClickListener(this);
		mPullRefreshGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// The offset is the current item count, so each pull asks for the next page.
				mModuleService.getColletDatas(UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(), mCollectInfos.size(), PersonalCollectFragment.this.mPageSize);
			}
		});
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps past the list's end are ignored.
				if (position < mCollectInfos.size()) {
					CollectEntity.CollectInfo collectInfo = mCollectInfos.get(position);
					PersonalCollectFragment.this.mNowClickedPosition = position;
					startToDetialActivity(collectInfo);
				}
			} 
			
		});
	}
    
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
	
	private void startToDetialActivity(CollectInfo collectInfo) {
		if (activity != null) {
			Intent intent = new Intent();
			// Type 1 opens LivingActivity and any other type opens ReportDetailActivity. Both get
			// the content id and type as strings.
			if (collectInfo.getType() == 1) {//直播
				intent.setClass(activity, LivingActivity.class);
			} else {//专题
				intent.setClass(activity, ReportDetailActivity.class);
			}
			intent.putExtra("id", String.valueOf(collectInfo.getContentId()));
			intent.putExtra("userCode", collectInfo.getUserCode());
			intent.putExtra("title", collectInfo.getTitle());
			intent.putExtra("coverPath", collectInfo.getPicUrl());
			intent.putExtra("type", String.valueOf(collectInfo.getType()));
			// Launched from the parent fragment, using REQUEST_DETAIL_CODE.
			getParentFragment().startActivityForResult(intent, REQUEST_DETAIL_CODE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The content id and type are read before remove() shifts the list. The local removal does
		// not wait for the server delete to finish.
		if (REQUEST_DETAIL_CODE == requestCode && resultCode == 9999) {
			mModuleService.deleteCollect(UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(), 
					new StringBuilder(String.valueOf(mCollectInfos.get(mNowClickedPosition).getContentId())).toString(),
					new StringBuilder(String.valueOf(mCollectInfos.get(mNowClickedPosition).getType())).toString());
			mCollectInfos.remove(mNowClickedPosition);
			mCollectAdapter.notifyDataSetChanged();
		}
	}
	
	private void setCollectDatas(int offset, List<CollectInfo> collectInfos) {
		// Offset 0 replaces the list and turns pulling back on. A later empty page turns pulling
		// off and shows a toast, then returns before success().
		if (offset == 0) {
			mCollectInfos = collectInfos;
			mPullRefreshGridView.setMode(Mode.PULL_FROM_END);
		} else {
			if (collectInfos.isEmpty()) {
				mPullRefreshGridView.setMode(Mode.DISABLED);
				ToastUtils.show(activity.getApplicationContext(), R.string.no_more_data);
				return;
			}
			// Appends the next page to the list already shown.
			mCollectInfos.addAll(collectInfos);
		}
		mCollectAdapter.setDatas(mCollectInfos);
		mCollectAdapter.notifyDataSetChanged();
		isFirst = false;
        success();
	}

	@Override
	public AbsListView getListView() {
		return mGridView;
	}
	
	@Override
	public void upDataRefresh(boolean isUserChanged) {
		// Cache and spinner are used only before the first result. A fresh offset-0 request is
		// sent on every call, whatever isDataInited holds.
		if (isFirst) {
			loadding();
			loadCacheData();
		}
		//加载登录用户最新数据
		if (mModuleService == null) {
			mModuleService = new CollectModuleService(MyApplication.getInstance(), this);
		}
		mModuleService.getColletDatas(UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(), 0, PersonalCollectFragment.this.mPageSize);
		if (isUserChanged) {
			mPullRefreshGridView.setMode(Mode.PULL_FROM_END);
		}
	}

	@Override
	public void onDataResult(int offset, CollectEntity collectEntity) {
		// Views update only while attached and with a non-null entity. The no-data text appears
		// only for an empty or null list at offset 0. The flags and success() below run in every
		// case.
		if(isAdded() && collectEntity != null) {
			mPullRefreshGridView.onRefreshComplete();
			List<CollectEntity.CollectInfo> collectInfos = collectEntity.getDatas();
	        if (collectInfos != null) {
	        	setCollectDatas(offset, collectInfos);
	        	if (collectInfos.isEmpty() && offset == 0) {
	        		mNoDataView.setVisibility(View.VISIBLE);
	        	} else {
	        		mNoDataView.setVisibility(View.GONE);
	        	}
			} else {
				if (offset == 0) {
					mNoDataView.setVisibility(View.VISIBLE);
				} 
			}
		}
		isDataInited = true;
		isFirst = false;
		success();
	}

	@Override
	public void onDataResultFailed(int offset) {
		// The retry layout appears only before the first result; otherwise only the pull indicator
		// is ended.
		if (isFirst) {
			refresh();
		}
		mPullRefreshGridView.onRefreshComplete();
	}
	
	@Override
	public void onDestroy() {
		// Clears the load flag and tap index, then saves the list. The host must be a
		// MainActivity, or the cast throws ClassCastException.
		isDataInited = false;
		mNowClickedPosition = 0;
		if(activity != null){
			((MainActivity)activity).saveChcheDatas(CACHE_TAG, mCollectInfos);
		}
		super.onDestroy();
	}
	
	@Override
	public void onParentsHiddenChanged(boolean hidden) {
		// Hiding the parent clears the load flag and the stored tap index.
		if(hidden){
			isDataInited = false;
			mNowClickedPosition = 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:
			// The retry layout shows the spinner and asks again for offset 0.
			loadding();
			mModuleService.getColletDatas(UserConfig.getInstanse(MyApplication.getInstance()).getUserCode(), 0, PersonalCollectFragment.this.mPageSize);
			break;

		default:
			break;
		}
	}
}
