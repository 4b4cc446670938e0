/*
 * Callback that tells an implementer, through one boolean, whether anything is unread.
 */
package com.zalvono.androidclient.tdtuku.listener;

public interface BottomUnreadListener {
    void updateBottomUnread(boolean has);
}
