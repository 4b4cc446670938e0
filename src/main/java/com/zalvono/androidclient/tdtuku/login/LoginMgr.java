/*
 * Performs a silent relogin from the DBMgr last-login record, choosing a password login or a
 * third-party login by whether the stored platform is empty. Results go to LoginCallBack:
 * onFail(0) when no request was sent, otherwise onSuccess or onFail with the time in ms at which
 * the attempt started.
 */
package com.zalvono.androidclient.tdtuku.login;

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

	public static LoginMgr getInst() {
		if (instance == null) {
			instance = new LoginMgr();
		}
		return instance;
	}

	public interface LoginCallBack{
		void onSuccess(String account,String password,long preTime);
		void onFail(long preTime);
	}
	/** 自动登录 **/
	public void autoLogin(final Context context,final LoginCallBack handler) {
		// The record is written by AbsLoginTask after each successful login.
		LastLoginEntity lastLoginEty = DBMgr.getInstance().getLastLoginNum();
		// Password logins are stored with an empty platform; a record that has both a phone and a
		// platform takes the third-party branch.
		if (lastLoginEty != null) {
			// 先看是否有帐号和密码可以自动登录，没有再判断是否有可以快捷登录
			// 帐号登录
			if(!StringUtils.isEmpty(lastLoginEty.getPhoneNumber()) && lastLoginEty.getPlatForm().equals("")){
				final String account = lastLoginEty.getPhoneNumber();
				String pwd = null;
				try {
					String pass = lastLoginEty.getPassword();
					// If decryption throws, pwd stays null and the empty check below reports
					// onFail(0).
					pwd = AesEncrypt.decrypt("AES_KEY_16_CHARS",
							pass);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String passwd = pwd;
				MLog.d("执行自动登录操作 account=" + account);
				final long preTime = System.currentTimeMillis();
                if(StringUtils.isEmpty(account) || StringUtils.isEmpty(passwd)){
                    if(handler!=null){
                        handler.onFail(0);
                    }
                }else{
                    new AbsLoginTask(false){

                        @Override
                        public void success() {
                                if(handler!=null){
                                    // The decrypted password is passed back along with the account
                                    // and the start time.
                                    handler.onSuccess(account,passwd,preTime);
                                }
                        }

                        @Override
                        public void fail(String msg) {
                            if(handler!=null){
                                handler.onFail(preTime);
                            }
                        }


                    }.execute(account, passwd, context);
                }
				// 第三方快捷登录
			}else{
				final long preTime = System.currentTimeMillis();
				// Relogs with only the stored platform and platform user id; name, sex and icon
				// are sent empty, and success reports an empty account and password.
				if (!lastLoginEty.getPlatForm().equals("")) {
					new AbsLoginTask(false){

                        @Override
                        public void success() {
                            if(handler!=null){
                                handler.onSuccess("","",preTime);
                            }
                        }

                        @Override
                        public void fail(String msg) {
                            if(handler!=null){
                                handler.onFail(preTime);
                            }
                        }

                    }.executeThird(
									lastLoginEty.getPlatForm(),
									lastLoginEty.getPlatFormUserId(), "", "", "",
									context);
				} else if (handler != null) {
					// Reached when the record has neither a phone for password login nor a
					// platform.
					handler.onFail(0);
				}
			}
		} else {
			MLog.d("没有取到最近登录记录，不执行自动登录操作");
            if(handler!=null){
                handler.onFail(0);
            }
		}

	}

}
