/*
 * Chat room list callbacks: an incoming message with a new flag, an unread reset by room, and a
 * sent message.
 */
package com.zalvono.androidclient.tdtuku.listener;

import com.zalvono.androidclient.tdtuku.entity.MsgEntity;

public interface ChatRoomListListener {

    void newMessage(MsgEntity message, boolean isNew);

    void resetUnread(String room);

    void sendMessage(MsgEntity message);

}
