/*
 * Gives PLA_AbsListView the caller's adapter wrapped in RowAdapter, so the base list sees one row
 * for every mColumns items. Conversions run both ways: itemToRow turns the item positions that
 * callers pass to setSelection and smoothScrollToPosition into rows, and the rowToItem override
 * turns rows back into items. onRowClick turns a click on a row into a click on the cell under the
 * touch. mColumns is set from XML once, in the constructor.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.zalvono.androidclient.tdtuku.common.PLA_AbsListView;

/**
 * A list that lays the adapter's items into rows of N equal columns. The caller's adapter is
 * wrapped into one of rows; each item view gets the list itself as its parent, so
 * adapters can read getColumnWidth() or parent.getWidth(). Positions given to and reported by
 * this list (clicks, setSelection, smoothScrollToPosition, scroll listener) are in item space:
 * headers, then one per item, then footers. The column count comes from the XML attribute
 * {@code columns} (no namespace, default 1).
 */
public class MultiColumnListView extends PLA_AbsListView {
	/**
	 * Cell tags for a slot never filled and for a blank spacer. Both differ from
	 * Adapter.IGNORE_ITEM_VIEW_TYPE (-1), so neither can equal a type the inner adapter returns.
	 */
	private static final int TYPE_NONE = -2;
	private static final int TYPE_SPACER = -3;

	private int mColumns = 1;
	private ListAdapter mItemAdapter;

	public MultiColumnListView(Context context) {
		this(context, null);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColumns(columnsAttr(attrs));
		setDivider(null);
	}

	/** The XML attribute {@code columns} (no namespace), 1 when absent. */
	static int columnsAttr(AttributeSet attrs) {
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
			if ("columns".equals(attrs.getAttributeName(i))) {
				return attrs.getAttributeIntValue(i, 1);
			}
		}
		return 1;
	}

	void setColumns(int columns) {
		// Counts of zero or below become 1, so the divisions by mColumns never divide by zero.
		mColumns = Math.max(1, columns);
	}

	public int getColumnWidth() {
		int width = getWidth();
		// Before layout the width is 0, so it falls back to the measured width, then to the screen
		// width. With 1080 px, no padding and 2 columns, each column is 540.
		if (width == 0) {
			width = getMeasuredWidth();
		}
		if (width == 0) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		return (width - getPaddingLeft() - getPaddingRight()) / mColumns;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mItemAdapter = adapter;
		super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(itemToRow(position));
	}

	@Override
	public void smoothScrollToPosition(int position) {
		super.smoothScrollToPosition(itemToRow(position));
	}

	private int itemCount() {
		return mItemAdapter == null ? 0 : mItemAdapter.getCount();
	}

	private int rowCount() {
		// Rounds up: 7 items in 3 columns make 3 rows.
		return (itemCount() + mColumns - 1) / mColumns;
	}

	/**
	 * Example with 1 header, 3 columns and 7 items (3 rows): item 0 stays at 0, item 5 becomes row
	 * 1 + 4/3 = 2, and footer item 8 becomes row 8 - 7 + 3 = 4.
	 */
	private int itemToRow(int position) {
		int headers = getHeaderViewsCount();
		if (position < headers) {
			return position;
		}
		int items = itemCount();
		if (position < headers + items) {
			return headers + (position - headers) / mColumns;
		}
		return position - items + rowCount();
	}

	@Override
	protected int rowToItem(int row) {
		int headers = getHeaderViewsCount();
		// Same example: row 2 gives 1 + 1*3 = 4, the first item of that row, and row 4, the
		// footer, gives 4 - 3 + 7 = 8. Row 1 maps to item 1 on either branch.
		if (row <= headers) {
			return row;
		}
		int rows = rowCount();
		if (row < headers + rows) {
			return headers + (row - headers) * mColumns;
		}
		return row - rows + itemCount();
	}

	@Override
	protected void onRowClick(View rowView, int row, long id) {
		int headers = getHeaderViewsCount();
		// Headers, footers and rows that are not ViewGroups are reported whole, at their
		// item-space position.
		if (row < headers || row >= headers + rowCount() || !(rowView instanceof ViewGroup)) {
			performPlaItemClick(rowView, rowToItem(row), id);
			return;
		}
		// the clicked column is the cell under the x of the touch
		ViewGroup cells = (ViewGroup) rowView;
		// The touch-down x, made relative to the row so it can be compared with each cell's left
		// and right.
		float x = mDownX - rowView.getLeft();
		for (int c = 0; c < cells.getChildCount(); c++) {
			View cell = cells.getChildAt(c);
			int item = (row - headers) * mColumns + c;
			// Spacer cells in the last row have no item, so a touch on one reports nothing.
			if (x >= cell.getLeft() && x < cell.getRight() && item < itemCount()) {
				performPlaItemClick(cell, headers + item, mItemAdapter.getItemId(item));
				return;
			}
		}
	}

	/** One list row per mColumns items; empty slots of the last row are blank views. */
	private class RowAdapter extends BaseAdapter {
		private final ListAdapter mInner;

		RowAdapter(ListAdapter inner) {
			mInner = inner;
		}

		/**
		 * Observers are registered on the inner adapter itself, so its change notices reach the
		 * list, which then reads the new row count from getCount.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mInner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mInner.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return (mInner.getCount() + mColumns - 1) / mColumns;
		}

		@Override
		public Object getItem(int row) {
			return mInner.getItem(row * mColumns);
		}

		@Override
		public long getItemId(int row) {
			return row;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			LinearLayout rowView;
			// A recycled row is reused only if its tag is the int[] of cell types this method
			// attaches and its length still equals mColumns.
			if (convertView instanceof LinearLayout && convertView.getTag() instanceof int[]
					&& ((int[]) convertView.getTag()).length == mColumns) {
				rowView = (LinearLayout) convertView;
			} else {
				rowView = new LinearLayout(getContext());
				rowView.setBaselineAligned(false);
				rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				int[] types = new int[mColumns];
				java.util.Arrays.fill(types, TYPE_NONE);
				rowView.setTag(types);
			}
			int[] types = (int[]) rowView.getTag();
			int count = mInner.getCount();
			for (int c = 0; c < mColumns; c++) {
				int pos = row * mColumns + c;
				View old = c < rowView.getChildCount() ? rowView.getChildAt(c) : null;
				View cell;
				if (pos < count) {
					int type = mInner.getItemViewType(pos);
					// The old cell is offered back only when it was built for the same view type
					// and that type is not IGNORE_ITEM_VIEW_TYPE; otherwise getView gets null and
					// builds a new cell.
					boolean reuse = old != null && types[c] == type && type != Adapter.IGNORE_ITEM_VIEW_TYPE;
					cell = mInner.getView(pos, reuse ? old : null, MultiColumnListView.this);
					types[c] = type;
				} else {
					cell = old != null && types[c] == TYPE_SPACER ? old : new View(getContext());
					types[c] = TYPE_SPACER;
				}
				ViewGroup.LayoutParams lp = cell.getLayoutParams();
				// Each cell gets width 0 and weight 1 so the columns share the row equally, and it
				// keeps its own height.
				if (!(lp instanceof LinearLayout.LayoutParams) || ((LinearLayout.LayoutParams) lp).weight != 1f) {
					int height = lp == null ? LinearLayout.LayoutParams.WRAP_CONTENT : lp.height;
					lp = new LinearLayout.LayoutParams(0, height, 1f);
				}
				if (cell != old) {
					if (old != null) {
						rowView.removeViewAt(c);
					}
					// The new cell is first removed from any other parent, since addView throws
					// for a view that already has one.
					if (cell.getParent() instanceof ViewGroup) {
						((ViewGroup) cell.getParent()).removeView(cell);
					}
					rowView.addView(cell, c, lp);
				} else if (lp != cell.getLayoutParams()) {
					cell.setLayoutParams(lp);
				}
			}
			return rowView;
		}
	}
}
