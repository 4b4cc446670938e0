/*
 * Edits the text description of one selected photo, picked by the intent's "position" from
 * PhotoSelectionController's selected list. An emoji face panel and the soft keyboard take turns
 * below the text field, and a counter shows how many of 150 characters remain. Saving writes the
 * text back into that shared entity and returns RESULT_OK. Back or cancel leave it unchanged.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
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
import com.zalvono.androidclient.tdtuku.widget.PhotoSelectionController;
import com.zalvono.androidclient.tdtuku.widget.SoundPlayer;

public class PhotoDescriptionActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView saveText;
	private EditText edit_reply_content;
	private FaceView faceview_des;
	private ImageView button_express;
	private TextView count;
	/**
	 * Edited in place: save mutates this element of the shared selection list, so the caller reads
	 * the new text from there after RESULT_OK.
	 */
	private UploadFileEntity mEntity;
	private int position;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_des);
		// SmileyParser must be initialised before initData calls getInstance to render existing
		// smileys.
		SmileyParser.init(this);
		initView();
		// initView runs first because initData writes into the text field it looks up.
		initData();
	}
	
	private void initData() {
		// Defaults to the first selected photo when no position extra is given.
		position = getIntent().getIntExtra("position", 0);
		mEntity = PhotoSelectionController.getInstance().getSelected().get(position);
		// Existing description is shown with smiley spans sized to the field's text size, and the
		// cursor is moved to the end.
		edit_reply_content.setText(SmileyParser.getInstance().addSmileySpansSameSize(mEntity.getDescription(),(int) edit_reply_content.getTextSize()));
		edit_reply_content.setSelection(edit_reply_content.getText().length());
	}

	private void initView() {
		saveText = getTitleBar().getRightTextView();
		saveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_34));
		saveText.setText(R.string.save);
		faceview_des = (FaceView) findViewById(R.id.faceview_des);
		edit_reply_content = (EditText) findViewById(R.id.edit_reply_content);
		faceview_des.setEt_sendmessage(edit_reply_content);
		button_express = (ImageView) findViewById(R.id.button_express);
		button_express.setOnClickListener(this);
		edit_reply_content.setOnClickListener(this);
		showSoftKeyboard(edit_reply_content);
		
		count = (TextView) findViewById(R.id.count);
		
		// Limit given to the face panel matches the 150 used by the counter below.
		faceview_des.setLength(150);
		faceview_des.isShowCue(false);
		edit_reply_content.requestFocus();
		edit_reply_content.setFocusable(true);
		edit_reply_content.setFocusableInTouchMode(true);
		edit_reply_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				// Remaining count is 150 minus the current length, e.g. 20 characters shows "130".
				count.setText("" + (150 - arg0.length()));
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		edit_reply_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v instanceof EditText) {
					EditText scrollView = (EditText) v;
					// When the text is taller than the field (e.g. 12 lines of 40 px = 480 > 300
					// px), the parent is told not to intercept, so drags scroll the text; the hold
					// is released on ACTION_UP.
					if (scrollView.getLineCount() * scrollView.getLineHeight() > scrollView.getHeight()) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
						}
					}
					// Any touch down or up on the field closes the face panel and brings back the
					// keyboard.
					if (MotionEvent.ACTION_UP == event.getAction() || event.getAction() == MotionEvent.ACTION_DOWN) {
						faceview_des.setVisiable(false);
						faceview_des.setVisibility(View.GONE);
						showSoftKeyboard(edit_reply_content);
					}
				}
				// Returning false lets the EditText still handle the touch for focus and cursor
				// placement.
				return false;
			}
		});
		showSoftKeyboard(edit_reply_content);
	}

	@Override
	protected void onDestroy() {
		SoundPlayer.getInstance().stop();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_right:
			hidenSoftKeyboard(edit_reply_content);
			// toString keeps only the plain text, not the smiley spans.
			mEntity.setDescription(edit_reply_content.getText().toString());
			setResult(RESULT_OK);
			finish();
			break;
		
		case R.id.title_btn_left:
			hidenSoftKeyboard(v);
			finish();
			break;
		
		case R.id.edit_reply_content:
			faceview_des.setVisibility(View.GONE);
			faceview_des.setVisiable(false);
			showSoftKeyboard(edit_reply_content);
			break;
		
		case R.id.button_express:
			hidenSoftKeyboard(edit_reply_content);
			Message msg = new Message();
			msg.what = 1;
			// Keyboard hide is requested first, and the handler shows the face panel 100 ms later.
			handler.sendEmptyMessageDelayed(1, 100);
			break;
		}
	}
	
	private void showSoftKeyboard(View view) {
		// Showing the keyboard always hides the face panel, so the two never appear together from
		// this path.
		faceview_des.setVisibility(View.GONE);
		faceview_des.setVisiable(false);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
	
	private void hidenSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hidenSoftKeyboard(edit_reply_content);
			// Back first closes an open face panel and consumes the key; only a second back
			// finishes the screen.
			if (faceview_des.getVisibility() == View.VISIBLE) {
				faceview_des.setVisibility(View.GONE);
				faceview_des.setVisiable(false);
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Any message shows the face panel; only the delayed message from button_express is sent here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			faceview_des.setVisibility(View.VISIBLE);
			faceview_des.setVisiable(true);
		};
	};

}
