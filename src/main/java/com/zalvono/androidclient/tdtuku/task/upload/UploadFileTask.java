/*
 * Runs one FTP upload for an UploadFile. startTask marks the file ready and requests the FTP
 * account asynchronously through ProtocolService. Only a response with a name, password and URL
 * stores ftpUser and starts this thread, whose run() uploads through FtpTool and turns the
 * returned status into success, fail, pause or cancel on the file. pause, cancel and destory share
 * the isCancel flag and the ftpTool field, so a late account response or a running transfer can be
 * stopped. startTask must be the entry point, since run() relies on ftpUser having been set first.
 */
package com.zalvono.androidclient.tdtuku.task.upload;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.entity.FtpUserEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.FtpTool;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import org.apache.commons.net.ftp.FTPClient;

public class UploadFileTask extends Thread {

	private Context mContext;
	private UploadFile file;
	private FtpTool ftpTool;
	/**
	 * Set by destory, pause and cancel, and read only in the account callbacks, so a response
	 * arriving after the task was stopped does not start an upload.
	 */
	private boolean isCancel;//处理cancel后，仍然进行上传的问题
	/**
	 * Written by the success callback before start(), then read by run() on the new thread.
	 */
	private FtpUserEntity ftpUser =null;
	public UploadFileTask(Context c, UploadFile file) {
		this.mContext = c;
		this.file = file;
	}

	@Override
	public void run() {
		// run() is only reached through start() in onSuccess, after ftpUser was parsed and its
		// name, password and URL were found non-empty.
		upload(ftpUser);
	}

	/**
	 * Returns at once; the thread starts later from the callback, or never if the account request
	 * fails or is rejected.
	 */
	public void startTask() {
		file.ready();
		getFtpUserInfo();

	}

	/**
	 * 获取ftp帐号信息信息
	 */
	private void getFtpUserInfo() {
		String usercode=UserConfig.getInstanse(mContext.getApplicationContext()).getUserCode();
		String pw = UserConfig.getInstanse(mContext.getApplicationContext()).getPassWord();
		ProtocolService.getFtpUserInfo(usercode,pw, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 返回内容含有ftp密码，不写入日志
				MLog.d("ftp返回值=1111==");
				
				if(isCancel){
					MLog.d("请求上传数据时，用户已经退出应用程序, 不再执行上传操作");
					return;
				}
				Gson gson = new Gson();
				Type type = new TypeToken<FtpUserEntity>() {
				}.getType();
				try {
					// A malformed body is treated like a missing one and ends in the pause branch
					// below.
					ftpUser = gson.fromJson(responseInfo.result, type);
				} catch (JsonParseException e) {
					ftpUser = null;
				}
				if (ftpUser == null || !ftpUser.isSuccess()) {
					String errorMsg ="请求Ftp账户信息时，参数错误";
					file.pause();
					MLog.e(errorMsg);
				} else {
					// Even a response that reports success pauses the file when any credential is
					// empty; an error value of 2 skips the toast but still pauses.
					if(StringUtils.isEmpty(ftpUser.getName())||StringUtils.isEmpty(ftpUser.getPassword())||StringUtils.isEmpty(ftpUser.getUrl())){
						if(ftpUser.getError()!=2){
							ToastUtils.show(mContext, ftpUser.getMessage());
						}
						file.pause();
						return;
					}
					MLog.d("执行上传操作 :" + ftpUser.toString());
					start();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MLog.d("ftp获取账户信息时，请求出错==="+msg); 
				if(isCancel){
					MLog.d("请求上传数据时，用户已经退出应用程序, 不再执行上传操作");
					return;
				}
				file.pause();
			}
		});

	}

	/**
	 * 执行上传操作
	 */
	private void upload(FtpUserEntity ftpUser) {
		File localFile=new File(file.getLocalFilePath());
		if(localFile==null||!localFile.exists()){
			file.fail(UploadFile.Result.FAIL_FILE_WRITE_OR_SERVER_CONNECT);
			return;
		}
		// Assigned only here, so pause, cancel and destory skip FtpTool until the upload has
		// begun.
		ftpTool= new FtpTool(this);
		FTPClient ftpClient=ftpTool.connectFtp(ftpUser.getUrl(), ftpUser.getPort(), ftpUser.getName(), ftpUser.getPassword());
		if(ftpClient!=null){
			try
			{	
				FtpTool.UploadStatus ftpUlStatus = ftpTool.upload(localFile, file.getRemoteFilePath(),ftpClient);
				// The three success statuses fall through to success(). The remote-size and delete
				// problems are a hard fail. Directory, upload and pause problems only pause the
				// file, so it can be resumed.
				switch (ftpUlStatus) {

				// 上传新文件成功
				case Upload_New_File_Success:
					// 文件存在且相等,不必进行操作
					
				case File_Exists:
					// 断点上传成功
					
				case Upload_From_Break_Success:
					MLog.d("文件："+ file.getFileID()+ "上传成功");
					file.success();
					break;

				// 远程文件大于本地文件。不能进行上传操作
				case Remote_Bigger_Local:
					// 删除原有远程文件。失败
				case Delete_Remote_Failed:
					file.fail(UploadFile.Result.FAIL_FILE_WRITE_OR_SERVER_CONNECT);
					break;
					
				//创建目录失败
				case Create_Directory_Fail:
					// 上传失败
				case Upload_New_File_Failed:
					// 文件暂停上传
				case PAUSE_UPLOAD:
					MLog.d("文件上传失败 result=" + ftpUlStatus);
					file.pause();
					break;
					
				case CANCEL_UPLOAD:
					file.cancel();
					break;

				default:
					break;
				}
			
			} catch (IOException e) {
				e.printStackTrace();
				MLog.e(file.getFileID()+ "上传时出现异常:"+e.toString());
				//报异常，转成上传暂停状态
				file.pause();
			}
		}else{
			file.pause();
			MLog.e(file.getFileID()+"执行上传操作时ftpClient对象为空");
		}
	}

	public UploadFile getFile() {
		return this.file;
	}

	/**
	 * Progress from the upload is accumulated on the UploadFile itself.
	 */
	public void addUlBytes(long addBytes) {
		file.addUploadedBytes(addBytes);
	}

	public void setUlBytes(long uploadedSize) {
		file.setUploadedSize(uploadedSize);
	}
	
	/**
	 * Unlike pause and cancel, this stops the task without changing the file's state.
	 */
	public void destory(){
		if(ftpTool!=null){
			ftpTool.exit();
		}
		isCancel=true;
		interrupt();
	}

	public void pause() {
		MLog.d("暂停上传，结束当前上传任务");
		if(ftpTool!=null)
		{
			ftpTool.pauseUpload();
		}
		
		isCancel=true;
		file.pause();
		interrupt();
	}

	public void cancel() {
		
		if(ftpTool!=null)
		{
			ftpTool.cancelUpload();
		}
		
		isCancel=true;
		file.cancel();
		interrupt();
	}
}
