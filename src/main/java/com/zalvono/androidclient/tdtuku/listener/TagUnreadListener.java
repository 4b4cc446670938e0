/*
 * Two flags that update a tag's reminder marker and message marker separately.
 */
package com.zalvono.androidclient.tdtuku.listener;

public interface TagUnreadListener {
    void updateTagRemind(boolean has);

    void updateTagMsg(boolean has);
}
