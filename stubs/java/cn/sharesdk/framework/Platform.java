// Stand-in for ShareSDK's Platform: not a real SDK; never holds an account, and authorize/showUser report onError.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;

	private PlatformActionListener listener;
	private final PlatformDb db = new PlatformDb();

	protected Platform(Context context) {
	}

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** There is no account to remove. */
	public void removeAccount() {
	}

	/** The listener gets onError(this, ACTION_AUTHORIZING, ...) on the main looper. */
	public void authorize() {
		fail(ACTION_AUTHORIZING);
	}

	/** The listener gets onError(this, ACTION_USER_INFOR, ...) on the main looper. */
	public void showUser(String account) {
		fail(ACTION_USER_INFOR);
	}

	private void fail(final int action) {
		final PlatformActionListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(() -> l.onError(this, action,
					new Throwable(getName() + " is not installed: not authorized")));
		}
	}
}
