/*
 * Records uncaught exceptions. init installs the singleton as the process-wide default handler and
 * keeps whichever handler was there before. uncaughtException writes a log file under the app's
 * files directory, then passes the same thread and throwable on to that earlier handler. The file
 * holds the time, thread name, device brand, model and SDK level, followed by the stack trace. A
 * failure while writing is only logged, so the hand-off to the earlier handler still happens.
 */
package com.zalvono.androidclient.tdtuku.task;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写到 files/crash/crash-时间.log，再交给原来的默认处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler sInstance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new CrashHandler();
		}
		return sInstance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check a second init would store this object as its own predecessor, and
		// uncaughtException would then call itself without end.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Any Throwable from saving is caught here, so a broken disk or a missing context
			// can't stop the original handler from running.
			saveCrashInfo(thread, ex);
		} catch (Throwable t) {
			Log.e(TAG, "saving crash info failed", t);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) throws IOException {
		Date now = new Date();
		File dir = new File(mContext.getFilesDir(), "crash");
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		// The file name carries milliseconds, so two crashes within the same second get separate
		// files.
		File file = new File(dir, "crash-"
				+ new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".log");
		PrintWriter writer = new PrintWriter(new FileWriter(file));
		try {
			writer.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
					.format(now));
			writer.println("thread=" + thread.getName());
			writer.println("brand=" + Build.BRAND + " model=" + Build.MODEL + " sdk="
					+ Build.VERSION.SDK_INT);
			ex.printStackTrace(writer);
		} finally {
			writer.close();
		}
		Log.e(TAG, "crash saved to " + file, ex);
	}
}
