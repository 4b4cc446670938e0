/*
 * Carries download-progress and silent-install events inside the app through broadcasts. The
 * static send methods build intents limited to this app's package, with the file id under
 * "file_id" and, for a new item, a FileBean under "file_bean". register() listens for these seven
 * actions on top of the parent's package actions. onReceive lets the parent handle its actions
 * first, then passes each download action to one abstract hook that a subclass implements, so
 * sender and listener agree only through the shared action strings and extra keys.
 */
package com.zalvono.androidclient.tdtuku.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zalvono.androidclient.tdtuku.task.download.FileBean;
import com.zalvono.androidclient.tdtuku.utils.MLog;

/**
 * 处理下载等行为的广播类
 */
public abstract class DownloadStateReceiver extends InstallReceiver {

    /**
     * These action strings are used both by the send methods and by register(); a sender and the
     * filter match only if they stay identical.
     */
    private static final String ACTION_DL_PCT = "cn.com.zalvono.download.receiver.action.AppDownloadPct";// 更新下载进度
    private static final String ACTION_DL_FINISH = "cn.com.zalvono.download.receiver.action.AppDownloadFinish";// 通知下载完成
    private static final String ACTION_DL_FAIL = "cn.com.zalvono.download.receiver.action.AppDownloadFail";// 下载失败
    // 下载列表添加数据
    private static final String ACTION_ADD_DL_ITEM = "cn.com.zalvono.download.receiver.action.AddDownloadItem";
    private static final String ACTION_DEL_PAUSE = "cn.com.zalvono.download.receiver.action.AppDownloadPause";// 下载暂停
    private static final String ACTION_SILENCE_INSTALL_FAIL = "cn.com.zalvono.download.receiver.action.SilenceInstall";// 静默安装失败
    private static final String ACTION_START_SILENCE_INSTALL = "cn.com.zalvono.download.receiver.action.StartSilenceInstall";// 开始静默安装

    @Override
    public void onReceive(Context context, Intent intent) {
        // The same receiver instance gets both the parent's package actions and the download
        // actions. The parent's dispatch runs first and ignores actions that are not its own.
        super.onReceive(context, intent);

        String action = intent.getAction();
        // Read for every action. For the add-item action it is unused, and for a missing extra it
        // is null, which is passed on to the hook as is.
        String fileID = intent.getStringExtra("file_id");

        if (ACTION_ADD_DL_ITEM.equals(action)) {// 下载列表添加信息
            FileBean app = (FileBean) intent.getSerializableExtra("file_bean");
            addDownloadItem(app);
        } else if (ACTION_DL_PCT.equals(action)) { // 更新下载进度
            // -1 marks a missing extra. Without a percent no callback is made, but a missing size
            // still reaches downloadPercent as -1.
            int percent = intent.getIntExtra("file_download_percent", -1);
            long downloadSize = intent.getLongExtra("file_download_size", -1);
            if (percent != -1) {
                downloadPercent(fileID, percent, downloadSize);
            }
        } else if (ACTION_DL_FINISH.equals(action)) { // 通知下载完成
            downloadFinish(fileID);
        } else if (ACTION_DL_FAIL.equals(action)) { // 下载失败
            downloadFail(fileID);
        } else if (ACTION_DEL_PAUSE.equals(action)) { // 下载暂停
            pauseDownload(fileID);
        } else if (ACTION_SILENCE_INSTALL_FAIL.equals(action)) { // 静默安装失败
            silenceInstallFail(fileID);
        } else if (ACTION_START_SILENCE_INSTALL.equals(action)) {//开始静默安装
            startSilenceInstall(fileID);
        }
    }

    /**
     * 发送广播，将下载项加入到下载列表中
     */
    public static final void sendAddDownloadItem(Context context, FileBean app) {
        MLog.d("添加下载项======" + app);
        // The intent carries a fresh FileBean filled from app by obj2Serializable, not app itself.
        FileBean temp = new FileBean();
        temp.obj2Serializable(app);

        Intent i = new Intent();
        i.setAction(ACTION_ADD_DL_ITEM);
        // setPackage limits delivery to receivers in this app.
        i.setPackage(context.getPackageName());
        i.putExtra("file_bean", temp);
        context.sendBroadcast(i);
    }

    /**
     * 发送广播，通知下载失败
     */
    public static final void sendDownloadFail(Context cxt, String fileID) {
        Intent i = new Intent();
        i.setAction(ACTION_DL_FAIL);
        i.setPackage(cxt.getPackageName());
        i.putExtra("file_id", fileID);
        cxt.sendBroadcast(i);
    }

    /**
     * 发送广播，通知安装失败
     */
    public static final void sendSilenceInstallFail(Context cxt, String fileID) {
        Intent i = new Intent();
        i.setAction(ACTION_SILENCE_INSTALL_FAIL);
        i.setPackage(cxt.getPackageName());
        i.putExtra("file_id", fileID);
        cxt.sendBroadcast(i);
    }

    /**
     * 发送广播，更新下载进度
     */
    public static final void sendDownloadPct(Context cxt, String fileID, int percent, long downloadByte) {
        Intent i = new Intent();
        i.setAction(ACTION_DL_PCT);
        i.setPackage(cxt.getPackageName());
        i.putExtra("file_id", fileID);
        i.putExtra("file_download_percent", percent);
        i.putExtra("file_download_size", downloadByte);
        cxt.sendBroadcast(i);
    }

    /**
     * 发送广播，通知下载完成
     */
    public static final void sendDownloadFinish(Context cxt, String fileID) {
        Intent i = new Intent();
        i.setAction(ACTION_DL_FINISH);
        i.setPackage(cxt.getPackageName());
        i.putExtra("file_id", fileID);
        cxt.sendBroadcast(i);
    }

    /**
     * 发送广播，暂停下载
     */
    public static void sendDownloadPause(Context cxt, String fileID) {
        Intent i = new Intent();
        i.setAction(ACTION_DEL_PAUSE);
        i.setPackage(cxt.getPackageName());
        i.putExtra("file_id", fileID);
        cxt.sendBroadcast(i);
    }

    /**
     * 发送广播，开始静默安装
     */
    public static void sendStartSilenceInstall(Context cxt,String fileID){
        Intent i=new Intent();
        i.setAction(ACTION_START_SILENCE_INSTALL);
        i.setPackage(cxt.getPackageName());
        i.putExtra("file_id", fileID);
        cxt.sendBroadcast(i);
    }

    @Override
    public final void register(Context context) {
        // Registers the parent's filter first, then registers the same receiver object again with
        // this second filter, so both action sets reach onReceive. Because the method is final,
        // subclasses cannot drop either registration.
        super.register(context);
        IntentFilter ittt = new IntentFilter();
        ittt.addAction(ACTION_DL_FINISH);
        ittt.addAction(ACTION_DL_PCT);
        ittt.addAction(ACTION_DL_FAIL);
        ittt.addAction(ACTION_ADD_DL_ITEM);
        ittt.addAction(ACTION_DEL_PAUSE);
        ittt.addAction(ACTION_SILENCE_INSTALL_FAIL);
        ittt.addAction(ACTION_START_SILENCE_INSTALL);
        // From Android 13 the flag form is used, and RECEIVER_NOT_EXPORTED stops other apps from
        // delivering broadcasts to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, ittt, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, ittt);
        }
    }

    /**
     * 下载完成
     *
     * @param clientIdKey 下载应用的key
     */
    protected abstract void downloadFinish(String clientIdKey);

    /**
     * 下载百分比
     *
     * @param clientIdKey          下载应用的key
     * @param percent              百分比
     * @param downloadSizeSincelast 已下载字节数
     */
    protected abstract void downloadPercent(String clientIdKey, int percent, long downloadSizeSincelast);

    /**
     * 下载失败
     *
     * @param clientIdKey 下载应用的key
     */
    protected abstract void downloadFail(String clientIdKey);

    /**
     * 添加一个下载项目
     *
     * @param bean 下载项的bean
     */
    protected abstract void addDownloadItem(FileBean bean);

    /**
     * 暂停下载
     *
     * @param clientIdKey 暂停的应用的key
     */
    protected abstract void pauseDownload(String clientIdKey);

    /**
     * 静默安装失败
     */
    protected abstract void silenceInstallFail(String clientIdKey);

    /**
     * 开始静默安装
     */
    protected abstract void startSilenceInstall(String clientIdKey);
}
