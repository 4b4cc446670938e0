/*
 * Queues downloadable files for a service and runs up to THREAD_MAX_SIZE DownloadFileTask workers
 * at once. addApp stores a FileBean in a synchronized list, saves a database record and starts a
 * task, tracking running tasks in a map keyed by the bean. Each bean gets a shared observer whose
 * callbacks reach updateDownloadAppInfo. When a bean reports FINISHED, that method frees its slot,
 * acts on the result (media scan, install, save progress or delete data) and then calls download()
 * to start the next eligible bean. init must run before the queue methods, and cancelAllTask or gc
 * null the collections again.
 */
package com.zalvono.androidclient.tdtuku.task.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.DownloadAppBean;
import com.zalvono.androidclient.tdtuku.service.DownloadService;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MediaScanner;
import com.zalvono.androidclient.tdtuku.utils.StorageUtil;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTaskMgr {

	private final static String TAG = "DownloadTaskMgr";
	/**
	 * Lazily created by getInstance and cleared by gc, so the next getInstance after gc returns a
	 * new manager that needs init again.
	 */
	private static DownloadTaskMgr instance = null;
	private DownloadService service;
	private DownloadNotifier downloadNotifier;
	/**
	 * Bean started by downloadClient, kept so stopDownloadClient can cancel it later.
	 */
	private FileBean clientFileBean;
	private DownloadObserver dlObserver;
	/**
	 * Upper limit on entries in dlTaskMap, checked by addApp and download; it is also the map's
	 * initial capacity.
	 */
	private static final int THREAD_MAX_SIZE = 3;
	/** 等待操作的文件集合 */
	private List<FileBean> appList;
	/** 下载子线程 */
	private Map<FileBean, DownloadFileTask> dlTaskMap;
	/**
	 * Shared with DownloadNotifier; each message it receives is shown as a toast built from
	 * msg.obj.
	 */
	private static Handler handler;
	private Context context;

	private DownloadTaskMgr() {

	}

	public static DownloadTaskMgr getInstance() {
		if (instance == null) {
			instance = new DownloadTaskMgr();
			MLog.d(TAG, "DownloadTaskMgr任务管理类初始化...");
		}
		return instance;
	}

	/**
	 * Must run before addApp, download or downloadClient, because they use appList and dlTaskMap,
	 * which are only created here.
	 */
	public void init(DownloadService service) {
		MLog.d("下载任务管理类初始化");
		this.service = service;
		this.context = service.getApplicationContext();
		downloadNotifier = new DownloadNotifier(service);
		dlObserver = new DownloadObserver() {
			@Override
			public void updateInBackground(FileBean app) {
				updateDownloadAppInfo(app);
			}
		};
		// The no-argument Handler binds to the Looper of the thread that calls init, so toasts are
		// shown on that thread.
		handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				ToastUtils.show(context, msg.obj.toString());
			};
		};
		// Synchronized wrappers protect single calls only; scans and check-then-add sequences
		// still lock appList explicitly.
		appList = Collections.synchronizedList(new ArrayList<FileBean>());
		dlTaskMap = Collections.synchronizedMap(new HashMap<FileBean, DownloadFileTask>(THREAD_MAX_SIZE));
	}

	public void stopService() {
		if (service != null) {
			service.stopSelf();
		}

	}

	/**
	 * 添加新的下载任务
	 * 
	 * @param file
	 */
	public void addApp(FileBean file) {
		if (file == null) {
			MLog.e("mylog", "添加下载任务时，出现异常：file对象为空" + file);
			return;
		}
		MLog.d("新下载应用的当前状态:" + file.toString());
		// Holding the lock makes the duplicate check and the add one atomic step for other code
		// that locks appList.
		synchronized (appList) {
			file.setObserver(dlObserver);
			String fileID = file.getFileID();
			boolean isDownface = isInDownload(fileID);
			if (!isDownface) { // 如果新加入的应用不在下载、安装列表中
				appList.add(file);
				// A record is inserted only if none exists for this owner, file and location, so a
				// resumed download keeps its stored progress.
				addDlRecord(file.getOwnerID(), fileID, file.getFileTitle(), file.getApkIconUrl(), file.getDownloadedBytes(), file.getApkBytes(), file.getSaveLocation(), file.getSavePath());
				MLog.d("当前下载任务中下载数量：" + dlTaskMap.size());
				// For example, with three tasks already in the map, a fourth file is only marked
				// waiting; download() starts it when updateDownloadAppInfo frees a slot.
				if (dlTaskMap.size() >= THREAD_MAX_SIZE) { // 超过下载线程最大值，把下载状态置为等待状态
					file.waiting();
				} else {
					download();
				}
			}
		}
	}

	/**
	 * 暂停应用下载,保存当前下载进度
	 * 
	 * @param file
	 */
	private void pauseApp(FileBean file) {
		MLog.d("暂停应用时，保存当前下载进度: curSize=" + file.getDownloadedBytes() + " ,totalSize=" + file.getApkBytes());
		String ownerID = file.getOwnerID();
		String fileID = file.getFileID();
		long curSize = file.getDownloadedBytes();
		DBMgr.getInstance().updateDlProgress(ownerID, fileID, curSize, file.getSaveLocation());

		DownloadFileTask task = dlTaskMap.remove(file);
		if (task != null) {
			task.pause();
		} else {
			MLog.e(TAG, "暂停下载操作时，没有取到对应的task");
		}
	}

	/**
	 * 暂停应用下载
	 * 
	 * @param fileID
	 *        应用的包名
	 */
	public void pauseApp(String fileID) {
		// Only beans still in appList can be paused; an unknown id is logged and ignored.
		FileBean fileBean = getFile(fileID);
		if (fileBean == null) {
			MLog.e(TAG, "执行暂停下载操作时,fileBean对象为空");
			return;
		}
		pauseApp(fileBean);
	}

	/**
	 * 取消下载操作
	 * 
	 * @param file
	 *        要取消的文件
	 */
	public void cancelOperateApp(FileBean file) {
		String ownerID = file.getOwnerID();
		String fileID = file.getFileID();
		DBMgr.getInstance().deleteDlRecord(ownerID, fileID, file.getSaveLocation());

		String filePath = file.getSavePath();
		if (!StringUtils.isEmpty(filePath)) {
			File f = new File(filePath);
			if (f.exists()) {
				if (f.length() < file.apkBytes) {
					f.delete();
				}
			}
		}

		DownloadFileTask task = dlTaskMap.remove(file);
		if (task != null) {
			task.cancel();
		} else {
			file.cancel();
		}
	}

	/**
	 * Uses the queued instance when one exists, because dlTaskMap is keyed by the bean. An
	 * unqueued bean first gets the observer so its cancellation still reaches
	 * updateDownloadAppInfo.
	 */
	public void cancelApp(FileBean appbean) {
		FileBean app = getFile(appbean.getFileID());
		if (app == null) {
			appbean.setObserver(dlObserver);
			cancelOperateApp(appbean);
		} else {
			cancelOperateApp(app);
		}
	}

	/**
	 * 判断某个应用是否已经在下载
	 * 
	 * @param pkgName
	 * @return 是否已经存在, true 存在, false不存在
	 */
	public boolean isInDownload(String pkgName) {
		// Returns false for a null or empty id, and also before init or after cancelAllTask, when
		// appList is null.
		if (pkgName == null || "".equals(pkgName) || appList == null) {
			return false;
		}

		synchronized (appList) {
			int size = appList.size();
			for (int i = 0; i < size; i++) {
				FileBean app = appList.get(i);
				if (pkgName.equals(app.getFileID())) {
					// Logged as an error because callers use this check to reject duplicates.
					MLog.e("mylog", "添加下载任务时出现异常：要添加的应用已存在应用队列中");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取当前下载应用的总大小
	 * 
	 * @return
	 */
	public float getAllDlAppMemory() {
		if (appList != null) {

			synchronized (appList) {
				float allMemory = 0;
				int size = appList.size();
				for (int i = 0; i < size; i++) {
					FileBean tp = appList.get(i);
					double rs = (tp.getApkBytes() * 1.0 / (1024 * 1024));
					allMemory += (float) rs;
				}
				return allMemory;
			}
		}
		return 0;

	}

	/**
	 * 根据包名，获取相应的下载应用
	 * 
	 * @param fileID
	 * @return
	 */
	public FileBean getFile(String fileID) {
		FileBean tp = null;
		if (appList != null) {

			synchronized (appList) {

				if (!appList.isEmpty()) {
					int size = appList.size();
					for (int i = 0; i < size; i++) {
						tp = appList.get(i);
						if (tp.getFileID().equals(fileID)) {
							return tp;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 启动下载线程
	 */
	private void download() {

		if (dlTaskMap.size() >= THREAD_MAX_SIZE) {
			MLog.d("当前下载任务超过最大上限，不执行下载操作");
			return;
		}

		FileBean tp = null;
		DownloadFileTask dlTask = null;
		if (appList != null) {

			synchronized (appList) {

				if (!appList.isEmpty()) { // 集合不为空
					int size = appList.size();
					for (int i = 0; i < size; i++) {
						tp = appList.get(i);
						MLog.d("遍历集合size：" + size + " ," + tp.getFileID() + " ,status状态：" + tp.getStatus() + " ,result:" + tp.getResult());
						if (FileBean.Status.START == tp.getStatus()) { // 正在下载
							continue;
						}

						// Beans that failed to connect or found the SD card unmounted are skipped,
						// not retried automatically.
						if (FileBean.Result.FAIL_CONNECT_TO_SERVER == tp.getResult() || FileBean.Result.FAIL_SD_UNMOUNT == tp.getResult()) {
							continue;
						}

						if (dlTaskMap.containsKey(tp)) { // 已存在相应的下载任务
							continue;
						}

						dlTask = new DownloadFileTask(context, tp);
						break;
					}
				}
			}
		}

		// When nothing can start, the service stops only if no task runs and no bean is queued. A
		// queue holding only skipped beans keeps the service alive.
		if (dlTask == null) {
			// 当下载任务结束后,检测当前等待队列或者下载任务队列为空,就停止下载服务.
			if (dlTaskMap.isEmpty() && (appList == null || appList.isEmpty())) {
				stopService();
				MLog.d("当前无下载任务，停止下载服务");
			}

		} else {
			// The task is registered before it starts, so its first callbacks already find it in
			// the map.
			dlTaskMap.put(tp, dlTask);
			dlTask.startTask();
			MLog.d("文件[" + dlTask.getFile().getFileTitle() + "]开始下载");
		}

	}

	/**
	 * 更新相应的下载应用信息
	 * 
	 * @param file
	 */
	private void updateDownloadAppInfo(final FileBean file) {
		if (appList == null) {
			MLog.d("当前下载队列集合为空");
			return;
		}
		synchronized (appList) {
			downloadNotifier.notify(file,handler);
			if (FileBean.Status.FINISHED == file.getStatus()) { // 下载结束
				MLog.d("updateDownloadAppInfo方法  应用[" + file.getFileTitle() + "]下载结束" + "result=" + file.getResult() + " status=" + file.getStatus());
				// Frees the task slot before the download() call at the end, so the limit check
				// there counts correctly.
				dlTaskMap.remove(file);
				if (FileBean.Result.SUCCESS == file.getResult()) { // 下载成功后,安装应用.
					String pkgName = file.getFileID();
					MLog.d("[" + file.getFileTitle() + "]下载完毕， 执行安装操作");

					MediaScanner mS = new MediaScanner(context);
					mS.scanFile(file.getSavePath(), "image/jpeg");

					appList.remove(file);
					// Only beans whose save location equals 2 are passed to installPkgByPath;
					// others are just scanned and removed.
					if (file.getSaveLocation() == 2) {
						StorageUtil.installPkgByPath(service, pkgName, file.getSaveLocation());
					}

				} else if (FileBean.Result.SILENCEINSTALL == file.getResult()) {
					String pkgName = file.getFileID();
					MediaScanner mS = new MediaScanner(context);
					mS.scanFile(file.getSavePath(), "image/jpeg");

					MLog.d("[" + file.getFileTitle() + "]下载完毕， 执行静默安装操作");
					appList.remove(file);
				} else if (FileBean.Result.CANCEL == file.getResult()) {
					MLog.d("取消下载任务，删除appList列表中的记录 fileID=" + file.getFileID());
					sendUserAction();
					appList.remove(file);
				} else if (FileBean.Result.PAUSE == file.getResult()) {
					String ownerID = file.getOwnerID();
					String fileID = file.getFileID();
					long curSize = file.getDownloadedBytes();
					MLog.d("暂停时，保存[" + fileID + "]图片信息, 当前下载进度:" + curSize);
					DBMgr.getInstance().updateDlProgress(ownerID, fileID, curSize, file.getSaveLocation());
					appList.remove(file);
				} else if (FileBean.Result.FAIL_FILE_WRITE_OR_SERVER_CONNECT == file.getResult() || FileBean.Result.FAIL_DEVICE_UPSUPPORT == file.getResult() || FileBean.Result.FAIL_FILE_WRITE == file.getResult()) { // 无下载设备,空间不足等出现异常时,清除数据库信息,下载失败.
					String ownerID = file.getOwnerID();
					String fileID = file.getFileID();
					DBMgr.getInstance().deleteDlRecord(ownerID, fileID, file.getSaveLocation());
					appList.remove(file);
					StorageUtil.removePkgFile(fileID, context, file.getSaveLocation());
					MLog.e(TAG, "下载时出现异常:" + file.getResult() + " ,删除相应的临时文件");
				} else if (FileBean.Result.FAIL_CONNECT_TO_SERVER == file.getResult() || FileBean.Result.FAIL_SD_UNMOUNT == file.getResult()) { // SD卡未挂载或者网络连接失败时,将任务置为暂停状态
					MLog.e(TAG, "执行下载任务时，出现网络或无下载设备错误，将下载任务置为暂停状态");
					String ownerID = file.getOwnerID();
					String fileID = file.getFileID();
					DBMgr.getInstance().updateDlProgress(ownerID, fileID, file.getDownloadedBytes(), file.getSaveLocation());
					appList.remove(file);
					file.setResult(FileBean.Result.PAUSE);
					MLog.e(TAG, "下载时出现异常:" + file.getResult() + " ,暂停任务");
				}
				// Every finished result chains to the next queued bean, which is how waiting files
				// get started.
				download();
			}
		}
	}

	/**
	 * Saves each running task's progress before destroying it, and iterates a snapshot array
	 * rather than the live map view. Afterwards both collections are null until init runs again.
	 */
	public void cancelAllTask() {
		if (appList != null) {
			synchronized (appList) {
				appList.clear();
				appList = null;
			}
		}
		if (dlTaskMap != null) {
			Collection<DownloadFileTask> values = dlTaskMap.values();
			DownloadFileTask[] tasks = values.toArray(new DownloadFileTask[values.size()]);
			for (DownloadFileTask task : tasks) {
				DBMgr.getInstance().updateDlProgress(task.getFile().getOwnerID(), task.getFile().getFileID(), task.getFile().getDownloadedBytes(), task.getFile().getSaveLocation());
				task.destory();
			}
			dlTaskMap = null;
		}

	}

	public List<FileBean> getAppList() {
		return appList;
	}

	/**
	 * Copies in reverse order, so the most recently added file comes first, and wraps each bean in
	 * a DownloadAppBean.
	 */
	public List<FileBean> cloneAppList() {

		ArrayList<FileBean> cloneArr = new ArrayList<FileBean>();
		FileBean app = null;
		if (appList == null || appList.size() == 0) {
			return cloneArr;
		}
		synchronized (appList) {
			for (int i = appList.size() - 1; i >= 0; i--) {
				app = appList.get(i);
				DownloadAppBean temp = new DownloadAppBean(app, context);
				cloneArr.add(temp);
			}
		}
		return cloneArr;
	}

	/**
	 * Inserts a record only when none exists, so existing progress is not overwritten.
	 */
	private void addDlRecord(String ownerID, String fileID, String fileTitle, String iconUrl, long dlBytes, long totalBytes, int saveLoc, String savePath) {
		boolean hasInDB = DBMgr.getInstance().isHasDlDatas(ownerID, fileID, saveLoc);
		if (!hasInDB) {
			DBMgr.getInstance().addDlRecord(ownerID, fileID, fileTitle, iconUrl, dlBytes, totalBytes, saveLoc, savePath);
		}
	}

	public void removeDBRecord(String ownerID, String fileID, int saveLocation) {
		if (DBMgr.getInstance() != null) {
			DBMgr.getInstance().deleteDlRecord(ownerID, fileID, saveLocation);
		}
	}

	public List<FileBean> getDBDlRecord(Context context, String ownerID, String fileID) {
		return DBMgr.getInstance().getDlRecord(ownerID, fileID);
	}

	public ArrayList<FileBean> getDBRecord(String ownerID, Context context) {
		return DBMgr.getInstance().getDlRecord(ownerID, context);
	}

	/**
	 * Adds the bean to appList but runs it on a DownloadClientTask outside dlTaskMap, so it does
	 * not count toward THREAD_MAX_SIZE. Duplicates only trigger a hint toast.
	 */
	public void downloadClient(FileBean file) {
		if (file == null) {
			MLog.e("mylog", "下载客户端更新时,出现异常：file对象为空" + file);
			return;
		}
		boolean isDownload = isInDownload(file.getFileID());
		if (isDownload) {
			ToastUtils.show(context, R.string.updateclienthint_2);
		} else {
			ToastUtils.show(context, R.string.updateclienthint);
			appList.add(file);
			clientFileBean = file;
			file.setObserver(dlObserver);
			DownloadClientTask clientTask = new DownloadClientTask(file, context);
			clientTask.start();
		}
	}

	/**
	 * Sends a fixed feedback event when a cancelled download finishes.
	 */
	private void sendUserAction() {
		UserFeedBackTool.feedBack(960, null);
	}

	/**
	 * Cancels everything and drops the singleton, so later getInstance calls build a new manager.
	 */
	public void gc() {
		cancelAllTask();
		instance = null;
		downloadNotifier = null;
		dlObserver = null;
		handler = null;
	}

	/**
	 * Cancels the client download only if it has not reached FINISHED.
	 */
	public void stopDownloadClient() {
		if (clientFileBean != null) {
			if (clientFileBean.getStatus() != FileBean.Status.FINISHED) {
				clientFileBean.cancel();
			}
		}
	}

}
