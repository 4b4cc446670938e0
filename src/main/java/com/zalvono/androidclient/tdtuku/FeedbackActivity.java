/*
 * Shows a pull-to-refresh conversation of feedback messages for the current user code and lets the
 * user send new ones, with a face panel for inserting smileys into the input. onCreate reads the
 * user code and profile and binds the views, then initData loads the newest page of ten; a pull
 * asks for ten more using the first entry's id and puts them at the top. Sending shows the message
 * at once and posts it; the reply either appends a notice entry or takes the message back. The
 * isFirst flag decides whether a failed load shows the retry layout.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.adapter.FeedBackAdapter;
import com.zalvono.androidclient.tdtuku.entity.FeedBackMsg;
import com.zalvono.androidclient.tdtuku.entity.FeedBackMsg.FeedBackEntity;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.FaceView;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView mPullRefreshListView;

	private ListView mListView;

	private EditText mEditText;

	private ImageView mExpressBtn;

	private FaceView mFaceView;

	private Button mSendBtn;

	/**
	 * Re-read from the adapter's getDatas() after each adapter change, so its first and last
	 * entries refer to what the adapter holds.
	 */
	private List<FeedBackMsg.FeedBackEntity> mFeedBackEntities;

	private FeedBackAdapter mFeedBackAdapter;

	private String mUserCode;

	/**
	 * True until the first successful response; while true, a failed load also switches to the
	 * tap-to-retry layout instead of only showing a toast.
	 */
	private boolean isFirst;
	private View mRefreshLayout, mLoaddingLayout;

	private UserInfoEntity.UserInfo mUserInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		getTitleBar().setTextLeft(getString(R.string.feedback));
		SmileyParser.init(this);

		mUserCode = UserConfig.getInstanse(getApplicationContext()).getUserCode();
		mUserInfo = UserConfig.getInstanse(getApplicationContext()).getUserInfo();
		// An empty profile stands in for a missing one so convert2FeedBack and convert2Notice can
		// call its getters without null checks.
		if (mUserInfo == null) {
			mUserInfo = new UserInfoEntity.UserInfo();
		}

		// initData needs the list view that initViews binds, and initListener uses the views and
		// layouts both set up, so this order is required.
		initViews();
		initData();
		initListener();
	}

	private void initData() {
		mFeedBackEntities = new ArrayList<FeedBackMsg.FeedBackEntity>();
		mFeedBackAdapter = new FeedBackAdapter(this, mFeedBackEntities, mUserCode);
		mListView.setAdapter(mFeedBackAdapter);
		loadding();
		// Set before the request so an error on this first load shows the retry layout.
		isFirst = true;

		// Direction 0 with id "0" fetches the newest page and replaces the list.
		getFeedBackMsg(mUserCode, 10, "0", 0);
	}

	public void refresh() {
		// Shows the retry layout, which reloads the first page when tapped (see onClick).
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

	private void initListener() {
		mExpressBtn.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		mEditText.setOnClickListener(this);
		mRefreshLayout.setOnClickListener(this);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no entries, or a first entry without an id (convert2FeedBack and
				// convert2Notice set none), there is no anchor for another page, so the pull just
				// ends.
				if (mFeedBackEntities.isEmpty() || mFeedBackEntities.get(0).getId() == null) {
					mPullRefreshListView.onRefreshComplete();
					return;
				}
				// Direction 1 requests ten entries relative to the first entry's id; the result is
				// inserted at the top.
				getFeedBackMsg(mUserCode, 10, mFeedBackEntities.get(0).getId(), 1);
			}
		});
	}

	@Override
	protected void initViews() {
		getTitleBar().getLeftButton().setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);

		mListView = mPullRefreshListView.getRefreshableView();

		mExpressBtn = (ImageView) findViewById(R.id.chat_room_face);

		mEditText = (EditText) findViewById(R.id.msg_content);

		mSendBtn = (Button) findViewById(R.id.msg_send);

		mFaceView = (FaceView) findViewById(R.id.faceview);
		mFaceView.setLength(250);
		mFaceView.setEt_sendmessage(mEditText);

		mLoaddingLayout = findViewById(R.id.progressing);
		mRefreshLayout = findViewById(R.id.refresh);
	}

	private void switchSoftInput() {
		mFaceView.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is only forced up when the input method reports it is not active; the face
		// panel is hidden either way.
		if (!imm.isActive()) {
			mEditText.setFocusable(true);
			mEditText.setFocusableInTouchMode(true);
			mEditText.requestFocus();
			imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		}
	}

	private void hidenSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

	}

	private void sendFeedBackMsg() {
		final String content = mEditText.getText().toString();
		// Empty input only shows a toast; both branches re-enable the send button that onClick
		// disabled.
		if (!StringUtils.isEmpty(content)) {
			mEditText.setHint("");
			mEditText.setText("");
			FeedBackEntity entity = convert2FeedBack(content, mUserCode);
			mFeedBackAdapter.addItem(entity);
			mFeedBackEntities = mFeedBackAdapter.getDatas();
			// The entry is already displayed. If the request fails, that entry is removed
			// again.
			addFeedBack(mUserCode, content);
			mSendBtn.setClickable(true);
			// Uses size() as the position, which points at the end of the list where the new
			// message was appended.
			mListView.smoothScrollToPosition(mFeedBackEntities.size());
		} else {
			ToastUtils.show(FeedbackActivity.this, R.string.info_no_null);
			mSendBtn.setClickable(true);
		}
	}

	/**
	 * Builds the local copy of the user's message from the cached profile, stamped with the
	 * current time; no id is set.
	 */
	private FeedBackEntity convert2FeedBack(String content, String userCode) {
		FeedBackEntity entity = new FeedBackEntity();
		entity.setUserCode(userCode);
		entity.setCreateBy(userCode);
		entity.setContent(content);
		entity.setSex(mUserInfo.getSex());
		entity.setV(mUserInfo.getV());
		entity.setNikeName(mUserInfo.getNickName());
		entity.setIconUrl(mUserInfo.getIconUrl());
		entity.setCreateTime(System.currentTimeMillis());
		return entity;
	}

	/**
	 * Builds the notice entry shown after an empty first load or an accepted send, with the notice
	 * text, the user's nickname and a fixed icon.
	 */
	private FeedBackEntity convert2Notice(String content, String userCode) {
		FeedBackEntity entity = new FeedBackEntity();
		entity.setUserCode(userCode);
		entity.setContent(content);
		entity.setNikeName(mUserInfo.getNickName());
		entity.setIconUrl("http://service.example/tdApi/images/qq_client.png");
		entity.setCreateTime(System.currentTimeMillis());
		return entity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;

		case R.id.refresh:
			loadding();
			getFeedBackMsg(mUserCode, 10, "0", 0);
			break;
		case R.id.chat_room_face:
			hidenSoftKeyboard();
			mFaceView.setVisiable(true);
			mFaceView.setVisibility(View.VISIBLE);
			break;

		case R.id.msg_send:
			// Disabled before sending so repeated taps cannot post the same text twice;
			// sendFeedBackMsg turns it back on.
			mSendBtn.setClickable(false);
			sendFeedBackMsg();
			break;
		case R.id.msg_content:
			switchSoftInput();
			break;
		default:
			break;
		}
	}

	/**
	 * Direction 0 replaces the list with the response, any other value prepends it; pageSize and
	 * id go to the server unchanged.
	 */
	private void getFeedBackMsg(String userCode, int pageSize, String id, final int direction) {
		ProtocolService.getFeedBackMsg(userCode, pageSize, id, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The pull indicator is stopped on every response, including error replies.
				mPullRefreshListView.onRefreshComplete();
				Gson gson = new Gson();
				java.lang.reflect.Type type = new TypeToken<FeedBackMsg>() {
				}.getType();
				final FeedBackMsg entity = gson.fromJson(responseInfo.result, type);
				// Error 0 means success; any other code keeps the current list and only shows a
				// toast, plus the retry layout on the first load.
				if (entity.getError() == 0) {
					isFirst = false;
					success();
					if (direction == 0) {
						setFeedBackMsgs(entity.getDatas());
					} else {
						addForwardFeedBackMsgs(entity.getDatas());
					}
				} else {
					if (isFirst) {
						refresh();
					}

					ToastUtils.show(getApplicationContext(), R.string.feedback_data_failed);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (isFirst) {
					refresh();
				}

				ToastUtils.show(getApplicationContext(), R.string.feedback_data_failed);

				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	private void addForwardFeedBackMsgs(List<FeedBackEntity> datas) {
		if (datas != null) {
			// A null list is ignored; an empty one is still passed to addToFirstItems.
			mFeedBackAdapter.addToFirstItems(datas);
			mFeedBackEntities = mFeedBackAdapter.getDatas();
		}
	}

	private void setFeedBackMsgs(List<FeedBackEntity> datas) {
		// A null or empty first page shows the notice instead, so a user with no history sees a
		// starting message.
		if (datas != null && !datas.isEmpty()) {
			mFeedBackAdapter.setDatas(datas);
			mFeedBackEntities = mFeedBackAdapter.getDatas();
			mFeedBackAdapter.notifyDataSetChanged();
			mListView.setSelection(mFeedBackEntities.size());
		} else {
			addNotice();
		}

	}

	private void addNotice() {
		// Appends to the existing list rather than replacing it, so each call adds one more
		// notice.
		mFeedBackEntities.add(convert2Notice(getString(R.string.feedback_notice), "351"));
		mFeedBackAdapter.setDatas(mFeedBackEntities);
		mFeedBackAdapter.notifyDataSetChanged();
	}

	private void addFeedBack(String userCode, final String content) {
		// sendFeedBackMsg calls here right after appending the message, so it is the last entry now.
		final FeedBackEntity sent = mFeedBackEntities.get(mFeedBackEntities.size() - 1);
		ProtocolService.addFeedBack(mUserCode, content, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Gson gson = new Gson();
				java.lang.reflect.Type type = new TypeToken<FeedBackMsg>() {
				}.getType();
				FeedBackMsg entity = gson.fromJson(arg0.result, type);

				// Every accepted send appends another notice and scrolls to it; a refused one is
				// taken back like a failed one.
				if (entity.isSuccess()) {
					addNotice();
					mListView.smoothScrollToPosition(mListView.getCount() - 1);
				} else {
					ToastUtils.show(getApplicationContext(), R.string.send_msg_failed);
					if (mFeedBackEntities != null && mFeedBackEntities.remove(sent)) {
						mFeedBackAdapter.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.show(getApplicationContext(), R.string.send_msg_failed);
				// Removes the unconfirmed message wherever it now sits.
				if (mFeedBackEntities != null && mFeedBackEntities.remove(sent)) {
					mFeedBackAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while the face panel is open and only closes it; otherwise the default
		// handling runs.
		return keyCode == KeyEvent.KEYCODE_BACK && checkIsExpressAndMoreShow() ? true : super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true only if the face panel was visible and has now been hidden.
	 */
	public boolean checkIsExpressAndMoreShow() {
		boolean result = false;
		if (mFaceView.getVisibility() == View.VISIBLE) {
			result = true;
			mFaceView.setVisiable(false);
			mFaceView.setVisibility(View.GONE);
		}

		return result;
	}
}
