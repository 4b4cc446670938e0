/*
 * Runs the client-update flow for one Activity. A background check task reports whether a newer
 * client exists, an option dialog offers it, and accepting starts a download service and registers
 * a broadcast receiver that tracks its progress. A single shared instance holds the bound
 * Activity, the receiver, the progress dialog, the notification controller and the force flag, so
 * every callback acts on whichever Activity was bound last. When the server's force value is above
 * zero, non-cancelable dialogs block the user and Back or a failed download finishes the Activity.
 * Otherwise progress shows as notification 101 and install starts as soon as the download ends.
 */
package com.zalvono.androidclient.tdtuku.task.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.NewClientEntity;
import com.zalvono.androidclient.tdtuku.receiver.DownloadStateReceiver;
import com.zalvono.androidclient.tdtuku.task.AbsUpdateClientTask;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.NotificationController;
import com.zalvono.androidclient.tdtuku.utils.StorageUtil;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.MyProgressDialog;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;

/** 
 * 更新客户端管理器
 */
public class UpdateClientMgr {
	
	/**
	 * Lazily created shared instance. gc() clears it, so the next getInstance(Activity) builds a
	 * fresh one.
	 */
	private static UpdateClientMgr instance = null;
	/**
	 * Only set on the non-forced path, so receiver callbacks check it for null before updating the
	 * notification.
	 */
	private NotificationController notifyCtl;
	/**
	 * At most one receiver is kept registered. addDownloadStateReceiver unregisters any previous
	 * one before replacing it.
	 */
	private DownloadStateReceiver downloadState;
	/**
	 * Only created on the forced path, where it takes progress from the receiver's
	 * downloadPercent.
	 */
	private MyProgressDialog progressDialog = null;
	/**
	 * Kept as an Activity so exitApp can call finish() on it.
	 */
	private Activity mContext;
	
	/**
	 * 当服务器返回的强制更新字段大于0时，boolean值为true
	 * 否则为false
	 */
	private boolean isForce;
	
	private UpdateClientMgr(){
	}
	/**
	 * 获取实例并绑定当前Activity
	 */
	public static UpdateClientMgr getInstance(Activity ctx){
		if (instance == null) {
			instance = new UpdateClientMgr();
		}
		// Rebinds on every call, even when the instance already exists, so older dialogs and
		// receivers use the newest Activity.
		instance.mContext = ctx;
		return instance;
	}
	
	/** 必须先初始化才能获取到实例，否则抛出异常 **/
	public static UpdateClientMgr getInstance(){
		if (instance == null) {
			// Reached when getInstance(Activity) was never called, or after gc() cleared the
			// instance.
			throw new IllegalArgumentException("必须先得初始化才行啊~~");
		}
		return instance;
	}
	
	/**
	 * 更新客户端
	 * 
	 * @param isShowProgress 标记是否有进度条
	 * @param  context: 上下文对象
	 */
	public void requestUpdateClient(final boolean isShowProgress, final Context context){
		// The task runs against mContext, while the context argument only builds the dialog. With
		// isShowProgress false the check stays silent: no toast for "already newest" or for
		// failures.
		new AbsUpdateClientTask(isShowProgress){
			@Override
			public void start() {}

			@Override
			public void success(NewClientEntity.NewClientData clientData) {
				MLog.d("mylog", "==clientData = " + clientData);
				// A null result means no newer client is available.
				if (clientData != null) { // 有最新客户端
					showUpdateClientDialog(clientData,context);
				}else { 
					if (isShowProgress) {
						ToastUtils.show(UpdateClientMgr.this.mContext, R.string.cur_is_new_version);
					}
				}
			}
			
			@Override
			public void finish() {
			}

			@Override
			public void fail(String msg) {
				if(isShowProgress){
					// A null or empty failure message falls back to the generic network-error
					// string.
					ToastUtils.show(UpdateClientMgr.this.mContext, msg != null && msg.length() > 0 ? msg : UpdateClientMgr.this.mContext.getString(R.string.net_error));
				}
			}
		}.execute(mContext);
	}
	
	/**
	 * 有最新客户端，弹出升级框
	 */
	@SuppressLint("ResourceAsColor")
	public void showUpdateClientDialog(final NewClientEntity.NewClientData clientData,final Context context){
		// Mode 0 is Context.MODE_PRIVATE. commit() writes the flag synchronously before the dialog
		// is built.
		SharedPreferences sp = mContext.getSharedPreferences("update_client", 0);
		sp.edit().putBoolean("update_flag", true).commit();
		//默认对话框
		OptionDialog.Builder builder = new OptionDialog.Builder(context);
		builder.setTitle(R.string.update_dialog_title);
		builder.setTitleTxtSize(mContext.getResources().getDimensionPixelSize(R.dimen.font_size_32));
		builder.setMessage(clientData.getDesc());
		builder.setDrawable(R.drawable.alert_bottom);
		builder.setMsgTxtSize(mContext.getResources().getDimensionPixelSize(R.dimen.font_size_32));
		builder.setFisrtBtnTxtColor(R.color.white);
		// The listener reads isForce at click time; the branch below sets it before the dialog is
		// shown.
		builder.setFristButton(R.string.btn_update_str,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {//执行下载操作
				long clientApkSize = clientData.getApkbytes();
				MLog.d("最新客户端文件大小：" + clientApkSize);
				 // 检测存储空间是否够用
				int isCanDl = StorageUtil.isCanDownload(mContext, clientApkSize);
				// Any positive result from isCanDownload allows the download. Zero or negative
				// only logs, and the dialog gives no feedback.
				if(isCanDl >0){
					MLog.d("执行更新客户端下载操作");
					FileBean app = new FileBean();
					// The package name serves as the file ID that broadcasts report and that
					// installPkgByPath later uses.
					app.setFileID(mContext.getPackageName());
					app.setApkTitle(mContext.getString(R.string.app_name));
					app.setDownloadFilePath(clientData.getDownload());
					app.setApkBytes(clientApkSize);
					app.setSaveLocation(2);
					// Starts the service and registers the progress receiver before the progress
					// UI below is created.
					sendDownloadAction(mContext,app);
					if(isForce){
						showProgressDialog();//显示进度条对话框
					}else{
						showNotifyPct();
					}
				}else{
					MLog.d("执行更新客户端下载操作，出现异常");
				}
	
			}
		});
		Dialog dialog = null;
		
		// A force value of 0 or less gives an optional update with a cancel button, for example 0
		// here and 1 in the forced branch.
		if( 0 >= clientData.getForce()){//非强制更新
			builder.setSecondButton(R.string.btn_cancel_str,null);
			builder.setSecondBtnTxtColor(R.color.jetblack);
			dialog = builder.create(R.style.Dialog);
		}else{//强制更新
			isForce = true; 
			MLog.d("执行强制更新操作");
			dialog = builder.create(R.style.Dialog);
			// Back dismisses the dialog and finishes the Activity. Returning true consumes only
			// Back; other keys pass through.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean flag = false;
					if(KeyEvent.KEYCODE_BACK == keyCode){
						dialog.dismiss();
						exitApp();
						flag = true;
					}
					return flag;
				}
			});	
			dialog.setCancelable(false);
		}
		dialog.show();
	}
	
	/**
	 * Non-cancelable progress dialog for forced downloads. Back here also finishes the Activity.
	 */
	private void showProgressDialog(){
		progressDialog = new MyProgressDialog(mContext);
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean flag = false;
				if(KeyEvent.KEYCODE_BACK == keyCode){
					dialog.dismiss();
					exitApp();
					flag = true;
				}
				return flag;
			}
		});	
		progressDialog.show();
	}
	
	/** 显示安装对话框 */
	@SuppressLint("ResourceAsColor")
	private final void showInstallDialog() {
		// Shown after a forced download finishes and stays non-cancelable.
		OptionDialog.Builder builder = new OptionDialog.Builder(mContext);
		builder.setTitle(R.string.newClientDialogTitle);
		builder.setMessage(R.string.force_install_str);
		builder.setDrawable(R.drawable.alert_bottom);
		builder.setTitleTxtSize(mContext.getResources().getDimensionPixelSize(R.dimen.font_size_30));
		builder.setMsgTxtSize(mContext.getResources().getDimensionPixelSize(R.dimen.font_size_30));
		builder.setFristButton(R.string.newClientDialogInstall, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StorageUtil.installPkgByPath(mContext, mContext.getPackageName(), 0);
				// Builds and shows another install dialog, so a prompt remains if the user comes
				// back without installing.
				showInstallDialog();
			}
		});
		builder.setFisrtBtnTxtColor(R.color.white);
		builder.setAutoCancle(false);
		OptionDialog dialog = builder.create(R.style.Dialog);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Acts only on the ACTION_UP of Back and returns false, so the key event is not
				// consumed.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					dialog.dismiss();
					exitApp();
				}
				return false;
			}
		});
		dialog.show();
	}
	
	private void showNotifyPct(){
		notifyCtl = new NotificationController(mContext);
		// ID 101 is shared by every notification call in this class.
		notifyCtl.addAppUpdateNotification(101);
	}
	
	/** 监听客户端更新下载进度的广播 */
	private void addDownloadStateReceiver() {
		// Prevents two receivers from handling the same broadcasts when a download is started
		// again.
		if(downloadState != null){
			downloadState.unregister(mContext);
		}
		downloadState = new DownloadStateReceiver() {

			@Override
			protected void replace(Context ctx, String fileID) {
				MLog.d("UpdateClinetMgr=应用：[" + fileID + "],接收到替换广播");
			}
			
			@Override
			protected void remove(Context ctx, String fileID) {
				MLog.d("UpdateClinetMgr=应用：[" + fileID + "],接收到卸载删除广播");
			}
			
			@Override
			protected void install(Context ctx, String fileID) {
				MLog.d("UpdateClinetMgr=应用：[" + fileID + "],接收到安装广播");
				
			}
			
			@Override
			protected void downloadPercent(String fileID, int pct,long downloadSize) {
				MLog.d("UpdateClinetMgr=文件：[" + fileID + "],接收到更新下载进度广播: pct=" + pct);
				// 显示下载进度
				if(progressDialog != null){
					progressDialog.setProgress(pct);
				}
				if(notifyCtl != null){
					notifyCtl.updateNotification(101, pct);
				}
			}
			
			@Override
			protected void downloadFinish(String fileID) {
				MLog.d("UpdateClinetMgr=应用：[" + fileID + "],接收到下载完毕广播");
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				
				// Forced: show the install prompt and keep the receiver registered. Non-forced:
				// install at once and drop the receiver.
				if(isForce){
					showInstallDialog();
				}else{//非强制更新
					StorageUtil.installPkgByPath(mContext, mContext.getPackageName(), 0);
					unregister(mContext);
					// Nulling the field after unregistering stops exitApp and gc from
					// unregistering it again.
					downloadState = null;
				}
				if(notifyCtl != null){
					notifyCtl.overDownloadNotification(101);
				}
			}
			
			@Override
			protected void downloadFail(String fileID) {
				MLog.d("应用：[" + fileID + "],接收到下载失败广播");
				// A failed forced update finishes the Activity, because the user must not continue
				// on the old client.
				if(isForce){
					exitApp();
				}else{
					if(notifyCtl != null){
						notifyCtl.cancelNotifyById(101);
					}
					unregister(mContext);
					downloadState = null;
				}
			}
			
			@Override
			protected void addDownloadItem(FileBean file) {
				MLog.d("UpdateClinetMgr=应用：[" + file.getFileID() + "],接收到添加下载应用广播");
				if(notifyCtl != null){
					// Re-adds notification 101 when the service confirms the item, only if the
					// non-forced path created the controller.
					notifyCtl.addAppUpdateNotification(101);
				}
			}

			@Override
			protected void pauseDownload(String fileId) {
				MLog.d("UpdateClinetMgr=应用:[" + fileId + "], 接收到暂停应用广播");
			}

			@Override
			protected void silenceInstallFail(String appId) {
				MLog.d("UpdateClinetMgr=应用:[" + appId + "],接收到静默安装失败广播");
			}

			@Override
			protected void startSilenceInstall(String pkg) {
				MLog.d("UpdateClinetMgr=应用:[" + pkg + "],接收到开始静默安装广播");
				// Hides the forced progress dialog once a silent install begins.
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}
		};
		downloadState.register(mContext);
	}
	/**
	 * 启动下载服务并监听下载状态
	 */
	private void sendDownloadAction(Context ctx,FileBean app) {
		// Restricting the intent to this package limits service resolution to this app's own
		// component for the action.
		Intent intent = new Intent().setPackage(ctx.getPackageName());
		intent.setAction("com.zalvono.androidclient.tdtuku.client_download_action");
		intent.putExtra("file_bean", app);
		ctx.startService(intent);
		// Registered right after startService within the same call.
		addDownloadStateReceiver();
	}
	/**
	 * 强制更新，退出系统应用
	 */
	private void exitApp(){
		if(downloadState != null){
			downloadState.unregister(mContext);
			downloadState = null;
		}
		// Finishes only the bound Activity; the receiver is already unregistered above.
		mContext.finish();//退出应用
	}
	/**
	 * 释放引用并注销广播接收器
	 */
	public void gc(){
		// Clears the static reference and the UI helpers. The receiver is only unregistered when
		// an Activity is still bound.
		instance = null;
		notifyCtl = null;
		progressDialog = null;
		if(mContext != null && downloadState != null){
			downloadState.unregister(mContext);
			downloadState = null;
		}
	}
	
}
