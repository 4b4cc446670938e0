/*
 * Downloads one file over HTTP on an AsyncTask background thread and writes it to savePath.
 * doInBackground returns the saved path, or null on any failure. On the UI thread, onPostExecute
 * either reports success to the callback or removes the file on failure. onCancelled always
 * removes the file. Both onPostExecute and onCancelled then drop the fileID entry from
 * CacheFileMgr. With the three-argument constructor, fileID and the callback stay null, so no
 * success callback fires.
 */
package com.zalvono.androidclient.tdtuku.task.download;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;

public class FileDlTask extends AsyncTask<String, Integer, String> {
	private String TAG="ImgDownloadTask";
	private String fileUrl;
	private String savePath;
	private String fileID;
	private Context context;
	private CacheFileMgr.FileCallBack fileCallBack;
	
	public FileDlTask(String fileUrl, String savePath, Context ctx) {
		this.fileUrl	= fileUrl;
		this.savePath	= savePath;
		this.context	= ctx;
	}
	
	public FileDlTask(String fileID, String fileUrl, String savePath, CacheFileMgr.FileCallBack callBack, Context ctx) {
		this.fileID	= fileID;
		this.fileUrl	= fileUrl;
		this.savePath	= savePath;
		this.fileCallBack = callBack;
		this.context	= ctx;
	}

	@Override
	protected String doInBackground(String... params) {
		String filePath = requestDownlaodData();
		return filePath;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(result != null){
			if(fileCallBack != null){
				fileCallBack.success(fileID);
			}
		}else{
			StorageUtil.removeFile(savePath);
		}
		CacheFileMgr.getInstance().delCacheData(fileID);
		super.onPostExecute(result);
	}
	
	
	@Override
	protected void onCancelled() {
		// The loop stops writing on cancellation, so a partial file may remain and is removed
		// here.
		StorageUtil.removeFile(savePath);
		CacheFileMgr.getInstance().delCacheData(fileID);
		super.onCancelled();
	}

	/**
	 * http请求文件数据
	 * @return 下载成功时返回文件路径,否则返回null
	 */
	private String requestDownlaodData() {
		// Each early return below yields null, and the finally block releases whatever streams and
		// client were opened before that point.
		AndroidHttpClient httpClient = null;
		HttpEntity entity = null;
		InputStream input = null;
		OutputStream output = null;
		try {
			httpClient	= AndroidHttpClient.newInstance("Android");
			
			MLog.d("mylog", "下载imgUrl==============="+fileUrl);
			// The request is sent as a POST with no body.
			HttpPost httpPost = new HttpPost(fileUrl);
			HttpResponse response = httpClient.execute(httpPost);
			int responseCode = response.getStatusLine().getStatusCode();

			if (responseCode != HttpStatus.SC_OK) {
				MLog.e(TAG, "执行下载操作时，server返回状态码错误="+responseCode);
				return null;
			}

			entity = response.getEntity();
			if(entity == null){
				MLog.d(TAG, "server返回HttpEntity对象为空");
				return null;
			}
			// This is -1 when the server sends no length. The size check below then accepts any
			// download that was not cancelled.
			long fileSize = entity.getContentLength();
			MLog.d("mylog", "文件存储位置===" + savePath +" ,fileSize:"+fileSize);
			
			File imgFile = StorageUtil.createFile(savePath, context, true);
			// If the target file cannot be created, nothing is read, and the method falls through
			// to the final return null.
			if (imgFile != null && imgFile.exists()) {
				input = entity.getContent();
				output = new FileOutputStream(imgFile);
				int imgSize = 0;
				byte[] b = new byte[1024 * 4];
				while ((imgSize = input.read(b)) != -1) {
					// Cancellation is checked once per 4 KB chunk, so a cancel stops the transfer
					// within one read.
					if(isCancelled()){
						break;
					}
					output.write(b, 0, imgSize);
				}
				// Success if the written file length equals the reported content length, or the
				// length is unknown and the download was not cancelled.
				if(fileSize == imgFile.length() || (fileSize < 0 && !isCancelled())){
					MLog.d("loading页下载成功 ,存储位置= " + imgFile.getAbsolutePath() + " ,下载后文件大小："+imgFile.length());
					return imgFile.getPath();
				}else{
					// A length mismatch counts as failure and the partial file is removed.
					// Example: the server reports 2048 bytes but only 1024 were written before a
					// cancel.
					imgFile.delete();
				}
			}
		} catch (Exception e) {
			// 下载出错时返回null
		} finally {
			try {
				if (output != null) {
					output.flush();
					output.close();
				}
				if (input != null) {
					input.close();
				}
				if (entity != null) {
					// Consuming the entity releases the underlying connection before the client
					// itself is closed.
					entity.consumeContent();
				}
				if (httpClient != null) {
					httpClient.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
