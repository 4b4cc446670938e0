/*
 * Shows contact search results as a list with pull-to-refresh disabled, supplying adapter, divider
 * and spacing to the generic SearchResultFragment. Tapping a result opens a chat room with that
 * user and finishes the host activity.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.adapter.SearchResultAdapterUser;
import com.zalvono.androidclient.tdtuku.entity.SupportUser;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;

import java.util.List;

public class SearchContactResult extends SearchResultFragment<List<SupportUser>> implements
		AdapterView.OnItemClickListener {
	private String TAG="SearchContactResult";
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Set after super.onViewCreated, which makes mListView available.
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	protected ListAdapter getAdapter(List<SupportUser> data) {
		return new SearchResultAdapterUser(getActivity(),
				data, false, TAG);
	}

	@Override
	protected PullToRefreshBase.Mode getMode() {
		return PullToRefreshBase.Mode.DISABLED;
	}

	@Override
	protected int getDivider() {
		return R.drawable.list_diver_line;
	}

	@Override
	protected int getDividerHeight() {
		// Returns a dimension resource id, not a pixel height.
		return R.dimen.gridview_spacing;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		// The position counts header views, so they are subtracted. Example: with one header,
		// tapping position 0 gives -1 and is ignored, and position 1 maps to item 0.
		int pos = position - ((ListView)parent).getHeaderViewsCount();
		if (pos >= 0) {
			SupportUser info = (SupportUser) mAdapter.getItem(pos);
			ChatMessageUtils.startChatRoomActivity(getActivity(), null, info.getUserCode(),info.getNickName(),info.getIconUrl());
			getActivity().finish();
		}
	}
	
	
}
