/*
 * Holds one upload's metadata, progress and state, and tells its observer of every change. Status
 * and result always move together: ready gives START/UPLOAD, waiting gives WAITING/UPLOAD, and
 * addUploadedBytes gives RUNNING/UPLOAD. pause, cancel, success and fail each end in FINISHED with
 * their own result. Once the status is FINISHED, only fail, or cancel after a pause, changes it
 * again. Equality is decided by fileID alone, and obj2Serializable fills an observer-free copy.
 */
package com.zalvono.androidclient.tdtuku.task.upload;

import com.zalvono.androidclient.tdtuku.utils.MLog;

import java.io.Serializable;

/**
 * 上传文件实体类,状态变化与下载端的FileBean相同
 * 
 * Status and Result ordinals are stored in the upload table, so the order of the constants must
 * not change.
 */
public class UploadFile implements Serializable {

	private static final long serialVersionUID = 3180543386312277951L;

	// 当前的上传状态
	public static enum Status { START, // 准备上传
								PENDING, // 继续上传
								WAITING, // 上传队列等待
								RUNNING, // 正在上传
								FINISHED };// 结束(上传成功,取消上传,上传出错,暂停)

	// 上传的结果
	public static enum Result {
								UPLOAD, // 上传中(在上传队列中)
								SUCCESS, // 上传成功
								CANCEL, // 取消上传
								PAUSE, // 暂停上传
								FAIL_DEVICE_UPSUPPORT, // 设备不支持此文件
								FAIL_CONNECT_TO_SERVER, // 当前网络不可用
								FAIL_SD_UNMOUNT, // SD卡不存在/卸载
								FAIL_FILE_WRITE, // 文件读写失败
								FAIL_FILE_WRITE_OR_SERVER_CONNECT // 文件不存在或服务器连接失败
								};

	private String ownerID; // 文件拥有者ID
	private String fileID; // 文件ID
	private String fileName; // 文件名称
	private int type; // 文件类型
	private String uploadTime; // 上传时间
	private long uploadedSize; // 已上传大小
	private long totalSize; // 文件总大小
	private String remoteFilePath; // 远程文件路径
	private String localFilePath; // 本地文件路径
	/**
	 * Counts addUploadedBytes calls below 95 percent; its value modulo 50 decides when the
	 * observer hears of progress.
	 */
	private int addUploadedBytesTimes; // 累计更新的次数,每50次通知一次观察者
	/**
	 * A new object starts as PENDING, not FINISHED, so every lifecycle call works on it before
	 * ready.
	 */
	private Status status = Status.PENDING; // 当前文件状态
	private Result result; // 当前文件处理结果

	// The observer stays with the queued instance; copies and deserialized files have none.
	private transient UploadObserver observer; // 更新上传进度,通知观察者

	public UploadFile() {
	}

	public UploadFile(String ownerID, String fileID, long fileSize, int fileType, String fileName,
			String uploadTime, String remoteFilePath, String localFilePath) {
		this.ownerID = ownerID;
		this.fileID = fileID;
		this.totalSize = fileSize;
		this.type = fileType;
		this.fileName = fileName;
		this.uploadTime = uploadTime;
		this.remoteFilePath = remoteFilePath;
		this.localFilePath = localFilePath;
	}

	/**
	 * 复制除观察者以外的全部字段,用于广播和Intent传递
	 * @param file 源对象
	 */
	public void obj2Serializable(UploadFile file) {
		this.ownerID = file.getOwnerID();
		this.fileID = file.getFileID();
		this.fileName = file.getFileName();
		this.type = file.getType();
		this.uploadTime = file.getUploadTime();
		this.uploadedSize = file.getUploadedSize();
		this.totalSize = file.getTotalSize();
		this.remoteFilePath = file.getRemoteFilePath();
		this.localFilePath = file.getLocalFilePath();
		// The counter is copied as well, so a copy keeps the same notification rhythm if it goes
		// on counting.
		this.addUploadedBytesTimes = file.addUploadedBytesTimes;
		this.status = file.getStatus();
		this.result = file.getResult();
	}

	/**********************************************/
	/***************上传生命周期 *******************/
	/**********************************************/

	/**
	 * 开始上传的准备,START(UPLOAD)
	 */
	public void ready() {
		MLog.d("文件[" + fileName + "]开始准备上传");
		status = Status.START;
		result = Result.UPLOAD;
		notifyObserver();
	}

	/**
	 * 上传队列已满,排队等待,WAITING(UPLOAD)
	 */
	public void waiting() {
		if (modifiable()) {
			MLog.d("上传队列已满, [" + fileName + "]排队等待中");
			status = Status.WAITING;
			result = Result.UPLOAD;
			notifyObserver();
		}
	}

	/**
	 * 暂停上传,FINISHED(PAUSE)
	 */
	public void pause() {
		if (modifiable()) {
			MLog.d("暂停[" + fileName + "]上传任务");
			status = Status.FINISHED;
			result = Result.PAUSE;
			notifyObserver();
		}
	}

	/**
	 * 取消上传,FINISHED(CANCEL); 暂停后也可以取消
	 */
	public void cancel() {
		// pause sets FINISHED, so the PAUSE test is what lets a paused upload still be cancelled.
		// A SUCCESS or failed upload ignores cancel.
		if (result == Result.PAUSE || modifiable()) {
			MLog.d("取消[" + fileName + "]上传任务");
			status = Status.FINISHED;
			result = Result.CANCEL;
			notifyObserver();
		}
	}

	/**
	 * 上传成功,FINISHED(SUCCESS)
	 */
	public void success() {
		if (modifiable()) {
			MLog.d("文件[" + fileName + "]上传成功");
			status = Status.FINISHED;
			result = Result.SUCCESS;
			notifyObserver();
		}
	}

	/**
	 * 上传失败,FINISHED(FAIL_***)
	 * @param fail 失败时的结果
	 */
	public void fail(Result fail) {
		// There is no modifiable check here: fail overwrites any earlier result, including SUCCESS
		// or CANCEL.
		MLog.d("文件[" + fileName + "]上传失败:" + fail);
		status = Status.FINISHED;
		result = fail;
		notifyObserver();
	}

	/**
	 * 累加已上传的字节数,状态为RUNNING(UPLOAD); 95%以下每50次通知一次观察者
	 * @param addBytes 本次上传的字节数
	 */
	public void addUploadedBytes(long addBytes) {
		if (modifiable()) {
			this.uploadedSize = uploadedSize + addBytes;
			this.status = Status.RUNNING;
			this.result = Result.UPLOAD;
			if (getUploadedPct() < 95) {
				// Post-increment means the observer hears on calls 1, 51, 101 and so on (counter
				// 0, 50, 100). From 95 percent on, every call notifies, so the last steps are
				// always shown.
				if (this.addUploadedBytesTimes++ % 50 == 0) {
					notifyObserver();
				}
			} else {
				notifyObserver();
			}
		}
	}

	/**
	 * @return 已上传的百分比(0-100)
	 */
	public int getUploadedPct() {
		// The arithmetic is done in long so large sizes don't overflow, and the result is capped
		// at 100. For example, 300 of 1200 bytes gives 25, 1300 of 1200 gives 100, and a total of
		// 0 gives 0.
		return totalSize <= 0 ? 0 : (int) Math.min(100L, uploadedSize * 100L / totalSize);
	}

	private boolean modifiable() {
		return Status.FINISHED != status;
	}

	private void notifyObserver() {
		if (observer != null) {
			observer.notifyUpdate(this);
		} else {
			MLog.d("上传文件状态变化时,observer对象为空 fileID=" + fileID);
		}
	}

	public void setObServer(UploadObserver obs) {
		this.observer = obs;
	}

	public Status getStatus() {
		return status;
	}

	/**
	 * Unlike the lifecycle methods, the setters skip the modifiable check and notify nobody.
	 */
	public void setStatus(Status status) {
		this.status = status;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public String getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public String getFileID() {
		return fileID;
	}

	public void setFileID(String fileID) {
		this.fileID = fileID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public long getUploadedSize() {
		return uploadedSize;
	}

	public void setUploadedSize(long uploadedSize) {
		this.uploadedSize = uploadedSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public String getRemoteFilePath() {
		return remoteFilePath;
	}

	public void setRemoteFilePath(String remoteFilePath) {
		this.remoteFilePath = remoteFilePath;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	/**
	 * 同一个fileID视为同一个上传文件: the service and the list screens hand UploadTaskMgr copies
	 * (cancel, retry), which must find the queued instance in its list and task map.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// An object with a null fileID equals only itself.
		if (!(o instanceof UploadFile) || fileID == null) {
			return false;
		}
		return fileID.equals(((UploadFile) o).fileID);
	}

	@Override
	public int hashCode() {
		// Hashes the same field equals compares, so two objects with one fileID land in the same
		// map bucket.
		return fileID == null ? 0 : fileID.hashCode();
	}

	@Override
	public String toString() {
		return "fileID:" + fileID + " ,fileName:" + fileName + " ,status:" + status + " ,result:" + result
				+ " ,totalSize:" + totalSize + " ,uploadedSize:" + uploadedSize + " ,ownerID:" + ownerID
				+ " ,remoteFilePath:" + remoteFilePath;
	}
}
