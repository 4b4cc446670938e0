/*
 * Shows a short toast for each WeChat SDK response, choosing the message from the response error
 * code: success, user cancel and auth denied each get their own string, and any other code gets an
 * unknown-error string; incoming requests are ignored.
 */
package com.zalvono.androidclient.tdtuku.share;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.zalvono.androidclient.tdtuku.R;

public class IWXAPIEventHandlerImp implements IWXAPIEventHandler {

    private Context mContext;

    public IWXAPIEventHandlerImp(Context context) {
        this.mContext = context;
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        int result = 0;
        // Auth denied shares the generic failed message. Codes not listed here, including new
        // ones, fall to the default.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            result = R.string.share_completed;
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = R.string.share_canceled;
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = R.string.share_failed;
            break;
        default:
            result = R.string.errcode_unknown;
            break;
        }

        // The context is the one given at construction.
        Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();

    }

}
