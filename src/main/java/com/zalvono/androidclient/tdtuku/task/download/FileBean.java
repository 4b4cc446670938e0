/*
 * Holds the metadata and progress of one downloadable file and drives its download lifecycle. The
 * lifecycle methods set a Status/Result pair and then push the change to the attached
 * DownloadObserver through notifyObserver. Once status is FINISHED, the guarded transitions and
 * progress updates are ignored. cancel still runs after a PAUSE or SUCCESS result, and ready,
 * fail, silenceInstallFail, continueDownload, waitState and the plain setters always apply. The
 * observer must be set before any transition, or changes are only logged as an error.
 */
package com.zalvono.androidclient.tdtuku.task.download;

import android.graphics.drawable.Drawable;

import com.zalvono.androidclient.tdtuku.utils.MLog;

import java.io.Serializable;

/**
 * 
 * FileBean实体类,模拟下载组件的app
 * 
 */
public class FileBean implements Serializable {
	/**
	 * Fixed so that Java serialization of this bean stays readable across builds; changing it
	 * makes deserializing beans written with the old value throw InvalidClassException.
	 */
	private static final long serialVersionUID = -5754032076231900745L;

	// FileBean当前的下载状态
	public static enum Status { START, // 准备下载
								PENDING, // 继续下载
								WAITING, // 下载队列等待,手机同时操作的下载任务已满
								RUNNING, // 正在下载
								FINISHED };// 结束(下载成功,取消下载,下载出错)

	// FileBean下载的结果
	public static enum Result { 
								ADD_DOWNLOAD_ITEM, // 添加下载任务
								DOWNLOAD, // 重新下载
								SUCCESS, // 下载成功
								CANCEL, // 取消下载
								PAUSE, // 暂停下载
								UPDATE, // 更新下载
								OPEN, // 打开应用
								PAY, // 支付
								INSTALL, // 安装应用
								SILENCEINSTALL, // 静默安装
								FAIL_SILENCE_INSTALL, // 静默安装失败
								FAIL_DEVICE_UPSUPPORT, // 		设备不支持此文件，请选其它的应用下载
								FAIL_CONNECT_TO_SERVER, // 当前网络不可用，请检查网络后再试，
								FAIL_SD_UNMOUNT, // 文件下载失败（SD卡不存在/卸载）
								FAIL_FILE_WRITE, // 磁盘空间不足
								FAIL_FILE_WRITE_OR_SERVER_CONNECT // 当前网络不可用,请检查网络后再试
								};
	
	protected String ownerID; // 文件拥有者ID
	protected String fileID; // 文件ID
	protected String fileTitle; // 文件名称
	protected double filePrice; // 文件价格
	protected long downloadTime; //文件下载时间
	/**
	 * Transient, so it is not serialized and is null on a deserialized bean; code that needs the
	 * icon must reload it, for example from apkIconUrl.
	 */
	protected transient Drawable apkIcon; // APK图标
	protected String apkIconUrl; // 文件图标url
	protected String downloadFilePath; // 文件已下载的路径
	protected String savePath; //文件存放的路径,SD存放+内存存放
	protected String picUrlD;       //logo
	protected String radioUrl; //电台地址
	protected String radioTime;//电台时长
	protected String curVersion; // APK当前版本
	protected String updateVersion; // APK更新版本
	protected long apkBytes; // 文件总大小
	protected long downloadedBytes; // 文件已下载大小
	/**
	 * Counts calls to addDownloadedBytes and is tested modulo 50 to throttle observer updates
	 * below 95 percent.
	 */
	protected int addDownloadedBytesTimes; // 累计更新的次数,每50次通知一次观察者
	/**
	 * Cached percent, separate from the value computed from the byte counts; it is only filled by
	 * setDownloadPercent or lazily by getIntDownloadPercent.
	 */
	private int downloadPercent; //下载百分比
	/**
	 * Starts as PENDING rather than FINISHED so that a new bean accepts the guarded transitions.
	 */
	protected Status status = Status.PENDING; // 当前文件状态
	protected Result result; // 当前文件处理结果
	protected int saveLocation; // 当前文件存储的位置
	private int    apkCorner ;         // / APK角标
	protected String fileCreateData;//文件上传创建时间
	protected int fileType;//下载的文件类型

	/**
	 * Called synchronously on the thread that performs each transition.
	 */
	protected DownloadObserver observer; // 更新下载进度,通知观察者

	public FileBean() {
	}

	/**
	 * 拷贝构造一个新的FileBean
	 * @param app FileBean对象
	 */
	public FileBean(FileBean app) {
		this.ownerID = app.getOwnerID();
		this.fileID = app.getFileID();
		this.fileTitle = app.getFileTitle();
		this.filePrice = app.getFilePrice();
		this.downloadTime = app.getDownloadTime();
		this.apkIcon = app.getApkIcon();
		this.apkIconUrl = app.getApkIconUrl();
		this.downloadFilePath = app.getDownloadFilePath();
		this.savePath = app.getSavePath();
		this.picUrlD = app.getPicUrlD();
		this.radioUrl = app.getRadioUrl();
		this.radioTime = app.getRadioTime();
		this.curVersion = app.getCurVersion();
		this.updateVersion = app.getUpdateVersion();
		this.apkBytes = app.getApkBytes();
		this.downloadedBytes = app.getDownloadedBytes();
		this.addDownloadedBytesTimes = app.getAddDownloadedBytesTimes();
		this.status = app.getStatus();
		this.result = app.getResult();
		this.saveLocation = app.getSaveLocation();
		this.setDownloadPercent(app.getDownloadedPercent());
		this.fileType = app.getFileType();
		this.fileCreateData = app.getFileCreateData();
		this.apkCorner = app.getApkCorner();
		this.observer = app.getObserver();
		MLog.d("副本值:"+toString());
	}
	
	/**
	 * 拷贝构造一个新的FileBean,只拷贝部分字段（减少对象占用内存）
	 * @param app FileBean对象
	 */
	public FileBean(FileBean app,boolean isCanSer) {
		this.fileID = app.getFileID();
		this.fileTitle = app.getFileTitle();
		this.apkIconUrl = app.getApkIconUrl();
		this.curVersion = app.getCurVersion();
		this.updateVersion = app.getUpdateVersion();
		this.apkBytes = app.getApkBytes();
		this.downloadedBytes = app.getDownloadedBytes();
		this.addDownloadedBytesTimes = app.getAddDownloadedBytesTimes();
		this.status = app.getStatus();
		this.result = app.getResult();
		this.saveLocation = app.getSaveLocation();
		this.setDownloadPercent(app.getDownloadedPercent());
		MLog.d("副本值:"+toString());
	}

	/**
	 * 创建一个新的FileBean
	 * @param fileID 文件的ID
	 * @param fileTitle 文件的名称
	 */
	public FileBean(String fileID, String fileTitle) {
		this.fileID = fileID;
		this.fileTitle = fileTitle;
	}
	
	public FileBean(String ownerId, String fileId, String title, String picUrl, long size, String savePath) {
		this.ownerID = ownerId;
		this.fileID = fileId;
		this.fileTitle = title;
		this.apkIconUrl = picUrl;
		this.apkBytes = size;
		this.savePath = savePath;
	}

	/**
	 * Fileobject转换为Serializable实体数据,减少对象占用内存
	 * @param app	fileobject对象
	 */
	public void obj2Serializable(FileBean app) {
		this.ownerID = app.getOwnerID();
		this.fileID = app.getFileID();
		this.filePrice = app.getFilePrice();
		this.downloadTime = app.getDownloadTime();
		this.fileTitle = app.getFileTitle();
		this.apkIcon = app.getApkIcon();
		this.apkIconUrl = app.getApkIconUrl();
		this.curVersion = app.getCurVersion();
		this.updateVersion = app.getUpdateVersion();
		this.apkBytes = app.getApkBytes();
		this.downloadedBytes = app.getDownloadedBytes();
		this.addDownloadedBytesTimes = app.getAddDownloadedBytesTimes();
		this.status = app.getStatus();
		this.result = app.getResult();
		this.saveLocation = app.getSaveLocation();
		this.savePath = app.getSavePath();
		this.picUrlD = app.getPicUrlD();
		this.radioUrl = app.getRadioUrl();
		this.radioTime = app.getRadioTime();
	}
	
	/**
	 * 获得FileBean对象的下载状态
	 * @return 当前FileBean对象的下载状态
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * 获得FileBean对象处理的结果
	 * @return 当前FileBean对象处理的结果
	 */
	public Result getResult() {
		return result;
	}
	
	/**********************************************/
	/***************FileBean生命周期 *******************/
	/**********************************************/

	/**
	 * FileBean 开始执行静默安装操作,FINISHED(SILENCEINSTALL)
	 */
	public void startSilenceInstall() {
		if (modifiable()) {
			MLog.d("应用["+getFileTitle() + "]下载完毕，开始执行静默安装操作");
			status = Status.FINISHED;
			result = Result.SILENCEINSTALL;
			notifyObserver();
		}
	}
	
	/**
	 * FileBean 开始下载的准备,START(ADD_DOWNLOAD_ITEM)
	 * 
	 */
	public void ready() {
		MLog.d("应用["+getFileTitle()+"]开始准备下载");
		status = Status.START;
		result = Result.ADD_DOWNLOAD_ITEM;
		notifyObserver();
	}
	
	/**
	 * FileBean 继续下载,PENDING(ADD_DOWNLOAD_ITEM),不通知观察者
	 */
	public void continueDownload(){
		status=Status.PENDING;
		result=Result.ADD_DOWNLOAD_ITEM;
	}
	
	/**
	 * FileBean 进入等待状态,WAITING(ADD_DOWNLOAD_ITEM),不通知观察者
	 * 
	 */
	public void waitState(){
		status=Status.WAITING;
		result=Result.ADD_DOWNLOAD_ITEM;
	}
	
	/**
	 * FileBean 已添加到下载队列中,WAITING(ADD_DOWNLOAD_ITEM)
	 * 
	 */
	public void waiting() {
		if (modifiable()) {
			MLog.d("下载队列已满, ["+getFileTitle()+ "]排队等待中");
			status = Status.WAITING;
			result = Result.ADD_DOWNLOAD_ITEM;
			notifyObserver();
		}
	}
	
	/**
	 * FileBean 附件已下载一部分之后暂停下载,FINISHED(PAUSE)
	 * 
	 */
	public void pause() {
		if (modifiable()) {
			MLog.d("暂停["+getFileTitle()+"]下载任务");
			status = Status.FINISHED;
			result = Result.PAUSE;
			notifyObserver();
		}
	}
	
	/***
	 * FileBean 当前附件取消下载,FINISHED(CANCEL)
	 * 
	 */
	public void cancel() {
		// A paused or successful bean is already FINISHED, so it is let through explicitly.
		// Example: after pause(), status FINISHED with result PAUSE passes the first test and
		// becomes CANCEL. A bean already CANCEL or FAIL_* ignores the call.
		if ((result == Result.PAUSE || result == Result.SUCCESS) || modifiable()) {
			MLog.d("取消["+getFileTitle()+"]下载任务");
			status = Status.FINISHED;
			result = Result.CANCEL;
			notifyObserver();
		}
	}

	/**
	 * FileBean 当前附件下载成功,FINISHED(SUCCESS)
	 * 
	 */
	public void success() {
		// result and status are both set before notifying, so the observer never sees a
		// half-updated pair.
		if (modifiable()) {
			MLog.d("应用["+getFileTitle()+"]下载成功");
			result = Result.SUCCESS;
			status = Status.FINISHED;
			notifyObserver();
		}
	}

	/**
	 * FileBean 当前附件下载失败,FINISHED(FAIL_***)
	 * @param fail 下载失败时的结果(FAIL_***)
	 * 
	 */
	public void fail(Result fail) {
		// Unguarded: it overwrites any earlier outcome, including SUCCESS, and always notifies.
		MLog.d("文件["+getFileTitle()+"]下载失败:"+fail);
		result = fail;
		status = Status.FINISHED;
		notifyObserver();
	}
	
	/**
	 * FileBean 当前附件静默安装失败,FINISHED(FAIL_SILENCE_INSTALL)
	 * @param fail 静默安装失败时的结果(FAIL_SILENCE_INSTALL)
	 * 
	 */
	public void silenceInstallFail(Result fail){
		MLog.d("应用["+getFileTitle()+"]静默安装失败:"+fail);
		result = fail;
		status = Status.FINISHED;
		notifyObserver();
	}
	

	/**
	 * FileBean 累加已下载的数据块大小,
	 * 通知观察者更新UI下载附件的大小,状态为RUNNING
	 * @param addBytes 一次添加的字节数
	 * 
	 */
	public void addDownloadedBytes(int addBytes) {
		// Bytes that arrive after pause, cancel or success are dropped, because the bean is
		// FINISHED by then.
		if (modifiable()) {
			this.downloadedBytes = downloadedBytes + addBytes;
			this.status = Status.RUNNING;
			
			// Below 95 percent only every 50th call notifies. The post-increment means counter
			// values 0, 50, 100 and so on trigger, so the first chunk always notifies. From 95
			// percent on, every chunk notifies so the final progress is shown.
			if(getDownloadedPercent() < 95){
				if (this.addDownloadedBytesTimes++ % 50 == 0) { // 每50次进行一次更新
					notifyObserver();
				}
			}else{
				notifyObserver();
			}
		}
	}
	/**
	 * 返回下载附件的百分比
	 * @return 下载附件的百分比
	 */
	public int getDownloadedPercent() {
		// Multiplies by 100L before dividing to keep precision, then truncates. Example: 999 of
		// 1000 bytes gives 99, not 100. The result is 0 when the total size is unknown (zero or
		// negative). Nothing clamps it, so it exceeds 100 if downloadedBytes passes apkBytes.
		return (apkBytes <= 0 ? 0 : (int) (downloadedBytes*100L/ apkBytes));
	}

	public int getIntDownloadPercent(){
		// Recomputed only while the cache is zero or negative. Example: the first call at 10
		// percent caches 10, and later calls still return 10 at 50 percent until
		// setDownloadPercent changes it.
		if (this.downloadPercent<=0){
			downloadPercent=getDownloadedPercent();
		}
		return this.downloadPercent;
	}
	public void setDownloadPercent(int percent){
		this.downloadPercent=percent;
	}
	/**
	 * @return 当前状态可修改返回true,否则返回false
	 *         当前文件FileBean状态已结束,FileBean状态不允许修改,返回false
	 */
	private boolean modifiable() {
		// Every guarded transition and addDownloadedBytes depends on this single check.
		return Status.FINISHED != status;
	}

	/**
	 * 通知文件FileBean对象下载的观察者DownloadObserver
	 */
	private void notifyObserver() {
		// Passes this bean, so the observer reads status, result and byte counts straight from it.
		if (observer != null) {
			observer.notifyUpdate(this);
		}else{
			MLog.e("mylog", "监控下载对象状态变化时,observer对象为空");
		}
	}

	/**
	 * 设置当前FileBean下载的监控对象DownloadObserver
	 * @param obs 一个DownloadObserver对象
	 */
	public void setObserver(DownloadObserver obs) {
		this.observer = obs;
	}

	public String getCurVersion() {
		return curVersion;
	}

	public void setCurVersion(String curVersion) {
		this.curVersion = curVersion;
	}

	public String getUpdateVersion() {
		return updateVersion;
	}

	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}

	public String getFileID() {
		return fileID;
	}

	public void setFileID(String fileID) {
		this.fileID = fileID;
	}

	public String getFileTitle() {
		return fileTitle;
	}

	public void setApkTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}

	public int getAddDownloadedBytesTimes() {
		return addDownloadedBytesTimes;
	}

	public void setAddDownloadedBytesTimes(int addDownloadedBytesTimes) {
		this.addDownloadedBytesTimes = addDownloadedBytesTimes;
	}

	public void setApkBytes(long apkSize) {
		this.apkBytes = apkSize;
	}

	public long getApkBytes() {
		return apkBytes;
	}

	public boolean isDlSuccess() {
		// Exact equality of the two counters, so a bean with both still at 0 also counts as
		// successful.
		return downloadedBytes == apkBytes ? true : false;
	}

	public DownloadObserver getObserver() {
		return observer;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setResult(Result result) {
		this.result = result;
	}
	
	public Drawable getApkIcon() {
		return apkIcon;
	}

	public void setApkIcon(Drawable apkIcon) {
		this.apkIcon = apkIcon;
	}

	public int getApkCorner() {
		return apkCorner;
	}

	public void setApkCorner(int apkCorner) {
		this.apkCorner = apkCorner;
	}

	public String getApkIconUrl() {
		return apkIconUrl;
	}

	public void setApkIconUrl(String apkIconUrl) {
		this.apkIconUrl = apkIconUrl;
	}

	public int getSaveLocation() {
		return saveLocation;
	}

	public void setSaveLocation(int saveLocation) {
		this.saveLocation = saveLocation;
	}


	public String getDownloadFilePath() {
		return downloadFilePath;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getPicUrlD() {
		return picUrlD;
	}

	public void setPicUrlD(String picUrlD) {
		this.picUrlD = picUrlD;
	}

	public String getRadioUrl() {
		return radioUrl;
	}

	public void setRadioUrl(String radioUrl) {
		this.radioUrl = radioUrl;
	}

	public String getRadioTime() {
		return radioTime;
	}

	public void setRadioTime(String radioTime) {
		this.radioTime = radioTime;
	}
	
	public void setDownloadFilePath(String downloadFilePath) {
		this.downloadFilePath = downloadFilePath;
	}

	public String getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public double getFilePrice() {
		return filePrice;
	}

	public void setFilePrice(double filePrice) {
		this.filePrice = filePrice;
	}

	public long getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}
	public String getFileCreateData() {
		return fileCreateData;
	}

	public void setFileCreateData(String fileCreateData) {
		this.fileCreateData = fileCreateData;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}

	@Override
	public String toString() {
		// Also used for the debug log in both copy constructors; it omits paths, URLs, price and
		// icon fields.
		return "fileID:" + fileID +	" ,fileTitle:" + fileTitle + " ,status:" + status + 
				" ,result:" + result + " ,totalSize:" + apkBytes + " ,downloadSize:" + downloadedBytes + 
				" ,curVersion: " + curVersion + " ,updateVersion: " + updateVersion + " ,saveLocation:" + saveLocation+
				" ,ownerID: " + ownerID;
	}

}
