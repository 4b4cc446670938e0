/*
 * Restores a session from the last login record kept by DBMgr. autoLogin uses password login when
 * the record has a phone number and an empty platform, decrypting the stored password with
 * AesEncrypt. It uses third-party login when a platform is set. Both paths run a silent
 * AbsLoginTask and report through LoginCallBack. preTime is the wall-clock time taken just before
 * the login starts, and onFail gets 0 whenever no login request was sent.
 */
package com.zalvono.androidclient.tdtuku.task;

import android.content.Context;

import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.LastLoginEntity;
import com.zalvono.androidclient.tdtuku.utils.AesEncrypt;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

public class LoginMgr {
    private static LoginMgr instance = null;

    private LoginMgr() {
    }

    /**
     * Lazily creates the single instance on the first call.
     */
    public static LoginMgr getInst() {
        if (instance == null) {
            instance = new LoginMgr();
        }
        return instance;
    }
    
    public void autoLogin(final Context ctx, final LoginCallBack handler) {
        LastLoginEntity lastLoginEty = DBMgr.getInstance().getLastLoginNum();
        if (lastLoginEty != null) {
            if (!StringUtils.isEmpty(lastLoginEty.getPhoneNumber()) && lastLoginEty.getPlatForm().equals("")) {
                final String account = lastLoginEty.getPhoneNumber();
                String pwd = null;
                String num = lastLoginEty.getPassword();
                try {
                    // A decryption failure is only printed. It leaves pwd null, which the empty
                    // check below turns into onFail(0).
                    pwd = AesEncrypt.decrypt("YOUR_AES_KEY_16B", num);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String passwd = pwd;
                MLog.d("执行自动登录操作 account=" + account);
                // Captured before the asynchronous login starts and handed back in both callbacks,
                // so each callback receives the start time of this attempt.
                final long preTime = System.currentTimeMillis();

                if (StringUtils.isEmpty(account) || StringUtils.isEmpty(passwd)) {// 账号或密码为空,直接回调失败
                    if (handler != null) {
                        handler.onFail(0);
                    }
                } else {
                    // false keeps the login silent, with no progress shown by the base handler.
                    new AbsLoginTask(false) {
                        @Override
                        public void success() {
                            if (handler != null) {
                                 // Passes the decrypted password, so the caller gets the plain
                                 // text rather than the stored encrypted value.
                                 handler.onSuccess(account, passwd, preTime);
                            }
                        }

                        @Override
                        public void fail(String errorInfo) {
                            if (handler != null) {
                                handler.onFail(preTime);
                            }
                        }
                    }.execute(account, passwd, ctx);// 异步执行登录
                }
            } else {// 第三方登录
                final long preTime = System.currentTimeMillis();
                // 第三方自动登录
                if (!lastLoginEty.getPlatForm().equals("")) {
                    // Sends only the platform and the platform user id; name, sex and icon go as
                    // empty strings.
                    new AbsLoginTask(false) {
                        @Override
                        public void success() {
                            if (handler != null) {
                                 // Third-party login has no account or password, so both are
                                 // passed as empty strings.
                                 handler.onSuccess("", "", preTime);
                            }
                        }

                        @Override
                        public void fail(String errorInfo) {
                            if (handler != null) {
                                handler.onFail(preTime);
                            }
                        }
                    }.executeThird(lastLoginEty.getPlatForm(), lastLoginEty.getPlatFormUserId(), "", "", "", ctx);
                } else {
                    // Reached when both the phone number and the platform are empty, which leaves
                    // nothing to log in with.
                    if (handler != null) {
                        handler.onFail(0);
                    }
                }
            }
        } else {
            MLog.d("没有取到最近登录记录，不执行自动登录操作");
            if (handler != null) {
                handler.onFail(0);
            }
        }
    }
    
    /**
     * onFail receives the attempt's preTime, or 0 when no login request was sent.
     */
    public interface LoginCallBack {
        void onSuccess(final String account, final String pwd, final long preTime);
        void onFail(final long preTime);
    }
}
