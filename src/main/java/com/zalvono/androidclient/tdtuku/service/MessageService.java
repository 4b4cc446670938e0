package com.zalvono.androidclient.tdtuku.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.db.ChatMessageDao;
import com.zalvono.androidclient.tdtuku.entity.ChatEventEntity;
import com.zalvono.androidclient.tdtuku.entity.ChatMsgEntity;
import com.zalvono.androidclient.tdtuku.entity.MsgEntity;
import com.zalvono.androidclient.tdtuku.entity.RoomEntity;
import com.zalvono.androidclient.tdtuku.entity.UnreadEntity;
import com.zalvono.androidclient.tdtuku.entity.UserStatusEntity;
import com.zalvono.androidclient.tdtuku.listener.BottomUnreadListener;
import com.zalvono.androidclient.tdtuku.listener.ChatRoomListListener;
import com.zalvono.androidclient.tdtuku.listener.MessageStateListener;
import com.zalvono.androidclient.tdtuku.listener.PushletClientListener;
import com.zalvono.androidclient.tdtuku.listener.PushletOnlineChangeListener;
import com.zalvono.androidclient.tdtuku.listener.TagUnreadListener;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.pushlet.PushletClient;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.NotificationController;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * tdt接口service层
 * 
 */
public class MessageService extends Service implements PushletClientListener {
	private static final String TAG = "MessageService : ";
	public static final String EXTRA_FRIEND_USERCODE = "extra_friend_usercode";
	public static final String EXTRA_FRIEND_NICKNAME = "extra_friend_nickname";
	public static final String EXTRA_FRIEND_ICONURL = "extra_friend_iconurl";
	public static final String EXTRA_CHAT_ID = "extra_chat_id";

	public static final long DELAY_REJOIN = 3000;
	public static final long DELAY_BACKGROUND_REFRESH = 1000 * 60;
	
	private PushletClient mPushletClient;
	private Thread receiveThread = null;

	private ChatMessageDao mChatMessageDao;//消息数据库访问
	
	private MessageStateListener mStateListener;//消息状态监听器
	private ChatRoomListListener mListListener;//对话列表监听器
	private BottomUnreadListener mBottomUnreadListener;//底部消息监听
	private TagUnreadListener mTagUnreadListener;//标题消息监听
	private int unreadRemind = 0;
	private PushletOnlineChangeListener mOnlineListener;//在线状态监听器
	
	private String mToken;

	private String mOwnerCode;
	private String mFriendCode;
	private String mFriendNickname;
	private String mFriendIconUrl;
	private boolean mFriendIsV;

private String mSubscriptionId;

private MsgEntity mFirstMessage;

	public class MessageBinder extends Binder {
		public MessageService getService() {
			return MessageService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The binder hands out this service instance, so callers in the same process can set
		// listeners and call methods on it directly.
		return new MessageBinder();
	}


	public int getUnreadNum() {
		return unreadRemind;
	}

	public void setStateListener(MessageStateListener listener) {
		mStateListener = listener;
	}
	
	public void setListListener(ChatRoomListListener listener) {
		mListListener = listener;
	}

	public void setOnlineListener(PushletOnlineChangeListener listener) {
		mOnlineListener = listener;
	}
	
	public void setBottomUnreadListener(
			BottomUnreadListener mBottomUnreadListener) {
		this.mBottomUnreadListener = mBottomUnreadListener;
	}

	public void setTagUnreadListener(TagUnreadListener mTagUnreadListener) {
		this.mTagUnreadListener = mTagUnreadListener;
	}

	public String getOwnerUserCode() {
		return mOwnerCode;
	}

	public void setOwnerUserCode(String owner_usercode) {
		mOwnerCode = owner_usercode;
	}

	public String getFriendUserCode() {
		return mFriendCode;
	}

	public void setFriendUserCode(String mFriendCode) {
		this.mFriendCode = mFriendCode;
	}

	public String getFriendNickname() {
		return mFriendNickname;
	}

	public void setFriendNickname(String mFriendNickname) {
		this.mFriendNickname = mFriendNickname;
	}

	public String getFriendIconUrl() {
		return mFriendIconUrl;
	}

	public void setFriendIconUrl(String mFriendIconUrl) {
		this.mFriendIconUrl = mFriendIconUrl;
	}

	public void setFirstMessage(MsgEntity mChatMsg) {
		this.mFirstMessage = mChatMsg;
	}

	public void setSubscriptionId(String mChatId) {
		this.mSubscriptionId = mChatId;
	}

	public boolean ismFriendIsV() {
		return mFriendIsV;
	}

	public void setmFriendIsV(boolean mFriendIsV) {
		this.mFriendIsV = mFriendIsV;
	}

	public void startPushletClient() {
		ChatMessageUtils.printLog(TAG + "startPushletClient()");
		// A client and receive thread are made when none runs (at first, or after the thread ended
		// on a receive error or a nack); otherwise the running client takes the new token and owner.
		if (receiveThread == null || !receiveThread.isAlive()) {
			String clientId = PhoneInfoUtils.getIMEI(this);
			// Falls back to the MAC address when no IMEI is available.
			if(StringUtils.isEmpty(clientId)) {
				clientId = PhoneInfoUtils.getMacAddress(this);
			}
			mPushletClient = new PushletClient(this, this, mToken, mOwnerCode, clientId);
			
			
			receiveThread = new Thread(mPushletClient);
			receiveThread.start();
		}
		mPushletClient.setSelfInfo(mToken, mOwnerCode);
	}
	
	public void bailout() {
		ChatMessageUtils.printLog(TAG + "In bailout()");
		stopThread();
		if (mPushletClient != null) {
			mPushletClient.disconnect();
		}

	}

	public void stopThread() {
		ChatMessageUtils.printLog(TAG + "In stopThread()");
		// stop the receive thread
		Thread targetThread = receiveThread;
		receiveThread = null;
		if (targetThread != null && targetThread.isAlive()) {
			// Not joined (this runs on the main thread and a refresh may be held open): woken from
			// its sleep, the thread ends at its next turn once disconnect() has dropped its listener.
			targetThread.interrupt();
			ChatMessageUtils.printLog(TAG + "Stopped receiveThread alive="
					+ targetThread.isAlive());
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ChatMessageUtils.printLog(TAG + "onCreate()");
		//初始化操作
		//create 默认登录
		mToken = null;
		boolean isOpen = MethodUtils.getNoticeUpdateConfig(this);
		String usercode = UserConfig.getInstanse(this).getUserCode();
		// Joins as the stored user only when notices are enabled and a user code exists; otherwise
		// joins as "0". The DAO is created after this, and methods that use it create it again
		// when it is null, as after onDestroy.
		if(isOpen && !StringUtils.isEmpty(usercode)) {
			join(usercode);
		} else {
			join("0");
		}
		
		
		mChatMessageDao = new ChatMessageDao(this);
	}

	private void rejoin() {
		ChatMessageUtils.printLog(TAG + "--rejoin--");
		mHandler.sendEmptyMessageDelayed(JOIN_FAIL, DELAY_REJOIN);
	}
	
	public void join() {
		mOwnerCode = "0";
		join(mOwnerCode);
	}
	
	public void join(String usercode) {
		ChatMessageUtils.printLog(TAG + "join : " + usercode);
		mOwnerCode = usercode;
		ProtocolService.join(usercode, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ChatMessageUtils.printLog(TAG + "join : " + responseInfo.result);
				// When Utils.invalidate returns false, the reply is dropped and neither the ack
				// nor a retry happens.
				if(Utils.invalidate(MessageService.this, responseInfo.result)) {
					Gson gson = new Gson();
					Type type = new TypeToken<ChatEventEntity>() {}.getType();
					ChatEventEntity entity =  gson.fromJson(responseInfo.result, type);
					if(entity != null && entity.isSuccess()
							&& entity.getEvent() != null && "join-ack".equals(entity.getEvent().getEventType())) {
						String id = entity.getEvent().getToken();
						ChatMessageUtils.printLog(TAG + "id = " + id);
						sendMessage(JOIN_SUCCESS, id);
					} else {
						ChatMessageUtils.printLog(TAG + "join-fail");
						rejoin();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MLog.e("HttpException : " + msg);
				rejoin();
			}
		});
	}
	
	public void leave() {
		ChatMessageUtils.printLog(TAG + "leave");
		ProtocolService.leave(mToken, mOwnerCode, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ChatMessageUtils.printLog(TAG + "leave : " + responseInfo.result);
				if(Utils.invalidate(MessageService.this, responseInfo.result)) {
					Gson gson = new Gson();
					Type type = new TypeToken<ChatEventEntity>() {}.getType();
					ChatEventEntity entity =  gson.fromJson(responseInfo.result, type);
					if(entity != null && entity.isSuccess()
							&& entity.getEvent() != null && "leave-ack".equals(entity.getEvent().getEventType())) {
						sendMessage(LEAVE_SUCCESS, null);
					} else {
						ChatMessageUtils.printLog(TAG + "leave-fail");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MLog.e("HttpException : " + msg);
				sendMessage(LEAVE_FAIL, null);
			}
		});
	}

	public void listen(String id) {
		ChatMessageUtils.printLog(TAG + "listen ");
		ProtocolService.listen(id, mOwnerCode,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ChatMessageUtils.printLog(TAG + "listen : " + responseInfo.result);
						if(Utils.invalidate(MessageService.this, responseInfo.result)) {
							Gson gson = new Gson();
							Type type = new TypeToken<ChatEventEntity>() {
							}.getType();
							ChatEventEntity entity = gson.fromJson(
									responseInfo.result, type);
							if (entity != null && entity.isSuccess()
									&& entity.getEvent() != null
									&& "listen-ack".equals(entity.getEvent()
											.getEventType())) {
								sendMessage(LISTEN_SUCCESS, null);
							} else {
								ChatMessageUtils.printLog(TAG + "listen-fail");
								rejoin();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MLog.e("listen HttpException : " + msg);
						rejoin();
					}
				});
	}

	/**
	 * 订阅
	 * @param subject
	 * @param eventType
	 * @param entity
	 */
	public void subscribe(String subject, final String eventType, final MsgEntity entity) {
		
		ProtocolService.subscribe(mToken, subject, mOwnerCode, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ChatMessageUtils.printLog(TAG + "subscribe response : " + responseInfo.result);
				Gson gson = new Gson();
				Type type = new TypeToken<ChatEventEntity>() {}.getType();
				ChatEventEntity event =  gson.fromJson(responseInfo.result, type);
				if(event != null && event.isSuccess()
						&& event.getEvent() != null) {
					//获取对话id
					mSubscriptionId = event.getEvent().getChatId();
					if("publish".equals(eventType)) {
						publish(entity);
					} else if("type".equals(eventType)) {
						loadMore();
					}
				} else {
					subscribeFail(eventType, entity);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ChatMessageUtils.printLog(TAG + "subscribe-fail");
				subscribeFail(eventType, entity);
			}
		});
	}
	
	/**
	 * 订阅事件失败
	 * @param eventType
	 * @param entity
	 */
	private void subscribeFail(String eventType, MsgEntity entity) {
		// A publish failure is recorded whether or not a state listener is set; a load more
		// failure is reported only while one is set.
		if("publish".equals(eventType)) {
			processPusblish(entity, 2);
		} else if("type".equals(eventType) && mStateListener != null) {
			mStateListener.loadMoreFailed();
		}
	}
	
	/**
	 * 发布消息
	 * @param msg
	 */
	public void publish(Object msg) {
		ChatMessageUtils.printLog(TAG + "publish()");
		if(mChatMessageDao == null) {
			mChatMessageDao = new ChatMessageDao(this);
		}
		final MsgEntity msgEntity;
		final long createtime = System.currentTimeMillis();
		// A String is a new message, saved with state 0. A MsgEntity is a resend and updates the
		// stored row. Any other type yields a blank entity that is still processed and sent.
		if(msg instanceof String) {
			//新消息
			msgEntity = new MsgEntity();
			msgEntity.setSenderId(mOwnerCode);
			msgEntity.setSenderVip(UserConfig.getInstanse().getUserInfo().getV());
			msgEntity.setSenderSex(UserConfig.getInstanse().getUserInfo().getSex());
			msgEntity.setReceiverId(mFriendCode);
			msgEntity.setReceiverNick(mFriendNickname);
			msgEntity.setReceiverIcon(mFriendIconUrl);
			msgEntity.setReceiverVip(mFriendIsV);
			msgEntity.setContent(String.valueOf(msg));
			msgEntity.setSendTime(createtime);
			msgEntity.setCreateTime(createtime);
			msgEntity.setSendState(0);
			msgEntity.setMyMsg(1);
			//保存消息
			mChatMessageDao.saveMsg(mOwnerCode, msgEntity);
		} else if (msg instanceof MsgEntity) {
			//重发消息
			msgEntity = (MsgEntity) msg;
			msgEntity.setSendTime(createtime);
			msgEntity.setSendState(0);
			//更新消息到发送状态
			mChatMessageDao.updateMsg(mOwnerCode, msgEntity);
		} else {
			msgEntity = new MsgEntity();
		}
		//修改所有聊天列表状态
		processPusblish(msgEntity, 0);
		//更新界面
		if(mStateListener != null) {
			mStateListener.sendOwner(msgEntity);
		}
		// The subject is ownerCode_friendCode, for example "12_34".
		final String subject = mOwnerCode + "_" + mFriendCode;
		//订阅事件
		if(mSubscriptionId == null) {
			//查询是否存在对话
			String chatId = mChatMessageDao.qurryIdByUsercode(mOwnerCode, mFriendCode);
			if(StringUtils.isEmpty(chatId)) {
				subscribe(subject, "publish", msgEntity);
				return;
			} else {
				mSubscriptionId = chatId;
			}
		}
		ChatMessageUtils.printLog(TAG + "chatId = " + mSubscriptionId);
			msgEntity.setChatId(mSubscriptionId);
			ProtocolService.publish(mToken, mSubscriptionId, mOwnerCode, mFriendCode, createtime,
					msgEntity.getContent(),
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							ChatMessageUtils.printLog(TAG + "publish : response " + responseInfo.result);
							Gson gson = new Gson();
							Type type = new TypeToken<ChatEventEntity>() {
							}.getType();
							ChatEventEntity entity = gson.fromJson(
									responseInfo.result, type);
							if (entity != null && entity.isSuccess()
									&& entity.getEvent() != null
									&& "publish-ack".equals(entity.getEvent()
											.getEventType())) {
								msgEntity.setMessageId(entity.getEvent()
										.getMessageId());
								processPusblish(msgEntity, 1);
							} else {
								join(mOwnerCode);
								processPusblish(msgEntity, 2);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							processPusblish(msgEntity, 2);
						}
					});

	}
	
	/**
	 * 处理发布消息
	 * @param msgEntity
	 * @param state 0 发送中, 1 成功, 2 失败
	 */
	private void processPusblish(MsgEntity msgEntity, int state) {
		if(mChatMessageDao == null) {
			mChatMessageDao = new ChatMessageDao(this);
		}
		// State values: 0 sending, 1 sent, 2 failed.
		msgEntity.setSendState(state);
		mChatMessageDao.updateMsg(mOwnerCode, msgEntity);
		mChatMessageDao.updateRoomList(mOwnerCode, msgEntity, true);
		if(mListListener != null) {
			mListListener.sendMessage(msgEntity);
		}
		if(mStateListener != null) {
			if(state == 1) {
				mStateListener.sendOwnerSuccess(msgEntity);
			} else if(state == 2) {
				mStateListener.sendOwnerFailed(msgEntity);
			}
		}
	}

	/**
	 * 加载更多
	 */
	public void loadMore() {
		final String subject = mOwnerCode + "_" + mFriendCode;
		//订阅事件
		if(mSubscriptionId == null) {
			subscribe(subject, "type", null);
			return;
		}
		ChatMessageUtils.printLog(TAG + "chatId = " + mSubscriptionId);
		if(mStateListener != null) {
			mStateListener.loadMore();
		}
		// mFirstMessage is the paging anchor set through setFirstMessage. It may be null.
		ProtocolService.loadMore(mToken, mSubscriptionId, mOwnerCode, mFirstMessage,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						ChatMessageUtils.printLog(TAG
								+ "loadMore : response "
								+ responseInfo.result);
						loadMoreSuccess(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						if(mStateListener != null) {
							mStateListener.loadMoreFailed();
						}
					}
				});
	}
	
	private void loadMoreSuccess(String result) {
		if(Utils.invalidate(this, result)) {
			Gson gson = new Gson();
			Type type = new TypeToken<ChatMsgEntity>() {
			}.getType();
			ChatMsgEntity chat = gson.fromJson(result, type);
			if (chat != null && chat.isSuccess()) {
				if(mStateListener != null) {
					mStateListener.loadMoreSuccess(chat.getDatas());
				}
			} else {
				ChatMessageUtils.printLog(TAG + "postEvent-fail");
				if(mStateListener != null) {
					mStateListener.loadMoreFailed();
				}
			}
		} else if(mStateListener != null) {
			mStateListener.loadMoreFailed();
		}
	}
	
	/**
	 * 刷新消息未读数
	 */
	public void refreshUnread(String mFriendUserCode) {
		if(mChatMessageDao == null) {
			mChatMessageDao = new ChatMessageDao(this);
		}
		// "0" is the owner code used when joining without a logged-in user, so no stored unread
		// count is reset for it. Listeners are still updated.
		if(!"0".equals(mOwnerCode) 
				&& !StringUtils.isEmpty(mFriendUserCode)) {
			mChatMessageDao.resetUnread(mOwnerCode, mFriendUserCode);
		}
		if(mListListener != null) {
			if(!StringUtils.isEmpty(mFriendUserCode)) {
				mListListener.resetUnread(mFriendUserCode);
			}
		}
		if(mBottomUnreadListener != null) {
			mBottomUnreadListener.updateBottomUnread(false);
		}
		if(mTagUnreadListener != null) {
			mTagUnreadListener.updateTagMsg(false);
		}
	}
	/**
	 * 发送通知栏消息
	 * @param msg
	 */
	private void sendNotification(MsgEntity msg) {
		// Notifications follow the same notice switch that decides in onCreate whether to join as
		// the stored user.
		boolean isOpen = MethodUtils.getNoticeUpdateConfig(this);
        if(!isOpen) {
			ChatMessageUtils.printLog("push button : " + isOpen);
        } else {
			NotificationController notifyController = new NotificationController(this);
			notifyController.addNewMessageNotification(msg);
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ChatMessageUtils.printLog(TAG + "onDestroy()");
		mHandler.removeCallbacksAndMessages(null);
		// bailout pushLet event notification streaming...
		bailout();
		mPushletClient = null;
		mChatMessageDao = null;
		mFriendCode = null;
		mOwnerCode = null;
		mFirstMessage = null;
	}

	/**
	 * Handler codes run from 11 (JOIN_SUCCESS) to 18 (LEAVE_FAIL).
	 */
	private static final int BASE = 10;
	private static final int JOIN_SUCCESS = BASE + 1;
	private static final int JOIN_FAIL = BASE + 2;
	private static final int LISTEN_SUCCESS = BASE + 3;
	private static final int RECEIVE_MESSAGE = BASE + 4;
	private static final int RECEIVE_USER_STATUS = BASE + 5;
	private static final int RECEIVE_UNREAD_STATUS = BASE + 6;
	private static final int LEAVE_SUCCESS = BASE + 7;
	private static final int LEAVE_FAIL = BASE + 8;

	/**
	 * A null obj sends an empty message, which is why cases that read obj check it for null.
	 */
	private void sendMessage(int what, Object obj) {
		if (obj != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = what;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendEmptyMessage(what);
		}
	}

	/**
	 * Built on the thread that creates the service, the main thread for an Android service, so
	 * every case below runs there. PushletClient callbacks on the receive thread reach listeners
	 * and the DAO only through this handler.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Join chain: join posts the server token here, listen uses it, and listen-ack posts
			// LISTEN_SUCCESS, which starts the pushlet client. Each step starts only after the one
			// before it succeeds.
			case JOIN_SUCCESS:
				if(msg.obj != null) {
					mToken = String.valueOf(msg.obj);
					listen(mToken);
				} else {
					ChatMessageUtils.printLog(TAG + "join token is null");
				}
				break;
			// Reached only through rejoin, so repeated join, listen or pushlet errors retry every
			// DELAY_REJOIN (3000 ms) with the current owner code, with no retry limit.
			case JOIN_FAIL:
				join(mOwnerCode);
				break;
			// After a successful leave the service joins again as the anonymous owner "0".
			case LEAVE_SUCCESS:
				join();
				break;
			// A failed leave is retried at once, with no delay.
			case LEAVE_FAIL:
				leave();
				break;
			case LISTEN_SUCCESS:
				startPushletClient();
				break;
			case RECEIVE_MESSAGE:
				if(msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<MsgEntity> list = (ArrayList<MsgEntity>)msg.obj;
					receiveMessage(list);
				}
				break;
			case RECEIVE_USER_STATUS:
				if(msg.obj != null) {
					if(mOnlineListener != null) {
						@SuppressWarnings("unchecked")
						ArrayList<UserStatusEntity> list = (ArrayList<UserStatusEntity>)msg.obj;
						mOnlineListener.onOnlineChanged(list);
					}
				}
				break;
			case RECEIVE_UNREAD_STATUS:
				if(msg.obj != null) {
					UnreadEntity unread = (UnreadEntity)msg.obj;
					receiveUnread(unread);
				}
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * With a state listener, messages from the open friend are shown and counted read, and a
	 * notification goes out for the last message from anyone else. Without one, every message
	 * counts unread and the last message in the list is notified, so the list must not be empty.
	 */
	private void receiveMessage(ArrayList<MsgEntity> list) {
		boolean isRead = false;
		if(mChatMessageDao == null) {
			mChatMessageDao = new ChatMessageDao(this);
		}
		mChatMessageDao.saveMsgList(mOwnerCode, list);
		if(mStateListener != null) {
			MsgEntity msgEntity = null;
			for(MsgEntity entity : list) {
				ChatMessageUtils.printLog(TAG + "DATA : " + entity.getContent());
				if(mFriendCode != null && mFriendCode.equals(entity.getSenderId())) {
					isRead = true;
					mStateListener.receiveMessage(entity);
				} else {
					isRead = false;
					msgEntity = entity;
				}
				mChatMessageDao.updateRoomList(mOwnerCode, entity, isRead);
				if(mListListener != null) {
					mListListener.newMessage(entity, isRead);
				}
			}
			if(msgEntity != null) {
				isRead = false;
				sendNotification(msgEntity);
			}
		} else {
			for(MsgEntity entity : list) {
				mChatMessageDao.updateRoomList(mOwnerCode, entity, isRead);
				if(mListListener != null) {
					mListListener.newMessage(entity, isRead);
				}
			}
			MsgEntity msg = list.get(list.size() - 1);
			MLog.d("MessageService", "char_id="+msg.getChatId());
			MLog.d("MessageService", "friend_nickname="+msg.getSenderNick());
			MLog.d("MessageService", "friend_usercode="+msg.getSenderId());
			MLog.d("MessageService", "friend_iconurl="+msg.getSenderIcon());
			sendNotification(msg);
		}
		// isRead ends false when any entity came from someone other than the open friend, so the
		// unread badges are raised; when all came from the open friend they are left alone.
		if(!isRead) {
			if(mBottomUnreadListener != null) {
				mBottomUnreadListener.updateBottomUnread(true);
			}
			if(mTagUnreadListener != null) {
				mTagUnreadListener.updateTagMsg(true);
			}
		}
	}
	private void receiveUnread(UnreadEntity unread) {
		// Listeners are called only when the count changes: 3 then 3 calls nothing, 3 then 0 sends
		// false, 0 then 5 sends true.
		if (unreadRemind != unread.getUnreadNum()) {
			if (mBottomUnreadListener != null) {
				mBottomUnreadListener.updateBottomUnread(unread.getUnreadNum() != 0);
			}
			if(mTagUnreadListener != null) {
				mTagUnreadListener.updateTagRemind(unread.getUnreadNum()==0 ? false : true);
			}
			unreadRemind = unread.getUnreadNum();
		}
	}
	/**************************************** PushletClient ****************************************/
	@Override
	public void onData0(ArrayList<MsgEntity> data) {
		sendMessage(RECEIVE_MESSAGE, data);
	}

	@Override
	public void onData1(ArrayList<RoomEntity> data) {
		// nothing
	}

	@Override
	public void onData2(ArrayList<UserStatusEntity> data) {
		ChatMessageUtils.printLog(TAG + "onData2 : " + data.size());
		sendMessage(RECEIVE_USER_STATUS, data);
	}

	@Override
	public void onData3(UnreadEntity unreadRemind) {
		ChatMessageUtils.printLog(TAG + "data3 : " + unreadRemind.getUnreadNum());
		sendMessage(RECEIVE_UNREAD_STATUS, unreadRemind);
	}

	@Override
	public void onAbort() {
		ChatMessageUtils.printLog(TAG + "--ABORT--");
	}

	@Override
	public void onError(String error) {
		ChatMessageUtils.printLog(TAG + "ERROR: " + error);
		// Pushlet errors go through the same delayed rejoin as join failures.
		rejoin();
	}

}
