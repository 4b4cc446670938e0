/*
 * Runs a queue of file uploads. It keeps queued files in fileList, up to three running
 * UploadFileTask objects in ulTaskMap and one database row per file. init must run first, because
 * it creates the list, the map, the notifier, the handler and the context. addFile records a file
 * and enqueues it, and upload() starts a task for the first eligible file. Updates sent to the
 * observer set on each file go to updateUploadFileInfo, which saves or deletes the row, frees the
 * slot, notifies registered observers and usually calls upload() again to fill the slot. When
 * nothing is running or queued, the services are stopped.
 */
package com.zalvono.androidclient.tdtuku.task.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.service.MsgService;
import com.zalvono.androidclient.tdtuku.service.UploadService;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UploadTaskMgr {

	/**
	 * Files added and not yet finished or cancelled. The list is also the lock for most queue
	 * operations, and cancelAllTask sets it to null, so callers check for null first.
	 */
	private List<UploadFile> fileList;
	
	private UploadService service;
	
	private static final int THREAD_MAX_SIZE = 3;//最大下载同步线程数量
	
	/**
	 * Keyed by the UploadFile object. Its entry count is the number of busy slots, compared
	 * against THREAD_MAX_SIZE everywhere.
	 */
	private Map<UploadFile, UploadFileTask> ulTaskMap;//同时下载线程的集合
	
	private UploadNotifier ulNotifier;//提出 Notification和Toast的管理封装
	
	/**
	 * Created in init and bound to the Looper of the thread that calls init; each message's obj is
	 * shown as a toast.
	 */
	private static Handler handler;
	
	private Context mContext;
	
	private static UploadTaskMgr instance = null;
	
	private UploadObserver ulObserver;
	
	/**
	 * 界面需要实时更新观察类  列表
	 */
	private Map<String, UploadTaskObserver> uploadTaskObserver = Collections.synchronizedMap(new LinkedHashMap<String, UploadTaskObserver>());
	
	/**
	 * 通知观察者参数--上传任务数量
	 */
	private static final int NOTIFY_OBSERVER_TYPE_PICCOUNT = 2;
	/**
	 * 通知观察者参数--上传任务状态
	 */
	private static final int NOTIFY_OBSERVER_TYPE_ITEMSTATUS = 1;
	
	/**
	 * 没有网络
	 */
	public static final int NETWORK_STATUS_NO = 1;
	
	/**
	 * wifi
	 */
	public static final int NETWORK_STATUS_WIFI = 2;
	
	/**
	 * 移动网络
	 */
	public static  final int NETWORK_STATUS_MOBILE = 3;
	
	/**
	 * Only NETWORK_STATUS_NO changes behaviour: it stops updateUploadFileInfo from starting the
	 * next upload.
	 */
	private int curNetWork = NETWORK_STATUS_WIFI;
	
	private UploadTaskMgr() {
	}
		
	/**
	 * 得到实例
	 * @return
	 */
	public static UploadTaskMgr getInstance() {
		// Built on first use; gc sets instance back to null, so the next call returns a fresh
		// manager that needs init again.
		if (instance == null) {
			instance = new UploadTaskMgr();
		}
		return instance;
	}

	/**
	 * 所有上传文件列表
	 */
	private Map<String, UploadFile> allUlFileMap = Collections.synchronizedMap(new LinkedHashMap<String, UploadFile>());
	
	/**
	 * 初始化所有已上传的文件列表
	 */
	public void initAllUlFiles() {		
		// Needs mContext from init. Rows are keyed by fileID, so a later row with the same fileID
		// replaces the value but keeps the first row's position in the map.
		if (null != allUlFileMap) {
			allUlFileMap.clear();
		}
		String userID = UserConfig.getInstanse(mContext.getApplicationContext()).getUserCode();
		List<UploadFile> arrs = DBMgr.getInstance().getUlRecord(userID);
		if (null != arrs) {
			for (UploadFile uf : arrs) {
				allUlFileMap.put(uf.getFileID(), uf);
			}
		}
	}
	
	/**
	 * 得到排序好的数据列表
	 * @return
	 */
	public List<UploadFile> getUlFiles() {
		if (null == allUlFileMap) {
			return null;
		}
		// Queued files are moved to the front, and each one is inserted at index 0, so their order
		// is reversed. With stored A, B, C and A and C queued: [A], then [A,B], then [C,A,B].
		List<UploadFile> arrs = new ArrayList<UploadFile>(allUlFileMap.values());
		List<UploadFile> temp = new ArrayList<UploadFile>();
		int size = arrs.size();
		for (int i = 0; i < size; i++) {
			UploadFile uf = arrs.get(i);
			if (isInQueue(uf.getFileID())) {
				temp.add(0, uf);
			} else {
				temp.add(uf);
			}
		}
		return temp;
	}
	
	/**
	 * 初始化操作
	 * @param service
	 */
	public void init(UploadService service) {
		MLog.d("上传任务管理类初始化");
		this.service = service;
		mContext = service.getApplicationContext();
		ulNotifier = new UploadNotifier(service);	
		// Routes each file's progress callbacks into updateUploadFileInfo.
		ulObserver = new UploadObserver() {
			@Override
			public void updateInBackground(UploadFile file) {
				updateUploadFileInfo(file);
			}
		};

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ToastUtils.show(mContext, msg.obj.toString());
			}
		};
		// The map capacity is only an initial size; the limit of three is enforced by the size
		// checks.
		fileList = Collections.synchronizedList(new ArrayList<UploadFile>());
		ulTaskMap = Collections.synchronizedMap(new HashMap<UploadFile, UploadFileTask>(THREAD_MAX_SIZE));
	}
	
	/**
	 * 添加上传文件
	 * @param file 上传文件
	 */
	public void addFile(UploadFile file) {
		if (file == null) {
			MLog.e("执行上传文件操作时，出现异常：file对象为空");
			return;
		}
		MLog.d("新上传文件的当前状态："+file.toString());
		// Holding the list lock makes the duplicate check and the add one step; isInQueue takes
		// the same lock again, which Java allows.
		synchronized (fileList) {
			file.setObServer(ulObserver);
			String fileID = file.getFileID();
			// 如果当前列表中已经存在该掉不加入列表
			if (isInQueue(fileID)) {
				return;
		    } else {
		    	fileList.add(file);
		    	//记录上传文件信息  到数据库
		    	addRecord(file);
		    	for(UploadTaskObserver obs : new ArrayList<UploadTaskObserver>(uploadTaskObserver.values())) {
		    		obs.pictureCountChanged(fileList.size());
				}
		    	MLog.d("当前上传任务中的下载数量："+ulTaskMap.size());
		        // With three tasks running, the file is marked waiting and stays in fileList, so a
		        // later upload() call picks it up in list order.
		        if (ulTaskMap.size() >= THREAD_MAX_SIZE) {//如果上传任务列表已满，修改文件状态，更新到数据库
		        	//任务等待通知
		        	file.waiting();
		        	updateRecord(file);
		        } else {//向队列中添加对象，并开始上传
		            upload();
		        }
		    }
		}
	}		

	/**
	 * 任务更新到数据库 （任务等待状态）
	 * @param file
	 */
	public void updateRecord(UploadFile file) {
		if (file == null) {
			MLog.e("将任务更新为等待状态时出错,file为空");
			return;
		}
		// Enum ordinals are stored, so the order of the Status and Result constants is part of the
		// stored data.
		updateRecord(file.getOwnerID(), file.getFileID(), file.getUploadedSize(), file.getStatus().ordinal(), file.getResult().ordinal());
	}

	/**
	 * 任务更新到数据库 (真正实现 更新)
	 * @param ownerID
	 * @param fileID
	 * @param uploadedSize
	 * @param status
	 * @param result
	 */
	private void updateRecord(String ownerID, String fileID, long uploadedSize, int status, int result) {
		// Only existing rows are updated; a missing row is not inserted.
		boolean hasInDB = DBMgr.getInstance().isHasUlDatas(ownerID, fileID);
		if (hasInDB) {
			MLog.d("uploadTaskMgr", "更新队列中的任务为等待状态, fileId="+fileID+",status="+status+",result="+result);
			DBMgr.getInstance().updateUlProgress(ownerID, fileID, uploadedSize, status, result);
		}
	}
	
	/**
	 * 任务添加到上传任务数据库 
	 * @param file
	 */
	public void addRecord(UploadFile file) {
		if (file == null) {
			MLog.e("执行上传文件操作时，出现异常：file对象为空");
			return;
		}
		// A result of -1 is stored for a file that has no outcome yet.
		addUlRecord(file.getOwnerID(), file.getFileID(), file.getFileName(), file.getType(), file.getUploadTime(), file.getUploadedSize(),
				file.getTotalSize(), file.getRemoteFilePath(), file.getLocalFilePath(), file.getStatus().ordinal(), -1);
	}
	
	/**
	 * 任务添加到上传任务数据库  、实现
	 * @param ownerID     授权码
	 * @param fileID    文件ID
	 * @param fileName  文件名
	 * @param type   类型
	 * @param uploadTime 上传时间
	 * @param uploadedSize   已上传的文件大小
	 * @param totalSize    总文件大小
	 * @param remoteFilePath    远程文件上传路径 
	 * @param localFilePath    本地存储路径
	 * @param status    状态
	 * @param result    结果    失败   成功etc
	 */
	
	private void addUlRecord(String ownerID, String fileID, String fileName, int type, String uploadTime,
			long uploadedSize, long totalSize, String remoteFilePath, String localFilePath, int status, int result) {
		// An existing row is left as it is, so re-adding a file keeps its saved progress.
		boolean hasInDB = DBMgr.getInstance().isHasUlDatas(ownerID, fileID);
		if (!hasInDB) {
			DBMgr.getInstance().addUlRecord(ownerID, fileID, fileName, type, uploadTime, uploadedSize, totalSize,
					remoteFilePath, localFilePath, status, result);
		}
	}
	
	/**
	 * 暂停上传文件
	 * @param fileID
	 */
	public void pauseFile(String fileID) {
		UploadFile file = getFile(fileID);
		if (file != null) {
			// The task is removed before pausing, so its slot is free at once; the file stays in
			// fileList, and no new upload is started here.
			UploadFileTask task = ulTaskMap.remove(file);
			if (task != null) {
				task.pause();
			}
		}
	}
	
	/**
	 * 暂停上传任务
	 */
	public void pauseUploadQueue() {
		// Runs on a new thread. Every running task is paused and all slots are cleared, while
		// queued files remain.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (null != fileList) {
					synchronized (fileList) {
		        		for(UploadFileTask task : new ArrayList<UploadFileTask>(ulTaskMap.values())) {
		        			task.pause();
		        		}
		        		ulTaskMap.clear();
					}
				}
			}
		}).start();
	}
	
	/**
	 * 取消上传任务
	 * @param file
	 */
	public void cancelTask(UploadFile file) {
		if (file == null) {
			return;
		}
		// Acts only on a queued fileID. It removes the file, destroys any running task and deletes
		// its row.
		if (isInQueue(file.getFileID())) {
			fileList.remove(file);
			UploadFileTask task = ulTaskMap.remove(file);
			if (task != null) {
				task.destory();
			}
			DBMgr.getInstance().delUlRecord(file.getOwnerID(), file.getFileID());
			//更新上传列表item变化
			notifyObserver(NOTIFY_OBSERVER_TYPE_PICCOUNT, fileList.size());
			notifyUploadSizeChange();
			// Fills the freed slot, or stops the services if nothing is left.
			upload();
		}
	}
	
	public void cancelAllTask() {
		if (fileList != null) {
			// After this, fileList and ulTaskMap are null; methods that check for null treat them
			// as empty.
			synchronized (fileList) {
				fileList.clear();
				fileList = null;
			}
		}
		if (ulTaskMap != null) {
			Collection<UploadFileTask> values = ulTaskMap.values();
			List<UploadFileTask> taskList = new ArrayList<UploadFileTask>(values);
			for (UploadFileTask task : taskList) {
    			// Progress of running tasks is saved before destroying them, so their rows can
    			// resume later. Files that were queued but not running are not written here.
    			DBMgr.getInstance().updateUlProgress(task.getFile().getOwnerID(), task.getFile().getFileID(), 
    					task.getFile().getUploadedSize(), task.getFile().getStatus().ordinal(), task.getFile().getResult().ordinal());
    			task.destory();
    		}
			ulTaskMap = null;
		}
		if (uploadTaskObserver != null) {
			// registerObserver recreates the map if it is called later.
			uploadTaskObserver = null;
		}
	}
	
	/**
	 * 执行上传任务
	 */
	public void upload() {	
		//判断当前下载任务是否已经超过最大线程数，如果超过，则不执行下载操作
		if (ulTaskMap.size() >= THREAD_MAX_SIZE) {
			MLog.d("当前同时上传任务已经超过最大上限，不执行上传操作");
			return;
		}
		
		UploadFileTask ulTask = null;
		UploadFile file = null;
		if (null != fileList) {
			synchronized (fileList) {
				// Re-checked under the lock, since the first check ran without it.
				if (!fileList.isEmpty() && ulTaskMap.size() < THREAD_MAX_SIZE) {
					int size = fileList.size();
					for (int i = 0; i < size; i++) {
						file = fileList.get(i);
						
						// Picks the first file in list order that is not already started, did not
						// last fail with a server-connect or SD-unmount result, and is not already
						// running.
						if (UploadFile.Status.START != file.getStatus() 
								&& UploadFile.Result.FAIL_CONNECT_TO_SERVER != file.getResult() 
								   && UploadFile.Result.FAIL_SD_UNMOUNT != file.getResult() 
										   && !ulTaskMap.containsKey(file)) {						

							ulTask = new UploadFileTask(mContext, file);
							// Put into the map before starting, so the slot already counts.
							ulTaskMap.put(file, ulTask);
							break;
						}
					}
				}
			}	
		}
		
		// No task was started. The services are stopped only when no task runs and the queue is
		// null or empty. For example, a queue holding only an SD-unmount failure keeps the service
		// alive.
		if (ulTask == null) {
			if (ulTaskMap.isEmpty()) {
				if (null == fileList || fileList.isEmpty()) {
					stopService();
					MLog.d("当前无上传服务，停止上传服务");
				}
				return;
			}
			return;
		}
		
		// Registered above, before starting, so the slot counts for the next upload() check.
		ulTask.startTask();
		MLog.d("文件["+file.getFileName()+"]"+"开始上传");
	}
	
	/**
	 * 执行上传操作（用户重试当前文件使用）
	 * @param uploadFile 当前需要上传的文件对象
	 */
	public void upload(UploadFile uploadFile) {
		// Used for retries, it skips the eligibility filter, so a failed file can restart. It only
		// requires the file to be queued and not running. When all slots are full, the file is
		// marked waiting but, unlike in addFile, its row is not updated.
		if (uploadFile == null) {
			MLog.d("指定的文件实体为空，不执行上传操作");
			return;
		}
		synchronized (fileList) {
		if (ulTaskMap.containsKey(uploadFile)) {
			return;
		}
		if (!isInQueue(uploadFile.getFileID())) {
			return;
		}
		if (ulTaskMap.size() >= THREAD_MAX_SIZE) {
			uploadFile.waiting();
		} else {
			UploadFileTask ulTask = new UploadFileTask(mContext, uploadFile);
			ulTaskMap.put(uploadFile, ulTask);
			ulTask.startTask();
			MLog.d("文件["+uploadFile.getFileName()+"]"+"开始上传");
		}
		}
	}
	
	/**
	 * 当前文件fileID是否已经存在列表中
	 * 
	 * @param fileID
	 * @return true:存在  false:不存在
	 */
	public boolean isInQueue(String fileID) {
		// Compares fileIDs one by one, so the argument must not be null. Finding a match logs a
		// message and returns true.
		if (null != fileList) {
			synchronized (fileList) {
			int size = fileList.size();
			for (int i=0; i<size; i++) {
				 UploadFile file = fileList.get(i);
			     if (fileID.equals(file.getFileID())) {
					MLog.d("添加上传任务时出现异常：要上传的文件已经存在上传队列中");
					return true;
				}
			}
			}
		}
		return false;
	}
	
	/**
	 * 得到当前文件
	 * @param fileID
	 * @return
	 */
	private UploadFile getFile(String fileID) {
		MLog.d("---getFile---fileID = " + fileID + " fileList = " + fileList);
		if (null != fileList) {
			synchronized(fileList) {
				if (!fileList.isEmpty()) {
					int size = fileList.size();
					for (int i=0; i<size; i++) {
			            UploadFile file = fileList.get(i);
			            MLog.d(i + "=========="+ "" + file.getFileID());
			            // Returns the first queued file with a matching fileID, or null.
			            if (file.getFileID().equals(fileID)) {
			            	return file;
			            }
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 得到所有正在添加或者上传的文件
	 * @return
	 */
	public List<UploadFile> getFiles() {
		// Returns null, not an empty list, when nothing is queued; otherwise it returns a new list
		// the caller may change.
		List<UploadFile> cloneArr = null;
		if (null != fileList && fileList.size() > 0) {
			Iterator<UploadFile> iter = new ArrayList<UploadFile>(fileList).iterator();
		    cloneArr = new ArrayList<UploadFile>();
			while (iter.hasNext()) {
				UploadFile ulFile = iter.next();
				cloneArr.add(ulFile);
			}
		}		
		return cloneArr;
	}
	
	/**
	 * 停止服务
	 */
	public void stopService() {
		// Stops both UploadService and MsgService.
		if (service != null) {
			service.stopSelf();
		}
		MsgService.stop(mContext);
	}
	
	/**
	 * 实时更新上传任务信息
	 */
	private void updateUploadFileInfo(UploadFile file) {
		if (null != fileList) {
			// Every progress callback passes through here under the list lock, and the notifier is
			// called for each one.
			synchronized (fileList) {
				ulNotifier.notify(file, handler);
				if (UploadFile.Status.FINISHED == file.getStatus()) {
					MLog.d("上传updateUploadFileInfo方法  文件["+file.getFileName()+"]上传结束 result=" + file.getResult() + " ,status="+file.getStatus());
					switch(file.getResult()) {
					// Success deletes the row, sends the statistics event, and removes the file
					// from both the queue and its slot.
					case SUCCESS:
						DBMgr.getInstance().delUlRecord(file.getOwnerID(), file.getFileID());
						sendUserAction(file.getRemoteFilePath());
						fileList.remove(file);
						ulTaskMap.remove(file);
						//更新上传列表item变化
						notifyObserver(NOTIFY_OBSERVER_TYPE_PICCOUNT, fileList.size());
						//更新是否有文件上传,服务是否需要结束
						notifyUploadSizeChange();
						break;
					case CANCEL:
						DBMgr.getInstance().delUlRecord(file.getOwnerID(), file.getFileID());
						fileList.remove(file);
						ulTaskMap.remove(file);
						//更新上传列表item变化
						notifyObserver(NOTIFY_OBSERVER_TYPE_PICCOUNT, fileList.size());
						notifyUploadSizeChange();
						break;
					// A paused file saves its progress and frees its slot but stays queued, so the
					// retry path can resume it.
					case PAUSE:
						MLog.e("UploadTaskMgr", file.getFileID() + " 的文件状态置为暂停 " + file.getStatus());
						DBMgr.getInstance().updateUlProgress(file.getOwnerID(), file.getFileID(), file.getUploadedSize(), 
								file.getStatus().ordinal(), file.getResult().ordinal());
						//更新上传列表item变化
						notifyObserver(NOTIFY_OBSERVER_TYPE_ITEMSTATUS, 0);
						//从上传任务列表中移除文件
						ulTaskMap.remove(file);
						break;
					// Failures are handled like a pause. upload() still skips server-connect and
					// SD-unmount failures, so only upload(UploadFile) restarts those.
					case FAIL_DEVICE_UPSUPPORT:
					case FAIL_CONNECT_TO_SERVER:
					case FAIL_SD_UNMOUNT:
					case FAIL_FILE_WRITE:
					case FAIL_FILE_WRITE_OR_SERVER_CONNECT:
						MLog.e("UploadTaskMgr", file.getFileID() + " 的文件状态置为失败 " + file.getStatus());
						DBMgr.getInstance().updateUlProgress(file.getOwnerID(), file.getFileID(), file.getUploadedSize(), 
								file.getStatus().ordinal(), file.getResult().ordinal());
						//更新上传列表item变化
						notifyObserver(NOTIFY_OBSERVER_TYPE_ITEMSTATUS, 0);
						//从上传任务列表中移除文件
						ulTaskMap.remove(file);
						break;
					default:
						String errorMsg = "监控文件上传变化时，没有找到对应的状态: result="+file.getResult();
						MLog.e(errorMsg);
					}
					// The next upload starts only when a network is present and the result is not
					// a failure or a pause. For example, a success on wifi leads straight into
					// upload(), which starts the next waiting file.
					if (curNetWork != NETWORK_STATUS_NO 
							&& !( (file.getResult() == UploadFile.Result.FAIL_FILE_WRITE_OR_SERVER_CONNECT) 
							|| (file.getResult() == UploadFile.Result.FAIL_DEVICE_UPSUPPORT) 
							|| (file.getResult() == UploadFile.Result.FAIL_CONNECT_TO_SERVER) 
							|| (file.getResult() == UploadFile.Result.FAIL_SD_UNMOUNT) 
							|| (file.getResult() == UploadFile.Result.FAIL_FILE_WRITE)
							|| (file.getResult() == UploadFile.Result.PAUSE))) {
						upload();
					}
				} else if (UploadFile.Status.RUNNING == file.getStatus()
						&& file.getResult() == UploadFile.Result.UPLOAD) {
					//更新上传列表item变化
					notifyObserver(NOTIFY_OBSERVER_TYPE_ITEMSTATUS, 0);
				}
			}
		}
	}
	
	/**
	 * 发送用户行为统计信息
	 * @param remotePath
	 */
	private void  sendUserAction(String remotePath){
		if(StringUtils.isEmpty(remotePath)){
			return;
		}
		// Takes the name between the last '/' and the last '.'. For "/a/b/xyz.jpg", start=4 and
		// end=8, which gives "xyz". A path with no dot after the last slash, or with an empty
		// name, sends nothing.
		int start = remotePath.lastIndexOf('/');
		int end = remotePath.lastIndexOf('.');
		if(start+1<end){
			String fileCode = remotePath.substring(start+1, end);
			UserFeedBackTool.feedBack(962,fileCode);
		}
	}
	
	/**
	 * 退出上传回收资源
	 */
	public void gc(){
		// Cancels everything first, while the fields it uses still exist, and then drops the
		// singleton and its helpers.
		cancelAllTask();
		instance = null;
		ulNotifier = null;
		ulObserver = null;
		handler = null;
	}	
	/**
	 * 注册上传回调
	 * @param tag
	 * @param obs
	 */
	public void registerObserver(String tag, UploadTaskObserver obs) {
		// Recreated lazily after cancelAllTask. Registering a tag that already exists replaces its
		// observer.
		if (uploadTaskObserver == null) {
			uploadTaskObserver = Collections.synchronizedMap(new LinkedHashMap<String, UploadTaskObserver>());
		}
		uploadTaskObserver.put(tag, obs);
	}
	
	/**
	 * 移除上传回调
	 * @param obs
	 */
	public void unregisterObserver(UploadTaskObserver obs) {
		if (uploadTaskObserver != null) {
			// Removes every tag whose observer equals obs.
			uploadTaskObserver.values().remove(obs);
		}
	}
	
	/**
	 * 通知观察者对象  状态实时改变
	 */
	public void notifyObserver(int notifyType, int count) {
		// Iterates over a copy, so an observer can register or unregister during a callback. The
		// count is used only for count-change notices.
		Iterator<UploadTaskObserver> iter = new ArrayList<UploadTaskObserver>(uploadTaskObserver.values()).iterator();
		while(iter.hasNext()) {
			UploadTaskObserver obs = iter.next();
			switch (notifyType) {
			case NOTIFY_OBSERVER_TYPE_ITEMSTATUS:
				MLog.e("uploadTaskMgr","上传列表条目状态变更");
				obs.itemStatusChanged();
				break;
			case NOTIFY_OBSERVER_TYPE_PICCOUNT:
				MLog.e("uploadTaskMgr","上传列表数量变更");
				obs.pictureCountChanged(count);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 设置网络类型 标致
	 * @param flag
	 */
	public void setNetWorkFlag(int  flag) {
		// Takes one of the NETWORK_STATUS_ constants; the value is read in updateUploadFileInfo.
		curNetWork = flag;
	}
	
	/**
	 * 上传任务个数改变发送通知
	 */
	private void notifyUploadSizeChange() {
		// Broadcasts only the action, with no extras, so receivers must query the manager for the
		// new count.
		Intent intent = new Intent();
		intent.setAction("com.zalvono.androidclient.tdtuku.uploadtask.size.change");
		mContext.sendBroadcast(intent);
	}
}
