/*
 * Contract for personal-page fragments: refresh their data, expose their list, and react to parent
 * visibility changes.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.widget.AbsListView;

public interface PersonalFragmentImp {
	/**刷新界面数据*/
	void upDataRefresh(boolean isFrist);
	/**获取ListView组建*/
	AbsListView getListView();
	
	void onParentsHiddenChanged(boolean hidden);
}
