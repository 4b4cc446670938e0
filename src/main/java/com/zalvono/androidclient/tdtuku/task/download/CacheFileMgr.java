package com.zalvono.androidclient.tdtuku.task.download;

import android.content.Context;

import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 缓存文件(语音等)下载管理: one FileDlTask per file id at a time. A file already on disk is
 * reported at once; FileDlTask calls delCacheData when its download ends.
 * Call from the main thread (FileDlTask is an AsyncTask).
 */
public class CacheFileMgr {

	private static CacheFileMgr instance = null;

	/** 正在下载的文件 */
	private Map<String, FileDlTask> taskMap = Collections.synchronizedMap(new HashMap<String, FileDlTask>());

	/**
	 * 文件下载成功的回调
	 */
	public interface FileCallBack {
		void success(String fileID);
	}

	private CacheFileMgr() {
	}

	public static synchronized CacheFileMgr getInstance() {
		if (instance == null) {
			instance = new CacheFileMgr();
		}
		return instance;
	}

	/**
	 * 下载文件,文件已存在时直接回调成功
	 * @param fileID 文件ID
	 * @param url 文件地址
	 * @param savePath 保存路径
	 * @param ctx 上下文
	 * @param callBack 下载成功的回调,可以为null
	 */
	public void downLoad(String fileID, String url, String savePath, Context ctx, FileCallBack callBack) {
		if (StringUtils.isEmpty(fileID) || StringUtils.isEmpty(url) || StringUtils.isEmpty(savePath)) {
			MLog.e("下载缓存文件时参数错误: fileID=" + fileID + " ,url=" + url + " ,savePath=" + savePath);
			return;
		}
		if (taskMap.containsKey(fileID)) {
			MLog.d("文件[" + fileID + "]正在下载中");
			return;
		}
		File file = new File(savePath);
		if (file.exists() && file.length() > 0) {
			if (callBack != null) {
				callBack.success(fileID);
			}
			return;
		}
		FileDlTask task = new FileDlTask(fileID, url, savePath, callBack, ctx);
		taskMap.put(fileID, task);
		task.execute();
	}

	/**
	 * 下载结束(成功或失败)后移除下载记录
	 * @param fileID 文件ID
	 */
	public void delCacheData(String fileID) {
		if (fileID != null) {
			taskMap.remove(fileID);
		}
	}
}
