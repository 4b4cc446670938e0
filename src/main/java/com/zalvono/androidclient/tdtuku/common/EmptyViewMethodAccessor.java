/*
 * Declares two setters for attaching the view to show when a list has no content.
 */
package com.zalvono.androidclient.tdtuku.common;

import android.view.View;

/**
 * 空视图
 */
public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);

}
