/*
 * Downloads one file on its own thread and resumes from the bytes already on disk. startTask marks
 * the bean ready before the thread starts. run then picks the URL, opens the save file and asks
 * for the remaining range. It appends or rewrites depending on the server's answer and reports
 * progress and the outcome through the FileBean. pause, cancel and destory all set isCancel and
 * interrupt the thread; only pause and cancel also change the bean's result.
 */
package com.zalvono.androidclient.tdtuku.task.download;

import android.content.Context;

import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StorageUtil;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件(HTTP GET)到FileBean的savePath,支持断点续传; 状态变化通过FileBean通知观察者
 */
public class DownloadFileTask extends Thread {

	private Context mContext;
	private FileBean file;
	private volatile boolean isCancel;// 暂停或取消后,不再写入数据

	public DownloadFileTask(Context c, FileBean file) {
		this.mContext = c;
		this.file = file;
	}

	public void startTask() {
		file.ready();
		start();
	}

	@Override
	public void run() {
		// The picture's own url is the source; downloadFilePath is used when a caller set one.
		String url = StringUtils.isEmpty(file.getDownloadFilePath()) ? file.getApkIconUrl() : file.getDownloadFilePath();
		// The save path must be set on the bean before start; it is not derived here.
		String savePath = file.getSavePath();
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(savePath)) {
			file.fail(FileBean.Result.FAIL_DEVICE_UPSUPPORT);
			return;
		}
		File saveFile = StorageUtil.createFile(savePath, mContext, false);
		if (saveFile == null) {
			// If storage is mounted, the failure is a write error. Otherwise it is
			// FAIL_SD_UNMOUNT, which DownloadNotifier reports as a pause rather than a failure.
			file.fail(StorageUtil.getStorageState() ? FileBean.Result.FAIL_FILE_WRITE : FileBean.Result.FAIL_SD_UNMOUNT);
			return;
		}
		HttpURLConnection conn = null;
		InputStream input = null;
		OutputStream output = null;
		try {
			long start = saveFile.length();
			// A file already at the expected size counts as done without any network call, e.g.
			// 2048 bytes on disk with apkBytes 2048.
			if (start > 0 && start == file.getApkBytes()) {
				file.setDownloadedBytes(start);
				file.success();
				return;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (start > 0) {
				// With 1000 bytes on disk the header reads "bytes=1000-", asking only for the
				// rest.
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				MLog.e("下载文件时,server返回状态码错误=" + code);
				file.fail(FileBean.Result.FAIL_CONNECT_TO_SERVER);
				return;
			}
			// 206 means the server honoured the range, so data is appended. 200 means it sent the
			// whole body, so the file is rewritten and the counter restarts at 0.
			boolean append = code == HttpURLConnection.HTTP_PARTIAL;
			if (!append) {
				start = 0;
			}
			file.setDownloadedBytes(start);
			long length = conn.getContentLength();
			if (length > 0) {
				// For a 206 reply the length covers only the remainder, so the total is start plus
				// length, e.g. 1000 + 4000 = 5000.
				file.setApkBytes(start + length);
			}
			input = conn.getInputStream();
			output = new FileOutputStream(saveFile, append);
			byte[] b = new byte[1024 * 4];
			int len;
			while (!isCancel && (len = input.read(b)) != -1) {
				output.write(b, 0, len);
				file.addDownloadedBytes(len);
			}
			output.flush();
			// After pause or cancel neither success nor fail is called, because those calls
			// already set the bean's result.
			if (isCancel) {
				return;
			}
			if (file.getApkBytes() <= 0) {
				file.setApkBytes(file.getDownloadedBytes());
			}
			if (saveFile.length() == file.getApkBytes()) {
				MLog.d("文件[" + file.getFileTitle() + "]下载完成, 存储位置=" + savePath);
				file.success();
			} else {
				file.fail(FileBean.Result.FAIL_FILE_WRITE_OR_SERVER_CONNECT);
			}
		} catch (IOException e) {
			MLog.e(file.getFileID() + "下载时出现异常:" + e.toString());
			// An IOException caused by interrupt after a pause or cancel is not reported as a
			// connection failure.
			if (!isCancel) {
				file.fail(FileBean.Result.FAIL_CONNECT_TO_SERVER);
			}
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
			// 取消下载时删除未下载完的文件
			if (file.getResult() == FileBean.Result.CANCEL && saveFile.length() < file.getApkBytes()) {
				saveFile.delete();
			}
		}
	}

	public FileBean getFile() {
		return this.file;
	}

	/**
	 * Unlike pause and cancel, this stops the thread without changing the bean's status or result.
	 */
	public void destory() {
		isCancel = true;
		interrupt();
	}

	public void pause() {
		MLog.d("暂停下载，结束当前下载任务");
		isCancel = true;
		file.pause();
		interrupt();
	}

	public void cancel() {
		isCancel = true;
		file.cancel();
		interrupt();
	}
}
