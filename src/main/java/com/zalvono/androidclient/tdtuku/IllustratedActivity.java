/*
 * Edits a description of up to 150 characters, with a FaceView emoji panel that feeds the same
 * EditText. Without a tag extra, save writes the trimmed text into
 * GridImageViewActivity.mImageEntities at pos and returns result 300; with a tag, the text goes
 * back in a "content" extra instead. Cancel clears the description at pos. Tapping the field swaps
 * the emoji panel for the keyboard, and the emoji button does the reverse.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.widget.FaceView;

public class IllustratedActivity extends BaseActivity implements View.OnClickListener {
	private ImageView button_express;
	private EditText mEditText;
	private FaceView mFaceView;
	private TextView savebtn, count, cancle;
	/**
	 * Index into mImageEntities; it must be valid when saving or cancelling.
	 */
	private int pos;
	private String tag;
	private String des;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illustrate);
		SmileyParser.init(this); 
		pos = getIntent().getIntExtra("pos", 0);
		tag = getIntent().getStringExtra("tag");
		des = getIntent().getStringExtra("des");
		
		cancle = (TextView) findViewById(R.id.cancle);
		cancle.setOnClickListener(this);
		savebtn = (TextView) findViewById(R.id.save_btn);
		count = (TextView) findViewById(R.id.count);
		count.setText("150");
		savebtn.setOnClickListener(this);
		button_express = (ImageView) findViewById(R.id.button_express);
		mFaceView = (FaceView) findViewById(R.id.faceview_des);
		mEditText = (EditText) findViewById(R.id.edit_reply_content);
		// Same 150 limit as the counter.
		mFaceView.setLength(150);
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the characters left, e.g. 12 typed gives "138".
				IllustratedActivity.this.count.setText(""+(150 - s.length()));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		mEditText.setOnClickListener(this);
		mFaceView.setEt_sendmessage(mEditText);
		button_express.setOnClickListener(this);
		if(!StringUtils.isEmpty(des)){
			// Prefilling fires onTextChanged, so the counter already accounts for the existing
			// text.
			mEditText.setText(SmileyParser.getInstance().addSmileySpansSameSize(des, (int)mEditText.getTextSize()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle:
			// The null check covers only cancel; save indexes mImageEntities without one.
			if(GridImageViewActivity.mImageEntities!=null){
				GridImageViewActivity.mImageEntities.get(pos).setDescription("");
			}
			mEditText.setText("");
			count.setText("150");
			finish();
			hidenSoftKeyboard(mEditText);
			break;
		case R.id.save_btn:
			String content = mEditText.getText().toString().trim();
			MLog.e(" content = "+content+" tag = "+tag);
			// The tag decides whether the text is stored in the shared entity or handed back in
			// the result intent.
			if(StringUtils.isEmpty(tag)){
				GridImageViewActivity.mImageEntities.get(pos).setDescription(content);
				setResult(300);
			}else{
				Intent in = new Intent();
				in.putExtra("content", content);
				setResult(300,in);
			}
			
			
			hidenSoftKeyboard(mEditText);
			finish();
			break;
		case R.id.edit_reply_content:
			mFaceView.setVisibility(View.GONE);
			// Visibility and the panel's own flag are kept in step at each switch.
			mFaceView.setVisiable(false);
			showSoftKeyboard(mEditText);
			break;
		case R.id.button_express:// 输入表情显示面板
			mFaceView.setVisibility(View.VISIBLE);
			mFaceView.setVisiable(true);
			hidenSoftKeyboard(mEditText);
			break;
		}
	}
	
	private void showSoftKeyboard(View v){
		mFaceView.setVisibility(View.GONE);
		mFaceView.setVisiable(false);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}
	
	private void hidenSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

}
