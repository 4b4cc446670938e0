/*
 * Callbacks for going back and for switching to a view by its position.
 */
package com.zalvono.androidclient.tdtuku.listener;

public interface UserViewHandleListener {
    void doBack();
    void swichView(int position);
}
