/*
 * Input filter that enforces the platform's maximum length and shows a toast whenever the limit
 * changes what was typed.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.zalvono.androidclient.tdtuku.R;

/**
 * 长度上限过滤器：与 InputFilter.LengthFilter 相同，输入被截断时提示 R.string.input_str。
 */
public class MaxLengthFifler extends InputFilter.LengthFilter {
	private final Context mContext;

	public MaxLengthFifler(int max, Context context) {
		super(max);
		mContext = context;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
			int dstart, int dend) {
		// The parent returns null when the edit fits unchanged, and otherwise the cut-down text,
		// which may be empty; so a non-null result means input was truncated.
		CharSequence result = super.filter(source, start, end, dest, dstart, dend);
		// With a null context the toast is skipped, but the length limit still applies.
		if (result != null && mContext != null) {
			ToastUtils.show(mContext, R.string.input_str);
		}
		return result;
	}
}
