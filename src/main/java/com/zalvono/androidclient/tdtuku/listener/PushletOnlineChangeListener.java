/*
 * Single callback that receives a list of user status entities for online changes.
 */
package com.zalvono.androidclient.tdtuku.listener;

import com.zalvono.androidclient.tdtuku.entity.UserStatusEntity;

import java.util.List;

public interface PushletOnlineChangeListener {

    void onOnlineChanged(List<UserStatusEntity> status);
}
