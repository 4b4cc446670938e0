package com.zalvono.androidclient.tdtuku.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter whose items fall into sections. Consecutive items with the same header id form a
 * section; StickyGridHeadersGridView shows getHeaderView(first item of the section) in a
 * full-width row above it.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	long getHeaderId(int position);

	View getHeaderView(int position, View convertView, ViewGroup parent);
}
