/*
 * Carries upload events through app broadcasts. The static send methods put a file id, or a
 * serialized UploadFile, into an Intent under one of five action strings. onReceive maps each
 * action back to one abstract callback that a subclass implements. A subclass instance gets
 * nothing until register is called on it. The extra keys written by the senders are the ones
 * onReceive reads, so a renamed key must change on both sides.
 */
package com.zalvono.androidclient.tdtuku.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zalvono.androidclient.tdtuku.task.upload.UploadFile;
import com.zalvono.androidclient.tdtuku.utils.MLog;

public abstract class UploadStateReceiver extends BroadcastReceiver {

    /** 添加上传任务的消息广播 */
    private static final String ACTION_ADD_UL_ITEM = "cn.com.zalvono.upload.receiver.action.AddUploadItem";
    /** 上传百分比改变的消息广播 */
    private static final String ACTION_UL_PCT = "cn.com.zalvono.upload.receiver.action.FileUploadPct";
    /** 上传失败的消息广播 */
    private static final String ACTION_UL_FAIL = "cn.com.zalvono.upload.receiver.action.FileUploadFail";
    /** 上传完毕的消息广播 */
    private static final String ACTION_UL_FINISH = "cn.com.zalvono.upload.receiver.action.FileUploadFinish";
    /** 上传暂停的消息广播 */
    private static final String ACTION_UL_PAUSE = "cn.com.zalvono.upload.receiver.action.FileUploadPause";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action    = intent.getAction();
        // file_id is read for every action, even add-item, which ignores it; it is null when the
        // sender put none.
        String fileID    = intent.getStringExtra("file_id");
        
        if (ACTION_ADD_UL_ITEM.equals(action)) {
            // Add-item events carry the whole bean instead of an id, and the cast expects the
            // object written by sendAddUploadItem.
            UploadFile file = (UploadFile) intent.getSerializableExtra("file_bean");
            addUploadItem(file);
        } else if (ACTION_UL_PCT.equals(action)) {
            // A missing percent or size arrives as -1, so subclasses may see -1 for an intent not
            // built by sendUploadPct.
            int pct  = intent.getIntExtra("file_download_percent", -1);
            long downloadSize = intent.getLongExtra("file_download_size", -1);
            uploadPercent(fileID, pct, downloadSize);
        } else if (ACTION_UL_FINISH.equals(action)) {
            uploadFinish(fileID);
        } else if (ACTION_UL_FAIL.equals(action)) {
            uploadFail(fileID);
        } else if (ACTION_UL_PAUSE.equals(action)) {
            pauseUpload(fileID);
        }
    }
    
    /**
     * 添加上传任务广播
     * @param context
     * @param uploadFile
     */
    public final static void sendAddUploadItem(Context context, UploadFile uploadFile) {
        MLog.d("sendAddUploadItem method: 发送上传文件广播");
        // The caller's object is passed to obj2Serializable on a new UploadFile, and that new
        // instance is what goes into the intent.
        UploadFile temp = new UploadFile();
        temp.obj2Serializable(uploadFile);
        Intent intent = new Intent();
        intent.setAction(ACTION_ADD_UL_ITEM);
        intent.putExtra("file_bean", temp);
        // No package is set on the intent, so delivery depends on each receiver's filter; one
        // registered through register on Android 13+ accepts it only from this app.
        context.sendBroadcast(intent);
    }
    /**
     * 上传百分比改变发给刷新ui
     * @param ctx
     * @param fileID 要上传文件的ID
     * @param pct 进度
     */
    public final static void sendUploadPct(Context ctx, String fileID, int pct, long updatedBytes) {
        // Values pass through unchanged: sendUploadPct(ctx, "a", 40, 2048) ends in
        // uploadPercent("a", 40, 2048) on each registered subclass.
        Intent intent = new Intent();

        intent.setAction(ACTION_UL_PCT);
        intent.putExtra("file_id", fileID);
        intent.putExtra("file_download_percent", pct);
        intent.putExtra("file_download_size", updatedBytes);
        ctx.sendBroadcast(intent);

    }
    
    /**
     * 发送上传失败广播
     * @param ctx
     * @param fileID
     */
    public final static void sendUploadFail(Context ctx, String fileID) {

        Intent intent = new Intent();

        intent.setAction(ACTION_UL_FAIL);
        intent.putExtra("file_id", fileID);
        ctx.sendBroadcast(intent);

    }
    
    /**
     * 发送上传完成广播
     * @param ctx
     * @param fileID
     */
    public final static void sendUploadFinish(Context ctx, String fileID) {

        Intent intent = new Intent();

        intent.setAction(ACTION_UL_FINISH);
        intent.putExtra("file_id", fileID);
        ctx.sendBroadcast(intent);

    }
    /**
     * 暂停广播
     * @param ctx
     * @param fileID
     */
    public final static void sendUploadPause(Context ctx, String fileID) {

        Intent intent = new Intent();

        intent.setAction(ACTION_UL_PAUSE);
        intent.putExtra("file_id", fileID);
        ctx.sendBroadcast(intent);

    }
    
    /**
     * 注册广播接收器
     * @param ctx
     */
    public final void register(Context ctx) {
        // The filter must list every action onReceive handles, or that callback never fires.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UL_FINISH);
        filter.addAction(ACTION_UL_FAIL);
        filter.addAction(ACTION_UL_PCT);
        filter.addAction(ACTION_ADD_UL_ITEM);
        filter.addAction(ACTION_UL_PAUSE);
        // RECEIVER_NOT_EXPORTED exists only from API 33 (TIRAMISU); older versions use the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(this, filter);
        }
    }
    
    // ---------抽象方法----------
    /**
     * 添加上传文件的任务
     * @param uploadFile
     */
    protected abstract void addUploadItem(UploadFile uploadFile);
    
    /**
     * 上传进度改变时接收
     * @param file_id
     * @param pct
     * @param updatedBytes
     */
    protected abstract void uploadPercent(String file_id, int pct, long updatedBytes);
    
    /**
     *  完成上传时接收 
     * @param file_id
     */
    protected abstract void uploadFinish(String file_id);
    
    /**
     * 上传失败时接收
     * @param file_id
     */
    protected abstract void uploadFail(String file_id);
    
    /**
     * 暂停上传时接收
     * @param file_id
     */
    protected abstract void pauseUpload(String file_id);

}
