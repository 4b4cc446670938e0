package com.zalvono.androidclient.tdtuku.task.download;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;

public class LoadingImgTask extends AsyncTask<String, Integer, String> {

	private String TAG = "LoadingImageTask";
	private String fileUrl;// 下载串
	private String savePath;// 保存文件的路径
	private File cacheFile;// 用于存储需要下载的图片
	private boolean flag = false;// 加载的磁盘的loading页是否与当前仍然展示的相同

	public LoadingImgTask(Context context, String url, String savePath) {
		this.fileUrl = url;
		this.savePath = savePath;
		File saveFile = new File(savePath);
		File dirFile = saveFile.getParentFile();
		// loading页的url不变，则无需重新下载
		String filepath = MethodUtils.getStringConfig(context, "loadingurl");
		if (filepath != null && filepath.equals(url)) {
			flag = true;
		} else {
			flag = false;
			MethodUtils.updateStringConfig(context, "loadingurl", url);
		}
		
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		cacheFile = new File(dirFile, "temp.jpg");
	}

	@Override
	protected String doInBackground(String... params) {
		if (flag) {
			MLog.d("mylog", "loading 页没有变化，不需要下载");
			return null;
		}
		return requestDownlaodData();
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null && cacheFile.exists()) {
			File targetFile = new File(savePath);
			if (cacheFile.renameTo(targetFile)) {
				MLog.d("mylog", "文件重命名成功===============" + cacheFile.getPath());
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		cacheFile.delete();
		super.onCancelled();
	}

	private String requestDownlaodData() {
		AndroidHttpClient client = null;
		InputStream content = null;
		HttpEntity entity = null;
		OutputStream output = null;
		try {
			client = AndroidHttpClient.newInstance("Android");
			MLog.d("mylog", "下载imgUrl===============" + fileUrl);
			HttpPost request = new HttpPost(fileUrl);
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				MLog.e(TAG, "执行下载操作时，server返回状态码错误=" + statusCode);
				return null;
			}
			entity = response.getEntity();
			if (entity == null) {
				MLog.d(TAG, "server返回HttpEntity对象为空");
				return null;
			}
			long fileSize = entity.getContentLength();
			MLog.d("mylog", "文件存储位置===" + cacheFile + " ,fileSize:" + fileSize);
			content = entity.getContent();
			output = new FileOutputStream(cacheFile);
			byte[] buffer = new byte[4096];
			int len = -1;
			while ((len = content.read(buffer)) != -1) {
				if (isCancelled()) {
					break;
				}
				output.write(buffer, 0, len);
			}
			if (fileSize != cacheFile.length() && (fileSize >= 0 || isCancelled())) {
				cacheFile.delete();
			} else {
				MLog.d("loading页下载成功 ,存储位置= " + cacheFile.getAbsolutePath() + " ,下载后文件大小："
						+ cacheFile.length());
				return cacheFile.getPath();
			}
		} catch (Exception e) {
			e.toString();
		} finally {
			try {
				if (output != null) {
					output.flush();
					output.close();
				}
				if (content != null) {
					content.close();
				}
				if (entity != null) {
					entity.consumeContent();
				}
				if (client != null) {
					client.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}
}
