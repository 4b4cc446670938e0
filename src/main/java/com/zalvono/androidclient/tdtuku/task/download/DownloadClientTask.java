/*
 * Downloads a client package over HTTP on its own thread and reports each step through the
 * FileBean's lifecycle calls: ready, progress, fail and success. The target file comes from
 * StorageUtil.createPkgFile and is overwritten from its first byte, with no resume. Each pass of
 * the read loop first checks whether the bean's status has become FINISHED. A cancelled download
 * therefore stops between reads, and its partial file is deleted.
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
 * 下载客户端更新包: HTTP GET of the FileBean's downloadFilePath into the package file
 * (StorageUtil.createPkgFile(fileID, saveLocation)), always from the start. The FileBean's
 * observer (DownloadTaskMgr) reports progress and the result; cancel() on the FileBean stops it.
 */
public class DownloadClientTask extends Thread {

	private FileBean file;
	private Context mContext;

	public DownloadClientTask(FileBean file, Context context) {
		this.file = file;
		this.mContext = context;
	}

	@Override
	public void run() {
		file.ready();
		String url = file.getDownloadFilePath();
		if (StringUtils.isEmpty(url)) {
			file.fail(FileBean.Result.FAIL_FILE_WRITE_OR_SERVER_CONNECT);
			return;
		}
		File apkFile = StorageUtil.createPkgFile(file.getFileID(), file.getSaveLocation(), mContext);
		if (apkFile == null) {
			file.fail(FileBean.Result.FAIL_FILE_WRITE);
			return;
		}
		file.setSavePath(apkFile.getPath());
		HttpURLConnection conn = null;
		InputStream input = null;
		OutputStream output = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			// Only 200 counts as success here; no Range header is sent, so a partial answer is not
			// expected.
			if (code != HttpURLConnection.HTTP_OK) {
				MLog.e("下载客户端时,server返回状态码错误=" + code);
				file.fail(FileBean.Result.FAIL_FILE_WRITE_OR_SERVER_CONNECT);
				return;
			}
			// getContentLength gives -1 when the server sends no length. The bean then keeps the
			// size it already had, and the check after the loop fills it in from the bytes
			// received if it is still unset.
			long length = conn.getContentLength();
			if (length > 0) {
				file.setApkBytes(length);
			}
			file.setDownloadedBytes(0);
			input = conn.getInputStream();
			output = new FileOutputStream(apkFile, false);
			byte[] b = new byte[1024 * 8];
			int len;
			// The status test comes before read, so once the bean is finished no further chunk is
			// written.
			while (file.getStatus() != FileBean.Status.FINISHED && (len = input.read(b)) != -1) {
				output.write(b, 0, len);
				file.addDownloadedBytes(len);
			}
			output.flush();
			if (file.getStatus() == FileBean.Status.FINISHED) {
				MLog.d("客户端下载已取消");
				apkFile.delete();
				return;
			}
			if (file.getApkBytes() <= 0) {
				file.setApkBytes(file.getDownloadedBytes());
			}
			// A short body fails here, e.g. an expected 5,000,000 bytes against 4,800,000 on disk.
			if (apkFile.length() == file.getApkBytes()) {
				MLog.d("客户端下载完成: " + apkFile.getPath());
				file.success();
			} else {
				file.fail(FileBean.Result.FAIL_FILE_WRITE_OR_SERVER_CONNECT);
			}
		} catch (IOException e) {
			MLog.e("下载客户端时出现异常:" + e.toString());
			// A cancel leaves the status FINISHED, so an IOException that follows it does not
			// overwrite the cancel result with a failure.
			if (file.getStatus() != FileBean.Status.FINISHED) {
				file.fail(FileBean.Result.FAIL_FILE_WRITE_OR_SERVER_CONNECT);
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
		}
	}
}
