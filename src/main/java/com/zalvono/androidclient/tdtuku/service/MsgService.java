/*
 * Publishes pending reports, which are rows stored with status 203, and passes their images to the
 * large-file upload queue. onStartCommand reads the pending reports and drops images whose path
 * was already seen. It then queues one PublishingTask per report on a single-thread executor, so
 * reports publish one at a time, and queuedReports stops a report from being queued again while
 * its task waits or runs. Each task publishes files in order, and after each success it removes
 * the file from the report and the publishing table, broadcasts progress, and adds an upload
 * record when the server returns a remote path. After the last file, shareAndUpload removes the
 * report, deletes the collected files and starts queued uploads when no pending report is left.
 */
package com.zalvono.androidclient.tdtuku.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.db.DBPublishingDao;
import com.zalvono.androidclient.tdtuku.db.DBReportEntityUtil;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.entity.FtpUlPathData;
import com.zalvono.androidclient.tdtuku.entity.FtpUlPathEntity;
import com.zalvono.androidclient.tdtuku.entity.ReportEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.task.upload.UploadFile;
import com.zalvono.androidclient.tdtuku.task.upload.UploadTaskMgr;
import com.zalvono.androidclient.tdtuku.utils.HashUtil;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UploadTool;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MsgService extends Service {

	public static final String START_UPLOAD_TRY = "com.zalvono.androidclient.tdtuku.start_upload_try";
	public static final String START_UPLOAD_UPDATE = "com.zalvono.androidclient.tdtuku.start_upload_update";
	public static final String START_UPLOAD_STOP = "com.zalvono.androidclient.tdtuku.start_upload_stop";
	/**
	 * Counts files published through the callback path since the last start command;
	 * onStartCommand resets it to 0 and it is sent as the "count" extra.
	 */
	private int progress = 0;

	/**
	 * Read from each start intent; when true, upLoadLargeFile starts uploads whatever getNetStates
	 * returns.
	 */
	private boolean isMobileUpload;
	/**
	 * Remote path data returned by publish responses; getRemotePathByFileId looks up a URL here by
	 * image id.
	 */
	private ArrayList<FtpUlPathData> ulPathData = new ArrayList<FtpUlPathData>();
	/**
	 * Image files of entries published through the callback path, deleted together by
	 * shareAndUpload and then cleared.
	 */
	private List<String> filePaths = new ArrayList<String>();
	private DBPublishingDao mDbPublishingDao;

	private ExecutorService executors;
	/**
	 * Persistent ids of reports whose task is queued or running; run removes the id at the end, so
	 * a later start command can queue the report's remaining files again.
	 */
	private final Set<Object> queuedReports = Collections.synchronizedSet(new HashSet<Object>());

	public MsgService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDbPublishingDao = new DBPublishingDao(getApplicationContext());
		// One worker thread runs tasks in submission order, so two reports never publish at the
		// same time and the shared lists are not touched by two tasks at once.
		executors = Executors.newSingleThreadExecutor();
	}

	@Override
	public void onDestroy() {
		// shutdown lets tasks already queued finish but accepts no new ones.
		executors.shutdown();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int start = 0;
		Log.i("msgServie", "onStartCommand:" + startId);
		// Both reset on every start command, so an image path seen during an earlier command is
		// not treated as a duplicate now.
		progress = 0;
		updataPicHashcode.clear();
		if (intent != null) {
			isMobileUpload = intent.getBooleanExtra("isMobileUpload", false);
			if (START_UPLOAD_UPDATE.equals(intent.getAction()) || START_UPLOAD_TRY.equals(intent.getAction())) {
				// Without a user code nothing is published and 0 is returned instead of the
				// default start mode.
				if (StringUtils.isEmpty(UserConfig.getInstanse().getUserCode())) {
					return start;
				}
				DBReportEntityUtil dbUtil = DBReportEntityUtil
						.getInstance(getApplicationContext());
				// Status 203 is also what publishing writes back after each file, so a
				// half-published report is picked up again here.
				List<ReportEntity> reportList = dbUtil
						.queryByStatus(203);
				if (reportList.size() > 0) {
					for (int index = 0; index < reportList.size(); index++) {
						final ReportEntity report = reportList.get(index);
						ArrayList<UploadFileEntity> uploadFileArrays = report
								.getUploadFiles();
						if (uploadFileArrays == null) {
							return start;
						}
						// A pending report with no files left is removed and queued large-file
						// uploads are started.
						if (reportList.size() > 0 && uploadFileArrays.size() <= 0) {
							DBReportEntityUtil.getInstance(getApplicationContext()).remove(report.getPersistentId());
							upLoadLargeFile();
						}
						// Stops the loop, so reports after an emptied one wait for a later start
						// command.
						if (report.getUploadFiles().size() == 0) {
							break;
						}
						// Gives each file its hash and removes repeated paths before the report is
						// queued.
						checkFileIsRepeat(report);
						boolean newFunction = true;
						
						if(!newFunction) {
							for (int i = 0; i < report.getUploadFiles().size(); i++) {
								final UploadFileEntity ulFile = report.getUploadFiles()
										.get(i);
								if (ulFile.getImgFile() == null
										|| !ulFile.getImgFile().exists()) {
									Intent in = new Intent();
									in.setAction("com.zalvono.androidclient.tdtuku.publish");
									in.putExtra("filePath", "noFile");
									in.putExtra("position", index);
									sendBroadcast(in);
									break;
								} else {
									checkPicIsExistOnRemote(report, ulFile);
								}
							}
						} else {
							// add returns false for an id already queued, so repeated start
							// commands do not queue the same report twice.
							if (queuedReports.add(report.getPersistentId())) {
								executors.execute(new PublishingTask(report));
							}
						}
					}
				} else {
					upLoadLargeFile();
				}
			} else if (START_UPLOAD_STOP.equals(intent.getAction())) {
				stopSelf();
				MLog.d("msgService stop");
			}
			// Uses Service's default start mode as the return value; the early returns above
			// return 0.
			start = super.onStartCommand(intent, flags, startId);
		}
		return start;
	}

	private synchronized void checkPicIsExistOnRemote(final ReportEntity report,
			final UploadFileEntity ulFile) {
		ProtocolService.checkPicIsExistOnRemote(getApplicationContext(), ulFile, new SimpleRequestCallBack<BaseEntity>() {

			@Override
			public void onSuccess(BaseEntity entity) {
				publishLiveFile(report, ulFile, true);
			}

			@Override
			public void onFailure(HttpException error) {
				// Exception codes 27 and 28 still lead to publishing, with isUpImage true and
				// false respectively; any other failure broadcasts the fail action.
				if (error.getExceptionCode() == 27) {
					publishLiveFile(report, ulFile, true);
				} else if (error.getExceptionCode() == 28) {
					publishLiveFile(report, ulFile, false);
				} else {
					sendFailed(ulFile.getContentId());
				}
			}
		});
	}

	/**
	 * 本次发布的文件去重
	 */
	private void checkFileIsRepeat(ReportEntity reportEntity) {
		// Keeps the first entry for each absolute path; for example, files A, B, A become A, B,
		// and the third entry's upload record is deleted if it has an image id.
		ArrayList<UploadFileEntity> newEntities = new ArrayList<UploadFileEntity>();
		ArrayList<UploadFileEntity> entities = reportEntity.getUploadFiles();
		for (int i = 0; i < entities.size(); i++) {
			setPicHashCode(entities.get(i));
			boolean flag = checkFilePicCode(entities.get(i));
			if (!flag) {
				newEntities.add(entities.get(i));
			} else {
				if (!StringUtils.isEmpty(entities.get(i).getImgId())) {
					DBMgr.getInstance().delUlRecord(
							UserConfig.getInstanse(getApplicationContext())
									.getUserCode(), entities.get(i).getImgId());
				}
			}
		}
		reportEntity.setUploadFiles(newEntities);
	}

	/**
	 * Holds absolute paths, not hashes; shared by checkFilePicCode, onStartCommand and
	 * shareAndUpload, which clear it.
	 */
	private List<String> updataPicHashcode = Collections.synchronizedList(new ArrayList<String>());

	private boolean checkFilePicCode(UploadFileEntity ulFile) {
		boolean flag = false;
		// Entries without an image file are never counted as duplicates and add nothing to the
		// list.
		if (ulFile.getImgFile() == null) {
			return flag;
		}
		// Iterating a synchronized list needs its lock, and holding the lock also makes the check
		// and the add one step.
		synchronized (updataPicHashcode) {
			// 相等说明有重复的
			for (String picCode : updataPicHashcode) {
				if (picCode.equals(ulFile.getImgFile().getAbsolutePath())) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				updataPicHashcode.add(ulFile.getImgFile().getAbsolutePath());
			}
		}
		return flag;
	}

	/**
	 * Callback form of the publishing step; the server answer is handled on the callback instead
	 * of on the executor thread.
	 */
	private synchronized void publishLiveFile(final ReportEntity report, final UploadFileEntity ulFile,
			final boolean isUpImage) {
		ulFile.setImgType(2);
		ulFile.setUseType(1);
		Utils.readPicture(ulFile.getSourceImageFile().getAbsolutePath(), ulFile);
		
		ProtocolService.publishLive(getApplicationContext(), ulFile, isUpImage,
		new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MLog.d("发送消息===" + responseInfo.result);
				Gson gson = new Gson();
				Type type = new TypeToken<FtpUlPathEntity>() {
				}.getType();
				FtpUlPathEntity ftpUlEntity = gson.fromJson(responseInfo.result, type);
				if (ftpUlEntity != null && ftpUlEntity.isSuccess()) {
					if (ulFile.getImgFile() != null) {
						// 待删除的文件集合
						filePaths.add(ulFile.getImgFile().getAbsolutePath());
					}
					// The file is removed before the report is saved again with 203, so a restart
					// does not publish it a second time.
					report.getUploadFiles().remove(ulFile);
					DBReportEntityUtil
							.getInstance(getApplicationContext()).update(
									report, 203);
					progress++;
					updatePublishingDb(ulFile);
					Intent in = new Intent();
					in.setAction("com.zalvono.androidclient.tdtuku.publish");
					in.putExtra("count", progress);
					in.putExtra("contentId", ulFile.getContentId());
					sendBroadcast(in);
					FtpUlPathData pathData = ftpUlEntity.getFtpUlPathData();
					if (pathData != null) {
						ulPathData.add(pathData);
						// 往ftp上传图片
						if (pathData.getImgId() != null) {
							if (ulFile != null
									&& ulFile.getSourceImageFile() != null) {
								upload(report, ulFile);
							} else {
								ToastUtils.show(MsgService.this,
										R.string.no_file4);
							}
						}
					} else {
						// Without path data only the report's last file finishes the report.
						if (report.getUploadFiles().size() <= 0) {
							if (ulFile != null
									&& ulFile.getSourceImageFile() != null) {
								shareAndUpload(report, ulFile);
							} else {
								ToastUtils.show(MsgService.this,
										R.string.no_file4);
							}
						}
					}
				} else {
					sendFailed(ulFile.getContentId());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				sendFailed(ulFile.getContentId());
			}
		});
	
	}
	
	private void sendFailed(String contentId) {
		Intent in = new Intent();
		in.setAction("com.zalvono.androidclient.tdtuku.publish.fail");
		in.putExtra("contentId", contentId);
		sendBroadcast(in);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 更新发布队列数据库
	 *
	 * @param ulFile
	 */
	private void updatePublishingDb(UploadFileEntity ulFile) {
		mDbPublishingDao.deleteUploadFile(ulFile.getImgId());
	}

	/**
	 * MD5计算
	 */
	private void setPicHashCode(UploadFileEntity ulFile) {
		// Stays empty when the file is missing or empty or hashing throws.
		String picHashCode = "";
		try {
			if (ulFile.getImgFile() != null && ulFile.getImgFile().exists()
					&& ulFile.getImgFile().length() > 0) {
				StringBuilder sb = new StringBuilder();
				// Produces the MD5 text, "#", and the byte length; for example, a 2048-byte file
				// gives its MD5 followed by "#2048".
				sb.append(
						HashUtil.getHash(ulFile.getImgFile().getAbsolutePath(),
								"MD5")).append("#")
						.append(ulFile.getImgFile().length());
				picHashCode = sb.toString();
			} else {
				ToastUtils.show(this, R.string.compress_img_error);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ulFile.setPicHashCode(picHashCode);

	}

	/**
	 * 根据图片id查找远端路径
	 */
	private String getRemotePathByFileId(String fileID) {
		// Returns the URL of the first entry whose image id matches, or null; fileID must not be
		// null because equals is called on it.
		String remotePath = null;
		if (ulPathData != null) {
			int size = ulPathData.size();
			for (int i = 0; i < size; i++) {
				FtpUlPathData pathData = ulPathData.get(i);
				if (fileID.equals(pathData.getImgId())) {
					remotePath = pathData.getUrl();
					return remotePath;
				}
			}
		}
		return remotePath;
	}

	private void upload(ReportEntity report, UploadFileEntity ulFile) {
		if (UserConfig.getInstanse(getApplicationContext())
				.getUserInfo() != null) {
			// An upload record is added only when the publish response gave a remote path for this
			// image id.
			if (!StringUtils.isEmpty(getRemotePathByFileId(ulFile.getImgId()))) {
				UploadFile file = new UploadFile(
						UserConfig.getInstanse(getApplicationContext())
								.getUserCode(), ulFile.getImgId(), ulFile
								.getSourceImageFile().length(),
						2, report.getTitle(),
						StringUtils.getToday(), getRemotePathByFileId(ulFile
								.getImgId()),
						ulFile.getSourceImageFile().getPath());
				UploadTaskMgr.getInstance().addRecord(file);
				notifyUploadSizeChange();
			}
			// Only the report's last file finishes it, whether or not a record was added.
			if (report.getUploadFiles().size() <= 0) {
				shareAndUpload(report, ulFile);
			}
		}
	}

	private void shareAndUpload(ReportEntity report, UploadFileEntity ulFile) {
		// Clears the path list so images from the next report are not seen as duplicates, removes
		// the report, and starts uploads only when no pending report remains.
		mDbPublishingDao.deletePublishing(report.getContentId());
		updataPicHashcode.clear();
        DBReportEntityUtil.getInstance(getApplicationContext()).remove(report.getPersistentId());
        List<ReportEntity> reportList = DBReportEntityUtil.getInstance(getApplicationContext())
                .queryByStatus(203);
        if (reportList.size() <= 0) {
            upLoadLargeFile();
        }
		for (String path : filePaths) {
			deleteFile(new File(path));
		}
		filePaths.clear();
	}

	private void upLoadLargeFile() {
		ArrayList<UploadFile> listFile = (ArrayList<UploadFile>) DBMgr
				.getInstance().getUlRecord(
						UserConfig.getInstanse(getApplicationContext())
								.getUserCode());

		// Uploads start only when getNetStates returns 0 or the start intent allowed mobile
		// upload; otherwise the records stay in DBMgr.
		if (0 == PhoneInfoUtils
				.getNetStates(MsgService.this) || isMobileUpload) {
			for (int i = 0; i < listFile.size(); i++) {
				UploadFile temp = listFile.get(i);
				UploadTool.startUploadAction(getApplicationContext(), temp.getFileID(),
						temp.getTotalSize(), temp.getType(),
						temp.getFileName(), StringUtils.getToday(),
						temp.getRemoteFilePath(), temp.getLocalFilePath());
			}
		}
	}

	private void deleteFile(File file) {
		if (file != null && file.exists()) {
			// The result of delete is not checked.
			file.delete();
		}
	}

	/**
	 * 停止该服务
	 *
	 * @param cxt
	 */
	public static void stop(Context cxt) {
		// startService creates the service if it is not running, and onStartCommand then calls
		// stopSelf for this action.
		Intent in = new Intent();
		in.setAction(START_UPLOAD_STOP);
		in.setPackage(cxt.getPackageName());
		cxt.startService(in);
	}

	private void notifyDynamic(String contentId, int progress) {
		Intent in = new Intent();
		// Uses the same action as the progress broadcast, with a count computed by the caller.
		in.setAction("com.zalvono.androidclient.tdtuku.publish");
		in.putExtra("count", progress);
		in.putExtra("contentId", contentId);
		sendBroadcast(in);
	}

	private void notifyUploadSizeChange() {
		Intent in = new Intent();
		in.setAction("com.zalvono.androidclient.tdtuku.uploadtask.size.change");
		sendBroadcast(in);
	}

	/**
	 * Publishes one report synchronously on the executor thread, file by file.
	 */
	private class PublishingTask implements Runnable {
		private ReportEntity mReportEntity;

		public PublishingTask(ReportEntity report) {
			this.mReportEntity = report;
		}

		@Override
		public void run() {
			boolean error = false;
			try {
				// Always takes the head; pulish removes it on success and throws on failure, so
				// the loop ends either way.
				while (mReportEntity.getUploadFiles().size() > 0) {
					UploadFileEntity file = mReportEntity.getUploadFiles().get(
							0);
					file.setImgType(2);
					file.setUseType(1);
					Utils.readPicture(file.getSourceImageFile().getAbsolutePath(),
							file);
					pulish(file);
				}
			} catch (HttpException e) {
				error = true;
				e.printStackTrace();
			} catch (IOException e) {
				error = true;
				e.printStackTrace();
			} catch (Exception e) {
				error = true;
				e.printStackTrace();
			}
			// One failure broadcast for the whole report, carrying its content id; unpublished
			// files stay in the stored report.
			if (error) {
				sendFailed(mReportEntity.getContentId());
			}
			queuedReports.remove(mReportEntity.getPersistentId());
		}

		private void pulish(UploadFileEntity file) throws HttpException,
				IOException, Exception {
			// Blocking existence check; the image body is sent only when the hash is not already
			// on the server.
			boolean exist = ProtocolService.checkPicIsExistOnRemote(file
					.getPicHashCode());

			String json = ProtocolService.publishLive(MsgService.this, file,
					!exist);
			Gson gson = new Gson();
			Type type = new TypeToken<FtpUlPathEntity>() {
			}.getType();
			final FtpUlPathEntity ftpEntity = gson.fromJson(json, type);
			if (ftpEntity.isSuccess()) {
				mReportEntity.getUploadFiles().remove(file);
				DBReportEntityUtil.getInstance(getApplicationContext()).update(
						mReportEntity, 203);
				updatePublishingDb(file);
				// The count is files done so far; for example, a max count of 5 with 2 files left
				// sends 3.
				notifyDynamic(
						file.getContentId(),
						mReportEntity.getMaxCount()
								- mReportEntity.getUploadFiles().size());
				FtpUlPathData pathData = ftpEntity.getFtpUlPathData();
				if (pathData != null) {
					ulPathData.add(pathData);
					// 往ftp上传图片
					if (pathData.getImgId() != null) {
						if (file != null && file.getSourceImageFile() != null) {
							upload(mReportEntity, file);
						} else {
							ToastUtils.show(MsgService.this, R.string.no_file4);
						}
					}
				} else if (mReportEntity.getUploadFiles().size() <= 0) {
					shareAndUpload(mReportEntity, file);
				}
			} else {
				// 发布失败时结束循环，由run统一通知失败
				throw new Exception("publish failed");
			}
		}
	}

}
