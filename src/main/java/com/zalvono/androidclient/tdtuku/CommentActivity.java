/*
 * Shows a paged list of comments for one content item, lets a logged-in user post comments or
 * replies and delete their own, and hands the updated count and first comments back when it
 * closes. onCreate reads the intent extras, builds the header and input views, wires the
 * listeners, then requestList loads a first page of 10; pulling up from the end asks for the next
 * page, keyed by the last loaded comment's id with the loaded count as offset. Posting adds a
 * local PersonEntity to the adapter before the server call, and sendMessage later either updates
 * it and bumps sum or removes it. The fields reply, replyername, commented and commentId hold the
 * reply target set in onViewClick and are cleared after each send. sum is the shown total,
 * returned through setResult on exit and posted over EventBus in onDestroy.
 */
package com.zalvono.androidclient.tdtuku;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.adapter.CommentAdapter;
import com.zalvono.androidclient.tdtuku.common.MutlClickAdapter;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.entity.CommentEntity;
import com.zalvono.androidclient.tdtuku.entity.CommentEntity.PersonEntity;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.listener.CommentChanged;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.FaceView;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Four listener roles: onClick routes the send, face, input and back buttons; onViewClick handles
 * taps inside adapter rows; onItemClick hides input; onFocusChange hides the face panel.
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener,
		MutlClickAdapter.onMutlClickListener, AdapterView.OnItemClickListener,
		View.OnFocusChangeListener {
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private CommentAdapter adapter;
	private FaceView face;
	private EditText editText;
	private InputMethodManager inputMethodManager;

	/**
	 * Content id sent with every list, publish and delete request and posted in CommentChanged.
	 */
	private String id;
	private TextView comment;
	/**
	 * The default 2 is replaced in initIntent by the "type" extra, which itself falls back to 0
	 * when absent.
	 */
	private int type = 2;
	private ImageView sendView;
	/**
	 * Reply target filled by onViewClick; left empty for a top-level comment and cleared again
	 * after each send.
	 */
	private String reply, replyername, commented;
	/**
	 * commentId "0" marks a top-level comment; ip and mac are read once in initIntent and sent
	 * with each published comment.
	 */
	private String commentId, mac, ip;
	/**
	 * Taken from the server's isAllowComment in fillData, so it stays false and sending is refused
	 * until a page has loaded.
	 */
	private boolean isComment;
	private Button sendBtn;
	private String title, count;
	/**
	 * Codes handled by sendMessage, which runs its switch directly on the calling thread rather
	 * than through a Handler.
	 */
	private static final int REFRESH_COMPLETE = 0;
	private static final int PUBLISH_SUCCESS = 1;
	private static final int PUBLISH_FAIL = 2;
	/**
	 * Starts from the "count" extra, is replaced by the page total on each successful load, +1 on
	 * publish success and -1 on delete success.
	 */
	private int sum;
	/**
	 * Set by login so onResume reloads the first page with the user code in effect after the login
	 * screen returns.
	 */
	private boolean update = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		SmileyParser.init(CommentActivity.this);

		// Must run before initView, because getHeaderView prints count and the title bar shows
		// title.
		initIntent();

		getTitleBar().setTextLeft(title);

		// initView must precede initListener: the comment TextView is only created inside
		// getHeaderView, and initListener registers on it.
		initView();

		initListener();

		// Comment id "0" with offset 0 requests the first page; showLoading true makes requestList
		// drive the page-level loading state.
		requestList("0", id, type, 0, 10, getUserCode(),
				true);
	}

	private void initIntent() {
		ip = PhoneInfoUtils.getIpAddrress(this);
		mac = PhoneInfoUtils.getMacAddress(this);
		id = getIntent().getStringExtra("id");
		type = getIntent()
				.getIntExtra("type", 0);
		title = getIntent().getStringExtra("title");
		count = getIntent().getStringExtra("count");
		if (StringUtils.isEmpty(count)) {
			count = "0";
		}
		// An empty extra becomes "0"; a non-numeric one makes Integer.valueOf throw
		// NumberFormatException.
		sum = Integer.valueOf(count);
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		// Only pull-up from the end loads data; onPullDownToRefresh below just logs.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setBackgroundColor(Color.WHITE);
		mListView = mPullRefreshListView.getRefreshableView();

		// Header is added here, before fillData later calls setAdapter.
		mListView.addHeaderView(getHeaderView());

		face = (FaceView) this.findViewById(R.id.faceview);
		face.setLength(250);
		editText = (EditText) this.findViewById(R.id.msg_content);
		sendBtn = (Button) this.findViewById(R.id.msg_send);
		editText.setFilters(new InputFilter[] { new MLengthFifler(150) });
		face.setEt_sendmessage(editText);
		// This later call is the value that remains, matching the 150-character MLengthFifler on
		// editText.
		face.setLength(150);
		face.isShowCue(true);
		sendView = (ImageView) this.findViewById(R.id.chat_room_face);
	}

	private void initListener() {
		this.sendView.setOnClickListener(this);
		this.comment.setOnClickListener(this);
		this.sendBtn.setOnClickListener(this);
		this.editText.setOnClickListener(this);
		this.editText.setOnFocusChangeListener(this);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						MLog.d(TAG + " : onPullDownToRefresh");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						MLog.d(TAG + "onPullUpToRefresh");
						// Next page is keyed by the last comment's id and offset equal to the
						// loaded count, e.g. 10 loaded gives offset 10. With an empty list or
						// empty last id it just stops the spinner and shows "no more data".
						if (adapter != null
								&& adapter.getCount() > 0
								&& !StringUtils.isEmpty(adapter.getList()
										.get(adapter.getCount() - 1).getId())) {
							requestList(adapter.getList()
									.get(adapter.getCount() - 1).getId(), id,
									type, adapter.getCount(),
									10, getUserCode(), true);
						} else {
							sendMessage(REFRESH_COMPLETE, null);// 取消刷新
						}
					}
				});
	}

	private View getHeaderView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_comment_list_head, null);
		// Kept as a field because fillData, requestDelete and sendMessage all rewrite the count
		// shown here.
		comment = (TextView) view.findViewById(R.id.comment);
		comment.setText(this.getResources().getString(R.string.comment_num,
				count));
		return view;
	}

	/**
	 * Offset 0 with showLoading uses the page-level init/success/failure states; later pages
	 * report failure by toast only. A response rejected by Utils.invalidate is routed to
	 * onFailure.
	 */
	private void requestList(String commentId, final String id, final int type,
			final int offset, int size, String usercode, final boolean showLoading) {
		ProtocolService.getComment(commentId, id, type, offset, size, usercode,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						if (offset == 0 && showLoading) {
							setRequestInit();
						}
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Called on every response so the pull-up spinner always stops.
						mPullRefreshListView.onRefreshComplete();
						MLog.d(responseInfo.result);
						if (Utils.invalidate(CommentActivity.this,
								responseInfo.result)) {
							if (offset == 0 && showLoading) {
								setRequestSuccess();
							}
							Gson g = new Gson();
							// This local Type shadows the int type parameter inside this block.
							Type type = new TypeToken<CommentEntity>() {
							}.getType();
							CommentEntity commentEntity = g.fromJson(
									responseInfo.result, type);
							if (commentEntity != null) {
								if (commentEntity.isSuccess()) {
									fillData(offset, commentEntity);
								} else {
									// Only error 9 shows the server message; other unsuccessful
									// results are silent.
									if (commentEntity.getError() == 9) {
										ToastUtils.show(CommentActivity.this,
												commentEntity.getMessage());
									}
								}
							} else {
								ToastUtils.show(CommentActivity.this,
										R.string.none_network_info);
							}
						} else {
							// onFailure reads neither argument, so passing nulls is harmless.
							onFailure(null, null);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mPullRefreshListView.onRefreshComplete();
						if (offset == 0) {
							// First-page failure shows a retry that reloads from the start with
							// the captured id and type.
							setRequestFailure(new RefreshListener() {
								@Override
								public void onRefresh() {
									requestList("0", id, type, 0,
											10, getUserCode(), true);
								}
							});
						} else {
							ToastUtils.show(CommentActivity.this,
									R.string.load_more_fail);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v == editText) {
			switchSoftInput();
		} else if (v == sendBtn) {

			String content = editText.getText().toString().trim();

			if (StringUtils.isEmpty(content)) {
				ToastUtils.show(this, R.string.info_no_null);
			} else {
				boolean isLogin = false;

				if (UserConfig.getInstanse(getApplicationContext())
						.getUserInfo() != null) {
					isLogin = true;
				}

				// Both login and server permission are required; otherwise both toasts can appear,
				// and a missing login also opens the login screen.
				if (isLogin && isComment) {
					if (StringUtils.isEmpty(commentId)) {
						commentId = "0";
					}
					publishComment(String.valueOf(type), getUserCode(), reply,
							replyername, commented, content, id, ip, mac,
							commentId);
					// Clearing the reply state and hint makes the next send a top-level comment
					// again.
					editText.setText("");
					reply = "";
					replyername = "";
					commented = "";
					commentId = "0";
					editText.setHint(this.getResources().getString(
							R.string.say_hit));
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				} else {
					if (!isComment) {
						ToastUtils.show(getApplicationContext(),
								R.string.nocomment);
					}
					if (!isLogin) {
						this.hideInput();
						ToastUtils.show(getApplicationContext(),
								R.string.none_login_toast);
						login();
					}
				}
			}
		} else if (v.getId() == R.id.title_btn_left) {
			exitActivity();
		} else if (v == sendView) {
			switchFaceInput();
		}

	}

	/**
	 * Showing the keyboard hides the face panel; face visibility is set through both setVisibility
	 * and setVisiable to keep them in step.
	 */
	private void switchSoftInput() {
		face.setVisibility(View.GONE);
		face.setVisiable(false);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Opposite of switchSoftInput: hides the keyboard, then shows the face panel.
	 */
	private void switchFaceInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		face.setVisibility(View.VISIBLE);
		face.setVisiable(true);
	}

	/**
	 * Hides both the face panel and the keyboard.
	 */
	private void hideInput() {
		face.setVisibility(View.GONE);
		face.setVisiable(false);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * 获得用户的usercode
	 * 
	 * @return
	 */
	private String getUserCode() {
		String userCode = UserConfig.getInstanse(getApplicationContext())
				.getUserCode();
		return userCode;
	}

	/**
	 * isComment is refreshed even when datas or page is missing. sum comes from the page total,
	 * with an empty total counted as 0.
	 */
	private void fillData(int offset, CommentEntity commentEntity) {
		if (commentEntity != null) {
			isComment = commentEntity.isAllowComment();

			if (commentEntity.getDatas() != null && commentEntity.getPage() != null) {
				if (commentEntity.isSuccess()) {
					sum = Integer
							.valueOf(StringUtils.isEmpty(commentEntity.getPage().getTotal()) ? "0"
									: commentEntity.getPage().getTotal());
					comment.setText(CommentActivity.this.getResources()
							.getString(R.string.comment_num, sum));

					getTitleBar().setTextLeft(commentEntity.getContentTitle());

					// Offset 0 builds a new adapter, dropping any earlier list (as after a reload
					// from onResume); later pages append.
					if (offset == 0) {
						adapter = new CommentAdapter(CommentActivity.this,
								commentEntity.getDatas(), getUserCode(),
								commentEntity.isAllowComment());
						adapter.addMutlClickListener(CommentActivity.this);
						mListView.setAdapter(adapter);
						if (commentEntity.getDatas().size() == 0) {
							ToastUtils.showBottom(this, R.string.no_comment);
						}
					} else {
						mPullRefreshListView.onRefreshComplete();
						if (commentEntity.getDatas().size() > 0) {
							adapter.addData(commentEntity.getDatas(), false);
						} else {
							ToastUtils.showBottom(this, R.string.no_more_data);
						}
					}
				} else {
					// Error 2 is not shown; other failures show the server message.
					if (commentEntity.getError() != 2) {
						ToastUtils.show(getApplicationContext(),
								commentEntity.getMessage());
					}
				}
			} else {
				ToastUtils.show(getApplicationContext(), R.string.no_data);
			}
		} else {
			ToastUtils.show(getApplicationContext(),
					R.string.none_network_info);
		}
	}

	/**
	 * 提交评论
	 */
	private void publishComment(String picType, String userCode,
			String replyer, String replyername, String commented,
			String content, String contentId, String ip, String mac,
			String commentId) {

		// Local copy of the new comment built from stored user info and shown before the server
		// answers.
		final CommentEntity.PersonEntity personEntity = new CommentEntity.PersonEntity();
		UserInfoEntity.UserInfo userInfo = UserConfig.getInstanse(this).getUserInfo();

		personEntity.setUserCode(Integer.valueOf(userInfo.getUserCode()));
		personEntity.setNickName(userInfo.getNickName());
		personEntity.setIconUrl(userInfo.getIconUrl());
		personEntity.setReplyer(replyer);
		personEntity.setReplyerName(replyername);
		personEntity.setCommented(commented);
		personEntity.setCommentId(commentId);
		personEntity.setContent(content);
		// Uses the field id; onClick passes that same field as contentId.
		personEntity.setContentId(id);
		personEntity.setV(UserConfig.getInstanse().getVip());
		personEntity.setSex(UserConfig.getInstanse().getUserInfo().getSex());
		personEntity.setCreateTime(System.currentTimeMillis());
		personEntity.setReleaseTime(System.currentTimeMillis());

		// The same object is later passed to sendMessage, so it can be updated with the server id
		// or removed on failure.
		adapter.addItem(personEntity);

		ProtocolService.getCommentReply(picType, userCode, replyer, content,
				contentId, ip, mac, 1, null, 0, commentId, 1,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MLog.d(responseInfo.result);
						if (Utils.invalidate(CommentActivity.this,
								responseInfo.result)) {
							Gson g = new Gson();
							Type type = new TypeToken<BaseEntity>() {
							}.getType();
							BaseEntity entity = g.fromJson(responseInfo.result,
									type);
							if (entity.isSuccess()) {
								// On success the new comment's id is read from the message field.
								personEntity.setId(entity.getMessage());
								sendMessage(PUBLISH_SUCCESS, personEntity);
								ToastUtils.show(CommentActivity.this,
										R.string.comment_sussess);
							} else {
								sendMessage(PUBLISH_FAIL, personEntity);
								ToastUtils.show(CommentActivity.this,
										R.string.comment_fail);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						sendMessage(PUBLISH_FAIL, personEntity);
						ToastUtils.show(getApplicationContext(),
								R.string.none_network_info);
					}
				});

	}

	/**
	 * The row is removed in cancelUlDialog right after this call, whatever the result; only sum
	 * and the header wait for success.
	 */
	private void requestDelete(String userCode, String id, String type,
			String contentId) {

		ProtocolService.deleteComment(userCode, id, type, contentId,
				new SimpleRequestCallBack<BaseEntity>(CommentActivity.this) {
					@Override
					public void onFailure(HttpException error) {
						ToastUtils.show(getApplicationContext(),
								R.string.none_network_info);
					}

					@Override
					public void onSuccess(BaseEntity data) {
						sum--;
						comment.setText(CommentActivity.this.getResources()
								.getString(R.string.comment_num, sum));
						ToastUtils.show(getApplicationContext(),
								R.string.delete_success);
					}
				});
	}

	@Override
	public void onViewClick(View v, final int position) {
		// Checked first, so no row action runs without a network.
		if (!PhoneInfoUtils.isNetworkOpen(getApplicationContext())) {
			ToastUtils.show(getApplicationContext(),
					R.string.none_network_info);
			return;
		}
		switch (v.getId()) {
		case R.id.act:
			// Own comment (user code strings equal) opens the delete dialog; anyone else's starts
			// a reply.
			if (getUserCode().equals(
					String.valueOf(adapter.getList().get(position)
							.getUserCode()))) {
				cancelUlDialog(position);
			} else {
				// 回复该评论
				if (isComment
						&& adapter.getList().get(position).getAdditStatus() != 3) {
					String name = adapter.getList().get(position)
							.getNickName();
					// Falls back to the user code, e.g. an empty nickname with code 1234 gives
					// hint "@1234".
					if (StringUtils.isEmpty(name)) {
						name = adapter.getList().get(position).getUserCode()
								+ "";
					}
					editText.setHint("@" + name);
					replyername = name;
					commented = adapter.getList().get(position)
							.getContent();
					face.setVisibility(View.GONE);
					face.setVisiable(false);
					reply = adapter.getList().get(position).getUserCode()
							+ "";
					commentId = String.valueOf(adapter.getList().get(position).getId());
					editText.requestFocus();
					switchSoftInput();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 删除评论确认
	 * 
	 * @param position
	 */
	private void cancelUlDialog(final int position) {
		// The cancel button has no listener; the delete button rechecks the network before
		// deleting.
		OptionDialog.Builder builder = new OptionDialog.Builder(this);
		OptionDialog dialog = builder
				.setMessage(R.string.comfirm_del)
				.setSecondButton(R.string.cancle, null)
				.setFristButton(R.string.download_del_btn_str,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (!PhoneInfoUtils
										.isNetworkOpen(getApplicationContext())) {
									ToastUtils
											.show(getApplicationContext(),
													R.string.none_network_info);
								} else {
									// 删除操作
									requestDelete(
											String.valueOf(adapter.getList()
													.get(position)
													.getUserCode()),
											String.valueOf(adapter.getList()
													.get(position).getId()),
											String.valueOf(type),
											String.valueOf(adapter.getList()
													.get(position)
													.getContentId()));
									// Removal happens right after the request is sent, not after
									// its result.
									adapter.removeItem(position);
								}
							}
						}).create(R.style.Dialog);
		dialog.show();
	}

	public void login() {
		Intent intent = new Intent(this, LoginAndRegisterActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.null_anim);
		// Flag read by onResume to reload once on return.
		update = true;
	}

	@Override
	protected void onResume() {
		// Reload runs once and clears the flag so later resumes do not refetch.
		if (update) {
			requestList("0", id, type, 0, 10, getUserCode(),
					true);
			update = false;
		}

		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the count through exitActivity before the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exitActivity();

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		hideInput();
	}

	private void exitActivity() {
		hideInput();
		Intent intent = new Intent();
		// Caller receives the count as a string extra "sum" with RESULT_OK.
		intent.putExtra("sum", String.valueOf(sum));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	class MLengthFifler extends InputFilter.LengthFilter {
		private int mMax;

		public MLengthFifler(int max) {
			super(max);
			mMax = max;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// keep is the room left once the selected span is replaced: max 150, dest 150 chars,
			// no selection gives 0, so input is rejected with a toast. With dest 148 and 5 typed,
			// keep is 2 and LengthFilter keeps the first 2 characters.
			int keep = mMax - (dest.length() - (dend - dstart));
			if (keep <= 0) {
				ToastUtils.show(CommentActivity.this, R.string.input_str);
				return "";
			} else {
				return super.filter(source, start, end, dest, dstart, dend);
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			List<PersonEntity> comments = adapter.getList();
			if (comments != null) {

				// At most the first three comments are posted, e.g. 5 loaded gives 3 and 2 gives
				// both; subList is a view of the adapter's list.
				if (comments.size() >= 3) {
					comments = comments.subList(0, 3);
				}
				CommentChanged commentChanged = new CommentChanged(comments,
						id, sum);
				EventBus.getDefault().post(commentChanged);
			}

		}

	}

	private void sendMessage(int msg, Object object) {
		switch (msg) {
		case REFRESH_COMPLETE:
			mPullRefreshListView.onRefreshComplete();
			ToastUtils.showBottom(CommentActivity.this, R.string.no_more_data);
			break;
		case PUBLISH_SUCCESS:
			if (object != null) {
				PersonEntity entity = (PersonEntity) object;
				adapter.updateItem(entity);
				// The count grows only after the server confirms the post.
				sum++;
				comment.setText(CommentActivity.this.getResources().getString(
						R.string.comment_num, sum));
			}
			break;
		case PUBLISH_FAIL:
			if (object != null) {
				PersonEntity entity = (PersonEntity) object;
				// A failed post removes the local item added in publishComment.
				adapter.removeItem(entity);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus hides the face panel; losing focus changes nothing.
		if (hasFocus) {
			face.setVisibility(View.GONE);
			face.setVisiable(false);
		}
	}

}
