/*
 * Sends upload commands to a service in this app through intents that carry an action string and
 * are limited to the app's own package: start with a file bean, pause by file id, cancel with a
 * copied bean, cancel everything and exit, plus a direct start of MsgService. Starting an upload
 * needs an open network first, then a non-empty user code from UserConfig, and each failed check
 * ends the request.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;
import android.content.Intent;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.service.MsgService;
import com.zalvono.androidclient.tdtuku.task.upload.UploadFile;

import java.util.UUID;

public class UploadTool {

    /**
     * 启动service开始上传
     */
    public static void startUploadAction(Context context, String fileID, long fileSize, int fileType,
            String fileName, String uploadTime, String remoteFilePath, String localFilePath) {
        // 首先判断是否有网络
        boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(context);
        // Without a network only a toast is shown and no intent is sent.
        if(!isCanNetWork) {
            ToastUtils.show(context, R.string.none_network_info);
        } else {
            // 检查文件信息（结果未使用）
            if (!StringUtils.isEmpty(fileID) && fileSize > 0L && !StringUtils.isEmpty(fileName)
                    && !StringUtils.isEmpty(uploadTime) && !StringUtils.isEmpty(remoteFilePath)
                    && StringUtils.isEmpty(localFilePath)) {
            }
            String ownerID = UserConfig.getInstanse(context.getApplicationContext()).getUserCode();
            // An empty user code ends the call silently, with no toast and no service start.
            if(!StringUtils.isEmpty(ownerID)) {
                // 有用户ID，可以上传
                UploadFile file = new UploadFile(ownerID, fileID, fileSize, fileType, fileName, uploadTime,
                        remoteFilePath, localFilePath);
                // 启动上传服务
                Intent intent = new Intent();
                intent.setAction("com.zalvono.androidclient.tdtuku.start_upload_action");
                // Limiting the intent to this package lets startService resolve it on newer
                // Android versions, which reject implicit service intents.
                intent.setPackage(context.getPackageName());
                intent.putExtra("file_bean", file);
                context.startService(intent);
            }
        }
    }

    /**
     * Pause upload action.
     */
    public static void pauseUloadAction(Context context, String fileId) {
        Intent intent = new Intent();
        intent.setAction("com.zalvono.androidclient.tdtuku.pause_upload_action");
        intent.setPackage(context.getPackageName());
        intent.putExtra("file_id", fileId);
        context.startService(intent);
    }

    public static void sendCancelAction(Context context, UploadFile file) {
        // The service receives a new UploadFile filled from the caller's one by obj2Serializable,
        // not the caller's object itself.
        UploadFile cloneFile = new UploadFile();
        cloneFile.obj2Serializable(file);
        Intent intent = new Intent();
        intent.setAction("com.zalvono.androidclient.tdtuku.cancel_upload_action");
        intent.setPackage(context.getPackageName());
        intent.putExtra("file_bean", cloneFile);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.zalvono.androidclient.tdtuku.cancel_all_upload_exit_application");
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    /**
     * 创建文件ID
     */
    public static String createFileId() {
        // Each call yields a new random version 4 UUID in its 36-character hyphenated form.
        return UUID.randomUUID().toString();
    }
    
    public static void startService(Context context) {
        // Unlike the other commands, this intent names MsgService directly as its component.
        Intent intent = new Intent(context, MsgService.class);
        intent.setAction("com.zalvono.androidclient.tdtuku.start_upload_update");
        context.startService(intent);
    }
}
