/*
 * Runs an asynchronous password login or third-party login through ProtocolService and turns the
 * server's JSON reply into calls on the subclass. Each execute method passes an anonymous handler
 * that parses the reply into a UserInfoEntity. When that entity is marked successful and has data,
 * the handler stores the user in the shared UserMgr and calls success(); password login also
 * caches the raw reply under "logindata" in DBMgr. Other outcomes call fail with the server
 * message or the login_fail string, except error code 2, which calls neither. result() runs last
 * after every reply or transport failure.
 */
package com.zalvono.androidclient.tdtuku.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.network.AbsHttpResponseHandler;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

import java.lang.reflect.Type;

/**
 * 登录
 */
public abstract class AbsLoginTask {

    // 是否显示进度条
    private boolean isShowProgress = false;

    /**
     * When false, the base handler's start and failure behaviour is skipped, so the login runs
     * without visible progress.
     */
    public AbsLoginTask(boolean isShowProgress) {
        this.isShowProgress = isShowProgress;
    }

    /**
     * Receives the text to show the user: the server's message, or the login_fail resource string
     * when the server gives none.
     */
    public abstract void fail(String errorInfo);

    public abstract void success();

    /**
     * Hook that runs after every completed attempt, after success or fail. It is empty by default,
     * so subclasses override it only when they need it.
     */
    protected void result() {
    }

    /**
     * 执行登录 登录名 密码
     */
    public void execute(final String account, final String pwd, final Context ctx) {
        ProtocolService.login(account, pwd, new AbsHttpResponseHandler(ctx) {
            @Override
            public void onStart() {
                // The base onStart runs only when progress was requested in the constructor.
                if (isShowProgress) {
                    super.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MLog.d(responseInfo.result);
                Gson gson = new Gson();
                Type type = new TypeToken<UserInfoEntity>() {
                }.getType();
                UserInfoEntity userEntity = null;
                try {
                    // A body that is not valid JSON for UserInfoEntity throws JsonParseException,
                    // which becomes null and is handled as a generic login failure below.
                    userEntity = gson.fromJson(responseInfo.result, type);
                } catch (JsonParseException e) {
                    userEntity = null;
                }
                if (userEntity != null) {
                    if (userEntity.isSuccess() && userEntity.getData() != null) {
                        // Removes any cached "logindata" entry, then stores this raw reply under
                        // that key.
                        DBMgr.getInstance().delCache("logindata");
                        DBMgr.getInstance().addCacheData(responseInfo.result, "logindata");
                        // Stores the plain password passed to execute. setUserInfo then also sets
                        // the user id from the same user code and marks the user logged in.
                        UserMgr.getInstance().setUserID(userEntity.getData().getUserCode());
                        UserMgr.getInstance().setPassword(pwd);
                        UserMgr.getInstance().setUserInfo(userEntity.getData());
                        success();
                    } else {
                        if (!StringUtils.isEmpty(userEntity.getMessage())) {
                            // With error code 2 neither fail nor success is called; only result()
                            // runs, so a caller waiting on fail receives nothing.
                            if (userEntity.getError() != 2) {
                                fail(userEntity.getMessage());
                            }
                        } else {
                            // When the server sends no message, fall back to the localized
                            // login_fail text.
                            String error = ctx.getString(R.string.login_fail);
                            fail(error);
                        }
                    }
                } else {
                    MLog.d(" fail = " + responseInfo.result);
                    String error = ctx.getString(R.string.login_fail);
                    fail(error);
                }
                result();
            }

            @Override
            public void onFailure(HttpException exception, String errorMsg) {
                if (isShowProgress) {
                    // The transport error message is not passed on; fail always receives the
                    // generic login_fail text.
                    super.onFailure(exception, errorMsg);
                }
                String error = ctx.getString(R.string.login_fail);
                fail(error);
                result();
            }
        });
    }

    /**
     * 第三方登录
     * 
     * @param platform
     *            第三方平台
     * @param userId
     *            第三方平台用户id
     * @param userName
     *            昵称
     * @param userSex
     *            性别
     * @param userIcon
     *            头像url
     */
    public void executeThird(final String platform, final String userId, final String userName,
            final String userSex, final String userIcon, final Context ctx) {
        // Mirrors execute but uses the third-party endpoint. On success it stores an empty
        // password and writes nothing to the DBMgr login cache.
        ProtocolService.loginThird(platform, userId, userName, userSex, userIcon, new AbsHttpResponseHandler(ctx) {
            @Override
            public void onStart() {
                if (isShowProgress) {
                    super.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MLog.d(responseInfo.result);
                Gson gson = new Gson();
                Type type = new TypeToken<UserInfoEntity>() {
                }.getType();
                UserInfoEntity userEntity = null;
                try {
                    userEntity = gson.fromJson(responseInfo.result, type);
                } catch (JsonParseException e) {
                    userEntity = null;
                }
                if (userEntity != null) {
                    if (userEntity.isSuccess() && userEntity.getData() != null) {
                        UserMgr.getInstance().setUserID(userEntity.getData().getUserCode());
                        // An empty string, not null, marks a third-party session that has no
                        // password.
                        UserMgr.getInstance().setPassword("");
                        UserMgr.getInstance().setUserInfo(userEntity.getData());
                        success();
                    } else {
                        if (!StringUtils.isEmpty(userEntity.getMessage())) {
                            if (userEntity.getError() != 2) {
                                fail(userEntity.getMessage());
                            }
                        } else {
                            String error = ctx.getString(R.string.login_fail);
                            fail(error);
                        }
                    }
                } else {
                    MLog.d(" fail = " + responseInfo.result);
                    String error = ctx.getString(R.string.login_fail);
                    fail(error);
                }
                result();
            }

            @Override
            public void onFailure(HttpException exception, String errorMsg) {
                if (isShowProgress) {
                    super.onFailure(exception, errorMsg);
                }
                String error = ctx.getString(R.string.login_fail);
                fail(error);
                result();
            }
        });
    }

}
