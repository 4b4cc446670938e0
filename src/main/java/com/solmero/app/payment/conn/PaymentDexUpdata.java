/*
 * Decides on a background thread whether the payment plugin jar must be replaced, puts the new
 * copy into the Payment's dexInputFile, and then opens PaymentActivity with that Payment. The
 * constructor records the MD5 of the current jar; start2 shows a loading dialog and starts the
 * thread; run calls checkUpdate, which learns the expected MD5 from the bundled asset or the
 * update server, then copies or downloads the jar in an order set by loadPluginIndex. The dialog
 * and progress view are static and so shared by every instance; run finishes by posting
 * UpdateRunnable whatever the outcome.
 */
package com.solmero.app.payment.conn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.solmero.app.payment.api.Payment;
import com.solmero.app.payment.config.ServerConfig;
import com.solmero.app.payment.maker.PaymentActivity;
import com.solmero.app.payment.util.PaymentPrefs;
import com.solmero.app.payment.util.PaymentUtilsEx;
import com.solmero.app.payment.widget.LoadingDialog2;
import com.solmero.app.payment.widget.ProgressScreenPre;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDexUpdata implements Runnable {

	/**
	 * MD5 of the jar already on disk, taken once in the constructor; null if there is no jar yet,
	 * which forces an update.
	 */
	private String clientJarMd5 = null;
	/**
	 * Expected MD5, from the bundled asset in offline mode or from the server's fileMd5Str; null
	 * or empty means no update can be judged.
	 */
	private String serverJarMd5 = null;
	private String downloadUrl = null;
	/**
	 * Sent to the server as versionCode; its starting value is "0".
	 */
	private String versionCode = "0";
	private String channelCode;//更新服务器
	private boolean running = false;
	/** -1: 未检测, 0: 失败, 1: 已下载, 2: 无需下载 */
	public byte resultCode = -1;
	Context context = null;
	private Payment payment = null;
	private int loadPluginIndex;
	private Handler postHandler;
	
	/**
	 * Static, so one dialog is reused across instances until dismissDialog drops it.
	 */
	private static ProgressScreenPre progressScreen = null;
	private static LoadingDialog2 loadingDialog = null;
	
	Handler messageHandler = new MessageHandler(this);
	
	public PaymentDexUpdata(Context context, Payment payment) {
		this.postHandler = new PostHandler(this);
		this.context = context;
		this.payment = payment;
		this.clientJarMd5 = calcFileMd5(payment.dexInputFile);
	}
	/**
	 * 计算文件MD5值
	 * @param file
	 * @return
	 */
	@SuppressWarnings("resource")
	private String calcFileMd5(File file) {
		String md5Str = null;
		if (file != null && file.isFile()) {
			MessageDigest digest = null;
			FileInputStream in = null;
			byte buffer[] = new byte[1024];
			int len;
			
			try {
				digest = MessageDigest.getInstance("MD5");
				in = new FileInputStream(file);
				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Any read or digest failure returns null rather than a partial hash.
				return md5Str;
			}
			
			// Signum 1 keeps the digest non-negative and %032x pads with zeros, so a digest
			// starting with byte 0x0a yields "0a..." in 32 lowercase hex digits.
			BigInteger bigInt = new BigInteger(1, digest.digest());
			md5Str = String.format("%032x", bigInt);
		}
		
		return md5Str;
	}
	
	/**
	 * Same hashing as calcFileMd5 but for any stream; it closes the stream it is given on success.
	 */
	private String calcStreamMd5(InputStream in) {
		String md5Str = null;
		if (in != null) {
			MessageDigest digest = null;
			byte buffer[] = new byte[1024];
			int len;
			
			try {
				digest = MessageDigest.getInstance("MD5");
				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}
				in.close();
				in = null;
			} catch (Exception e) {
				e.printStackTrace();
				return md5Str;
			}
			
			BigInteger bigInt = new BigInteger(1, digest.digest());
			md5Str = String.format("%032x", bigInt);
		}
		
		return md5Str;
	}
	
	private HttpClient createHttpClient(int connectTimeout, int socketTimeout){
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParms = httpClient.getParams();
		
		//设置连接环境请求超时
		HttpConnectionParams.setConnectionTimeout(httpParms, connectTimeout);
		//设置IO流传输超时时长
		HttpConnectionParams.setSoTimeout(httpParms, socketTimeout);
		return httpClient;
	}
	
	public static void hideProgress() {
		if (progressScreen != null) {
			progressScreen.stop();
		}
	}
	
	public static void dismissDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Nulling lets the next showProgress build a fresh dialog with its own context;
			// hideProgress by contrast keeps the objects.
			loadingDialog = null;
		}
	}
	
	/**
	 * 解析更新接口返回的下载地址和压缩包MD5值
	 * @param json
	 * @return
	 */
	private boolean parseUpdateResponse(String json) {
		if(json.length() > 0)
		{
			try {
				JSONObject jsonObject = new JSONObject(json);
				// optString returns an empty string for a missing key, so a reply without error
				// "0" is rejected; a reply with error "0" but no fileMd5Str leaves serverJarMd5
				// empty, which checkUpdate treats as nothing to update.
				if(jsonObject.optString("error").equals("0")) {
					this.downloadUrl = jsonObject.optString("filePath");
					this.serverJarMd5 = jsonObject.optString("fileMd5Str");
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
		
	private List buildParams() {
		List pairs = new ArrayList();
		
		pairs.add(new BasicNameValuePair("channelCode", channelCode));
		pairs.add(new BasicNameValuePair("versionCode", String.valueOf(versionCode)));
		
		PaymentUtilsEx.log("pairs:" + pairs.toString());
		
		return pairs;
	}
	
	/**
	 * 从assets文件夹中拷贝Jar包
	 * @return
	 */
	private boolean downloadDexFromAssets() {
		InputStream in = null;
		OutputStream out = null;
		
		try {
			in = context.getAssets().open("PaymentRealDex.jar");
			if(in != null) {
				// No MD5 check here; the asset overwrites the current jar as it is.
				out = new BufferedOutputStream(new FileOutputStream(payment.dexInputFile));
				byte buffer[] = new byte[1024 * 80];
				int bytesRead;
				
				while ((bytesRead = in.read(buffer)) > 0) {
					out.write(buffer, 0, bytesRead);
				}
				out.flush();
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				PaymentUtilsEx.log("downloadDexFromAssets");
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	private boolean downloadDexFromUrl() {
		URL url = null;
		URLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		
		try {
			url = new URL(downloadUrl);
			conn = url.openConnection();
			conn.setReadTimeout(60000);
			conn.setConnectTimeout(60000);
			conn.connect();
			
			in = conn.getInputStream();
			if(in != null) {
				out = new BufferedOutputStream(new FileOutputStream(payment.dexInputFile));
				byte buffer[] = new byte[1024 * 80];
				int bytesRead;
				
				while ((bytesRead = in.read(buffer)) > 0) {
					out.write(buffer, 0, bytesRead);
				}
				out.flush();
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				String downloadedMd5 = calcFileMd5(payment.dexInputFile);
				// The file is kept only if it matches serverJarMd5 ignoring case; an empty
				// expected value or unreadable file also fails and deletes it, so the caller can
				// fall back to the asset.
				if (TextUtils.isEmpty(serverJarMd5) || downloadedMd5 == null || !serverJarMd5.equalsIgnoreCase(downloadedMd5)) {
					PaymentUtilsEx.log("downloadDexFromUrl: md5 mismatch");
					payment.dexInputFile.delete();
					return false;
				}
				PaymentUtilsEx.log("downloadDexFromUrl");
				return true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * 检测更新，如果有,则删除旧的jar文件
	 */
	private boolean checkUpdate() {
		switch (this.loadPluginIndex) {
		case 1:
			//serverJarMd5来自assets文件夹
			try {
				// In offline mode the expected MD5 is that of the bundled asset; only if it can't
				// be read is the server asked.
				serverJarMd5 = calcStreamMd5(context.getAssets().open("PaymentRealDex.jar"));
			} catch (IOException e) {
				e.printStackTrace();
			} 
			
			if (serverJarMd5 == null) {
				String paymentUpdateString = postForm(ServerConfig.getUpdateUrl(), this.buildParams());
				if(paymentUpdateString != null && paymentUpdateString.trim().length() > 0) {
					PaymentUtilsEx.log("paymentUpdateString(" + paymentUpdateString.length() + "):" + paymentUpdateString);
					this.parseUpdateResponse(paymentUpdateString);
				}
			}
			break;
		default://在线
			String paymentUpdateString = postForm(ServerConfig.getUpdateUrl(), this.buildParams());
			if(paymentUpdateString != null && paymentUpdateString.trim().length() > 0) {
				PaymentUtilsEx.log("paymentUpdateString(" + paymentUpdateString.length() + "):" + paymentUpdateString);
				this.parseUpdateResponse(paymentUpdateString);
			}
			break;
		}
		
		PaymentUtilsEx.log("clientJarMD5:" + this.clientJarMd5 + "\nserverJarMD5:" + this.serverJarMd5);
		// No expected MD5 means no update; run then reports 2 if serverJarMd5 is empty but not
		// null, or 0 if null.
		if (TextUtils.isEmpty(serverJarMd5)) {
			return false;
		}
		// A missing or different local MD5 triggers a switch to new directories: the old index and
		// outdex directories for the stored time are deleted, and new ones named by the current
		// millisecond time are created and stored, so the next Payment constructor finds them.
		// E.g. stored 0 and now 12345 gives index12345 and outdex12345.
		if (TextUtils.isEmpty(this.clientJarMd5) || TextUtils.isEmpty(this.serverJarMd5) || (!this.clientJarMd5.equals(serverJarMd5))) {
			PaymentPrefs prefs = new PaymentPrefs(context);
			long pluginTime = prefs.getLong("time", 0L);
			File mDexInputDir = context.getDir("index" + String.valueOf(pluginTime), Context.MODE_PRIVATE);
			File mDexOutputDir = context.getDir("outdex" + String.valueOf(pluginTime), Context.MODE_PRIVATE);
			PaymentUtilsEx.deleteFile(mDexInputDir);
			PaymentUtilsEx.deleteFile(mDexOutputDir);
			
			
			//时间毫秒值
			long time = System.currentTimeMillis();
			payment.dexInputFile = new File(context.getDir("index" + time, Context.MODE_PRIVATE), "PaymentRealDex.jar");
			payment.dexOutputFile = context.getDir("outdex" + time, Context.MODE_PRIVATE);
			prefs.putLong("time", time);
			
			return true;
		}
		return false;
	}

	public String postForm(String url, List qparams) {
		String result = null;
		
		HttpPost post = new HttpPost(url);
		post.addHeader("Accept", "application/json");//设置可接受的类型
		try {
			post.setEntity(new UrlEncodedFormEntity(qparams, "UTF-8"));
			HttpResponse resp = this.createHttpClient(60000, 60000).execute(post);
			
			// Only an HTTP 200 body is returned; other statuses and any exception give null, which
			// callers treat as no server answer.
			if (resp != null && resp.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(resp.getEntity());
			}
		} catch (Exception e) {
			PaymentUtilsEx.log("sendMessagePOST:Exception = " + e.toString());
		}
		// abort releases the connection whether or not the call succeeded.
		if (post != null) {
			post.abort();
		}
		return result;
	}
	
	public void setLoadPluginIndex(int loadPluginIndex) {
		this.loadPluginIndex = loadPluginIndex;
	}

	/**
	 * 显示进度
	 * 
	 * @param context
	 */
	public void showProgress(Context context) {
		// Built once and reused while loadingDialog is set; setCancelable(false) keeps back
		// presses from closing it.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog2(context);
			progressScreen = new ProgressScreenPre(context);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			loadingDialog.addContentView(progressScreen, lp2);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
	}
	
	public void setChannelCode(String channeCode) {
		this.channelCode = channeCode;
	}
	
	/**
	 * 启动一次文件的检测
	 * 
	 * @param start 是否启动SDK
	 */
	public void start2(boolean start) {
		this.showProgress(this.context);
		// set before the thread starts, whose loop runs only while it is true
		this.running = true;
		new Thread(this).start();
	}
	
	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		
		// Runs one pass: running is cleared below before the loop test repeats.
		while (this.running) {
			
			if (this.checkUpdate()) {
				Message msg = new Message();
				msg.what = 1;
				// what 1 is sent to messageHandler just before any copy or download starts.
				messageHandler.sendMessage(msg);
				
				switch (this.loadPluginIndex) {
				// Offline mode tries the asset first and then the URL; online mode the reverse.
				// Either success gives 1, both failing gives 0.
				case 1:
					if (this.downloadDexFromAssets()) {
						this.resultCode = 1;
					} else if (this.downloadDexFromUrl()) {
						this.resultCode = 1;
					} else {
						this.resultCode = 0;
					}
					break;
				default://在线
					if (this.downloadDexFromUrl()) {
						this.resultCode = 1;
					} else if (this.downloadDexFromAssets()) {
						this.resultCode = 1;
					} else {
						this.resultCode = 0;
					}
					break;
				}
			} else if (serverJarMd5 != null) {// 无需更新
				this.resultCode = 2;
			} else {
				this.resultCode = 0;
			}
			
			this.running = false;
			
			if (this.resultCode == 0) {
				this.dismissDialog();
			} else if (this.resultCode == 1 || this.resultCode == 2) {
				// Results 1 and 2 both open PaymentActivity, with this Payment serialized into the
				// intent under "payment".
				Intent intent = new Intent(context, PaymentActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("payment", payment);
				intent.putExtras(mBundle);
				context.startActivity(intent);
				long endTime = System.currentTimeMillis();
				PaymentUtilsEx.log("检查下载 = " + (endTime - startTime));
			} else {
				this.dismissDialog();
			}
			
			// Posted on every outcome, after the dialog is dismissed or the activity is started.
			this.postHandler.post(new UpdateRunnable(this));
		}
	}

}
