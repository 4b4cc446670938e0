/*
 * Wraps the sale actions for one picture: reading its sale info, putting it on sale, editing its
 * tags and taking it off sale. Each result is reported to the constructor's Handler as a numeric
 * code. The three write actions read only the integer "error" field of the JSON reply. For two
 * server codes, 16 and 67, they show a toast and post no Handler message.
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
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.SellProductEnty;
import com.zalvono.androidclient.tdtuku.entity.SellProductInfo;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 售卖图片列表服务类
 */
public class SellProductService {
    
    
    private Context mContext;
    private Handler mHandler;
    
    public SellProductService(Context context, Handler handler){
        mContext = context;
        mHandler = handler;
    }
    
    /**
     * 获取已上架图片信息
     *
     * @param pid 图片ID
     *
     */
    public void getSaledPicInfo(String pid) {
        // Captured by the callback below, so it is built once per request.
        final Type type = new TypeToken<SellProductEnty>() {}.getType();
        
        ProtocolService.getSaledPicInfo(pid, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // If Utils.invalidate returns false, 24 is posted, as for an HTTP failure.
                if (Utils.invalidate(mContext, responseInfo.result)) {
                    Gson gson = new Gson();
                    SellProductEnty result = gson.fromJson(
                            responseInfo.result, type);
                    if (result != null ) {
                        if(result.isSuccess()){
                            SellProductInfo.SellProduct sellProduct = result.getData();
                            // Success posts 23 with the single SellProduct in obj. Every failure
                            // path, including a false Utils.invalidate, posts an empty 24.
                            Message msg = mHandler.obtainMessage(23);
                            msg.obj = sellProduct;
                            mHandler.sendMessage(msg);
                        }else {
                            mHandler.sendEmptyMessage(24);
                        }
                    } else {
                        mHandler.sendEmptyMessage(24);
                    }
                } else {
                    mHandler.sendEmptyMessage(24);
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                mHandler.sendEmptyMessage(24);
            }
        });
    }
    /**
     * (上架图片)
     * 
     * @param pid
     * @param classId
     */
    public void salePic(String pid , String classId){
        // Maps the server's "error" value to Handler codes: 0 posts 29, 64 posts 9234, 16 and 67
        // only show a toast, and any other value posts 27. A false Utils.invalidate, a reply that
        // is not JSON and an HTTP failure also post 27.
        ProtocolService.salePic(pid, classId, new RequestCallBack<String>(){

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                boolean invalidate = Utils.invalidate(mContext,responseInfo.result);
                try {
                    if(invalidate){
                        JSONObject result = new JSONObject(responseInfo.result);
                        // optInt returns 0 when "error" is absent, so a JSON reply without that
                        // field is handled as code 0 and posts 29.
                        int error = result.optInt("error");
                        if (error == 0 ) {
                            mHandler.sendEmptyMessage(29);
                            return;//上架成功
                        }else if(error == 64){
                             mHandler.sendEmptyMessage(9234);
                             return;// 已经上架成功
                        }else if (error == 16) {
                            ToastUtils.show(mContext, R.string.product_pic_already_delete);
                            return;// 图片已经被删除
                        }else if(error == 67){
                            ToastUtils.show(mContext, R.string.product_pic_not_passed);
                            return;//图片没有被审核通过
                        }else {
                           mHandler.sendEmptyMessage(27); 
                            return;// 其他错误
                        }
                    } else {
                        mHandler.sendEmptyMessage(27);
                    }
                } catch (JSONException e) {
                    // new JSONObject throws here when the body is not JSON, and the reply then
                    // counts as an ordinary failure.
                    mHandler.sendEmptyMessage(27);
                    return;
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mHandler.sendEmptyMessage(27);
            }
            
        });
    }
    
    /**
     * 修改标签
     * 
     * @param pid  图片id
     * @param classId  标签ids
     * @param id  mspicid
     */
    public void editSale(String pid , String classId ,String id){
        // Uses the same mapping as salePic with different codes: 0 posts 333, and 16 and 67 only
        // show a toast. There is no 64 branch, so a 64 reply falls into the generic failure 9233
        // together with invalid, non-JSON and HTTP-failed replies.
        ProtocolService.editSale(pid,classId,id, new RequestCallBack<String>(){

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                boolean invalidate = Utils.invalidate(mContext,responseInfo.result);
                try {
                    if(invalidate){
                        JSONObject result = new JSONObject(responseInfo.result);
                        int error = result.optInt("error");
                        if (error == 0 ) {
                            mHandler.sendEmptyMessage(333);
                            return;//上架成功
                        }else if (error == 16) {
                            ToastUtils.show(mContext, R.string.product_pic_already_delete);
                            return;// 图片已经被删除
                        }else if(error == 67){
                            ToastUtils.show(mContext, R.string.product_pic_not_passed);
                            return;//图片没有被审核通过
                        }else {
                           mHandler.sendEmptyMessage(9233); 
                            return;// 其他错误
                        }
                    } else {
                        mHandler.sendEmptyMessage(9233);
                    }
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(9233);
                    return;
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mHandler.sendEmptyMessage(9233);
            }
            
        });
    }
    
    /**
     * 把图片从出售列表中删除
     * 
     * @param pid  图片id
     * @param classId  mspicid 
     * 
     */
    public void closeSale(String pid , String classId){
        // Code 0 posts 33, and 16 and 67 only show a toast. Any other code, a false
        // Utils.invalidate, a non-JSON body or an HTTP failure posts 9239.
        ProtocolService.closeSale(pid,classId, new RequestCallBack<String>(){

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                boolean invalidate = Utils.invalidate(mContext,responseInfo.result);
                try{
                    if(invalidate){
                        JSONObject result = new JSONObject(responseInfo.result);
                        int error = result.optInt("error");
                        if (error == 0 ) {
                            mHandler.sendEmptyMessage(33);
                            return;//成功
                        }else if (error == 16) {
                            ToastUtils.show(mContext, R.string.product_pic_already_delete);
                            return;// 图片已经被删除
                        }else if(error == 67){
                            ToastUtils.show(mContext, R.string.product_pic_not_passed);
                            return;//图片没有被审核通过
                        }else {
                           mHandler.sendEmptyMessage(9239); 
                            return;// 其他错误
                        }
                    } else {
                        mHandler.sendEmptyMessage(9239);
                    }
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(9239);
                    return;
                }
                
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mHandler.sendEmptyMessage(9239);
            }
            
        });
    }

}
