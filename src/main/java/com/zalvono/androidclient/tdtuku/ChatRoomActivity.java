/*
 * Shows a one-to-one chat screen. It reads the chat and friend identifiers from the launching
 * intent, loads stored history for the owner and friend pair into a ChatRoomAdapter, and binds to
 * MessageService. The service reports sends, receipts and paging results through the
 * MessageStateListener methods, which repost them to mHandler so that list and view changes happen
 * on the main thread. Friend details are handed to the service on resume and after connecting, and
 * cleared on pause, so callbacks reach this screen only while it is in front. Pulling down asks
 * the service for older messages.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvono.androidclient.tdtuku.adapter.ChatRoomAdapter;
import com.zalvono.androidclient.tdtuku.db.ChatMessageDao;
import com.zalvono.androidclient.tdtuku.entity.MsgEntity;
import com.zalvono.androidclient.tdtuku.listener.MessageStateListener;
import com.zalvono.androidclient.tdtuku.service.MessageService;
import com.zalvono.androidclient.tdtuku.utils.ActivityUtils;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.NotificationController;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.FaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChatRoomActivity extends BaseActivity implements View.OnClickListener,
		MessageStateListener {
	private static final String TAG = "ChatRoomActivity : ";

	/**
	 * The handler codes run from 21 to 28; they only need to differ from one another within
	 * mHandler.
	 */
	private final static int BASE = 0x14;
	private final static int SEND_OWNER_PUBLISHING = BASE + 1;
	private final static int SEND_OWNER_SUCCESS = BASE + 2;
	private final static int SEND_OWNER_FAILED = BASE + 3;
	private final static int RECEIVE_FRIEND_SUCCESS = BASE + 4;
	private final static int LOAD_MORE_SUCCESS = BASE + 5;
	private final static int LOAD_MORE_FAILED = BASE + 6;
	private final static int MOVETO_LIST_BOTTOM = BASE + 7;
	private final static int MOVETO_LIST_TOP = BASE + 8;

	private PullToRefreshListView mPullRefreshListView;
	private ListView mMsgListView;
	private ChatRoomAdapter mMsgAdapter;
	private EditText mMsgContent;
	private Button mSendButton;
	private ArrayList<MsgEntity> mMsgListEntity;

	private ImageView faceBtn;
	private FaceView face;

	/**
	 * Null until onServiceConnected runs; the click and pull-to-refresh paths check for null
	 * before using it.
	 */
	private MessageService mMessageService;
	private ChatMessageDao mChatMessageDao;
	private NotificationController notifyCtl;

	private String mChatId;
	private String mFriendCode;
	private String mFriendName;
	private String mFriendIconUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_room);
		MLog.d("ChatRoomActivity", "taskId=" + this.getTaskId());
		getIntentData();
		initView();
		initData();

		// Binding comes last because onServiceConnected calls initFriendInfo, which reads
		// mMsgAdapter; the adapter is therefore created first.
		ChatMessageUtils.bindMessageService(this, conn);
	}

	private void getIntentData() {
		// When a "notice" bundle is present, all four values come from it and the plain extras are
		// ignored. A missing key leaves its field null, and setTitle then receives null.
		Bundle noticeBundle = getIntent().getBundleExtra("notice");
		if (noticeBundle == null) {
			mChatId = getIntent().getStringExtra("extra_chat_id");
			mFriendCode = getIntent().getStringExtra(
					"extra_friend_usercode");
			mFriendName = getIntent().getStringExtra(
					"extra_friend_nickname");
			mFriendIconUrl = getIntent().getStringExtra(
					"extra_friend_iconurl");
		} else {
			mChatId = noticeBundle.getString("extra_chat_id");
			mFriendCode = noticeBundle.getString("extra_friend_usercode");
			mFriendName = noticeBundle.getString("extra_friend_nickname");
			mFriendIconUrl = noticeBundle.getString("extra_friend_iconurl");
		}
		setTitle(mFriendName);
		MLog.d(mChatId + " | " + mFriendCode + " | " + mFriendName + " | "
				+ mFriendIconUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the service may not be bound yet, so this only logs;
		// onServiceConnected repeats the registration later.
		initFriendInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the state listener here means that a paused chat no longer has service
		// callbacks routed to it.
		clearFriendInfo();
		hideInput();
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.msg_listview);
		mMsgListView = mPullRefreshListView.getRefreshableView();

		faceBtn = (ImageView) findViewById(R.id.chat_room_face);
		faceBtn.setOnClickListener(this);
		mMsgContent = (EditText) findViewById(R.id.msg_content);
		face = (FaceView) findViewById(R.id.faceview_chat);
		face.setOnClickListener(this);
		face.setEt_sendmessage(mMsgContent);
		face.setLength(150);
		face.isShowCue(true);
		mSendButton = (Button) findViewById(R.id.msg_send);
		mSendButton.setOnClickListener(this);

		// Gaining focus hides the face panel, the reverse of switchFaceInput, which clears focus
		// and shows the panel.
		mMsgContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					face.setVisibility(View.GONE);
					face.setVisiable(false);
				}
			}
		});

		getTitleBar().getLeftButton().setOnClickListener(this);
	}

	private void initData() {
		mChatMessageDao = new ChatMessageDao(this);
		notifyCtl = new NotificationController(this);
		notifyCtl.cancelNotifyById(99);

		String ownerCode = UserConfig.getInstanse(this).getUserCode();
		// History is queried only when both user codes are non-empty; otherwise the adapter starts
		// with a new empty list.
		if (!StringUtils.isEmpty(ownerCode) && !StringUtils.isEmpty(mFriendCode)) {
			mMsgListEntity = mChatMessageDao.qurryMsgByUsercode(ownerCode, mFriendCode);
		} else {
			mMsgListEntity = new ArrayList<MsgEntity>();
		}
		
		mMsgAdapter = new ChatRoomAdapter(this, mMsgListEntity, this);
		mMsgListView.setAdapter(mMsgAdapter);
		// The scroll to the newest row is posted with a 500 ms delay rather than run directly.
		mHandler.sendEmptyMessageDelayed(MOVETO_LIST_BOTTOM, 500);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						MLog.d(TAG + "onPullDownToRefresh");
						// A pull before the service is bound sends no request.
						if (mMessageService != null) {
							mMessageService.loadMore();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling up only logs; no data is requested.
						MLog.d(TAG + "onPullUpToRefresh");
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_btn_left:
			hideInput();
			finish();
			break;
		// Both avatar cases read the MsgEntity stored as the view's tag and open the profile of
		// its sender when a sender id is present.
		case R.id.icon_friend: {
			MsgEntity friendMsg = (MsgEntity) view.getTag();
			if (friendMsg != null && !StringUtils.isEmpty(friendMsg.getSenderId())) {
				ActivityUtils.startPersonalActivity(this, friendMsg.getSenderId());
			}
			break;
		}
		case R.id.icon_owner: {
			MsgEntity ownerMsg = (MsgEntity) view.getTag();
			if (ownerMsg != null && !StringUtils.isEmpty(ownerMsg.getSenderId())) {
				ActivityUtils.startPersonalActivity(this, ownerMsg.getSenderId());
			}
			break;
		}
		case R.id.chat_room_face:
			switchFaceInput();
			mHandler.sendEmptyMessageDelayed(MOVETO_LIST_BOTTOM, 500);
			break;
		case R.id.msg_send:
			if (mMessageService != null) {
				// Empty text shows a toast and sends nothing; when the service is unbound, the tap
				// does nothing at all.
				if (!TextUtils.isEmpty(mMsgContent.getText().toString())) {
					mMessageService.publish(mMsgContent.getText().toString());
				} else {
					ToastUtils.show(this, R.string.send_msg_null);
				}
			}
			break;
		// The resend control's tag holds the entity itself, so the existing message object is
		// republished instead of new text.
		case R.id.msg_right_resend:
			if (mMessageService != null) {
				MsgEntity sendMsg = (MsgEntity) view.getTag();
				mMessageService.publish(sendMsg);
			}
			break;
		default:
			break;
		}
	}

	private void switchFaceInput() {
		mMsgContent.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mMsgContent.getWindowToken(), 0);

		face.setVisibility(View.VISIBLE);
		face.setVisiable(true);
	}

	private void hideInput() {
		face.setVisibility(View.GONE);
		face.setVisiable(false);

		mMsgContent.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mMsgContent.getWindowToken(), 0);
	}

	/**
	 * Because the handler is built with no looper argument during activity construction, it uses
	 * the main looper, so service callbacks from any thread touch views only here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_OWNER_PUBLISHING: {
				// The input is cleared on every publishing event, even when the entity is
				// addressed to someone other than the current friend.
				mMsgContent.setText(null);
				if (msg.obj != null) {
					MsgEntity entity = (MsgEntity) msg.obj;
					if (entity.getReceiverId().equals(mFriendCode)) {
						mMsgAdapter.addItem(entity);
					}
					sendEmptyMessageDelayed(MOVETO_LIST_BOTTOM, 500);
				}
				break;
			}
			case SEND_OWNER_SUCCESS: {
				if (msg.obj != null) {
					MsgEntity entity = (MsgEntity) msg.obj;

					// Only entities for the current friend update a row; afterwards the service's
					// first-message reference is set to the adapter's first item.
					if (entity.getReceiverId().equals(mFriendCode)) {
						mMsgAdapter.updateItem(entity);
					}
					MLog.d(TAG + "eid = " + entity.getMessageId());
					if (mMessageService != null) {
						mMessageService.setFirstMessage(mMsgAdapter
								.getFirstItem());
					}
				}
				break;
			}
			case SEND_OWNER_FAILED: {
				if (msg.obj != null) {
					MsgEntity entity = (MsgEntity) msg.obj;
					if (entity.getReceiverId().equals(mFriendCode)) {
						mMsgAdapter.updateItem(entity);
					}
				} else {
					ToastUtils.show(ChatRoomActivity.this, R.string.send_msg_fail);
				}
				break;
			}
			case RECEIVE_FRIEND_SUCCESS: {
				if (msg.obj != null) {
					MsgEntity entity = (MsgEntity) msg.obj;
					// Received entities are marked as incoming (0) and added without a receiver
					// check. If the sender's nickname differs from the stored one, it replaces the
					// title.
					entity.setMyMsg(0);
					if (entity.getSenderNick() != null && !entity.getSenderNick().equals(mFriendName)) {
						setTitle(entity.getSenderNick());
					}
					mMsgAdapter.addItem(entity);
					sendEmptyMessageDelayed(MOVETO_LIST_BOTTOM, 300);
					if (mMessageService != null) {
						mMessageService.setFirstMessage(mMsgAdapter.getFirstItem());
					}
				}
				break;
			}
			case LOAD_MORE_SUCCESS: {
				mPullRefreshListView.onRefreshComplete();
				if (msg.obj != null) {
					// An entity whose sender equals the owner code is flagged as the owner's (1)
					// with send state 1. The list is then sorted by send time, so for times 300,
					// 100 and 200 the entity with time 100 becomes the service's first message. An
					// empty list shows a "complete" toast, while a null list only ends the refresh
					// indicator.
					ArrayList<MsgEntity> entities = (ArrayList<MsgEntity>) msg.obj;
					for (MsgEntity msgEntity : entities) {
						if (mMessageService.getOwnerUserCode().equals(msgEntity.getSenderId())) {
							msgEntity.setMyMsg(1);
							msgEntity.setSendState(1);
						} else {
							msgEntity.setMyMsg(0);
						}
					}
					if (entities.size() > 0) {
						Collections.sort(entities, new EntityCompare());
						mMessageService.setFirstMessage(entities.get(0));
						MLog.d(TAG + "setFirstMessage : " + entities.get(0).toString());
						mMsgAdapter.addMoreItems(entities);
						sendEmptyMessageDelayed(MOVETO_LIST_TOP, 100);
					} else {
						ToastUtils.show(ChatRoomActivity.this, R.string.load_data_complete);
					}
				}
				break;
			}
			case LOAD_MORE_FAILED: {
				mPullRefreshListView.onRefreshComplete();
				ToastUtils.show(ChatRoomActivity.this, R.string.load_more_fail);
				break;
			}
			case MOVETO_LIST_BOTTOM: {
				mMsgListView.setSelection(mMsgListView.getCount() - 1);
				break;
			}
			case MOVETO_LIST_TOP: {
				mMsgListView.setSelection(mMsgListView.getTop());
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This unbinding matches the bind in onCreate.
		ChatMessageUtils.unbindMessageService(this, conn);
	}

	@Override
	public void sendOwner(MsgEntity entity) {
		MLog.d(TAG + "--sendOwner--");
		sendMessage(SEND_OWNER_PUBLISHING, entity);
	}

	@Override
	public void sendOwnerSuccess(MsgEntity entity) {
		MLog.d(TAG + "--sendOwnerSuccess--");
		sendMessage(SEND_OWNER_SUCCESS, entity);
	}

	@Override
	public void sendOwnerFailed(MsgEntity entity) {
		MLog.d(TAG + "--sendOwnerFailed--");
		sendMessage(SEND_OWNER_FAILED, entity);
	}

	@Override
	public void loadMore() {
		MLog.d(TAG + "--loadMore--");
	}

	@Override
	public void loadMoreSuccess(ArrayList<MsgEntity> response) {
		MLog.d(TAG + "--loadMoreSuccess--");
		sendMessage(LOAD_MORE_SUCCESS, response);
	}

	@Override
	public void loadMoreFailed() {
		MLog.d(TAG + "--loadMoreFailed--");
		// There is no payload, so an empty message is enough.
		mHandler.sendEmptyMessage(LOAD_MORE_FAILED);
	}

	@Override
	public void receiveMessage(MsgEntity entity) {
		MLog.d(TAG + "--receiveMessage--");
		sendMessage(RECEIVE_FRIEND_SUCCESS, entity);
	}

	/**
	 * Gives the service the paging anchor, this listener and the current chat and friend identity,
	 * then asks it to refresh unread state for the friend.
	 */
	private void initFriendInfo() {
		MLog.d(TAG + "initFriendInfo()-" + mChatId + " | " + mFriendCode + " | " + mFriendName + " | " + mFriendIconUrl);
		if (mMessageService == null) {
			MLog.d("bind service is null");
		} else {
			mMessageService.setFirstMessage(mMsgAdapter.getFirstItem());
			mMessageService.setStateListener(this);
			mMessageService.setSubscriptionId(mChatId);
			mMessageService.setFriendUserCode(mFriendCode);
			mMessageService.setFriendNickname(mFriendName);
			mMessageService.setFriendIconUrl(mFriendIconUrl);
			mMessageService.refreshUnread(mFriendCode);
		}
	}

	/**
	 * Mirrors initFriendInfo by nulling each value it set, except that no unread refresh is
	 * undone.
	 */
	private void clearFriendInfo() {
		MLog.d(TAG + "clearFriendInfo()");
		if (mMessageService == null) {
			MLog.d("bind service is null");
		} else if (mMessageService != null) {
			mMessageService.setFirstMessage(null);
			mMessageService.setStateListener(null);
			mMessageService.setSubscriptionId(null);
			mMessageService.setFriendUserCode(null);
			mMessageService.setFriendNickname(null);
			mMessageService.setFriendIconUrl(null);
		}
	}

	/**
	 * onServiceConnected casts the binder to MessageService.MessageBinder to get the service
	 * instance, then registers the friend info. That covers an onResume that ran before binding
	 * finished.
	 */
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			MLog.d(TAG + "onServiceDisconnected");
			mMessageService.setStateListener(null);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MLog.d(TAG + "onServiceConnected");
			mMessageService = ((MessageService.MessageBinder) (service)).getService();
			initFriendInfo();
			MLog.d(TAG + "owner = " + mMessageService.getOwnerUserCode()
					+ " | friend = " + mMessageService.getFriendUserCode());
		}
	};

	/**
	 * Uses obtainMessage so the Message comes from the handler's pool, then sets the code and
	 * payload before queuing it.
	 */
	private void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	/**
	 * Orders entities by ascending send time, with equal times treated as equal. Comparing with <
	 * instead of subtracting keeps the sign correct even for times far apart.
	 */
	class EntityCompare implements Comparator<MsgEntity> {
		@Override
		public int compare(MsgEntity msg1, MsgEntity msg2) {
			return msg1.getSendTime() < msg2.getSendTime() ? -1
					: (msg2.getSendTime() < msg1.getSendTime() ? 1 : 0);
		}
	}
}
