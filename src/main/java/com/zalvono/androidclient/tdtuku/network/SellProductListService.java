/*
 * Requests one page of sale-product data for a picture and posts it to the Handler. Successful
 * data goes out as a List under 2938 or 2939, chosen by the refresh direction the caller passes.
 * An HTTP failure, a false Utils.invalidate, a null parse result or isSuccess false all post an
 * empty 2933.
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
import com.zalvono.androidclient.tdtuku.entity.SellProductInfo;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 
 * 获取包含已上架相关图片的专辑列表
 */
public class SellProductListService {
    
    private Context mContext;
    private Handler mHandler ;
    public SellProductListService(Context context, Handler handler){
        mContext = context;
        mHandler = handler;
    }
    /**
    *
    * @param pid
    *            图片id
    *            
    * @param pageNum
    *            第几页
    *            
    * @param orderType
    *            1 ：下拉刷新  2：上拉加载更多
    *         
    */
   public void getPicList(String pid, int pageNum,final int orderType) {
       // The Type token is built once per call and captured by the anonymous callback, so it is
       // not rebuilt on each response.
       final Type type = new TypeToken<SellProductInfo>() {}.getType();
       
       ProtocolService.getPicList(pid, pageNum, new RequestCallBack<String>() {

           @Override
           public void onSuccess(ResponseInfo<String> responseInfo) {
               // If Utils.invalidate returns false, 2933 is posted, as for a network failure.
               if (Utils.invalidate(mContext, responseInfo.result)) {
                   Gson gson = new Gson();
                   SellProductInfo result = gson.fromJson(
                           responseInfo.result, type);
                   if (result != null ) {
                       if(result.isSuccess()){
                           List<SellProductInfo.SellProduct> picList = result.getData();
                           Message msg = null;
                           // The message code tells the Handler whether to replace or append. For
                           // example, orderType 1 posts 2938, while orderType 2, or any value
                           // other than 1, posts 2939.
                           if(orderType == 1){
                                msg = mHandler.obtainMessage(2938);
                           }else {
                               msg = mHandler.obtainMessage(2939);
                           }
                           msg.obj = picList;
                           mHandler.sendMessage(msg);
                       }else {
                           mHandler.sendEmptyMessage(2933);
                       }
                   } else {
                       mHandler.sendEmptyMessage(2933);
                   }
               } else {
                   mHandler.sendEmptyMessage(2933);
               }
           }
           @Override
           public void onFailure(HttpException error, String msg) {
               mHandler.sendEmptyMessage(2933);
           }
       });
   }
}
