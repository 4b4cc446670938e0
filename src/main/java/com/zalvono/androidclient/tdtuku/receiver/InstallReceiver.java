/*
 * Signals package install, replace and removal within the app through its own broadcast actions.
 * The static senders put the package name under "pkg_name" and limit delivery to this app,
 * register() subscribes an instance to the three actions, and onReceive maps each action to the
 * matching abstract callback.
 */
package com.zalvono.androidclient.tdtuku.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zalvono.androidclient.tdtuku.utils.MLog;

/**
 * 监听包变化的广播接受者
 */
public abstract class InstallReceiver extends BroadcastReceiver {

    /**
     * These are app-defined actions, not the system package broadcasts; only the send methods
     * below raise them.
     */
    private static final String ACTION_PACKAGE_ADDED = "cn.com.zalvono.download.receiver.action.PACKAGE_ADDED";
    private static final String ACTION_PACKAGE_REMOVED = "cn.com.zalvono.download.receiver.action.PACKAGE_REMOVED";
    private static final String ACTION_PACKAGE_REPLACED = "cn.com.zalvono.download.receiver.action.PACKAGE_REPLACED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Null when the extra is missing, and passed to the callback unchanged.
        String pkgName = intent.getStringExtra("pkg_name");

        if (ACTION_PACKAGE_ADDED.equals(action)) {
            install(context, pkgName);
            MLog.d("自定义安装广播，接收到到了已安装广播" + System.currentTimeMillis());

        } else if (ACTION_PACKAGE_REMOVED.equals(action)) {
            remove(context, pkgName);
            MLog.d("自定义安装广播，接收到到了卸载广播" + System.currentTimeMillis());

        } else if (ACTION_PACKAGE_REPLACED.equals(action)) {
            replace(context, pkgName);
        }
    }

    /**
     * 发送安装广播，且自定义的相关数据放到广播中
     *
     * @param pkgName 包名
     */
    public static final void sendInstallPkg(Context context, String pkgName) {
        Intent i = new Intent();
        i.setAction(ACTION_PACKAGE_ADDED);
        i.setPackage(context.getPackageName());
        i.putExtra("pkg_name", pkgName);
        context.sendBroadcast(i);
    }

    /**
     * 发送覆盖安装广播，且自定义的相关数据放到广播中
     *
     * @param pkgName 包名
     */
    public static final void sendReplacePkg(Context context, String pkgName) {
        Intent i = new Intent();
        i.setAction(ACTION_PACKAGE_REPLACED);
        i.setPackage(context.getPackageName());
        i.putExtra("pkg_name", pkgName);
        context.sendBroadcast(i);
    }

    /**
     * 发送删除安装广播，且自定义的相关数据放到广播中
     *
     * @param pkgName 包名
     */
    public static final void sendRemovePkg(Context context, String pkgName) {
        Intent i = new Intent();
        i.setAction(ACTION_PACKAGE_REMOVED);
        i.setPackage(context.getPackageName());
        i.putExtra("pkg_name", pkgName);
        context.sendBroadcast(i);
    }

    /**
     * 注册自定义广播
     */
    public void register(Context context) {
        IntentFilter ittt = new IntentFilter();
        ittt.addAction(ACTION_PACKAGE_ADDED);
        ittt.addAction(ACTION_PACKAGE_REMOVED);
        ittt.addAction(ACTION_PACKAGE_REPLACED);
        // On Android 13 and later, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, ittt, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, ittt);
        }
    }

    /**
     * 注销自定义广播
     */
    public void unregister(Context context) {
        // One call removes every filter registered for this receiver, including the second filter
        // DownloadStateReceiver adds. Calling it when the receiver is not registered throws
        // IllegalArgumentException.
        context.unregisterReceiver(this);
    }

    /**
     * Called from onReceive on the main thread with the sender's package name, which may be null.
     */
    protected abstract void install(Context context, String pkgName);

    protected abstract void replace(Context context, String pkgName);

    protected abstract void remove(Context context, String pkgName);

}
