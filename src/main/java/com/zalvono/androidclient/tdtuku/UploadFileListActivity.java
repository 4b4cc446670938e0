/*
 * Shows the signed-in user's upload tasks in a grid and lets the user resume, restart or cancel
 * individual uploads. The list comes from the shared upload task manager, or from the stored
 * upload records of the current user when the manager holds none. While the screen is resumed, an
 * observer turns task-manager callbacks into handler messages so every grid update runs on the
 * thread that created the activity. Taps on item buttons are routed back here by the adapter,
 * which receives this activity as its click listener, and they either re-queue the file or cancel
 * its task.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshStickyGridHeaderView;
import com.zalvono.androidclient.tdtuku.adapter.UploadFileGridAdapter;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.service.MsgService;
import com.zalvono.androidclient.tdtuku.task.upload.UploadFile;
import com.zalvono.androidclient.tdtuku.task.upload.UploadTaskMgr;
import com.zalvono.androidclient.tdtuku.task.upload.UploadTaskObserver;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.UploadTool;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;
import com.zalvono.androidclient.tdtuku.widget.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传图片列表
 */
public class UploadFileListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UploadFileInfoActivity";

    /**
     * Pull-to-refresh wrapper; the grid that actually shows items is its inner refreshable view.
     */
    private PullToRefreshStickyGridHeaderView gridHeaderView;
    private GridView gridView;
    private UploadFileGridAdapter gridAdapter;
    private TitleBarLayout titleBar;
    private TaskObserver taskObserver;
    /**
     * The list currently given to the adapter; it is replaced only when the task manager reports a
     * change in the number of files.
     */
    private List<UploadFile> fileArray;

    private static final int TASK_ITEM_STATUS_CHANGE = 2;
    private static final int TASK_PICCOUNT_CHANGE = 3;

    /**
     * The observer's callbacks may arrive off the UI thread, so they only post messages here and
     * all adapter work runs on this handler's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The adapter keeps its current list, so only a redraw is done.
            case TASK_ITEM_STATUS_CHANGE:
                MLog.e("UploadFileListActivity", "条目状态变更,仅刷新界面");
                gridAdapter.notifyDataSetChanged();
                break;
            // The set of files changed, so the list is fetched again from the manager and handed
            // to the adapter before redrawing.
            case TASK_PICCOUNT_CHANGE:
                MLog.e("UploadFileListActivity", "条目数量变更,重新获取上传列表并刷新");
                fileArray = UploadTaskMgr.getInstance().getFiles();
                gridAdapter.setListDatas(fileArray);
                gridAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_file_list);

        taskObserver = new TaskObserver();

        initView();
        initData();
    }

    /**
     * The upload service is started on every resume, before the observer is registered under this
     * activity's tag.
     */
    @Override
    protected void onResume() {
        UploadTool.startService(this);
        if (taskObserver != null) {
            UploadTaskMgr.getInstance().registerObserver(TAG, taskObserver);
        }
        super.onResume();
    }

    /**
     * Unregistering here means no callbacks arrive while the screen is paused; changes made during
     * that time show up only after the next callback.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (taskObserver != null) {
            UploadTaskMgr.getInstance().unregisterObserver(taskObserver);
        }
    }

    private void initView() {
        titleBar = this.getTitleBar();
        gridHeaderView = (PullToRefreshStickyGridHeaderView) findViewById(R.id.uploadFileList);
        gridView = gridHeaderView.getRefreshableView();
    }

    /**
     * The task manager's list is preferred; stored records are read only when it is null or empty,
     * for example before the upload service has loaded any tasks.
     */
    private void initData() {
        fileArray = UploadTaskMgr.getInstance().getFiles();
        if (fileArray == null || fileArray.size() == 0) {
            // getUserCode returns an empty string when no user is logged in, so the record lookup
            // then runs with an empty code.
            fileArray = (ArrayList<UploadFile>) DBMgr.getInstance().getUlRecord(
                    UserConfig.getInstanse(getApplicationContext()).getUserCode());
        }

        gridAdapter = new UploadFileGridAdapter(this, fileArray, this);
        gridView.setAdapter(gridAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (taskObserver != null) {
            UploadTaskMgr.getInstance().unregisterObserver(taskObserver);
        }
    }

    /**
     * Each clickable item view must carry its adapter position as an Integer tag, because the
     * upload helpers below read the item from that tag.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.upfile_status_pause:
            // network states 1, 2 and 3 ask before uploading, 0 uploads directly
            if (PhoneInfoUtils.getNetStates(this) == 1
                    || PhoneInfoUtils.getNetStates(this) == 2
                    || PhoneInfoUtils.getNetStates(this) == 3) {
                OptionDialog.Builder builder = new OptionDialog.Builder(this);
                builder.setMessage(R.string.uploadFile_WIFI_tip);
                builder.setDrawable(R.drawable.alert_bottom);
                builder.setMsgTxtSize(getResources().getDimensionPixelSize(R.dimen.font_size_32));
                builder.setFristButton(R.string.uploadfile_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        continueUpload(v);
                    }
                });
                builder.setSecondButton(R.string.cancle, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create(R.style.Dialog).show();
            } else if (PhoneInfoUtils.getNetStates(this) == 0) {
                continueUpload(v);
            } else {
                // Any network state other than 0 to 3 shows this toast and uploads nothing.
                Toast.makeText(this, "请检查您的网络", 400).show();
            }
            break;
        // A failed item offers two choices: restart, which goes through the same checks as resume,
        // or cancel the task outright.
        case R.id.uploadStatusFaild:
            OptionDialog.Builder builder = new OptionDialog.Builder(this);
            builder.setMessage(R.string.uploadfile_continue_fild_tip);
            builder.setDrawable(R.drawable.alert_bottom);
            builder.setMsgTxtSize(getResources().getDimensionPixelSize(R.dimen.font_size_32));
            builder.setFristButton(R.string.uploadfile_restart, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    continueUpload(v);
                }
            });
            builder.setSecondButton(R.string.uploadfile_cancle, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancleUpload(v);
                }
            });
            builder.create(R.style.Dialog).show();
            break;
        }
    }

    /**
     * Acts only on items that are finished, pending, paused, or failed with one of the three
     * listed results; for any other state, or a null item, nothing happens.
     */
    private void continueUpload(final View v) {
        final int postition = (Integer) v.getTag();
        final UploadFile upf = gridAdapter.getItem(postition);
        if (upf != null
                && (upf.getStatus() == UploadFile.Status.FINISHED || upf.getStatus() == UploadFile.Status.PENDING
                || upf.getResult() == UploadFile.Result.PAUSE || upf.getResult() == UploadFile.Result.FAIL_FILE_WRITE
                || upf.getResult() == UploadFile.Result.FAIL_DEVICE_UPSUPPORT || upf.getResult() == UploadFile.Result.FAIL_FILE_WRITE_OR_SERVER_CONNECT)) {
            // A file still held by the running task manager is handed straight back to it.
            if (UploadTaskMgr.getInstance().isInQueue(upf.getFileID())) {
                UploadTaskMgr.getInstance().upload(upf);
            } else {
                // 只在数据库中(上传服务未启动或已退出): 交给上传服务重新排队
                UploadTool.startUploadAction(this, upf.getFileID(), upf.getTotalSize(), upf.getType(),
                        upf.getFileName(), upf.getUploadTime(), upf.getRemoteFilePath(), upf.getLocalFilePath());
            }
        }
    }
    
    /**
     * Asks the message service, through the start-upload action, to resume uploading with the
     * isMobileUpload flag set to true.
     */
    private void continueUploadAsMobile(final View v) {
        final int postition = (Integer) v.getTag();
        UploadFile item = gridAdapter.getItem(postition);
        Intent intent= new Intent(this, MsgService.class);
        intent.setAction("com.zalvono.androidclient.tdtuku.start_upload_update");
        intent.putExtra("isMobileUpload", true);
        startService(intent);
    }

    /**
     * Cancels the task of the item at the tapped position through the task manager.
     */
    private void cancleUpload(final View v) {
        final int postition = (Integer) v.getTag();
        final UploadFile upf = gridAdapter.getItem(postition);
        UploadTaskMgr.getInstance().cancelTask(upf);
    }

    /**
     * Bridges task-manager events to the handler: a status change only redraws the grid, and a
     * count change reloads the list.
     */
    class TaskObserver extends UploadTaskObserver {

        @Override
        public void taskStatusChange() {
            Message msg = handler.obtainMessage(TASK_ITEM_STATUS_CHANGE);
            handler.sendMessage(msg);
        }

        @Override
        public void pictureCount(int count) {
            Message msg = handler.obtainMessage(TASK_PICCOUNT_CHANGE);
            handler.sendMessage(msg);
        }
    }
}
