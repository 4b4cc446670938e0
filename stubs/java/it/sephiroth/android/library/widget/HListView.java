/*
 * Stand-in for the it.sephiroth HListView library's HListView (not the real library): the
 * horizontal list of AbsHListView with header and footer views. With any of them, getAdapter()
 * returns a HeaderViewListAdapter around the caller's adapter and positions count the headers.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class HListView extends AbsHListView {
	private final ArrayList<View> mHeaders = new ArrayList<View>();
	private final ArrayList<View> mFooters = new ArrayList<View>();
	private ListAdapter mRawAdapter;

	public HListView(Context context) {
		this(context, null);
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		mHeaders.add(v);
		refreshWrapping();
	}

	public void addFooterView(View v) {
		mFooters.add(v);
		refreshWrapping();
	}

	public int getHeaderViewsCount() {
		return mHeaders.size();
	}

	/** This list draws no dividers, so this changes nothing. */
	public void setHeaderDividersEnabled(boolean enabled) {
	}

	/** This list draws no dividers, so this changes nothing. */
	public void setFooterDividersEnabled(boolean enabled) {
	}

	public void setSelectionFromLeft(int position, int x) {
		setSelectionFromLeftInternal(position, x);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mRawAdapter = adapter;
		if (adapter != null && (!mHeaders.isEmpty() || !mFooters.isEmpty())) {
			adapter = new HeaderViewListAdapter(mHeaders, mFooters, adapter);
		}
		super.setAdapter(adapter);
	}

	private void refreshWrapping() {
		if (mRawAdapter != null) {
			setAdapter(mRawAdapter);
		}
	}
}
