package com.zalvono.androidclient.tdtuku.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.zalvono.androidclient.tdtuku.widget.HeaderGridView;

/**
 * A grid that shows a StickyGridHeadersSimpleAdapter with a full-width header row before each
 * section (the headers scroll with the items). Other adapters are shown as a plain grid. Item
 * clicks report the adapter's own positions.
 */
public class StickyGridHeadersGridView extends HeaderGridView {

	public StickyGridHeadersGridView(Context context) {
		super(context);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void addItemSlots(ListAdapter adapter, int columns) {
		if (!(adapter instanceof StickyGridHeadersSimpleAdapter)) {
			super.addItemSlots(adapter, columns);
			return;
		}
		StickyGridHeadersSimpleAdapter sections = (StickyGridHeadersSimpleAdapter) adapter;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (i == 0 || sections.getHeaderId(i) != sections.getHeaderId(i - 1)) {
				addFullRow(SLOT_SECTION, i);
			}
			addSlot(SLOT_ITEM, i);
		}
	}

	@Override
	protected View getSectionView(ListAdapter adapter, int position, View convertView, ViewGroup parent) {
		return ((StickyGridHeadersSimpleAdapter) adapter).getHeaderView(position, convertView, parent);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int slot, long id) {
				int position = getItemPositionAt(slot);
				if (position >= 0) {
					listener.onItemClick(parent, view, position, id);
				}
			}
		});
	}
}
