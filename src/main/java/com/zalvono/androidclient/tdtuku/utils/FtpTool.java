/*
 * Uploads one local file over FTP with resume. upload enters the remote directory and compares any
 * remote file of the same name with the local size. store then streams the remaining bytes and
 * reports them to the UploadFileTask. pauseUpload, cancelUpload and exit set volatile flags that
 * the copy loop reads from another thread; once set, a flag stays set for the life of the
 * instance.
 */
package com.zalvono.androidclient.tdtuku.utils;

import com.zalvono.androidclient.tdtuku.task.upload.UploadFileTask;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FTP 上传原图, 支持断点续传。主机、端口、账号由服务器下发(FtpUserEntity),
 * 远程路径为 FtpUlPathData.url (目录不存在时逐级创建)。进度通过 UploadFileTask 回报。
 */
public class FtpTool {
	private static final String TAG = "FtpTool";
	private static final int BUFFER_SIZE = 8 * 1024;
	private static final int TIMEOUT = 30 * 1000;

	public enum UploadStatus {
		Create_Directory_Fail, Upload_New_File_Success, Upload_New_File_Failed, File_Exists,
		Remote_Bigger_Local, Upload_From_Break_Success, Delete_Remote_Failed, PAUSE_UPLOAD,
		CANCEL_UPLOAD
	}

	private final UploadFileTask mTask;
	private volatile FTPClient mClient;
	private volatile boolean isPause;
	private volatile boolean isCancel;

	public FtpTool(UploadFileTask task) {
		mTask = task;
	}

	/**
	 * 连接并登录, 二进制被动模式
	 * @param url 主机名, 也可为 ftp://host
	 * @return 失败时为 null
	 */
	public FTPClient connectFtp(String url, int port, String user, String pw) {
		String host = url.trim();
		if (host.startsWith("ftp://")) {
			host = host.substring(6);
		}
		int slash = host.indexOf('/');
		if (slash >= 0) {
			host = host.substring(0, slash);
		}
		int colon = host.indexOf(':');
		if (colon >= 0) {
			host = host.substring(0, colon);
		}
		FTPClient client = new FTPClient();
		client.setControlEncoding("UTF-8");
		client.setConnectTimeout(TIMEOUT);
		client.setDataTimeout(TIMEOUT);
		try {
			client.connect(host, port > 0 ? port : FTP.DEFAULT_PORT);
			if (FTPReply.isPositiveCompletion(client.getReplyCode()) && client.login(user, pw)) {
				client.enterLocalPassiveMode();
				client.setFileType(FTP.BINARY_FILE_TYPE);
				mClient = client;
				return client;
			}
			MLog.e(TAG, "ftp login refused: " + client.getReplyString());
		} catch (IOException e) {
			MLog.e(TAG, "ftp connect failed: " + e);
		}
		// On refusal or error the half-open connection is closed before null is returned.
		disconnect(client);
		return null;
	}

	/**
	 * 上传; 远程已有部分文件时从断点续传, 续传失败则删除远程文件重传。结束后断开连接。
	 */
	public UploadStatus upload(File local, String remote, FTPClient client) throws IOException {
		try {
			String path = remotePath(remote);
			int slash = path.lastIndexOf('/');
			String name = path.substring(slash + 1);
			// A path with no slash, or only a leading one, leaves the client in its login
			// directory.
			if (slash > 0 && !changeDirectory(client, path.substring(0, slash))) {
				return UploadStatus.Create_Directory_Fail;
			}
			FTPFile[] files = client.listFiles(name);
			// Resumes only when the listing is exactly one regular file. An equal size counts as
			// already uploaded, and a larger remote file is reported rather than overwritten.
			if (files != null && files.length == 1 && files[0] != null && files[0].isFile()) {
				long remoteSize = files[0].getSize();
				if (remoteSize == local.length()) {
					mTask.setUlBytes(remoteSize);
					return UploadStatus.File_Exists;
				} else if (remoteSize > local.length()) {
					return UploadStatus.Remote_Bigger_Local;
				}
				// status is null only when the resumed transfer failed; pause and cancel results
				// pass through unchanged.
				UploadStatus status = store(client, local, name, remoteSize);
				if (status != null) {
					return status == UploadStatus.Upload_New_File_Success
							? UploadStatus.Upload_From_Break_Success : status;
				}
				// 断点续传失败, 删除远程文件后重新上传
				if (!client.deleteFile(name)) {
					return UploadStatus.Delete_Remote_Failed;
				}
			}
			UploadStatus status = store(client, local, name, 0);
			return status != null ? status : UploadStatus.Upload_New_File_Failed;
		} finally {
			// The connection is closed whatever the outcome, so each upload needs a fresh
			// connectFtp.
			disconnect(client);
		}
	}

	/** 断开连接并停止正在进行的上传 */
	public void exit() {
		isPause = true;
		disconnect(mClient);
	}

	public void pauseUpload() {
		isPause = true;
	}

	public void cancelUpload() {
		isCancel = true;
	}

	/**
	 * 从 offset 开始写远程文件
	 * @return 成功为 Upload_New_File_Success, 暂停/取消为对应状态, 失败为 null
	 */
	private UploadStatus store(FTPClient client, File local, String name, long offset)
			throws IOException {
		// Progress starts at the offset, so a resumed upload shows the bytes already on the
		// server.
		mTask.setUlBytes(offset);
		InputStream in = new FileInputStream(local);
		OutputStream out = null;
		boolean stopped = false;
		try {
			if (offset > 0) {
				// REST tells the server where to continue. The local stream is skipped by the same
				// amount, and a short skip aborts with null.
				client.setRestartOffset(offset);
				if (in.skip(offset) != offset) {
					return null;
				}
			}
			out = client.storeFileStream(name);
			if (out == null) {
				return null;
			}
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while ((len = in.read(buffer)) != -1) {
				// The flags are checked after a read, so the buffer just read is not sent.
				if (isPause || isCancel) {
					stopped = true;
					break;
				}
				out.write(buffer, 0, len);
				mTask.addUlBytes(len);
			}
			out.close();
			out = null;
			// The data stream must be closed before completePendingCommand reads the server's
			// reply to the transfer.
			boolean done = client.completePendingCommand();
			if (isCancel) {
				// Cancelling removes the partial remote file; pausing keeps it so the next upload
				// can resume from its size.
				client.deleteFile(name);
				return UploadStatus.CANCEL_UPLOAD;
			}
			if (stopped || isPause) {
				return UploadStatus.PAUSE_UPLOAD;
			}
			return done ? UploadStatus.Upload_New_File_Success : null;
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
			client.setRestartOffset(0);
		}
	}

	/** 进入目录, 不存在时逐级创建 */
	private static boolean changeDirectory(FTPClient client, String dir) throws IOException {
		if (dir.startsWith("/") && !client.changeWorkingDirectory("/")) {
			return false;
		}
		for (String part : dir.split("/")) {
			if (part.length() == 0) {
				continue;
			}
			// Each part is entered if it exists, otherwise created and then entered. Empty parts
			// from leading or doubled slashes are skipped.
			if (!client.changeWorkingDirectory(part)
					&& !(client.makeDirectory(part) && client.changeWorkingDirectory(part))) {
				return false;
			}
		}
		return true;
	}

	/** ftp://host[:port]/path 只取路径 */
	private static String remotePath(String remote) {
		String path = remote.trim();
		if (path.startsWith("ftp://")) {
			int slash = path.indexOf('/', 6);
			path = slash >= 0 ? path.substring(slash) : "";
		}
		return path;
	}

	private static void disconnect(FTPClient client) {
		if (client != null && client.isConnected()) {
			try {
				client.logout();
			} catch (IOException e) {
				// 连接已断开
			}
			try {
				client.disconnect();
			} catch (IOException e) {
				MLog.e(TAG, "ftp disconnect: " + e);
			}
		}
	}
}
