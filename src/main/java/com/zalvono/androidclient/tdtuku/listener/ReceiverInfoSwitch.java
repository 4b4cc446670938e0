/*
 * Single callback that switches a layout according to whether the user is the recipient.
 */
package com.zalvono.androidclient.tdtuku.listener;

public interface ReceiverInfoSwitch {
    void switchLayoutByStatus(boolean isRecipient);
}
