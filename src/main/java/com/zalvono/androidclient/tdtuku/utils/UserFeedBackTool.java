/*
 * Reports user behaviour records to the server through ProtocolService.behaviourFeedBack, either
 * one record per request or in batches of ten. Each record is a JSON object with action, target,
 * param and result, wrapped in a JSON array. init builds a shared list of device and user
 * parameters once, and getBaseParams refreshes its last two entries with the current user code
 * before handing the list out. All state is static, so the batch counter and the pending array are
 * shared by every caller.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;

import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFeedBackTool {

    /** 请求行为统计数组 **/
    private static JSONArray jsonArray;

    /**
     * Records taken into the current batch; reset to zero by flushFeedBack.
     */
    private static int count = 0;
    /** 缓存请求行为最大数**/
    private static final int MAXCACHE = 10;

    private static LinkedList<NameValuePair> paramList;

    public static void init(Context context) {
        initBaseParams(context);
    }

    private static void initBaseParams(Context context) {

        // Order matters: memberId and self must stay the final two entries, because getBaseParams
        // replaces them by removing the last two.
        paramList = new LinkedList<NameValuePair>();
        paramList.add(new BasicNameValuePair("ip", PhoneInfoUtils.getIpAddrress(context)));
        paramList.add(new BasicNameValuePair("pkg", PhoneInfoUtils.getPackName(context)));
        paramList.add(new BasicNameValuePair("os", PhoneInfoUtils.getOsType()));
        paramList.add(new BasicNameValuePair("cver", PhoneInfoUtils.getOsVersion()));
        paramList.add(new BasicNameValuePair("deviceMode", PhoneInfoUtils.getDeviceModel()));
        paramList.add(new BasicNameValuePair("deviceBrand", PhoneInfoUtils.getDeviceBrand()));
        paramList.add(new BasicNameValuePair("language", PhoneInfoUtils.getLanguage()));
        paramList.add(new BasicNameValuePair("timezone", PhoneInfoUtils.getPhoneTimeZone()));
        paramList.add(new BasicNameValuePair("imei", PhoneInfoUtils.getIMEI(context)));
        paramList.add(new BasicNameValuePair("mac", PhoneInfoUtils.getMacAddress(context)));
        paramList.add(new BasicNameValuePair("imsi", PhoneInfoUtils.getIMSI(context)));
        paramList.add(new BasicNameValuePair("iccid", PhoneInfoUtils.getICCID(context)));
        paramList
                .add(new BasicNameValuePair("wpx",  String.valueOf(PhoneInfoUtils.getWidth())));
        paramList.add(new BasicNameValuePair("hpx",  String.valueOf(PhoneInfoUtils.getHeight())));
        paramList.add(new BasicNameValuePair("phoneNum", PhoneInfoUtils.getPhoneNum(context)));
        paramList.add(new BasicNameValuePair("clientVer", Utils.getVersionName(context)));
        paramList.add(new BasicNameValuePair("snum", Utils.getChannel(context)));
        // Both memberId and self take the user code known at init time; getBaseParams later
        // overwrites them.
        paramList.add(new BasicNameValuePair("memberId", UserConfig.getInstanse(context.getApplicationContext()).getUserCode()));
        paramList.add(new BasicNameValuePair("self", UserConfig.getInstanse(context.getApplicationContext()).getUserCode()));
    }
    
    public static LinkedList<NameValuePair> getBaseParams() {
        // Requires init to have run, since paramList is only created there. An empty user code
        // becomes "0", so the request then carries memberId=0 and self=0.
        final String userId = MyApplication.getInstance().getUserCode();
        String memberId = StringUtils.isEmpty(userId) ? "0" : userId;
        paramList.removeLast();
        paramList.removeLast();
        paramList.addLast(new BasicNameValuePair("memberId", memberId));
        paramList.addLast(new BasicNameValuePair("self", memberId));
        // The shared list itself is returned, so changes a caller makes persist into later calls.
        return paramList;
    }

    private static JSONObject getFeedBackObject(int action, String target, String param,
            String result) {
        JSONObject object = new JSONObject();
        try {
            object.put("action", action);
            object.put("target", target);
            // A null param or result leaves that key out, since org.json's put with a null value
            // removes the name.
            object.put("param", param);
            object.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
    
    private static JSONArray getFeekBackArray(int action, String target, String param,
            String result) {
        JSONArray array = new JSONArray();
        array.put(getFeedBackObject(action, target, param, result));
        return array;
    }

    public static void feedBack(int action, String target, String param, String result) {
        postData(getFeekBackArray(action, target, param, result));
    }

    private static void postData(JSONArray array) {
        // Both callbacks are empty, so the outcome of the request is ignored and nothing is
        // retried.
        ProtocolService.behaviourFeedBack(array, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }

        });
    }

    /**
     * 用户行为统计，立即上报单条行为，无参数和结果时传null.
     * 
     * @param action
     * @param target
     */
    public static void feedBack(int action, String target) {
        feedBack(action, target, null, null);
    }

    /**
     *延迟统计,暂存请求的行为日志数据，存储达到一定数量后执行上报.
     * 
     * @param action
     * @param target
     */
    public static void feedBackDelay(int action, String target) {
        feedBackDelay(action, target, null, null);
    }

    /**
     * 延迟统计,暂存请求的行为日志数据，存储达到一定数量后执行上报.
     * 
     * @param action
     * @param target
     */
    public static void feedBackDelay(int action, String target, String param, String result) {
        MLog.i("user feedback +1 " , "count = " + count);
        // Batch trace: the first call moves count from 0 to 1 and creates a fresh array; calls two
        // through nine append; the tenth call appends, reaching count 10, and the check below
        // flushes it. count never goes past 10 here, since the flush resets it to 0.
        if (count++ < MAXCACHE) {
            if (count > 1) {
                jsonArray.put(getFeedBackObject(action, target, param, result));
            } else {
                jsonArray = getFeekBackArray(action, target, param, result);
            }
        }
        if(count == MAXCACHE) {
            flushFeedBack();
        }
    }
    
    
    /**
     * Can also be called early to send a partial batch; with no pending array it only resets the
     * counter.
     */
    public static void flushFeedBack() {
        count = 0;
        if(jsonArray != null) {
            postData(jsonArray);
        }
        jsonArray = null;
    }
}
