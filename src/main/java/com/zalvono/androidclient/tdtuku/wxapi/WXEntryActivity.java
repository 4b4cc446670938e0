package com.zalvono.androidclient.tdtuku.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvono.androidclient.tdtuku.login.WeiXinAuthCallbackService;
import com.zalvono.androidclient.tdtuku.login.WeiXinLoginUtils;
import com.zalvono.androidclient.tdtuku.share.IWXAPIEventHandlerImp;

/**
 * 微信回调页（微信要求的固定位置 包名.wxapi.WXEntryActivity）。授权登录的结果交给
 * WeiXinAuthCallbackService：成功时 action ACTION_AUTH_SUCCESS、extra "tempAccessToken" 为临时 code，
 * 被拒绝等失败时 ACTION_AUTH_FAILED，用户取消时不做处理；分享的结果由 IWXAPIEventHandlerImp 提示。
 * 处理完即关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WeiXinLoginUtils.WECHAT_APPID, false);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			String action = null;
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				action = WeiXinAuthCallbackService.ACTION_AUTH_SUCCESS;
			} else if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
				action = WeiXinAuthCallbackService.ACTION_AUTH_FAILED;
			}
			if (action != null) {
				Intent intent = new Intent(this, WeiXinAuthCallbackService.class);
				intent.setAction(action);
				intent.putExtra("tempAccessToken", ((SendAuth.Resp) resp).code);
				startService(intent);
			}
		} else {
			new IWXAPIEventHandlerImp(this).onResp(resp);
		}
		finish();
	}
}
