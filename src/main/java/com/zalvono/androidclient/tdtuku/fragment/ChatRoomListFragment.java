package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.LoginAndRegisterActivity;
import com.zalvono.androidclient.tdtuku.MainActivity;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.adapter.ChatRoomListAdapter;
import com.zalvono.androidclient.tdtuku.db.ChatMessageDao;
import com.zalvono.androidclient.tdtuku.entity.MsgEntity;
import com.zalvono.androidclient.tdtuku.entity.RoomEntity;
import com.zalvono.androidclient.tdtuku.listener.ChatRoomListListener;
import com.zalvono.androidclient.tdtuku.service.MessageService;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists chat sessions for the logged-in user from the database and keeps them current through
 * MessageService callbacks while the view exists.
 */
public class ChatRoomListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ChatRoomListListener {

	private static final String TAG = "ChatRoomListFragment : ";

	private Activity mActivity;
	private ListView mListView;
	private TextView mNoChatView;
	private OptionDialog dialog;
	private ChatRoomListAdapter mAdapter;
	private ChatMessageDao mChatMessageDao;
	private MessageService mMessageService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The service is bound here and unbound in onDestroyView, so the binding lasts as long as
		// the view. mActivity is already set because onAttach runs before onCreateView.
		ChatMessageUtils.bindMessageService(mActivity, conn);
		mChatMessageDao = new ChatMessageDao(mActivity);
		return inflater.inflate(R.layout.fragment_room_list, null);
	}

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mListView = (ListView) view.findViewById(R.id.chat_room_list);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mNoChatView = (TextView) view.findViewById(R.id.no_chat_list);
		// This must run after the lookups above, because loadRoomList writes to both mListView and
		// mNoChatView.
		loadRoomList();
	}

	/** 从数据库获取聊天会话列表 */
	public void loadRoomList() {
		MLog.d(TAG + "--loadRoomList--");
		String ownerCode = UserConfig.getInstanse(MyApplication.getInstance())
				.getUserCode();
		ArrayList<RoomEntity> dbRooms = null;
		// With no user code, dbRooms stays null. The empty view is then shown, no adapter is set
		// and the login screen is opened.
		if (!StringUtils.isEmpty(ownerCode)) {
			dbRooms = mChatMessageDao.qurryRoomList(ownerCode);
		} else {
			MLog.d(TAG + "no usercode");
			// 没有usercode时跳转到登录页面
			startLonginActivity();
		}
		if (dbRooms != null) {
			// Newest session first; see RoomEntityCompare.
			Collections.sort(dbRooms, new RoomEntityCompare());
			mAdapter = new ChatRoomListAdapter(mActivity, dbRooms);
			mListView.setAdapter(mAdapter);
			if (dbRooms.size() == 0) {
				mNoChatView.setVisibility(View.VISIBLE);
			} else {
				mNoChatView.setVisibility(View.GONE);
			}
		} else {
			mNoChatView.setVisibility(View.VISIBLE);
			MLog.d(TAG + "no chat");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the adapter list directly. This holds only while the list has no
		// header views.
		RoomEntity entity = mAdapter.getAllItems().get(position);
		if (entity == null) {
			MLog.d("entity is null");
		} else {
			ChatMessageUtils.startChatRoomActivity(mActivity,
					entity.getChatId(), entity.getUserId(),
					entity.getNickName(), entity.getIconUrl());
			// Opening a session clears its unread count in the list at once.
			resetUnread(entity.getUserId());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		OptionDialog.Builder builder = new OptionDialog.Builder(mActivity);
		builder.setAutoCancle(false);
		dialog = builder.setMessage(R.string.delete_chat_room)
				.setFristButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The row is looked up when the user confirms, using the position
								// from the long click.
								RoomEntity entity = mAdapter.getAllItems().get(
										position);
								String ownerCode = UserConfig.getInstanse(
										MyApplication.getInstance())
										.getUserCode();
								// If there is no user code or DAO, nothing is removed and a toast
								// is shown instead.
								if (!StringUtils.isEmpty(ownerCode)
										&& mChatMessageDao != null) {
									mAdapter.removeItem(entity);
									mChatMessageDao.deleteRoom(ownerCode,
											entity.getUserId());
									if (mAdapter.getAllItems().size() == 0) {
										mNoChatView.setVisibility(View.VISIBLE);
									}
									// The bottom bar and the service's unread total are refreshed
									// after the deleted room is gone.
									if (mActivity instanceof MainActivity) {
										((MainActivity) mActivity)
												.updateBottomUnread(false);
									}
									if (mMessageService != null) {
										mMessageService.refreshUnread(null);
									}
								} else {
									ToastUtils.show(mActivity,
											R.string.delete_room_fail);
								}
								dialog.dismiss();
							}
						})
				.setSecondButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create(R.style.Dialog);
		dialog.show();
		return true;
	}

	@Override
	public void onDestroyView() {
		MLog.d(TAG + "onDestroyView");
		// The listener is detached before unbinding so the service stops calling into this
		// fragment's views.
		if (mMessageService != null) {
			mMessageService.setListListener(null);
		}
		ChatMessageUtils.unbindMessageService(mActivity, conn);
		super.onDestroyView();
	}

	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			MLog.d(TAG + "onServiceDisconnected");
			mMessageService.setListListener(null);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MLog.d(TAG + "onServiceConnected");
			mMessageService = ((MessageService.MessageBinder) service)
					.getService();
			mMessageService.setListListener(ChatRoomListFragment.this);
			// The friend user code is cleared while the list is the listener.
			mMessageService.setFriendUserCode(null);
			MLog.d(TAG + "owner = " + mMessageService.getOwnerUserCode()
					+ " | friend = " + mMessageService.getFriendUserCode());
		}
	};

	/** 接收到新消息时刷新会话列表 */
	@Override
	public void newMessage(MsgEntity msg, boolean isRead) {
		MLog.d(TAG + "--newMessage--");
		// This needs mAdapter, which is only set once loadRoomList has found a user code.
		ArrayList<RoomEntity> roomEntities = mAdapter.getAllItems();
		// 所有会话，如果有跟该条消息有关的，则把该消息设置为该会话最新消息，否则，创建消息会话
		boolean hasPush = false;
		// Only the first room whose user id matches the sender is updated. The unread count grows
		// only for unread messages.
		for (RoomEntity room : roomEntities) {
			if (!StringUtils.isEmpty(room.getUserId())
					&& room.getUserId().equals(msg.getSenderId())) {
				hasPush = true;
				if (!isRead) {
					room.setUnread(room.getUnread() + 1);
				}
				pushToRoom(room, msg);
				break;
			}
		}
		if (!hasPush) {
			createRoom(msg);
		}
	}

	// 发送消息
	@Override
	public void sendMessage(MsgEntity entity) {
		MLog.d(TAG + "--sendMessage--");
		ArrayList<RoomEntity> roomEntities = mAdapter.getAllItems();
		// 所有会话，如果有跟该条消息有关的，则把该消息设置为该会话最新消息，否则，重新加载会话列表
		boolean hasPush = false;
		// A sent message is matched on the receiver id. If no room matches, the list is reloaded
		// from the database rather than built here.
		for (RoomEntity room : roomEntities) {
			if (!StringUtils.isEmpty(room.getUserId())
					&& room.getUserId().equals(entity.getReceiverId())) {
				hasPush = true;
				pushToRoom(room, entity);
				break;
			}
		}
		if (!hasPush) {
			loadRoomList();
		}
	}

	// 重置会话未读信息数
	@Override
	public void resetUnread(String usercode) {
		// An empty usercode matches no room, but the list is still redrawn.
		for (RoomEntity entity : mAdapter.getAllItems()) {
			if (!TextUtils.isEmpty(usercode)
					&& usercode.equals(entity.getUserId())) {
				entity.setUnread(0);
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void pushToRoom(RoomEntity room, MsgEntity msg) {
		MLog.d(TAG + "pushToRoom");
		// For incoming messages (isMyMsg 0), the room takes the sender's icon and name. Own
		// messages leave the peer's details unchanged.
		if (msg.isMyMsg() == 0) {
			room.setIconUrl(msg.getSenderIcon());
			room.setNickName(msg.getSenderNick());
		}
		room.setLast(msg);
		mAdapter.update();
	}

	private void createRoom(MsgEntity msg) {
		MLog.d(TAG + "createRoom");
		RoomEntity room = new RoomEntity();
		room.setChatId(msg.getChatId());
		room.setNickName(msg.getSenderNick());
		room.setUserId(msg.getSenderId());
		room.setIconUrl(msg.getSenderIcon());
		// A new room always starts with one unread message and hides the empty view.
		room.setUnread(1);
		room.setLast(msg);
		mAdapter.addItem(room);
		mNoChatView.setVisibility(View.GONE);
	}

	/**
	 * Sorts by last message send time, newest first. For example, times 200 and 100 give 200
	 * before 100. Rooms with no last message come after all others, and two such rooms compare
	 * equal.
	 */
	public static class RoomEntityCompare implements Comparator<RoomEntity> {

		@Override
		public int compare(RoomEntity home1, RoomEntity home2) {
			int i = 1;
			if (home1.getLast() != null) {
				if (home2.getLast() == null) {
					i = -1;
				} else {
					if (home1.getLast().getSendTime() > home2.getLast()
							.getSendTime()) {
						i = -1;
					} else if (home1.getLast().getSendTime() == home2.getLast()
							.getSendTime()) {
						i = 0;
					}
				}
			} else if (home2.getLast() == null) {
				i = 0;
			}
			return i;
		}
	}

	public void startLonginActivity() {
		Intent intent = new Intent(mActivity, LoginAndRegisterActivity.class);
		// Request code 0.
		startActivityForResult(intent, 0);
		mActivity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.null_anim);
	}

}
