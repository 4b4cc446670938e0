/*
 * Caps an EditText by encoded length, checked after every edit. afterTextChanged measures the
 * trimmed text, and checkLength removes characters just before the cursor until the text fits,
 * then writes it back and restores the cursor. The constructor's code is a string resource for the
 * toast; -1 disables it.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import java.io.UnsupportedEncodingException;

/**
 * Limits the input of an EditText by its GB2312 byte length and shows a
 * toast when the limit is exceeded.
 */
public class EditTextWatcher implements TextWatcher {
	private int mTotal;
	private Context act;
	private EditText mtext;
	private int selectionStart;
	private int selectionEnd;
	private int errorToast;

	public EditTextWatcher(int num, Context context, EditText edtext, int code) {
		mTotal = num;
		act = context;
		mtext = edtext;
		errorToast = code;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		selectionStart = mtext.getSelectionStart();
		selectionEnd = mtext.getSelectionEnd();
		String str = s.toString().trim();
		try {
			int bit = getByteLength(str);
			// The limit is mTotal * 2 bytes, so mTotal counts two-byte GB2312 characters: mTotal
			// 10 allows 20 bytes, which is ten Chinese characters or twenty ASCII ones. Without
			// the charset, plain characters are counted against mTotal.
			checkLength(s, bit, 2);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			checkLength(s, str.length(), 1);
		}
	}

	private void checkLength(Editable s, int len, int chinese) {
		boolean isShowToast = false;
		StringBuilder strb = new StringBuilder(s.toString());
		// Stops once the text is within the limit or no characters remain before the cursor.
		while (len > mTotal * chinese && selectionStart > 0) {
			if(errorToast != -1 && !isShowToast)
				ToastUtils.show(act, errorToast);
			isShowToast = true;
			strb.deleteCharAt(--selectionStart);
			try {
				len = getByteLength(strb.toString());
			} catch (UnsupportedEncodingException e) {
				len = strb.length();
			}
		}
		if(isShowToast) {
			int temp = selectionStart;
			// setText fires afterTextChanged again; by then the text fits or the cursor is at 0,
			// so that pass changes nothing.
			mtext.setText(strb.toString());
			mtext.setSelection(temp);
		}
	}

	private int getByteLength(String source) throws UnsupportedEncodingException {
		byte[] bytess = source.getBytes("GB2312");
		return bytess.length;
	}
}
