package com.zalvono.androidclient.tdtuku.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * Base of the app's multi-column lists. It is a ListView whose row clicks are reported to a
 * PLA_AdapterView.OnItemClickListener in item space: header views first, then one position per
 * adapter item, then footer views. Subclasses that put several items in a row map a clicked row
 * back to its item in onRowClick.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ListView {

	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mItemClickListener;
	/** x of the last ACTION_DOWN, used to find the clicked column of a row */
	protected float mDownX;

	public PLA_AdapterView(Context context) {
		super(context);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int row, long id) {
				onRowClick(view, row, id);
			}
		});
	}

	/** Called for a click on list row {@code row}; reports it as an item click by default. */
	protected void onRowClick(View rowView, int row, long id) {
		performPlaItemClick(rowView, row, id);
	}

	protected void performPlaItemClick(View view, int position, long id) {
		if (mItemClickListener != null) {
			mItemClickListener.onItemClick(this, view, position, id);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		}
		return super.dispatchTouchEvent(ev);
	}
}
