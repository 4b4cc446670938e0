/*
 * Shows the current user's friend list and opens a chat with the tapped friend. initData creates a
 * FansModuleService bound to mHandler and starts a friends request. The result returns as a
 * Message to mHandler, which fills the FollowerAdapter and reports success or refresh to the host
 * ChatContactsActivity. mSupportUsers always mirrors the adapter's current data list, so item
 * clicks and removals act on what is shown.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvono.androidclient.tdtuku.ChatContactsActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.adapter.FollowerAdapter;
import com.zalvono.androidclient.tdtuku.entity.FansEntity;
import com.zalvono.androidclient.tdtuku.entity.SupportUser;
import com.zalvono.androidclient.tdtuku.network.FansModuleService;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;

import java.util.List;

public class SearchContactFragment extends Fragment implements AdapterView.OnItemClickListener{
	private ListView mListView;
	private FollowerAdapter mFollowerAdapter;
	/**
	 * SUCCESS, FAILED and MORE_SUCCESS are the msg.what codes that mHandler switches on.
	 */
	public static final int SUCCESS = 10;
	public static final int FAILED = 11;
	public static final int MORE_SUCCESS = 20;
	private FansEntity mFansEntity;
	private FansModuleService mFansModuleService;
	private String mUserCode;
	private int mPageSize = 20;
	private SupportUser mNowSelecteUser;
	private List<SupportUser> mSupportUsers;
	 @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // The logged-in user's code is read once and used both as the user whose friends are
         // fetched and as the viewer given to the adapter.
         mUserCode = UserConfig.getInstanse(
  				getActivity().getApplicationContext()).getUserCode();
     }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_friend, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mListView = (ListView)view.findViewById(R.id.listView);
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here because it needs mListView from onViewCreated and a live activity for the
		// service and adapter.
		initData();
		mListView.setOnItemClickListener(this);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header views here, so the position indexes mSupportUsers directly.
		SupportUser entity = mSupportUsers.get(position);
		ChatMessageUtils.startChatRoomActivity(getActivity(), null, entity.getUserCode(),entity.getNickName(),entity.getIconUrl());
		// Finishing the host means the contact picker is not returned to after the chat opens.
		getActivity().finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (999==requestCode&&null!=data) {
			boolean isFocusChanged = data.getBooleanExtra("ischanged", false);
			if (isFocusChanged) {
				mSupportUsers.remove(mNowSelecteUser);
				mFollowerAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void initData() {
		mFansModuleService = new FansModuleService(
				getActivity(), mHandler);
		mFollowerAdapter = new FollowerAdapter(getActivity(), null, false, mUserCode);
		// Holds the adapter's own list, so removals in onActivityResult change what the list
		// shows.
		mSupportUsers = mFollowerAdapter.getDatas();
		mListView.setAdapter(mFollowerAdapter);
		getContacts();
	}
	
	public void getContacts() {
		// The service was built with mHandler, so the result comes back as a SUCCESS or FAILED
		// message there.
		mFansModuleService.getFriends(mUserCode, "-1", mUserCode, -1, null, 0);
	}
	
	private void setDatas(FansEntity entity) {
		mFollowerAdapter.setDatas(entity.getDatas());
		// Re-read after setDatas so this field keeps pointing at the list the adapter now holds.
		mSupportUsers = mFollowerAdapter.getDatas();
		mFollowerAdapter.notifyDataSetChanged();
	}
	

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//添加这个方法判断activity是否已经被销毁了
			if (getActivity()==null) {
				return;
			}
			switch (msg.what) {
			case SUCCESS:
				mFansEntity = (FansEntity) msg.obj;
				if (mFansEntity.isSuccess()) {
					((ChatContactsActivity) getActivity()).success();
					setDatas(mFansEntity);
				}else {
					((ChatContactsActivity) getActivity()).refresh();
				}
				break;
			case MORE_SUCCESS:
				mFansEntity = (FansEntity) msg.obj;
				// Only the entity is stored; the list is not updated for this code.
				break;
			case FAILED:
				if (isAdded()) {
					((ChatContactsActivity) getActivity()).refresh();
				}
			default:
				break;
			}
		}
	};
}
