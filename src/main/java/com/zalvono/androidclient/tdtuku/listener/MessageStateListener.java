/*
 * Callbacks for loading older messages and its outcome, sending one's own message and its outcome,
 * and receiving messages.
 */
package com.zalvono.androidclient.tdtuku.listener;

import com.zalvono.androidclient.tdtuku.entity.MsgEntity;

import java.util.ArrayList;

public interface MessageStateListener {
    void loadMoreSuccess(ArrayList<MsgEntity> messages);

    void loadMoreFailed();

    void loadMore();

    void sendOwnerSuccess(MsgEntity message);

    void sendOwnerFailed(MsgEntity message);

    void sendOwner(MsgEntity message);

    void receiveMessage(MsgEntity message);
}
