package com.zalvono.androidclient.tdtuku.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * Scroll reporting of the multi-column lists. OnScrollListener gets positions in item space
 * (see PLA_AdapterView); subclasses convert list rows to items in rowToItem.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	/** Layout params of an item view: width and height in px or MATCH_PARENT / WRAP_CONTENT. */
	public static class LayoutParams extends AbsListView.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	public PLA_AbsListView(Context context) {
		super(context);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(final OnScrollListener listener) {
		if (listener == null) {
			super.setOnScrollListener(null);
			return;
		}
		super.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listener.onScrollStateChanged(PLA_AbsListView.this, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstRow, int visibleRows, int totalRows) {
				int first = rowToItem(firstRow);
				int end = firstRow + visibleRows >= totalRows ? rowToItem(totalRows) : rowToItem(firstRow + visibleRows);
				listener.onScroll(PLA_AbsListView.this, first, end - first, rowToItem(totalRows));
			}
		});
	}

	/** Item-space position of the first item in list row {@code row}; row == row count gives the item count. */
	protected int rowToItem(int row) {
		return row;
	}
}
