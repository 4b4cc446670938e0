/*
 * Shows the two chat pages in a ViewPager. Whether the page changes by swipe, tab tap or
 * setCurrentItem, the selected tab, the pager and mCurrentItem stay in step. The message dot is
 * computed from the local message store. The remind dot comes from the bound service's unread
 * count, so it stays hidden until the service connects. The service is bound in onCreateView and
 * unbound in onDestroyView, once per view lifetime, and the listener set on connection is removed
 * before unbinding.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.adapter.ChatAdapter;
import com.zalvono.androidclient.tdtuku.db.ChatMessageDao;
import com.zalvono.androidclient.tdtuku.listener.TagUnreadListener;
import com.zalvono.androidclient.tdtuku.service.MessageService;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * 主界面的聊天标签：两页（ChatAdapter：0 会话列表，1 提醒），标题各带一个未读红点，
 * 红点由 MessageService 通过 TagUnreadListener 更新。用户变化时（MainActivity.update）重新加载两页。
 * 子页放在 Activity 的 FragmentManager 里（support-v4 r7 没有 getChildFragmentManager），
 * 所以 ViewPager 使用独有的 id R.id.chat_pager。
 */
public class ChatFragment extends Fragment implements Observer, TagUnreadListener, View.OnClickListener {

	/** 在视图建立前设置的页也会在 onViewCreated 里生效 */
	private int mCurrentItem = 0;
	private ViewPager mViewPager;
	private ChatAdapter mAdapter;
	private TextView[] mTabs;
	private View mMsgUnread;
	private View mRemindUnread;
	private MessageService mMessageService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ChatMessageUtils.bindMessageService(getActivity(), conn);
		return inflater.inflate(R.layout.fragment_chat, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mViewPager = (ViewPager) view.findViewById(R.id.chat_pager);
		mMsgUnread = view.findViewById(R.id.chat_msg_unread);
		mRemindUnread = view.findViewById(R.id.chat_remind_unread);
		mTabs = new TextView[] { (TextView) view.findViewById(R.id.chat_tab_msg),
				(TextView) view.findViewById(R.id.chat_tab_remind) };

		// Tab labels come from the adapter's page titles, index for index. The tab array and the
		// adapter pages must therefore stay in the same order.
		mAdapter = new ChatAdapter(getFragmentManager(), getActivity());
		mViewPager.setAdapter(mAdapter);
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setText(mAdapter.getPageTitle(i));
			mTabs[i].setOnClickListener(this);
		}
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentItem = position;
				selectTab(position);
			}
		});
		mViewPager.setCurrentItem(mCurrentItem);
		selectTab(mCurrentItem);
		updateTagMsg(hasUnreadMsg());
		updateTagRemind(false);
	}

	/**
	 * 切换到第 item 页（0 会话列表，1 提醒）
	 */
	public void setCurrentItem(int item) {
		mCurrentItem = item;
		if (mViewPager != null) {
			mViewPager.setCurrentItem(item);
			selectTab(item);
		}
	}

	/**
	 * Exactly one tab is selected for position 0 or 1; any other value clears both tabs.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == position);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabs.length; i++) {
			if (v == mTabs[i]) {
				setCurrentItem(i);
			}
		}
	}

	/**
	 * Requires an attached fragment, because getActivity is dereferenced.
	 */
	private String getUserCode() {
		return UserConfig.getInstanse(getActivity().getApplicationContext()).getUserCode();
	}

	private boolean hasUnreadMsg() {
		String userCode = getUserCode();
		// With no logged-in user this returns false without querying the DAO.
		return !StringUtils.isEmpty(userCode) && new ChatMessageDao(getActivity()).getUnread(userCode) > 0;
	}

	/**
	 * 用户变化：登录用户存在时重新加载会话列表和提醒，并刷新未读红点
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Skipped before the view is built, after detaching, or with nobody logged in, because
		// both pages load data per user.
		if (mAdapter == null || getActivity() == null || StringUtils.isEmpty(getUserCode())) {
			return;
		}
		Fragment rooms = mAdapter.getItem(0);
		// The room list is reloaded only once its view exists. The remind page checks its own view
		// inside reload.
		if (rooms instanceof ChatRoomListFragment && rooms.getView() != null) {
			((ChatRoomListFragment) rooms).loadRoomList();
		}
		Fragment remind = mAdapter.getItem(1);
		if (remind instanceof ChatRemindFragment) {
			((ChatRemindFragment) remind).reload();
		}
		updateTagMsg(hasUnreadMsg());
		// Without a connected service the remind dot stays hidden.
		updateTagRemind(mMessageService != null && mMessageService.getUnreadNum() > 0);
	}

	@Override
	public void updateTagRemind(boolean has) {
		if (mRemindUnread != null) {
			mRemindUnread.setVisibility(has ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void updateTagMsg(boolean has) {
		if (mMsgUnread != null) {
			mMsgUnread.setVisibility(has ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		if (mMessageService != null) {
			// Cleared before unbinding so the service stops calling into views that are being
			// destroyed.
			mMessageService.setTagUnreadListener(null);
			mMessageService = null;
		}
		ChatMessageUtils.unbindMessageService(getActivity(), conn);
		super.onDestroyView();
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMessageService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mMessageService = ((MessageService.MessageBinder) service).getService();
			mMessageService.setTagUnreadListener(ChatFragment.this);
			// Shows the remind dot right away, using the unread count the service holds when the
			// connection arrives.
			updateTagRemind(mMessageService.getUnreadNum() > 0);
		}
	};
}
