/*
 * Edits a text description for a list of images passed in by intent, with an emoji panel, a live
 * counter of characters left out of 150, and soft-keyboard handling. initData reads the "images"
 * list and "position". When "from" equals "PublishRecordEditActivity", the box is prefilled with
 * that image's description rendered with smiley spans, and save writes the text only to that
 * image. From any other caller, save writes the same text to every image. Save returns the whole
 * list under "images" with result code 0. The emoji panel and keyboard are toggled so only one
 * shows. Showing the keyboard hides the panel, and the emoji button hides the keyboard then
 * reveals the panel 100 ms later through the handler.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.widget.FaceView;
import com.zalvono.androidclient.tdtuku.widget.SoundPlayer;

import java.util.ArrayList;

/**
 * 图片描述页面
 */
public class PicDesActivity extends BaseActivity implements View.OnClickListener {
	private FaceView faceview_des;
	private EditText edit_reply_content;
	private ImageView button_express;// 表情图章
	private TextView count;// 还能输入多少（汉字）
	private UploadFileEntity entity; // 图片
	private String from; // 来源
	private int nowPosition; // 当前图片的位置
	private ArrayList<UploadFileEntity> mUploadImages;// 所有图片的集合

	/**
	 * Any message shows the emoji panel; the emoji button posts one 100 ms after asking the
	 * keyboard to hide.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			faceview_des.setVisibility(View.VISIBLE);
			faceview_des.setVisiable(true);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_des);
		// Must run before initData, which prefills the text through SmileyParser.getInstance().
		SmileyParser.init(this);
		// initView comes first because initData writes into the edit box it looks up.
		initView();
		initData();
		getLeftButton("", R.drawable.del_l).setOnClickListener(this);
		setTitle(R.string.pic_desc_title);
		getRightButton(getResources().getString(R.string.save), 0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidenSoftKeyboard(edit_reply_content);
				// With position 2 and the edit-page caller, only the third image gets the text;
				// for any other caller every image gets the same text.
				for (UploadFileEntity file : mUploadImages) {
					if ("PublishRecordEditActivity".equals(from)) {
						if (mUploadImages.indexOf(file) == nowPosition)
							file.setDescription(edit_reply_content.getText()
									.toString());
					} else {
						file.setDescription(edit_reply_content.getText()
								.toString());
					}
				}
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("images", mUploadImages);
				// Result code 0 carries the edited list; the left button finishes without setting
				// a result.
				setResult(0, intent);
				finish();
			}
		});
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		faceview_des = (FaceView) findViewById(R.id.faceview_des);
		edit_reply_content = (EditText) findViewById(R.id.edit_reply_content);
		faceview_des.setEt_sendmessage(edit_reply_content);
		button_express = (ImageView) findViewById(R.id.button_express);
		button_express.setOnClickListener(this);
		edit_reply_content.setOnClickListener(this);
		showSoftKeyboard(edit_reply_content);
		count = (TextView) findViewById(R.id.count);
		// Matches the counter's limit: typing 12 characters shows 150 − 12 = "138".
		faceview_des.setLength(150);
		faceview_des.isShowCue(false);
		edit_reply_content.requestFocus();
		edit_reply_content.setFocusable(true);
		edit_reply_content.setFocusableInTouchMode(true);
		edit_reply_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				PicDesActivity.this.count.setText(""
						+ (150 - s.length()));

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		/**
		 * 当编辑EditeText时，该ScrollView不拦截点击事件
		 */
		edit_reply_content.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (v instanceof EditText) {
					EditText edt = (EditText) v;
					int lineheight = edt.getLineCount() * edt.getLineHeight();
					int viewheight = edt.getHeight();

					// Example: 10 lines × 40 px = 400 px against a 300 px box, so the parent is
					// told not to intercept and the text scrolls inside the box until the finger
					// lifts.
					if (lineheight > viewheight) {

						v.getParent().requestDisallowInterceptTouchEvent(true);

						// Masking drops the pointer index so ACTION_UP matches in multi-touch
						// events.
						switch (event.getAction() & MotionEvent.ACTION_MASK) {

						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(
									false);

							break;
						}

					}

					// Any down or up touch on the box closes the emoji panel and brings the
					// keyboard back.
					if (MotionEvent.ACTION_UP == event.getAction()
							|| event.getAction() == MotionEvent.ACTION_DOWN) {// 触摸输入框时收起表情面板并弹出键盘
						faceview_des.setVisiable(false);
						faceview_des.setVisibility(View.GONE);
						showSoftKeyboard(edit_reply_content);
					}
				}

				// Returning false lets the EditText still handle the touch for cursor placement
				// and scrolling.
				return false;
			}
		});
		showSoftKeyboard(edit_reply_content);
	}

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		SoundPlayer.getInstance().stop();
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent in = getIntent();
		// A missing "position" extra defaults to 0, the first image.
		nowPosition = in.getIntExtra("position", 0);
		mUploadImages = in.getParcelableArrayListExtra("images");
		entity = mUploadImages.get(nowPosition);
		from = in.getStringExtra("from");
		if ("PublishRecordEditActivity".equals(from)) {
			edit_reply_content.setText(SmileyParser.getInstance()
					.addSmileySpansSameSize(entity.getDescription(),
							(int) edit_reply_content.getTextSize()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left button carries the delete icon; it hides the keyboard and closes without
		// returning a list.
		case R.id.title_btn_left:
			hidenSoftKeyboard(v);
			finish();
			break;
		case R.id.edit_reply_content:// 评论区
			faceview_des.setVisibility(View.GONE);
			faceview_des.setVisiable(false);
			showSoftKeyboard(edit_reply_content);
			break;
		case R.id.button_express:// 表情点击事件
			hidenSoftKeyboard(edit_reply_content);
			Message msg = new Message();
			msg.what = 1;
			handler.sendEmptyMessageDelayed(1, 100);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示键盘
	 */
	private void showSoftKeyboard(View v) {
		// Hides the panel first so the keyboard never shows together with it.
		faceview_des.setVisibility(View.GONE);
		faceview_des.setVisiable(false);
		((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(v,
						InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 隐藏键盘
	 */

	private void hidenSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hidenSoftKeyboard(edit_reply_content);
			// With the panel open, Back only closes the panel and consumes the key; otherwise the
			// page finishes.
			if (faceview_des.getVisibility() == View.VISIBLE) {
				faceview_des.setVisibility(View.GONE);
				faceview_des.setVisiable(false);
				return true;
			}
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
