/*
 * Shows the signed-in user's message list, with three header rows holding notice, remind and
 * praise counts, and a comment box for replying to a message. onCreate reads the user code, builds
 * the views, wires the listeners and asks for the first page of 10 through requestData.
 * Pull-to-refresh repeats offset 0, and the paging view's load-more callback calls requestMoreData
 * with the current item count and the last item's id. Gson turns each response into a
 * MessageEntity; fillData rebuilds the adapter for offset 0 and appends otherwise, and it also
 * updates the header counters and the stored message total. Tapping a message's action sets reply
 * fields (reply, id, type, commentID, userName, currentPos), which the three send paths read and
 * then reset.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.adapter.MessageCommentAdapter;
import com.zalvono.androidclient.tdtuku.common.MutlClickAdapter;
import com.zalvono.androidclient.tdtuku.common.PLA_AdapterView;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.entity.MessageEntity;
import com.zalvono.androidclient.tdtuku.network.AbsHttpResponseHandler;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.CommentEditLayout;
import com.zalvono.androidclient.tdtuku.widget.FaceView;
import com.zalvono.androidclient.tdtuku.widget.MultiColumnPullToRefreshListView;
import com.zalvono.androidclient.tdtuku.widget.MultiPagingView;
import com.zalvono.androidclient.tdtuku.widget.SoundPlayer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class UserMessageActivity extends BaseActivity implements
		PLA_AdapterView.OnItemClickListener, View.OnClickListener,
		MutlClickAdapter.onMutlClickListener {
	/**
	 * Obtained from myPagingView in initViews, which owns the load-more footer, so both views are
	 * driven together on each response.
	 */
	private MultiColumnPullToRefreshListView mListView;
	private String mUserCode;
	/**
	 * Counter labels inside the three header rows; an empty text means nothing unread, and
	 * onItemClick parses non-empty text back into an int.
	 */
	private TextView noticeCount, priseCount, remindCount;
	private Button sendBtn;
	private CommentEditLayout editLayout;
	private LinearLayout mReplyLayout;
	private MessageCommentAdapter adapter;
	/**
	 * Sender of the message being replied to, set in onViewClick and passed to pubblishComment as
	 * the replyer.
	 */
	private String reply;
	/**
	 * Content id and comment id of the reply target; commentID falls back to "0" when no comment
	 * is targeted.
	 */
	private String id, commentID;
	/**
	 * Content type of the reply target, sent as a string when publishing.
	 */
	private int type;
	private MultiPagingView myPagingView;
	protected final SimpleDateFormat fotmat = new SimpleDateFormat(
			"MM/dd HH:mm", Locale.CHINA);
	/**
	 * Reply prefix such as "@[Amy]"; it starts empty, so contains("") is true and substring(0)
	 * keeps the whole typed text.
	 */
	private String userName = "";
	private ImageView expressionBtn;
	private FaceView mFaceView;
	private LinearLayout mFaceLayout;
	/**
	 * Difference between the stored message total and the three counts, computed in fillData.
	 */
	private int temp;
	/**
	 * List position of the message last tapped for reply; fillData scrolls back to it after a
	 * reload.
	 */
	private int currentPos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		SmileyParser.init(this);

		// Order matters: mUserCode must be set before initDatas sends the first request, and
		// initViews must find the views before initListener attaches to them.
		setUserCode();
		initViews();
		initListener();
		initDatas();
	}

	/**
	 * 获取用户编号
	 */
	private void setUserCode() {
		Utils.getUserData(this);
		mUserCode = DBMgr.getInstance().getLastLoginUserCode();
	}

	@Override
	protected void initViews() {
		super.initViews();

		/***** 初始化头部布局 *****/
		setBackButton();
		getRightButton("", getResources().getColor(R.color.transparent));

		/***** 初始化评论默认布局 *****/
		mFaceLayout = (LinearLayout) findViewById(R.id.face_layer);
		mFaceView = (FaceView) findViewById(R.id.faceview_message);
		// Overwritten by the setLength(250) call below, so the face view ends up with the same 250
		// limit as the text filter.
		mFaceView.setLength(500);

		sendBtn = (Button) findViewById(R.id.message_send_btn);

		expressionBtn = (ImageView) findViewById(R.id.message_face);

		/***** 初始化评论列表 ******/
		myPagingView = (MultiPagingView) findViewById(R.id.message_detail_pagingview);
		mListView = myPagingView
				.initTargetView(false);
		// These two headers come before the three rows from setListHeadView; onItemClick treats
		// positions 2, 3 and 4 as notice, remind and praise, so the header order must stay in step
		// with those numbers.
		mListView.addFirstHeaderView(40, -1);
		mListView.addSecondHeaderView();

		mListView.setDivider(getResources().getDrawable(R.drawable.deliver_white));

		/***** 初始化评论布局 *****/
		editLayout = (CommentEditLayout) findViewById(R.id.message_comment);
		// Faces picked in the face view are written into the comment box's EditText.
		mFaceView.setEt_sendmessage(editLayout.getEditText());
		mFaceView.setLength(250);
		mFaceView.isShowCue(true);

		/***** 初始化回复布局 *****/
		mReplyLayout = (LinearLayout) findViewById(R.id.reply_layer);
		setListHeadView();
	}

	private void initListener() {
		sendBtn.setOnClickListener(this);
		mFaceView.setOnClickListener(this);
		expressionBtn.setOnClickListener(this);
		// Caps the comment at 250 characters and shows a toast instead of accepting more.
		editLayout.getEditText().setFilters(
				new InputFilter[] { new MLengthFifler(250) });
		editLayout.getEditText().setOnClickListener(this);

		editLayout.getEditText().setOnEditorActionListener(
				new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						String temp = editLayout.getText().toString().trim();
						String reply;
						// Strips the reply prefix to get the comment body: with userName "@[Amy]",
						// "@[Amy]hello" gives "hello", and plain "hello" is first prefixed to
						// "@[Amy]hello" and then cut back to "hello".
						if (temp.contains(userName)) {
							reply = temp.substring(userName.length(),
									temp.length());
						} else {
							temp = userName + temp;
							reply = temp.substring(userName.length(),
									temp.length());
						}
						if (StringUtils.isEmpty(reply)) {
							ToastUtils.show(UserMessageActivity.this,
									R.string.info_no_null);
						} else {
							// An empty comment id becomes "0" so the request always carries a
							// value.
							if (StringUtils.isEmpty(commentID)) {
								commentID = "0";
							}
							// 发布评论
							pubblishComment(String.valueOf(type), mUserCode,
									UserMessageActivity.this.reply, reply, id
											+ "", PhoneInfoUtils
											.getIpAddrress(UserMessageActivity.this),
									PhoneInfoUtils
											.getMacAddress(UserMessageActivity.this),
									commentID);
							// After sending, the reply context is cleared so the next send is a
							// plain comment unless a message is tapped again.
							hidenSoftKeyboard();
							editLayout.setText("");
							editLayout.setHint(getResources().getString(
									R.string.say_hit));
							UserMessageActivity.this.reply = "";
							userName = "";
							commentID = "0";
							mReplyLayout.setVisibility(View.GONE);
						}
						// Returning false does not consume the editor action, so the default IME
						// handling still runs.
						return false;
					}
				});
		mListView.setOnItemClickListener(this);
		mListView
				.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A refresh restarts at offset 0, which makes fillData build a new adapter
						// instead of appending.
						requestData(mUserCode, 10, 0);
					}
				});
		myPagingView.setOnLoadListener(new MultiPagingView.LoadingListener() {

			@Override
			public void onLoadData() {
				// Loads more only once a non-empty list exists; for example, with 10 items loaded
				// it sends offset 10, type 1 and the id of item 9 as the anchor.
				if (adapter != null) {
					if (adapter.getList() != null && adapter.getList().size() > 0) {
						requestMoreData(
								mUserCode,
								10,
								adapter.getCount(),
								1,
								adapter.getList().get(adapter.getCount() - 1)
										.getId());
					}
				}
			}
		});
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.my_message);
		super.initDatas();

		requestData(mUserCode, 10, 0);
	}

	/**
	 * 设置头部视图
	 */
	private void setListHeadView() {
		// Each row is inflated from the same layout and differs only by icon, label and the count
		// field kept for it.
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.include_head_view, null);
		((ImageView) headerView.findViewById(R.id.icon_image))
				.setBackgroundResource(R.drawable.notice_icon);
		TextView tvmsg = (TextView) headerView.findViewById(R.id.message_item);
		tvmsg.setText(getResources().getString(R.string.notice_str));
		noticeCount = (TextView) headerView.findViewById(R.id.message_count);
		mListView.addHeaderView(headerView);

		View headerView1 = LayoutInflater.from(this).inflate(
				R.layout.include_head_view, null);
		((ImageView) headerView1.findViewById(R.id.icon_image))
				.setBackgroundResource(R.drawable.remind_icon);
		TextView tvmsg1 = (TextView) headerView1.findViewById(R.id.message_item);
		tvmsg1.setText(getResources().getString(R.string.remind_str));
		remindCount = (TextView) headerView1.findViewById(R.id.message_count);
		mListView.addHeaderView(headerView1);

		View headerView2 = LayoutInflater.from(this).inflate(
				R.layout.include_head_view, null);
		((ImageView) headerView2.findViewById(R.id.icon_image))
				.setBackgroundResource(R.drawable.zan_icon);
		TextView tvmsg2 = (TextView) headerView2.findViewById(R.id.message_item);
		tvmsg2.setText(getResources().getString(R.string.zan_str));
		priseCount = (TextView) headerView2.findViewById(R.id.message_count);
		mListView.addHeaderView(headerView2);
	}

	/**
	 * 获取更多数据
	 * 
	 * @param pageSize 每页条数
	 * @param pageIndex 已加载的条数（偏移量）
	 */
	private void requestMoreData(final String uuId, int pageSize,
			final int pageIndex, final int type, String actId) {
		ProtocolService.getMoreMessage(uuId, pageSize, pageIndex, type, actId,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MLog.d(" moreData = " + responseInfo.result);
						// The loading footer is stopped before parsing, so it is cleared even when
						// the response is rejected or reports an error.
						myPagingView.onLoadComplete();
						// Parsing continues only when Utils.invalidate accepts the raw result
						// text.
						if (Utils.invalidate(UserMessageActivity.this,
								responseInfo.result)) {
							Gson gson = new Gson();
							Type type = new TypeToken<MessageEntity>() {
							}.getType();
							MessageEntity entity = gson.fromJson(
									responseInfo.result, type);
							if (entity.isSuccess()) {
								fillMoreData(entity);
							} else {
								// Error code 2 is handled without a toast, as in every other
								// response handler here.
								if (entity.getError() != 2) {
									ToastUtils.show(UserMessageActivity.this,
											entity.getMessage());
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						myPagingView.onLoadComplete();
						ToastUtils.show(UserMessageActivity.this, msg);
					}
				});
	}

	private void fillMoreData(MessageEntity entity) {
		// Appends a non-empty page; an empty page marks the end so the paging view stops asking,
		// and shows a bottom toast.
		myPagingView.onLoadComplete();
		if (entity.getDatas() != null && entity.getDatas().size() > 0) {
			adapter.addData(entity.getDatas());
		} else {
			myPagingView.setNoMore(true);
			ToastUtils.showBottom(this, R.string.no_more_data);
		}
	}

	/**
	 * 获取消息列表
	 * 
	 * @param pageSize
	 *            每页条数
	 * @param pageIndex
	 *            起始偏移量
	 */
	private void requestData(String uuId, int pageSize, final int pageIndex) {
		ProtocolService.getMyMessage(uuId, pageSize, pageIndex,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// The loading state is shown only on the very first load, so a refresh
						// keeps the current list on screen.
						if (pageIndex == 0 && adapter == null) {
							setRequestInit();
						}
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MLog.e("-----responseInfo-----" + responseInfo.result);
						myPagingView.onLoadComplete();
						mListView.onRefreshComplete();
						// The page is marked loaded for offset 0 as soon as any response arrives,
						// before the body is checked.
						if (pageIndex == 0) {
							setRequestSuccess();
						}

						if (Utils.invalidate(UserMessageActivity.this,
								responseInfo.result)) {
							Gson gson = new Gson();
							Type type = new TypeToken<MessageEntity>() {
							}.getType();
							MessageEntity entity = gson.fromJson(
									responseInfo.result, type);
							// A body that Gson parses to null is reported as a network problem.
							if (entity != null) {
								if (entity.isSuccess()) {
									fillData(entity, pageIndex);
								} else {
									if (entity.getError() != 2) {
										ToastUtils.show(
												UserMessageActivity.this,
												entity.getMessage());
									}
								}
							} else {
								ToastUtils.show(UserMessageActivity.this,
										R.string.none_network_info);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						myPagingView.onLoadComplete();
						mListView.onRefreshComplete();
						// Once a list exists, a failure is only a toast; before that,
						// setRequestFailure shows a retry that reloads page 0.
						if (adapter != null) {
							ToastUtils.show(UserMessageActivity.this, msg);
							return;
						}

						setRequestFailure(new RefreshListener() {

							@Override
							public void onRefresh() {
								requestData(mUserCode, 10, 0);
							}
						});
					}
				});
	}

	/**
	 * 填充列表数据
	 */
	private void fillData(MessageEntity entity, int pageIndex) {
		if (entity.getData() != null) {
			if (UserMgr.getInstance().getUserInfo() != null) {
				// Sets the stored total to the sum of the three counts: with total 12 and counts
				// 3, 2 and 1, temp is 6 and the total becomes 6.
				temp = UserMgr.getInstance().getUserInfo().getMessageTotal()
						- entity.getData().getPostNum()
						- entity.getData().getRemindNum()
						- entity.getData().getPriseNum();
				UserMgr.getInstance()
						.getUserInfo()
						.setMessageTotal(
								UserMgr.getInstance().getUserInfo()
										.getMessageTotal()
										- temp
										);
			}
			// Positive counts are shown as digits, and zero is shown as empty text so that
			// onItemClick has nothing to subtract.
			if (entity.getData().getPostNum() > 0) {
				noticeCount.setText(""
						+ new StringBuilder(entity.getData().getPostNum() + "")
								.append(""));
			} else {
				noticeCount.setText("");
			}

			if (entity.getData().getRemindNum() > 0) {
				remindCount.setText(""
						+ new StringBuilder(entity.getData().getRemindNum()
								+ "").append(""));
			} else {
				remindCount.setText("");
			}

			if (entity.getData().getPriseNum() > 0) {
				priseCount.setText(""
						+ new StringBuilder(entity.getData().getPriseNum() + "")
								.append(""));
			} else {
				priseCount.setText("");
			}
		}
		// Offset 0 replaces the adapter. An empty page still gets an adapter with a null list, so
		// later code sees a non-null adapter.
		if (pageIndex == 0) {
			if (entity.getDatas() != null && entity.getDatas().size() > 0) {
				adapter = new MessageCommentAdapter(this, 0, entity.getDatas());
				// Routes per-view clicks inside list items to onViewClick.
				adapter.addMutlClickListener(this);
				mListView.setAdapter(adapter);
			} else {
				adapter = new MessageCommentAdapter(this, 0, null);
				mListView.setAdapter(adapter);
			}
		} else {
			myPagingView.onLoadComplete();
			if (entity.getDatas() != null && entity.getDatas().size() > 0) {
				adapter.addData(entity.getDatas());
			} else {
				myPagingView.setNoMore(true);
				ToastUtils.showBottom(this, R.string.no_more_data);
			}
		}
		MLog.e("currentPos =============" + currentPos);
		// Restores the scroll position, clamped to the item count: with 5 items and currentPos 8,
		// item 5 is selected.
		if (adapter.getCount() < currentPos) {
			mListView.setSelection(adapter.getCount());
		} else {
			mListView.setSelection(currentPos);
		}
	}

	/**
	 * 关闭软键盘
	 */
	private void hidenSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the first child of the comment layout.
		imm.hideSoftInputFromWindow(editLayout.getChildAt(0).getWindowToken(),
				0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 1:
			// 发布评论
			String temp = editLayout.getText().toString().trim();
			String reply;
			// Same prefix stripping and send steps as the editor action listener.
			if (temp.contains(userName)) {
				reply = temp.substring(userName.length(), temp.length());
			} else {
				temp = userName + temp;
				reply = temp.substring(userName.length(), temp.length());
			}
			if (StringUtils.isEmpty(reply)) {
				ToastUtils.show(this, R.string.info_no_null);
			} else {
				if (StringUtils.isEmpty(commentID)) {
					commentID = "0";
				}
				pubblishComment(String.valueOf(type), mUserCode, this.reply,
						reply, id, PhoneInfoUtils.getIpAddrress(this),
						PhoneInfoUtils.getMacAddress(this), commentID);
				editLayout.setText("");
				userName = "";
				hidenSoftKeyboard();
				commentID = "0";
				mReplyLayout.setVisibility(View.GONE);
			}
			break;
		// Tapping the text field brings up the keyboard and hides the face panel; the face button
		// does the reverse.
		case R.id.edit_content_comment:
			showSoftKeyboard();
			mFaceLayout.setVisibility(View.GONE);

			mFaceView.setVisiable(false);
			mFaceView.setVisibility(View.GONE);

			break;
		case R.id.message_face:
			hidenSoftKeyboard();
			mFaceLayout.setVisibility(View.VISIBLE);
			mFaceView.setVisiable(true);
			mFaceView.setVisibility(View.VISIBLE);
			break;
		case R.id.message_send_btn:
			mFaceView.setVisibility(View.GONE);
			mFaceView.setVisiable(false);
			// 发布评论
			temp = editLayout.getText().toString().trim();
			if (temp.contains(userName)) {
				reply = temp.substring(userName.length(), temp.length());
			} else {
				temp = userName + temp;
				reply = temp.substring(userName.length(), temp.length());
			}
			if (StringUtils.isEmpty(reply)) {
				ToastUtils.show(this, R.string.info_no_null);
			} else {
				if (StringUtils.isEmpty(commentID)) {
					commentID = "0";
				}
				pubblishComment(String.valueOf(type), mUserCode, this.reply,
						reply, id, PhoneInfoUtils.getIpAddrress(this),
						PhoneInfoUtils.getMacAddress(this), commentID);
				editLayout.setText("");
				userName = "";
				commentID = "0";
				hidenSoftKeyboard();
				mReplyLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	private void pubblishComment(String picType, String userCode,
			String replyer, String comment, String contentId, String ip,
			String mac, String commentId) {
		// The response is parsed as a BaseEntity: success shows a toast, and an error other than 2
		// shows the server message. Both callbacks then call super so AbsHttpResponseHandler can
		// run its own handling.
		ProtocolService.getCommentReply(picType, userCode, replyer, comment,
				contentId, ip, mac, 1, null,0, commentId,1,
				new AbsHttpResponseHandler(this) {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MLog.d(responseInfo.result);
						Gson gson = new Gson();
						Type type = new TypeToken<BaseEntity>() {
						}.getType();
						BaseEntity entity = gson.fromJson(responseInfo.result,
								type);

						if (entity.isSuccess()) {
							ToastUtils.show(UserMessageActivity.this,
									R.string.comment_sussess);
						} else {
							if (entity.getError() != 2) {
								ToastUtils.show(UserMessageActivity.this,
										entity.getMessage());
							}
						}
						super.onSuccess(responseInfo);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The failure toast uses the application context.
						ToastUtils.show(UserMessageActivity.this.getApplicationContext(),
								R.string.none_network_info);
						super.onFailure(error, msg);
					}
				});
	}

	@Override
	public void onViewClick(View v, int position) {
		switch (v.getId()) {
		case R.id.act:// 跳转活动详情或回复
			// The position indexes the adapter's list directly.
			MessageEntity.PersonMessageData messageData = adapter.getList().get(
					position);
			// Content type 1 opens LivingActivity. Any other type marks the message read and sets
			// it up as the reply target.
			if (messageData.getContentType() == 1) {
				Intent intent1 = new Intent();
				intent1.setClass(this, LivingActivity.class);
				intent1.putExtra("id", messageData.getContenteId());
				intent1.putExtra("type", String.valueOf(messageData.getContentType()));
				intent1.putExtra("nickname", messageData.getSender());
				startActivity(intent1);
			}else{
				messageData.setUnread(false);
				adapter.notifyDataSetChanged();
				// 回复
				userName = new StringBuilder("@["
						+ messageData.getSenderName() + "]").toString().trim();
				showSoftKeyboard();
				editLayout.setHint(new StringBuilder(userName).append(" ")
						.toString());
				editLayout.getEditText().setSelection(0);
				reply = messageData.getSender();
				id = messageData.getContenteId();
				type = messageData.getContentType();
				mReplyLayout.setVisibility(View.VISIBLE);
				commentID = messageData.getCommentId();
				// Remembered so that the next fillData scrolls back to this message.
				currentPos = position;
			}
			
			break;
		case R.id.toComment:
			// Marks the message read, then opens LivingActivity for content type 1 and
			// LivingDetailActivity otherwise, passing the id, the type as a string and the sender
			// as nickname.
			adapter.getList().get(position).setUnread(false);
			adapter.notifyDataSetChanged();
			System.out.println(position + " name = "
					+ adapter.getList().get(position).getReplyerName());
			Intent intent = new Intent();
			if (adapter.getList().get(position).getContentType()==1) {
				intent.setClass(this, LivingActivity.class);
			}else {
				intent.setClass(this, LivingDetailActivity.class);
			}
			intent.putExtra("id", adapter.getList().get(position)
					.getContenteId());
			intent.putExtra("type", String.valueOf(adapter.getList()
					.get(position).getContentType()));
			intent.putExtra("nickname", adapter.getList().get(position)
					.getSender());
			startActivity(intent);

			break;
		default:
			break;
		}
	}

	/**
	 * 显示软键盘
	 */
	private void showSoftKeyboard() {
		// The field is made focusable before requestFocus so the focus request can take effect and
		// the keyboard can attach to it.
		editLayout.getEditText().setFocusable(true);
		editLayout.getEditText().setFocusableInTouchMode(true);
		editLayout.getEditText().requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editLayout.getEditText(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press first closes an open reply layout; otherwise it finishes the activity and
		// stops the sound player. Both cases return false.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& mReplyLayout.getVisibility() == View.VISIBLE) {
			mReplyLayout.setVisibility(View.GONE);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			SoundPlayer.getInstance().stop();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The sound player is stopped here too, which covers exits that do not go through the back
		// key.
		SoundPlayer.getInstance().stop();
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
		// Opening a category subtracts that row's shown count from the stored total and clears the
		// label: with total 6 and praise "1", the total becomes 5.
		if (position == 4) {
			startActivity(new Intent(this, PraiseActivity.class));
			if (!StringUtils.isEmpty(priseCount.getText().toString())
					&& UserMgr.getInstance().getUserInfo() != null) {
				UserMgr.getInstance()
						.getUserInfo()
						.setMessageTotal(
								UserMgr.getInstance().getUserInfo()
										.getMessageTotal()
										- Integer.valueOf(priseCount.getText()
												.toString()));
			}
			priseCount.setText("");
		} else if (position == 2) {
			startActivity(new Intent(this, NoticeActivity.class));
			if (!StringUtils.isEmpty(noticeCount.getText().toString())
					&& UserMgr.getInstance().getUserInfo() != null) {
				UserMgr.getInstance()
						.getUserInfo()
						.setMessageTotal(
								UserMgr.getInstance().getUserInfo()
										.getMessageTotal()
										- Integer.valueOf(noticeCount.getText()
												.toString()));
			}
			noticeCount.setText("");
		} else if (position == 3) {
			startActivity(new Intent(this, RemindActivity.class));
			if (!StringUtils.isEmpty(remindCount.getText().toString())
					&& UserMgr.getInstance().getUserInfo() != null) {
				UserMgr.getInstance()
						.getUserInfo()
						.setMessageTotal(
								UserMgr.getInstance().getUserInfo()
										.getMessageTotal()
										- Integer.valueOf(remindCount.getText()
												.toString()));
			}
			remindCount.setText("");
		}
	}

	/**
	 * A length filter that also shows a toast when no room is left.
	 */
	class MLengthFifler extends InputFilter.LengthFilter {

		private int mMax;

		public MLengthFifler(int max) {
			super(max);
			mMax = max;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			// Room left after the selected range is replaced: with max 250 and 250 characters
			// present, replacing nothing gives 0 and the input is rejected, while replacing 3
			// characters gives 3 and the parent filter trims the input to fit.
			int keep = mMax - (dest.length() - (dend - dstart));
			CharSequence cs;
			if (keep <= 0) {
				ToastUtils.show(UserMessageActivity.this, R.string.input_str);
				cs = "";
			} else {
				cs = super.filter(source, start, end, dest, dstart, dend);
			}
			return cs;
		}
	}
}
