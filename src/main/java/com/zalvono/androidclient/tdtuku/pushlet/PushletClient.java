/*
 * Long-polls a chat push server over HTTP on its own thread. Each turn of run() opens a POST to
 * the refresh URL, reads the whole response into a string, decodes it with Gson into a
 * ChatRefreshEntity and hands each data part to the PushletClientListener. A refresh event in the
 * response sets the pause before the next request; errors back off three seconds. The reader field
 * is shared by run(), refresh() and disconnect(), and clearing the listener through disconnect()
 * is what stops the loop.
 */
package com.zalvono.androidclient.tdtuku.pushlet;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvono.androidclient.tdtuku.entity.ChatRefreshEntity;
import com.zalvono.androidclient.tdtuku.entity.EventEntity;
import com.zalvono.androidclient.tdtuku.listener.PushletClientListener;
import com.zalvono.androidclient.tdtuku.task.ConfigMgr;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 聊天服务客户端 通过http协议  每次发送参数查询服务端是否有未读消息 聊天消息 消息推送
 */
public class PushletClient implements Runnable, Protocol {

	private static final String TAG = "PushletClient : ";
	/**
	 * Response stream of the request in flight. Each loop turn closes and replaces it, and
	 * refresh() and disconnect() may also close it and set it to null.
	 */
	private Reader reader;
	/**
	 * Non-null while the client should keep polling; run() checks it at the top of every turn.
	 */
	private PushletClientListener listener;
	private String id;
	private String usercode;
	private String clientId;
	private Context mContext;
	private String mBaseValues;

	public PushletClient(Context context, PushletClientListener aListener,
			String id, String usercode, String imei) {
		mContext = context;
		this.listener = aListener;
		this.id = id;
		this.usercode = usercode;
		this.clientId = imei;
		mBaseValues = ChatMessageUtils.getBaseValues(clientId);
	}

	/**
	 * The new token and user code apply from the next URL built by getRefreshUrl; a request
	 * already open keeps the old ones.
	 */
	public void setSelfInfo(String id, String usercode) {
		this.id = id;
		this.usercode = usercode;
	}

	@Override
	public void run() {
		ChatMessageUtils.printLog(TAG + "Start run()");
		// Set after the first failure so onError fires once per streak of failed turns; a turn
		// that decodes a successful response resets it.
		boolean haveError = false;
		while (true) {
			try {
				closeReader();
				// openURL returns null instead of throwing when the connection fails, so reader
				// can be null here. parseJson then yields null and the turn takes the error path
				// with a 3 s back-off.
				reader = openURL(getRefreshUrl());
			} catch (Throwable t) {
				MLog.w("Exception in run() ", t.toString());
			}

			// disconnect() drops the listener: the loop ends, and this turn keeps the one it started with
			PushletClientListener listener = this.listener;
			if (listener == null) {
				closeReader();
				break;
			}
			String refreshInfo;
			try {
				// Blocks until the server ends the response. A read failure reports onError and
				// ends the thread for good, unlike decode failures, which retry.
				refreshInfo = parseJson(reader);
			} catch (Throwable t) {
				listener.onError("exception during receive: " + t);
				closeReader();
				return;
			}
			ChatRefreshEntity refreshEntity = null;
			try {
				if (refreshInfo == null || refreshInfo.length() == 0) {
					MLog.w("mylog", "refresh info is null");
				} else {
					Gson gson = new Gson();
					Type type = new TypeToken<ChatRefreshEntity>() {
					}.getType();
					refreshEntity = gson.fromJson(refreshInfo, type);
				}

				// A null body, a null Gson result or a response whose isSuccess() is false all
				// land here. For example, an unreachable server gives refreshInfo null, then
				// refresh(3000) sleeps 2500 ms before the next request.
				if (refreshEntity == null || !refreshEntity.isSuccess()) {
					ChatMessageUtils.printLog(TAG + "refreshInfo = " + refreshInfo);
					if(!haveError){
						haveError = true;
						listener.onError("refresh info is null or error");
					}
					// 延时3秒
					long refreshTime = 3000;
					refresh(refreshTime); // 继续阻塞
				} else {
					if (refreshEntity.getDatas0() != null && refreshEntity.getDatas0().size() > 0) {
						listener.onData0(refreshEntity.getDatas0());
						ChatMessageUtils.printLog(TAG + "refreshInfo = " + refreshInfo);
					}
					if (refreshEntity.getDatas1() != null && refreshEntity.getDatas1().size() > 0) {
						listener.onData1(refreshEntity.getDatas1());
						ChatMessageUtils.printLog(TAG + "refreshInfo = " + refreshInfo);
					}
					if (refreshEntity.getDatas2() != null && refreshEntity.getDatas2().size() > 0) {
						listener.onData2(refreshEntity.getDatas2());
					}
					// Unlike the three lists above, datas3 is forwarded whenever it is present,
					// with no emptiness check.
					if(refreshEntity.getDatas3() != null){
						listener.onData3(refreshEntity.getDatas3());
					}
					if (refreshEntity.getEvents() != null) {
						for (EventEntity event : refreshEntity.getEvents()) {
							String eventType = event.getEventType();
							// An event with a null type throws here, and the catch below treats
							// that like any other processing error.
							if (eventType.equals(E_REFRESH)) {
								if (isRunningForeground(mContext)) {
									// The server's wait is used as milliseconds, and refresh()
									// sleeps 500 ms less, so a wait of 5000 gives a 4500 ms pause.
									long refreshTime = Long.valueOf(event.getWait());
									refresh(refreshTime); // 继续阻塞
								} else {
									// In the background the server's wait is ignored: 60000 gives
									// a 59500 ms sleep.
									refresh(1000 * 60); // 继续阻塞
								}
							} else if (eventType.equals(E_REFRESH_ACK) || eventType.equals(E_HEARTBEAT)) {
							} else if (eventType.equals(E_ABORT)) { // 服务器中断
								// Only notifies; the loop keeps polling.
								listener.onAbort();
							} else if (eventType.equals(E_NACK)) { // 错误
								ChatMessageUtils.printLog(TAG + "refreshInfo = " + refreshInfo);
								// A nack stops polling: the reader is closed and run() returns, so
								// a new thread is needed to resume.
								listener.onError("nack");
								closeReader();
								return;
							} else {
								ChatMessageUtils.printLog(TAG + "unsupported event type received: " + eventType);
							}
						}
					}
					haveError = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 延时3秒
				long refreshTime = 3000;
				if(!haveError){
					haveError = true;
					listener.onError("error when process refresh info");
				}
				refresh(refreshTime); // 继续阻塞
			}
		} // while true
		// Reached only through the break at the top of the loop; the nack and read-failure exits
		// return before this.
		ChatMessageUtils.printLog(TAG + "listener is null");
	}

	/** Close the currently open reader and drop the listener, which ends the receive loop. */
	public void disconnect() {
		ChatMessageUtils.printLog(TAG + "start disconnect()");
		// Cleared before the reader is closed, so the run loop sees no listener on its next turn
		// even if the close fails.
		listener = null;
		// Close currently open connection by closing the underlying stream.
		if (reader != null) {
			try {
				reader.close();
				ChatMessageUtils.printLog(TAG + "Closed reader ok");
			} catch (Exception e) {
				// Nothing to do.
				e.printStackTrace();
			} finally {
				reader = null;
			}
		}
		ChatMessageUtils.printLog(TAG + "end disconnect()");
	}

	// --- Private methods
	private Reader openURL(String aURL) throws PushletException {
		InputStream is = null;
		InputStreamReader isr = null;
		Throwable err = null;
		try {
			URL url = new URL(aURL);
			HttpURLConnection sc = (HttpURLConnection) url.openConnection();
			
			sc.setUseCaches(false);
			sc.setDefaultUseCaches(false);
			sc.setDoInput(true);
			sc.setDoOutput(true);
			sc.setRequestMethod("POST");
			sc.setRequestProperty("Charset", "utf-8");
			// try to connect
			sc.connect();
			is = sc.getInputStream();
		} catch (Throwable t) {
			err = t;
		}
		
		// Any failure, including the PushletException thrown below, is only logged, so callers get
		// null rather than an exception.
		try {
			if (is == null) {
				throw new PushletException("Cannot open or instantiate URL err=" + err);
			}
			isr = new InputStreamReader(is);
		} catch (Throwable e) {
			MLog.w("openURL() could not open " + aURL, e.toString());
		}
		return isr;
	}

	/**
	 * Reads the entire response one char at a time until end of stream. No JSON is parsed here: an
	 * empty body gives "" and a null reader gives null.
	 */
	private String parseJson(Reader aReader) throws IOException {
		char ch;
		int i;

		StringBuffer preparsed = new StringBuffer(24);

		if (aReader != null) {
			while ((i = aReader.read()) != -1) {
				ch = (char) i;
				preparsed.append(ch);
			}
		} else {
			return null;
		}
		return preparsed.toString();
	}

	/**
	 * Sleeps wait minus 500 ms when that is positive, so waits of 500 or less do not sleep, then
	 * closes the reader so run() opens a fresh request. An interrupted sleep returns early and
	 * leaves the reader for closeReader() in run().
	 */
	private void refresh(long wait) {
		// The full refresh url carries the session token, so only the base url is logged
		ChatMessageUtils.printLog(TAG + "url = " + getAbsoluteUrl());
		try {
			ChatMessageUtils.printLog(TAG + "refresh = " + wait);
			if ((wait - 500) > 0) {
				ChatMessageUtils.printLog(TAG + "sleep = " + (wait - 500));
				Thread.sleep(wait - 500);
			}
		} catch (Throwable t) {
			MLog.w("abort while refresing", t.toString());
			return;
		}
		// Goto next post
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			reader = null;
		}
		
	}

	private void closeReader() {
		Reader r = reader;
		reader = null;
		if (r != null) {
			try {
				r.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares the package of the top activity of the most recent task with this app's
		// package; only that one task is checked.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!StringUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(context.getPackageName())) {
			return true;
		}
		return false;
	}

	/**
	 * The query is the base URL, then mBaseValues, clientId, eventType=refresh, token=id and
	 * self=usercode, all read from the fields at call time.
	 */
	private String getRefreshUrl() {
		StringBuffer url = new StringBuffer(getAbsoluteUrl());
		url.append(mBaseValues);
		url.append("&").append(P_CLIENTID).append("=").append(clientId);
		url.append("&").append(P_EVENT).append("=").append(E_REFRESH);
		url.append("&").append(P_ID).append("=").append(id);
		url.append("&").append(P_SELF).append("=").append(usercode);
		return url.toString();
	}

	private String getAbsoluteUrl() {
		return new StringBuilder().append(ConfigMgr.getMessageBaseUrl()).append("sinopush/push/pushlet.json").append("?tkId=").append(
				"4").toString();
	}
}
