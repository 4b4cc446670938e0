/*
 * Holds a single unread count. Unlike its neighbours, it does not extend BaseEntity.
 */
package com.zalvono.androidclient.tdtuku.entity;

public class UnreadEntity{
    private int unreadNum;

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }
}
