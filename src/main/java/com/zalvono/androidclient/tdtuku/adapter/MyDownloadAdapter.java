/*
 * Shows the user's downloaded images as a list backed by two parallel lists read at the same
 * index: FileBean entries supply title, price, progress and icon, and download records supply the
 * creation time. getView binds each row and wires three click targets: the row opens the image
 * viewer, the operate button pauses, resumes or opens the file by status and result, and the
 * cancel button confirms and then asks the server to delete the record. Download code pushes
 * changes in through updateDlProgress, updateItemState and setSavePath, which find an entry by
 * file ID and refresh the list. setView must be called before a deletion can empty the list,
 * because the empty-state message goes to that PagingView.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.SingleLargeImageActivity;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.entity.DownloadEntity;
import com.zalvono.androidclient.tdtuku.network.AbsHttpResponseHandler;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.task.download.FileBean;
import com.zalvono.androidclient.tdtuku.utils.ActivityUtils;
import com.zalvono.androidclient.tdtuku.utils.DownloadTool;
import com.zalvono.androidclient.tdtuku.utils.ImageLoadingListenerImpl;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.DownloadProgressBar;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;
import com.zalvono.androidclient.tdtuku.widget.PagingView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyDownloadAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Must stay the same length and order as mrecordData, since getView reads both at the row
     * position and removals take the same index out of both.
     */
    private List<FileBean> datas;
    private List<DownloadEntity.RecordDlata> mrecordData;
    /**
     * Set only through setView and used only to show the empty-list message once the last record
     * is deleted.
     */
    private PagingView mPaingView;
    private DisplayImageOptions options;

    public MyDownloadAdapter(List<FileBean> datas,List<DownloadEntity.RecordDlata> recordData, Context ctx) {
        this.mContext = ctx;
        this.datas = datas;
        this.mrecordData = recordData;
        // The thumbnail size comes from dimension resources, so the pre-processor scales each icon
        // to the row's image slot before caching.
        int imgwidth = ctx.getResources().getDimensionPixelSize(R.dimen.img_1_width);
        int imgheight = ctx.getResources().getDimensionPixelSize(R.dimen.img_1_height);
        // Icons are cached on disk and in memory, show a transparent placeholder while loading,
        // use RGB_565 (2 bytes per pixel instead of 4) and are downsampled by powers of two.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .showImageOnLoading(R.color.transparent)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .preProcessor(DisplayImageOptionsUtils.thumb(imgwidth,imgheight))
                .build();
    }

    @Override
    public int getCount() {
        // The count follows datas only; getView also indexes mrecordData by the same position, so
        // that list must be at least as long.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int postion) {
        // The ID is just the position, so rows after a removed one get new IDs.
        return postion;
    }

    @Override
    public View getView(final int postion, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Standard holder pattern: a row is inflated and its views looked up once, then a recycled
        // convertView brings its cached holder through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_my_download, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FileBean file = datas.get(postion);
        // Debug log of the file ID, status and result on every bind.
        MLog.d("\u93c2\u56e6\u6b22ID:" + file.getFileID() +" ,\u8930\u64b3\u58a0\u6434\u65c2\u6564\u9428\u52ed\u59f8\u93ac\ufffd" + " state=" + file.getStatus() +" ,result=" + file.getResult());
        // The listener is set again on each bind because a recycled view may have held another
        // position; the captured postion ties it to this row.
        viewHolder.selectorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileBean fileBean = (FileBean) getItem(postion);
                // The viewer gets a one-element ID list and index 0, so it opens on just this
                // image; the same ID is also passed as file_id.
                ArrayList<CharSequence> charSequenceList = new ArrayList<CharSequence>();
                Intent intent = new Intent(mContext,SingleLargeImageActivity.class);
                charSequenceList.add(0,fileBean.getFileID());
                intent.putExtra("picIds", charSequenceList);
                intent.putExtra("picIndex", 0);
                intent.putExtra("file_id",fileBean.getFileID());
                mContext.startActivity(intent);
            }
        });
        // A price of zero or less shows the free label; otherwise the raw double is shown, so 2.5
        // gives "2.5" and 3 gives "3.0".
        String s = file.getFilePrice() <= 0d ? mContext.getString(R.string.download_item_free) : Double.toString(file.getFilePrice());
        viewHolder.txtviewMoney.setText(s);
        viewHolder.txtviewName.setText(file.getFileTitle());
        // The date comes from the parallel record list at the same position, a millisecond time
        // formatted by StringUtils.
        viewHolder.txtviewDate.setText(StringUtils.getDateByMillisecond(mrecordData.get(postion).getCreateTime()));
        viewHolder.downloadProgressBar.setProgress(file.getIntDownloadPercent());
        String downloadSize = MethodUtils.getFileSize2String(file.getDownloadedBytes());
        String totalSize = MethodUtils.getFileSize2String(file.getApkBytes());
        // Fills "downloaded / total" text; setVisibleState runs after this and replaces it with
        // the total size alone for DOWNLOAD and SUCCESS results, so the order matters.
        viewHolder.txtviewDlSize.setText(mContext.getString(R.string.download_size, downloadSize, totalSize));
        setVisibleState(file, viewHolder);
        setBtnOperateListener(file, viewHolder.btnOperate);
        // The URL passed along is the icon URL of this file.
        setBtnCancelListener(file, viewHolder.btnCancel,file.getApkIconUrl());
        ImageLoader.getInstance().displayImage(file.getApkIconUrl(), viewHolder.imgIcon, options, new ImageLoadingListenerImpl());
        return convertView;
    }

    private void setBtnCancelListener(final FileBean file, ImageButton btnCancel,final String url) {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDlDialog(file,url);
            }
        });
    }

    /**
     * The operate button acts on status first: START, PENDING, WAITING and RUNNING ask
     * DownloadTool to pause, FINISHED goes on to the result, and any other status does nothing.
     */
    private void setBtnOperateListener(final FileBean appBean, ImageButton btnOperate) {
        btnOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (appBean.getStatus()) {
                    case START:
                    case PENDING:
                    case WAITING:
                    case RUNNING:
                        if (appBean != null) {
                            DownloadTool.pauseDownloadAction(mContext, appBean.getFileID());
                        }
                        break;
                    case FINISHED:
                        // For a finished entry, SUCCESS opens the saved file or shows a not-found
                        // toast, CANCEL does nothing, PAUSE restarts the download with the bean's
                        // ID, title, icon URL, size and save path, and any other result shows an
                        // invalid-operation toast.
                        switch (appBean.getResult()) {
                            case SUCCESS:
                                File file = new File(appBean.getSavePath());
                                if (file != null && file.exists()) {
                                    ActivityUtils.openImg(mContext, file);
                                } else {
                                    ToastUtils.show(mContext, R.string.no_find_file);
                                }
                                break;
                            case CANCEL:
                                break;
                            case PAUSE://开始下载
                                if (appBean != null) {
                                    DownloadTool.startDownload(mContext, appBean.getFileID(),
                                            appBean.getFileTitle(), appBean.getApkIconUrl(), appBean.getApkBytes(),
                                            appBean.getSavePath());
                                }
                                break;
                            default:
                                ToastUtils.show(mContext, R.string.invild_operate);
                                break;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Layout is chosen by result, not status. For example, a SUCCESS row with 2 MB total hides the
     * progress bar and operate button and shows only "2 MB" style total size, while a PAUSE row
     * shows progress in the download color with the download icon.
     */
    private void setVisibleState(FileBean appBean, ViewHolder viewHolder) {
        switch (appBean.getResult()) {
            case DOWNLOAD://请求下载
            case SUCCESS:
                viewHolder.downloadProgressBar.setVisibility(View.INVISIBLE);
                viewHolder.btnOperate.setVisibility(View.GONE);
                viewHolder.txtviewDlSize.setVisibility(View.VISIBLE);
                String totalSize = MethodUtils.getFileSize2String(appBean.getApkBytes());
                viewHolder.txtviewDlSize.setText(totalSize);
                break;
            case ADD_DOWNLOAD_ITEM://添加到下载列表
                viewHolder.txtviewDlSize.setVisibility(View.VISIBLE);
                viewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
                viewHolder.downloadProgressBar.setReachedBarColor(mContext.getResources().getColor(R.color.title_bg));
                viewHolder.btnOperate.setVisibility(View.VISIBLE);
                // While added to the list, WAITING shows the wait icon and RUNNING or START the
                // pause icon; other statuses leave the button background unchanged.
                if (appBean.getStatus() == FileBean.Status.WAITING) {
                    viewHolder.btnOperate.setBackgroundResource(R.drawable.wait_btn_bg);
                } else if (appBean.getStatus() == FileBean.Status.RUNNING || appBean.getStatus() == FileBean.Status.START) {
                    viewHolder.btnOperate.setBackgroundResource(R.drawable.paused_btn_bg);
                }
                break;
            case CANCEL://取消下载
                // CANCEL only logs and changes no visibility.
                MLog.d("当前有处于CANCEL状态");
                break;
            case PAUSE://暂停
                viewHolder.txtviewDlSize.setVisibility(View.VISIBLE);
                viewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
                viewHolder.downloadProgressBar.setReachedBarColor(mContext.getResources().getColor(R.color.dowanload_progress_color));
                viewHolder.btnOperate.setVisibility(View.VISIBLE);
                viewHolder.btnOperate.setBackgroundResource(R.drawable.download_btn_bg);
                break;
            default:
                // Any other result shows a red progress bar and the wait icon.
                viewHolder.txtviewDlSize.setVisibility(View.VISIBLE);
                viewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
                viewHolder.downloadProgressBar.setReachedBarColor(Color.RED);
                viewHolder.btnOperate.setVisibility(View.VISIBLE);
                viewHolder.btnOperate.setBackgroundResource(R.drawable.wait_btn_bg);
                break;
        }
    }

    public void setView(PagingView mPaingView){
        this.mPaingView = mPaingView;
    }
    /**
     * Dereferences mPaingView, so setView must have been called first.
     */
    private void setNoData(String msg){
        mPaingView.setNoData(msg);
    }
    /**
     * 更新下载进度
     *
     * @param imgId         下载文件的id
     * @param pct           下载的百分比
     * @param downloadBytes 已下载的大小
     */
    public void updateDlProgress(String imgId, int pct, long downloadBytes) {
        FileBean app = getItem(imgId);
        if (app != null) {
            app.setDownloadPercent(pct);
            app.setDownloadedBytes(downloadBytes);
            notifyDataSetChanged();
        } else {
            MLog.e("更新下载进度, 刷新页面时，没有找到对应的app对象");
        }
    }

    /**
     * Linear search returning the first entry whose file ID equals imgId, or null when the list is
     * null, empty or has no match.
     */
    private FileBean getItem(String imgId) {
        if (datas != null && datas.size() > 0) {
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                FileBean app = datas.get(i);
                if (app.getFileID().equals(imgId)) {
                    return app;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * 更新组件的当前状态
     *
     * @param imgId
     * @param result
     * @param status
     */
    public void updateItemState(String imgId, FileBean.Result result, FileBean.Status status) {
        FileBean app = getItem(imgId);
        if (app != null) {
            if (FileBean.Result.CANCEL == result) {
                // The index is taken from datas before datas.remove runs, because removing first
                // would shift or lose the position used for the record list.
                mrecordData.remove(datas.indexOf(app));
                datas.remove(app);
            } else {
                app.setResult(result);
                app.setStatus(status);
            }
            notifyDataSetChanged();
        } else {
            MLog.e("更新组件的当前状态, 刷新页面时，没有找到对应的app对象");
        }
    }

    /**
     * 更新下载成功文件的保存路径
     *
     * @param fileID
     * @param savePath
     */
    public void setSavePath(String fileID, String savePath) {
        FileBean app = getItem(fileID);
        if (app != null && StringUtils.isEmpty(app.getSavePath())) {
            app.setSavePath(savePath);
        }
    }
    /**
     * 删除的提示对话框
     */
    private void cancelDlDialog(final FileBean file,final String url) {
        final OptionDialog dialog = new OptionDialog.Builder(mContext)
                .setMessage(R.string.dowload_del_waring_str)
                .setSecondButton(R.string.cancle, null).setFirstButtonBG(R.drawable.icon_end)
                .setFristButton(R.string.download_del_btn_str,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelRecord(file,url);
                            }
                        }).create(R.style.Dialog);
        dialog.show();
    }

    /**
     * 删除记录
     */
    private void cancelRecord(final FileBean file,String url) {
        if (!PhoneInfoUtils.isNetworkOpen(mContext)) {
            ToastUtils.show(mContext, R.string.none_network_info);
            return;
        }
        String userCode = UserMgr.getInstance().getUserID();
        String fileID = file.getFileID();
        ProtocolService.delDlRecord(userCode, fileID, new AbsHttpResponseHandler(mContext) {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // The base handler processes the response before this one parses it.
                super.onSuccess(responseInfo);
                MLog.d("arg1 = " + responseInfo.result);
                Gson gson = new Gson();
                Type type = new TypeToken<BaseEntity>() {
                }.getType();
                BaseEntity entity = gson.fromJson(responseInfo.result, type);
                if (null != entity) {
                    if (entity.isSuccess()) {
                        // The index is looked up again when the reply arrives, since the lists may
                        // have changed during the request; if the entry is already gone the index
                        // is -1, nothing is removed, and the list still refreshes with the success
                        // toast.
                        int index = datas.indexOf(file);
                        if (index >= 0) {
                            mrecordData.remove(index);
                            datas.remove(index);
                        }
                        notifyDataSetChanged();
                        // After the last row is removed the PagingView shows the no-download
                        // message.
                        if (datas.size() <= 0) {
                            setNoData(mContext.getResources().getString(R.string.no_download_tips));
                        }
                        ToastUtils.show(mContext, R.string.download_del_record_success_str);
                    }else {
                        // On a server-side failure its message is shown unless the error code is
                        // 2, which shows no toast; an empty message falls back to the generic
                        // failure string.
                        String errorMsg = entity.getMessage();
                        if (!StringUtils.isEmpty(errorMsg)) {
                            if(entity.getError()!=2){
                                ToastUtils.show(mContext, errorMsg);
                            }
                        } else {
                        	ToastUtils.show(mContext, R.string.download_del_record_fail_str);
                        }
                    }

                }else {
                    // A null entity, for example from an empty body, counts as failure.
                    ToastUtils.show(mContext, R.string.download_del_record_fail_str);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.show(mContext, R.string.download_del_record_fail_str);
                super.onFailure(error, msg);
            }
        });
    }
    /**
     * Both lists must grow by the same count and in matching order, or later rows would read the
     * wrong record date.
     */
    public void addDatas(ArrayList<FileBean> newFiles,ArrayList<DownloadEntity.RecordDlata> newRecords){
        datas.addAll(newFiles);
        mrecordData.addAll(newRecords);
        notifyDataSetChanged();
    }
    /**
     * Holds the row's views, each looked up once when the row is inflated.
     */
    private class ViewHolder {
        private ImageView imgIcon;
        private TextView txtviewMoney;
        private TextView txtviewName;
        private TextView txtviewDate;
        private DownloadProgressBar downloadProgressBar;
        private TextView txtviewDlSize;
        private ImageButton btnOperate;
        private ImageButton btnCancel;
        /**
         * The row area that opens the large-image viewer.
         */
        View selectorView;

        ViewHolder(View view) {
            imgIcon = (ImageView) view.findViewById(R.id.imgview_icon);
            txtviewMoney = (TextView) view.findViewById(R.id.txtview_money);
            txtviewName = (TextView) view.findViewById(R.id.txtview_name);
            txtviewDate = (TextView) view.findViewById(R.id.txtivew_date);
            downloadProgressBar = (DownloadProgressBar) view.findViewById(R.id.progressbar_download);
            txtviewDlSize = (TextView) view.findViewById(R.id.txtview_download_size);
            btnOperate = (ImageButton) view.findViewById(R.id.btn_operate);
            btnCancel = (ImageButton) view.findViewById(R.id.btn_cancel);
            selectorView = view.findViewById(R.id.selector_view);
        }
    }
}
