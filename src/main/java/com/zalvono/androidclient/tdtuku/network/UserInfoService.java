/*
 * Fetches a user's profile by usercode and reports it to the constructor's Handler. Success posts
 * GET_USER_INFO_SUCCESS with the parsed UserInfoEntity in obj. A null parse result, isSuccess
 * false or an HTTP failure each post an empty GET_USER_INFO_FAIL.
 */
package com.zalvono.androidclient.tdtuku.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;

/**
 * 个人信息服务类
 */
public class UserInfoService {
	/** 获得用户信息失败*/
	public static final int GET_USER_INFO_FAIL = 1;
	/** 获得用户信息成功*/
	public static final int GET_USER_INFO_SUCCESS = 0;
	
	/**
	 * The Context is used only for Utils.invalidate; it is not used to build any message.
	 */
	private Context mContext;
	private Handler mHandler;
	
	public UserInfoService(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	/**
	 * The request runs asynchronously, and any result arrives later through the Handler, never as
	 * a return value.
	 */
	public void getUserInfo(String usercode) {
		ProtocolService.getUserInfo(usercode, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

			    // Logs the raw response body before any validation or parsing.
			    MLog.d(responseInfo.result);
			    boolean invalidate = Utils.invalidate(mContext, responseInfo.result);
			    if(invalidate){
			    	Gson gson = new Gson();
			    	Type type = new TypeToken<UserInfoEntity>(){}.getType();
			    	UserInfoEntity userInfo = gson.fromJson(responseInfo.result, type);
			    	if(userInfo != null){
			    		if(userInfo.isSuccess()){
			    			Message msg = mHandler.obtainMessage(GET_USER_INFO_SUCCESS);
			    			msg.obj = userInfo;
			    			mHandler.sendMessage(msg);
			    		} else {
			    			mHandler.sendEmptyMessage(GET_USER_INFO_FAIL);
			    		}
			    	} else {
			    		mHandler.sendEmptyMessage(GET_USER_INFO_FAIL);
			    	}
			    }

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mHandler.sendEmptyMessage(GET_USER_INFO_FAIL);
			}
		});
	}
}
