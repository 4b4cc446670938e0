/*
 * Puts pull-to-refresh around a StickyGridHeadersGridView that only reacts to vertical pulls. The
 * grid is created in createRefreshableView and typed as the plain GridView the base class is
 * parameterized with.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.zalvono.androidclient.tdtuku.stickygridheaders.StickyGridHeadersGridView;

/**
 * The app's addition to the PullToRefresh package: pull-to-refresh around a
 * StickyGridHeadersGridView, the grid that shows section header rows.
 */
public class PullToRefreshStickyGridHeaderView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshStickyGridHeaderView(Context context) {
		super(context);
	}

	public PullToRefreshStickyGridHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new StickyGridHeadersGridView(context, attrs);
		// Gives the grid a fixed id so it can be found with findViewById and its view state is
		// saved under that id.
		gridView.setId(R.id.gridview);
		return gridView;
	}
}
