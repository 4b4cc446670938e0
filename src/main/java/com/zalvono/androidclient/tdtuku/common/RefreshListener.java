/*
 * Callback with a single onRefresh method, called when data should reload.
 */
package com.zalvono.androidclient.tdtuku.common;

/**
 * 刷新listener
 */
public interface RefreshListener {

    void onRefresh();

}
