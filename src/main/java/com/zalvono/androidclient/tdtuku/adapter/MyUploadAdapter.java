/*
 * Backs a list of upload entries held in a caller-supplied List of UploadFile. Each row shows a
 * thumbnail, name, time, byte counts and a progress bar, and its button images are chosen from the
 * entry's status and result. Row buttons hand work to UploadTool: the operate button pauses an
 * active upload or resumes a paused one, and the cancel button first asks for confirmation.
 * Progress and state updates arrive through public methods keyed by file ID; these find the entry
 * by linear search, change it in place and call notifyDataSetChanged so getView redraws from the
 * changed objects. The list reference is stored, not copied, so entries removed here also
 * disappear from the caller's list.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.task.upload.UploadFile;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.ImageLoadingListenerImpl;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UploadTool;
import com.zalvono.androidclient.tdtuku.widget.DownloadProgressBar;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;

import java.io.File;
import java.util.List;

public class MyUploadAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<UploadFile> datas;
	private DisplayImageOptions options;

	public MyUploadAdapter(List<UploadFile> datas, Context context) {
		mContext = context;
		this.datas = datas;
		Resources resources = mContext.getResources();
		// The size handed to the thumbnail pre-processor is the img_1 dimension resources passed
		// through DensityUtil.dip2px.
		int width = DensityUtil.dip2px(mContext, resources.getDimensionPixelSize(R.dimen.img_1_width));
		int height = DensityUtil.dip2px(mContext, resources.getDimensionPixelSize(R.dimen.img_1_height));
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true).showImageOnLoading(R.drawable.empt_load)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.preProcessor(DisplayImageOptionsUtils.thumb(width, height)).build();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int postion) {
		// Row IDs are plain list positions, so they shift whenever updateItemState removes an
		// entry.
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Rows are recycled, so a reused view keeps whatever visibility and images the previous
		// entry set; this is why the type badge switch below sets visibility in every case.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_my_upload, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final UploadFile file = datas.get(postion);
		//设置类型角标
		switch (file.getType()) {
		// Type 1 and any type other than 2 or 3 show the broadcast corner badge; types 2 and 3
		// hide it.
		case 1:
			viewHolder.imgType.setVisibility(View.VISIBLE);
			viewHolder.imgType.setImageResource(R.drawable.upload_broadcast_corner);
			break;
		case 2:
			viewHolder.imgType.setVisibility(View.GONE);
			break;
		case 3:
			viewHolder.imgType.setVisibility(View.GONE);
			break;
		default:
			viewHolder.imgType.setVisibility(View.VISIBLE);
			viewHolder.imgType.setImageResource(R.drawable.upload_broadcast_corner);
			break;
		}
			
		viewHolder.txtviewName.setText(file.getFileName());
		viewHolder.txtviewDate.setText(file.getUploadTime());

		viewHolder.downloadProgressBar.setProgress(file.getUploadedPct());
		String downloadSize = MethodUtils.getFileSize2String(file.getUploadedSize());
		String totalSize = MethodUtils.getFileSize2String(file.getTotalSize());
		// The download_size string resource is filled with the uploaded and total sizes, each
		// already formatted by MethodUtils.getFileSize2String.
		String str = mContext.getString(R.string.download_size, downloadSize,totalSize);
		viewHolder.txtviewDlSize.setText(str);
		
		setVisibleState(file, viewHolder);
		// Listeners are reattached on every bind so that a recycled button acts on the entry now
		// shown, not the one it was first bound to.
		setBtnOperateListener(file, viewHolder.btnOperate);
		setBtnCancelListener(file, viewHolder.btnCancel);

		//加载图片
		ImageLoader.getInstance().displayImage("file://"+file.getLocalFilePath(), viewHolder.imgIcon, options,new ImageLoadingListenerImpl());
		return convertView;
	}

	/**
	 * 设置删除事件
	 * @param file
	 * @param btnCancel
	 */
	private void setBtnCancelListener(final UploadFile file, ImageView btnCancel) {
		// The listener captures the entry bound at this moment, and the dialog it opens acts on
		// that entry.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelUlDialog(file);
			}
		});
	}

	/**
	 * 设置按钮点击事件
	 * @param file
	 * @param btnOperate
	 */
	private void setBtnOperateListener(final UploadFile file, ImageView btnOperate) {
		btnOperate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println(" file = "+file.getStatus() +"  file = "+file.getResult());
				// WAITING, PENDING, START and RUNNING all pause the upload by file ID. FINISHED
				// splits on the result. Any other status does nothing on click.
				switch (file.getStatus()) {
				case WAITING:
				case PENDING:
				case START:
				case RUNNING:
					MLog.d("======执行暂停操作======");
					UploadTool.pauseUloadAction(mContext,file.getFileID());
					break;
				case FINISHED:
					UploadFile.Result result = file.getResult();
					switch (result) {
					case CANCEL:
						MLog.d("==========cancel=======");
						break;
					// A paused upload is restarted only if the local file still exists. The
					// restart passes every stored field of the entry, so the upload is rebuilt
					// from this object alone.
					case PAUSE:
						MLog.d("==========继续上传操作==========");
						//开启继续上传操作
						File ulFile = new File(file.getLocalFilePath());
						if (ulFile != null && ulFile.exists()) {
							UploadTool.startUploadAction(mContext,file.getFileID(),file.getTotalSize(),
									file.getType(),file.getFileName(), file.getUploadTime(),
									file.getRemoteFilePath(),file.getLocalFilePath());
						} else {
							//文件不存在
							ToastUtils.show(mContext, R.string.no_file5);
						}
						break;
					// Any other finished result, such as SUCCESS or UPLOAD, only shows an
					// invalid-operation toast.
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
	 * Picks visibility, bar colour and button image from status and result. The reached-bar colour
	 * tells active uploads (title_bg) from paused ones (dowanload_progress_color). For example,
	 * FINISHED with PAUSE shows the bar in the paused colour with the uploading image. PENDING and
	 * the CANCEL result change nothing, so such a row keeps whatever its recycled views last
	 * showed.
	 */
	private void setVisibleState(UploadFile file, ViewHolder viewHolder) {
		switch (file.getStatus()) {
		case WAITING:
			viewHolder.txtviewDlSize.setVisibility(View.VISIBLE);
			viewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
			viewHolder.btnOperate.setImageResource(R.drawable.wait_btn_bg);
			break;
		case START:
		case RUNNING:
			viewHolder.txtviewDlSize.setVisibility(View.VISIBLE);
			viewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
			viewHolder.downloadProgressBar.setReachedBarColor(mContext.getResources().getColor(R.color.title_bg));
			viewHolder.btnOperate.setImageResource(R.drawable.paused_btn_bg);
			break;
		case FINISHED:
			UploadFile.Result result = file.getResult();
			switch (result) {
			case SUCCESS:
				viewHolder.txtviewDlSize.setVisibility(View.GONE);
				viewHolder.downloadProgressBar.setVisibility(View.GONE);
				break;
			case CANCEL:
				//当前的item什么都不显示
				break;
			case PAUSE://暂停是点击暂停，是默认手动操作，不是自动的
				viewHolder.txtviewDlSize.setVisibility(View.VISIBLE);
				viewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
				viewHolder.downloadProgressBar.setReachedBarColor(mContext.getResources().getColor(R.color.dowanload_progress_color));
				viewHolder.btnOperate.setImageResource(R.drawable.uploading_btn);
				break;
			case UPLOAD:
				viewHolder.txtviewDlSize.setVisibility(View.VISIBLE);
				viewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
				viewHolder.downloadProgressBar.setReachedBarColor(mContext.getResources().getColor(R.color.title_bg));
				viewHolder.btnOperate.setImageResource(R.drawable.paused_btn_bg);
				break;
			default:
				viewHolder.txtviewDlSize.setVisibility(View.VISIBLE);
				viewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
				viewHolder.downloadProgressBar.setReachedBarColor(mContext.getResources().getColor(R.color.dowanload_progress_color));
				viewHolder.btnOperate.setImageResource(R.drawable.paused_btn_bg);
				break;
			}
			break;
		}
	}

	/**
	 * 刷新下载进度，刷新界面
	 * 
	 * @param fileID
	 * @param pct
	 * @param downloadSize
	 */
	public void updateDlProgress(String fileID, int pct, long downloadSize) {
		// Stores the new byte count on the matching entry and redraws the whole list; an unknown
		// ID is only logged.
		UploadFile file = getItem(fileID);
		if (file != null) {
			file.setUploadedSize(downloadSize);
			notifyDataSetChanged();
		} else {
			MLog.e("更新下载进度, 刷新页面时，没有找到对应的app对象");
		}

	}
	
	/**
	 * 根据fileID得到对应的对象
	 * 
	 * @param fileID
	 * @return
	 */
	private UploadFile getItem(String fileID) {
		// Scans the list front to back and returns the first entry whose stored ID equals the
		// argument. It returns null for a null or empty list, or when nothing matches.
		if (datas != null && datas.size() > 0) {
			int size = datas.size();
			UploadFile file = null;
			for (int i = 0; i < size; i++) {
				file = datas.get(i);
				if (file.getFileID().equals(fileID)) {
					return file;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * 更新Item的当前状态，成功或取消时从列表中移除
	 * 
	 * @param fileID
	 * @param result
	 * @param status
	 */
	public void updateItemState(String fileID, UploadFile.Result result, UploadFile.Status status) {
		MLog.d("更新组件的当前状态== fileID="+fileID+" ,result="+result+" ,status="+status);
		UploadFile file = getItem(fileID);
		if (file != null) {
				// A SUCCESS or CANCEL result removes the entry from the shared list. Any other
				// result is stored together with the status, so the next redraw's setVisibleState
				// picks the matching buttons.
				if(UploadFile.Result.SUCCESS == result || UploadFile.Result.CANCEL == result){
					datas.remove(file);
					notifyDataSetChanged();
				}else{
					file.setResult(result);
					file.setStatus(status);
					notifyDataSetChanged();
				}
		}else{
			MLog.e("上传界面，更新组件的当前状态, 刷新页面时，没有找到对应的file对象 fileID="+fileID+" ,datas.size()="+datas.size());
		}
	}
	
	/**
	 * 上传百分比
	 * @param fileID
	 * @param percent
	 * @param uploadedSize
	 */
	public void uploadPercent(String fileID,int percent,long uploadedSize) {
		// Same lookup and redraw as updateDlProgress: only the uploaded byte count is stored, and
		// a missing ID is logged.
		UploadFile ulFile = getItem(fileID);
		if (ulFile != null) {
			ulFile.setUploadedSize(uploadedSize);
			notifyDataSetChanged();//通知更新
		}else{
			MLog.e("更新上传进度时，没有找到对应的UploadFile对象");
		}
	}

	/**
	 * The first button sends the cancel through UploadTool and shows the success toast straight
	 * away. The row itself goes only when updateItemState later receives CANCEL. The second button
	 * has no listener.
	 */
	private void cancelUlDialog(final UploadFile file) {
		OptionDialog dialog = new OptionDialog.Builder(mContext)
				.setTitle(R.string.ul_del_dialog_msg)
				.setSecondButton(R.string.cancle, null)
				.setFirstButtonBG(R.drawable.icon_end)
				.setFristButton(R.string.ul_delete_btn_str, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//发送取消删除
						UploadTool.sendCancelAction(mContext,file);
						ToastUtils.show(mContext,R.string.ul_cancel_success);
					}
				}).create(R.style.Dialog);
		dialog.show();
	}
	/**
	 * Holds the row's child views, found once per inflated row and kept in the view tag so
	 * recycled rows skip the lookups.
	 */
	private static class ViewHolder{
		private ImageView imgIcon;//图片
		private ImageView imgType;//类型
		private TextView txtviewMoney;//价格
		private TextView txtviewName;//名称
		private TextView txtviewDate;//上传时间
		private DownloadProgressBar downloadProgressBar;//进度条
		private TextView txtviewDlSize;//进度条右边的文本
		private ImageView btnOperate;//操作按钮
		private ImageView btnCancel;//取消删除按钮

		ViewHolder(View view){
			imgIcon = (ImageView) view.findViewById(R.id.imgview_icon);
			imgType = (ImageView) view.findViewById(R.id.imgview_type_corner);
			txtviewMoney = (TextView) view.findViewById(R.id.txtview_money);
			txtviewName = (TextView) view.findViewById(R.id.txtview_name);
			txtviewDate = (TextView) view.findViewById(R.id.txtivew_date);
			downloadProgressBar = (DownloadProgressBar) view.findViewById(R.id.progressbar_download);
			txtviewDlSize = (TextView) view.findViewById(R.id.txtview_download_size);
			btnOperate = (ImageView) view.findViewById(R.id.btn_operate);
			btnCancel = (ImageView) view.findViewById(R.id.btn_cancel);
		}
	}
}
