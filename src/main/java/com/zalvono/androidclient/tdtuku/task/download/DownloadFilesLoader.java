/*
 * Builds the download list for the signed-in user off the main thread. It starts from the stored
 * records from StorageUtil, and copies of that user's queued FileBeans are placed in front. When
 * no user code is set, the result is null.
 */
package com.zalvono.androidclient.tdtuku.task.download;

import android.content.Context;
import android.os.AsyncTask;

import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.utils.StorageUtil;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

import java.util.List;

/**
 * 读取当前用户的下载记录: the stored records (state taken from the files on disk) plus copies of
 * the files still in the download queue.
 */
public class DownloadFilesLoader extends AsyncTask<Void, Void, List<FileBean>> {

	private Context mContext;

	public DownloadFilesLoader(Context context) {
		mContext = context.getApplicationContext();
	}

	@Override
	protected List<FileBean> doInBackground(Void... params) {
		String userID = UserConfig.getInstanse(mContext).getUserCode();
		if (StringUtils.isEmpty(userID)) {
			return null;
		}
		List<FileBean> datas = StorageUtil.getDownloadedApps(userID, mContext);
		List<FileBean> queue = DownloadTaskMgr.getInstance().getAppList();
		if (queue != null) {
			// Iteration runs inside synchronized(queue), so code that locks the same list can't
			// change it mid-loop.
			synchronized (queue) {
				for (FileBean app : queue) {
					if (userID.equals(app.getOwnerID())) {
						// A copy is added rather than the live queued bean, so the list holds a
						// snapshot. Each copy goes to index 0, which puts queued items first in
						// reverse queue order.
						FileBean temp = new FileBean();
						temp.obj2Serializable(app);
						datas.add(0, temp);
					}
				}
			}
		}
		return datas;
	}

}
