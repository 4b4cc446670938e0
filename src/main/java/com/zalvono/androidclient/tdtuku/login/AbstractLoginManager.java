/*
 * Base for each login method: subclasses implement login() and finish through login(...) or
 * loginThrid(...). Each of these runs an AbsLoginTask and forwards its outcome to the callback set
 * with setCallback.
 */
package com.zalvono.androidclient.tdtuku.login;

import android.content.Context;

public abstract class AbstractLoginManager {

	protected abstract void login();

	protected void register() {};

	protected void loginThrid(Context context, String platform, String userId, String userName, String userSex, String userIcon, boolean isShowProgress) {
        // The callback field is read when the task finishes, not when it starts, so a callback
        // replaced in the meantime gets the result; with none set, the result is dropped.
        new AbsLoginTask(isShowProgress) {
            @Override
            public void success() {
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void fail(String msg) {
                if (callback != null) {
                    callback.fail(msg);
                }
            }
        }.executeThird(platform, userId, userName, userSex, userIcon, context);
		
	}
	protected void login(Context context, String userName, String password, boolean isShowProgress) {
        new AbsLoginTask(isShowProgress) {
            @Override
            public void success() {
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void fail(String msg) {
                if (callback != null) {
                    callback.fail(msg);
                }
            }
        }.execute(userName, password, context);
		
	}

	public interface LoginAndRegisterCallback {
		public void success();
		public void fail(String msg);
	}

	/**
	 * Set by LoginContext.login() just before login() is called.
	 */
	private LoginAndRegisterCallback callback;

	public void setCallback(LoginAndRegisterCallback callback) {
		this.callback = callback;
	}

	public LoginAndRegisterCallback getCallback() {
		return callback;
	}
}
