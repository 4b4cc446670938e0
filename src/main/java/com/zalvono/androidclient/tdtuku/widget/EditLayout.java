/*
 * Builds one horizontal row in code: a label from android:text, hidden when absent, then a
 * transparent EditText from android:hint that fills the rest of the width. Buttons from
 * addLastButton go after these two. The other methods pass calls on to the EditText or the label.
 * showTextPwd and hideTextPwd swap the transformation and record the choice in mShowTextPwd.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 输入行：可选的左侧标签（android:text）、输入框（android:hint）和追加在末尾的按钮
 * （如显示密码、获取验证码）。
 */
public class EditLayout extends LinearLayout {

	/**
	 * The indices of this array are the indices read from the TypedArray: 0 gives the label and 1
	 * gives the hint.
	 */
	private static final int[] ATTRS = { android.R.attr.text, android.R.attr.hint };

	private final TextView mLabel;
	private final EditText mEditText;
	/**
	 * Changed only by showTextPwd and hideTextPwd; until one of them runs, it reads true.
	 */
	private boolean mShowTextPwd = true;

	public EditLayout(Context context) {
		this(context, null);
	}

	public EditLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		CharSequence label = a.getText(0);
		CharSequence hint = a.getText(1);
		a.recycle();

		mLabel = new TextView(context);
		mLabel.setText(label);
		mLabel.setVisibility(label == null ? View.GONE : View.VISIBLE);
		addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mEditText = new EditText(context);
		mEditText.setHint(hint);
		mEditText.setBackgroundColor(0);
		// Width 0 with weight 1 gives the EditText whatever space the label and any trailing
		// buttons leave.
		addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * 账号输入：显示“账号”标签，明文输入
	 */
	public void showAccount() {
		// A label already set from XML is kept; "账号" is filled in only when no label is visible.
		if (mLabel.getVisibility() != View.VISIBLE) {
			mLabel.setText("账号");
			mLabel.setVisibility(View.VISIBLE);
		}
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		// A null transformation shows the typed text as it is.
		mEditText.setTransformationMethod(null);
	}

	public void setInputType(int type) {
		mEditText.setInputType(type);
	}

	/** 标签文字颜色 */
	public void setTextColor(int color) {
		mLabel.setTextColor(color);
	}

	/** 输入文字颜色 */
	public void setEditColor(int color) {
		mEditText.setTextColor(color);
	}

	public void setHintcolor(int color) {
		mEditText.setHintTextColor(color);
	}

	public void addLastButton(View button) {
		addLastButton(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void addLastButton(View button, LinearLayout.LayoutParams params) {
		addView(button, params);
	}

	public EditText getEditText() {
		return mEditText;
	}

	/** 密码以明文显示 */
	public void showTextPwd() {
		mShowTextPwd = true;
		mEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		// Puts the cursor after the last character, so editing goes on at the end of the text
		// after the switch.
		mEditText.setSelection(mEditText.length());
	}

	/** 密码以圆点显示 */
	public void hideTextPwd() {
		mShowTextPwd = false;
		mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		mEditText.setSelection(mEditText.length());
	}

	public boolean isShowTextPwd() {
		return mShowTextPwd;
	}

	public Editable getText() {
		return mEditText.getText();
	}

	public void setText(String text) {
		mEditText.setText(text);
	}
}
