/*
 * Returning true from enoughToFilter lets filtering run at any text length, even on empty text.
 * showDropDownM opens or closes the list. It opens only when an adapter is set and the view is
 * attached to a window, and it filters on "" so that every candidate shows.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 输入框为空时也能弹出全部候选（最近登录的账号）
 */
public class InstantAutoComplete extends AutoCompleteTextView {

	public InstantAutoComplete(Context context) {
		super(context);
	}

	public InstantAutoComplete(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InstantAutoComplete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean enoughToFilter() {
		return true;
	}

	/**
	 * 弹出全部候选，已弹出时收起
	 */
	public void showDropDownM() {
		if (isPopupShowing()) {
			dismissDropDown();
		} else if (getAdapter() != null && getWindowToken() != null) {
			performFiltering("", 0);
			showDropDown();
		}
	}
}
