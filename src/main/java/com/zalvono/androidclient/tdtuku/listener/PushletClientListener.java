/*
 * Pushlet client callbacks that extend Protocol. The four numbered data callbacks each deliver one
 * kind of entity: messages, rooms, user statuses or an unread entry. An error callback brings a
 * message, and there is an abort callback.
 */
package com.zalvono.androidclient.tdtuku.listener;

import com.zalvono.androidclient.tdtuku.entity.MsgEntity;
import com.zalvono.androidclient.tdtuku.entity.RoomEntity;
import com.zalvono.androidclient.tdtuku.entity.UnreadEntity;
import com.zalvono.androidclient.tdtuku.entity.UserStatusEntity;
import com.zalvono.androidclient.tdtuku.pushlet.Protocol;

import java.util.ArrayList;

public interface PushletClientListener extends Protocol {
    void onData0(
            ArrayList<MsgEntity> msgs);

    void onData1(
            ArrayList<RoomEntity> rooms);

    void onData2(
            ArrayList<UserStatusEntity> status);

    void onData3(UnreadEntity msg);

    void onError(String message);

    void onAbort();
}
