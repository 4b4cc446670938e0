/*
 * Shows a pull-to-refresh list of past lives whose header holds a horizontal strip of lives in
 * progress, both filled from one ProtocolService.getLiveHistory response. onViewCreated builds the
 * header and starts the first load. Pull-down reloads from offset 0, and pull-up asks for the next
 * page using the history adapter's count as the offset. fillData either appends a page or rebuilds
 * both adapters. A MessageService is bound from onCreateView to onDestroyView, and its online-user
 * updates mark entries in the strip; vertical swipes on the list show or hide the parent
 * HomeFragment's title bar.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.exception.HttpException;
import com.zalvono.androidclient.tdtuku.LivingActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.adapter.LiveHistoryAdapter;
import com.zalvono.androidclient.tdtuku.adapter.LivingAdapter;
import com.zalvono.androidclient.tdtuku.entity.LivePageEntity;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.entity.UserStatusEntity;
import com.zalvono.androidclient.tdtuku.listener.OnTouchEventListener;
import com.zalvono.androidclient.tdtuku.listener.PushletOnlineChangeListener;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.service.MessageService;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.widget.TouchHandlerPullToRefreshListView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class LiveFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, PushletOnlineChangeListener,OnTouchEventListener {

	public static final int ACTIVITY_REQUEST_CODE_ADD_PHOTO = 242;
	public static final int ACTIVITY_REQUEST_CODE_APPLY_LIVE = 241;
	public static final int ACTIVITY_RESULT_CODE_ADD_PHOTO = 162;
	public static final int ACTIVITY_RESULT_CODE_APPLY_LIVE = 161;
	public static final int ACTIVITY_RESULT_CODE_EXIST_APPLY = 177;

	private LivingAdapter mLivingAdapter;
	private LiveHistoryAdapter mHistoryAdapter;

	private TouchHandlerPullToRefreshListView mListView;

	private View mHeaderView;

	private HListView mHListView;

	private LayoutInflater mInflater;

	private List<String> mDefaultOnLineData;
	private boolean loginStatus;
	private String userCode;

	private HomeFragment homeFragment;
	private float firstX;
	private float firstY;
	private MessageService mMessageService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent is kept only when it is a HomeFragment; otherwise homeFragment stays null and
		// handleTouchEvent never toggles a title bar.
		Fragment parentFragment = getParentFragment();
		if (parentFragment instanceof HomeFragment) {
			homeFragment = (HomeFragment) parentFragment;
		}
	}

	private static final String CACHE_TAG = "live";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // Bound here and unbound in onDestroyView, so the online listener is registered only
		 // while this view exists.
		 ChatMessageUtils.bindMessageService(getActivity(), conn);
		return inflater.inflate(R.layout.fragment_live, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mListView = (TouchHandlerPullToRefreshListView) view.findViewById(R.id.live_list);
		// Inflated against the refreshable ListView without attaching, so addHeaderView can place
		// it as the list's first row.
		mHeaderView = mInflater.inflate(R.layout.live_head_view, mListView.getRefreshableView(), false);
		mListView.getRefreshableView().addHeaderView(mHeaderView);

		mListView.setOnRefreshListener(this);
		mListView.setOnTouchListener(this);
		mHListView = (HListView) mHeaderView.findViewById(R.id.living_listview);
		// 设置头尾来调整对齐
		View hHeaderView = new View(getActivity());
		// These empty views pad both ends of the strip, which is why the item click handler
		// subtracts the header count.
		View hFooterView = new View(getActivity());
		mHListView.addFooterView(hFooterView);
		mHListView.addHeaderView(hHeaderView);
		// 65281: initial load, 65282: pull-down refresh, 65283: load more
		requestLivingData(0, 65281);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		 ChatMessageUtils.unbindMessageService(getActivity(), conn);
	}

	/**
	 * offset is the number of history items already shown (0 for a fresh page), and invokeBy is
	 * one of the three codes listed in onViewCreated. The account code is sent only when user info
	 * exists; otherwise acc stays null.
	 */
	private void requestLivingData(final int offset, final int invokeBy) {
		String acc = null;
		if (UserConfig.getInstanse(getActivity().getApplicationContext()).getUserInfo() != null) {
			acc = UserConfig.getInstanse(getActivity().getApplicationContext()).getUserCode();
		}
		ProtocolService.getLiveHistory(offset, acc, new SimpleRequestCallBack<LivePageEntity>(getView()) {

			@Override
			public void onSuccess(LivePageEntity entity) {
				// The code is chosen by offset and not by invokeBy, so a pull-down refresh (65282,
				// offset 0) is filled as 65281 and rebuilds both adapters.
				fillData(entity, offset > 0 ? 65283 : 65281);
			}

			@Override
			public void onFailure(HttpException e) {
				performOnFailure(offset, invokeBy, e);
			}

			@Override
			protected boolean showLoadingView() {
				// Only the initial load shows the loading view; refresh and load-more rely on the
				// list's own pull indicator.
				return invokeBy == 65281;
			}

			@Override
			public void onLoadingCompleted() {
				// Ends the pull indicator that onPullDownToRefresh or onPullUpToRefresh started.
				mListView.onRefreshComplete();
			}

			@Override
			protected void failureRefresh() {
				// Retrying always restarts from the first page as an initial load.
				requestLivingData(0, 65281);
			}

			@Override
			protected String getCacheTag() {
				// Only initial loads pass the "live" cache tag; refresh and paging requests get
				// null.
				return invokeBy == 65281 ? CACHE_TAG : null;
			}
		});

	}

	/**
	 * Records whether user info currently exists and, if so, the user code, so that
	 * loginStatusChanged can compare against them later.
	 */
	public void loadData() {
		loginStatus = UserConfig.getInstanse(getActivity().getApplicationContext()).getUserInfo() != null;
		if (loginStatus) {
			try {
				userCode = UserConfig.getInstanse(getActivity().getApplicationContext()).getUserCode();
			} catch (NullPointerException e) {
				userCode = null;
			}
		} else {
			userCode = null;
		}
	}
	
	@Override
	public void onUpdate() {
		if (isAdded()) {
			requestLivingData(0, 65281);
		}
	}

	/**
	 * Reloads the remembered login state only when loginStatusChanged reports a difference.
	 */
	public void tryLoadData() {
		if(UserConfig.getInstanse(getActivity().getApplicationContext()).getUserInfo() == null){
			UserInfoEntity.UserInfo userInfo = UserConfig.getInstanse(getActivity().getApplicationContext()).getUserInfo();
			if(userInfo != null){
				userInfo.setHasLiving(3);
			}
			
		}
		if (loginStatusChanged()) {
			loadData();
		}
	}

	/**
	 * The XOR is true when login presence flipped. If both the old and new states are logged in,
	 * the user codes decide instead. Example: remembered logged in as code A, now logged in as
	 * code B, so XOR is false and the code check returns true.
	 */
	private boolean loginStatusChanged() {
		boolean temp = UserConfig.getInstanse(getActivity().getApplicationContext()).getUserInfo() != null;
		boolean loginFlag = loginStatus ^ temp;
		if (!loginFlag && UserConfig.getInstanse(getActivity().getApplicationContext()).getUserInfo() != null) {
			if (UserConfig.getInstanse(getActivity().getApplicationContext()).getUserCode().equals(userCode)) {
				loginFlag = false;
				
			} else {
				loginFlag = true;
			}
		}
		return loginFlag;
	}

	private void performOnFailure(final int offset, final int invokeBy, HttpException e) {
		// A failed load-more disables pulling from the end, leaving only pull-down refresh.
		if (invokeBy == 65283) {
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	private void fillData(final LivePageEntity entity, int invokeBy) {
		List<PublishItemEntity> historyDatas = entity.getHistoryLives();
		// Load-more branch: the page is appended to the existing history adapter, which the first
		// successful load created.
		if (invokeBy == 65283) {
			// fewer than a full page means there is nothing more to load
			if (historyDatas != null && historyDatas.size() > 0) {
				// Page size is taken as 10: a page of 7 is appended and pull-up is switched off, a
				// page of 10 keeps both pull directions, and an empty or null page changes
				// nothing.
				if (historyDatas.size() < 10)
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mHistoryAdapter.addAll(historyDatas);
			}
		} else {
			// set sliding area
			if (getActivity() != null) {
				List<PublishItemEntity> livingDatas = entity.getLivings();
				if (livingDatas != null && livingDatas.size() > 0) {
					if (UserConfig.getInstanse(getActivity().getApplicationContext()).getUserInfo() != null) {
						String user = UserConfig.getInstanse(getActivity().getApplicationContext()).getUserCode();
						UserStatusEntity localUser = new UserStatusEntity();
						localUser.setStatus(1);
						localUser.setUser(user);
						List<UserStatusEntity> userlist = new ArrayList<UserStatusEntity>();
						userlist.add(localUser);
					}

					mHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Positions count the padding header view. Example: one header, so a
							// tap at position 1 opens adapter item 0.
							int adjust = position - ((HListView) parent).getHeaderViewsCount();
							startActivity(mLivingAdapter.getItem(adjust));
						}
					});
					// A new adapter is built for each first page. The last known online users are
					// copied into it so it shows the online state that onOnlineChanged received
					// before the adapter existed.
					mLivingAdapter = new LivingAdapter(getActivity(), livingDatas);
					if (mDefaultOnLineData != null)
						mLivingAdapter.setOnlineUsers(new ArrayList<String>(mDefaultOnLineData));
					mHListView.setAdapter(mLivingAdapter);
					mHeaderView.findViewById(R.id.living_body).setVisibility(View.VISIBLE);

				} else {
					// Hides the strip while there are no current lives (shown again above when some
					// are).
					mHeaderView.findViewById(R.id.living_body).setVisibility(View.GONE);
				}
				// set history livings
				if (historyDatas != null) {
					// Replacing the history adapter resets paging. Mode BOTH re-enables pull-up
					// that an earlier short page or failed load-more had turned off.
					mHistoryAdapter = new LiveHistoryAdapter(getActivity(), historyDatas);
					mListView.setAdapter(mHistoryAdapter);
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
		}

	}

	/**
	 * Opens LivingActivity with the item's content id and cover URL as the "id" and "coverPath"
	 * extras.
	 */
	private void startActivity(PublishItemEntity data) {
		Intent intent = new Intent(getActivity(), LivingActivity.class);
		intent.putExtra("id", data.getContentId());
		intent.putExtra("coverPath", data.getCoverUrl());
		getActivity().startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestLivingData(0, 65282);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Without a history adapter (no first page yet), pulling up falls back to an initial load
		// from offset 0.
		if (mHistoryAdapter == null) {
			requestLivingData(0, 65281);
		} else {
			requestLivingData(mHistoryAdapter.getCount(), 65283);
		}
	}

	@Override
	public void onOnlineChanged(List<UserStatusEntity> data) {
		ChatMessageUtils.printLog("onOnlineChanged:" + data);
		// A null or empty update is ignored, so the previously stored online list stays in effect.
		if (data != null && data.size() > 0) {
			List<String> newData = new ArrayList<String>(data.size());
			for (UserStatusEntity statusEntity : data) {
				newData.add(statusEntity.getUser());
			}
			// keep a copy for living adapters created later
			mDefaultOnLineData = new ArrayList<String>(newData);
			if (mLivingAdapter != null) {
				mLivingAdapter.setOnlineUsers(newData);
			}
		}
	}

	/**
	 * Registers this fragment as the service's online listener when bound and clears it on
	 * disconnect; mMessageService is set only here.
	 */
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			MLog.d(TAG + "onServiceDisconnected");
			mMessageService.setOnlineListener(null);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MLog.d(TAG + "onServiceConnected");
			mMessageService = ((MessageService.MessageBinder) service).getService();
			mMessageService.setOnlineListener(LiveFragment.this);
		}

	};

	@Override
	public void handleTouchEvent(MotionEvent ev) {
		// The drag is measured from ACTION_DOWN to ACTION_UP. Example: down at (100,200) and up at
		// (110,260) gives dx 10 < dy 60, a vertical move with y increasing, so the title bar is
		// shown. Moving up by the same amount hides it.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			firstX = ev.getX();
			firstY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float y = ev.getY();
			float x = ev.getX();
			boolean isScrollY = false;
			// Equal horizontal and vertical distances count as horizontal, so the title bar is
			// left alone.
			if (Math.abs(x - firstX) < Math.abs(y - firstY))
				isScrollY = true;
			isScrollY = isScrollY && homeFragment != null;
			if (y > firstY && isScrollY) {
				homeFragment.ShowTitleBar();
			} else if (y < firstY && isScrollY) {
				homeFragment.HidenTitleBar();
			}
			break;

		default:
			break;
		}

	}
	public interface CallBack{
		void onSuccess();
	}
}
