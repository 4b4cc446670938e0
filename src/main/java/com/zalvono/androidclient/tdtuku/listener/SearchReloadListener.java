/*
 * Reload types are 1 for refresh and 2 for load more. reload receives one of them.
 */
package com.zalvono.androidclient.tdtuku.listener;

public interface SearchReloadListener {
    int TYPE_REFRESH = 1;
    int TYPE_LOAD_MORE = TYPE_REFRESH + 1;

    void reload(int type);
}
