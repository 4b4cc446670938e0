/*
 * Posts an empty message with what 1121 to the constructor's handler on every content change,
 * ignoring selfChange, so the handler's thread deals with the update.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.database.ContentObserver;
import android.os.Handler;

public class UserInfoContentObserver extends ContentObserver{
    private Handler mHandler;
    public UserInfoContentObserver(Handler handler) {
        super(handler);
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        // 通知用户信息已变化
        mHandler.sendEmptyMessage(1121);
    }
}
