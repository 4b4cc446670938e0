/*
 * Stand-in for the it.sephiroth HListView library's HeaderViewListAdapter (not the real
 * library): shows fixed header and footer views around a wrapped adapter. Headers and footers
 * are not clickable.
 */
package it.sephiroth.android.library.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * Shifts positions by the header count. Unlike Android's version, the wrapped adapter must not be
 * null.
 */
public class HeaderViewListAdapter implements WrapperListAdapter {
	private final ArrayList<View> mHeaders;
	private final ArrayList<View> mFooters;
	private final ListAdapter mAdapter;

	public HeaderViewListAdapter(ArrayList<View> headers, ArrayList<View> footers, ListAdapter adapter) {
		mHeaders = headers;
		mFooters = footers;
		mAdapter = adapter;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return mAdapter;
	}

	private boolean isFixed(int position) {
		return position < mHeaders.size() || position >= mHeaders.size() + mAdapter.getCount();
	}

	@Override
	public int getCount() {
		return mHeaders.size() + mAdapter.getCount() + mFooters.size();
	}

	@Override
	public Object getItem(int position) {
		return isFixed(position) ? null : mAdapter.getItem(position - mHeaders.size());
	}

	@Override
	public long getItemId(int position) {
		return isFixed(position) ? -1 : mAdapter.getItemId(position - mHeaders.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < mHeaders.size()) {
			return mHeaders.get(position);
		}
		if (position >= mHeaders.size() + mAdapter.getCount()) {
			return mFooters.get(position - mHeaders.size() - mAdapter.getCount());
		}
		return mAdapter.getView(position - mHeaders.size(), convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		// Android's version reports ITEM_VIEW_TYPE_HEADER_OR_FOOTER for fixed views rather than
		// IGNORE_ITEM_VIEW_TYPE.
		return isFixed(position) ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getItemViewType(position - mHeaders.size());
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount();
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Android's version returns the wrapped adapter's answer when there are no fixed views.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isFixed(position) && mAdapter.isEnabled(position - mHeaders.size());
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}
}
