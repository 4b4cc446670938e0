package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above its items. Each header fills a whole row, which takes
 * getNumColumns() grid positions (the header's cell and blank ones), so with 3 columns and one
 * header the first item is at position 3. Headers are not clickable. Subclasses may put more
 * full-width rows among the items through addItemSlots and getSectionView.
 */
public class HeaderGridView extends GridView {
	protected static final int SLOT_ITEM = 0;
	protected static final int SLOT_HEADER = 1;
	protected static final int SLOT_SECTION = 2;
	protected static final int SLOT_BLANK = 3;

	private final ArrayList<View> mHeaders = new ArrayList<View>();
	private SlotAdapter mSlotAdapter;
	private int mSlotColumns;
	private int[] mKinds = new int[16];
	private int[] mRefs = new int[16];
	private int mSlotCount;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		mHeaders.add(v);
		if (mSlotAdapter != null) {
			mSlotAdapter.onInnerChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mSlotAdapter != null) {
			mSlotAdapter.release();
		}
		mSlotAdapter = adapter == null ? null : new SlotAdapter(adapter);
		if (mSlotAdapter != null) {
			buildSlots();
		}
		super.setAdapter(mSlotAdapter);
	}

	protected int columns() {
		int n = getNumColumns();
		return n > 0 ? n : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// the column count may be known only now (auto_fit)
		if (mSlotAdapter != null && mSlotColumns != columns()) {
			mSlotAdapter.onInnerChanged();
		}
	}

	private void buildSlots() {
		mSlotCount = 0;
		mSlotColumns = columns();
		for (int i = 0; i < mHeaders.size(); i++) {
			addFullRow(SLOT_HEADER, i);
		}
		addItemSlots(mSlotAdapter.mInner, mSlotColumns);
	}

	/** Adds one slot per item; override to put section rows among them. */
	protected void addItemSlots(ListAdapter adapter, int columns) {
		for (int i = 0; i < adapter.getCount(); i++) {
			addSlot(SLOT_ITEM, i);
		}
	}

	/** Blank slots up to the end of the current row, then a full-width row of the given kind. */
	protected void addFullRow(int kind, int ref) {
		while (mSlotCount % mSlotColumns != 0) {
			addSlot(SLOT_BLANK, 0);
		}
		addSlot(kind, ref);
		for (int c = 1; c < mSlotColumns; c++) {
			addSlot(SLOT_BLANK, 0);
		}
	}

	protected void addSlot(int kind, int ref) {
		if (mSlotCount == mKinds.length) {
			mKinds = java.util.Arrays.copyOf(mKinds, mSlotCount * 2);
			mRefs = java.util.Arrays.copyOf(mRefs, mSlotCount * 2);
		}
		mKinds[mSlotCount] = kind;
		mRefs[mSlotCount] = ref;
		mSlotCount++;
	}

	/** The adapter position of the item at grid position {@code slot}, or -1 for a header or blank. */
	protected int getItemPositionAt(int slot) {
		return slot >= 0 && slot < mSlotCount && mKinds[slot] == SLOT_ITEM ? mRefs[slot] : -1;
	}

	/** View of a section row (SLOT_SECTION, ref = first item of the section). */
	protected View getSectionView(ListAdapter adapter, int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	private class SlotAdapter extends BaseAdapter {
		final ListAdapter mInner;
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				onInnerChanged();
			}

			@Override
			public void onInvalidated() {
				buildSlots();
				notifyDataSetInvalidated();
			}
		};

		SlotAdapter(ListAdapter inner) {
			mInner = inner;
			inner.registerDataSetObserver(mObserver);
		}

		void release() {
			mInner.unregisterDataSetObserver(mObserver);
		}

		void onInnerChanged() {
			buildSlots();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mSlotCount;
		}

		@Override
		public Object getItem(int slot) {
			int p = getItemPositionAt(slot);
			return p < 0 ? null : mInner.getItem(p);
		}

		@Override
		public long getItemId(int slot) {
			int p = getItemPositionAt(slot);
			return p < 0 ? -1 : mInner.getItemId(p);
		}

		@Override
		public boolean hasStableIds() {
			return mInner.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int slot) {
			int p = getItemPositionAt(slot);
			return p >= 0 && mInner.isEnabled(p);
		}

		@Override
		public int getViewTypeCount() {
			return mInner.getViewTypeCount() + 3;
		}

		@Override
		public int getItemViewType(int slot) {
			int p = getItemPositionAt(slot);
			return p >= 0 ? mInner.getItemViewType(p) : mInner.getViewTypeCount() + mKinds[slot] - 1;
		}

		@Override
		public View getView(int slot, View convertView, ViewGroup parent) {
			int kind = mKinds[slot];
			int ref = mRefs[slot];
			if (kind == SLOT_ITEM) {
				return mInner.getView(ref, convertView, parent);
			}
			if (kind == SLOT_BLANK) {
				BlankView blank = convertView instanceof BlankView ? (BlankView) convertView : new BlankView(getContext());
				blank.column = slot % mSlotColumns;
				return blank;
			}
			FullWidthLayout row = convertView instanceof FullWidthLayout ? (FullWidthLayout) convertView
					: new FullWidthLayout(getContext());
			View old = row.getChildCount() > 0 ? row.getChildAt(0) : null;
			View content = kind == SLOT_HEADER ? mHeaders.get(ref) : getSectionView(mInner, ref, old, HeaderGridView.this);
			if (content != old) {
				row.removeAllViews();
				if (content.getParent() instanceof ViewGroup) {
					((ViewGroup) content.getParent()).removeView(content);
				}
				row.addView(content);
			}
			return row;
		}
	}

	/** A cell that is as wide as the grid, laid out from the row's first column. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
			setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			if (width <= 0) {
				width = MeasureSpec.getSize(widthMeasureSpec);
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** An empty cell as tall as the cells before it in its row. */
	private static class BlankView extends View {
		int column;

		BlankView(Context context) {
			super(context);
			setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = 0;
			if (getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) getParent();
				int index = parent.indexOfChild(this);
				for (int k = 1; k <= column && index - k >= 0; k++) {
					height = Math.max(height, parent.getChildAt(index - k).getMeasuredHeight());
				}
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}
}
