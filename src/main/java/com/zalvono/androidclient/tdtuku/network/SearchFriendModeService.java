/*
 * Fetches friend and contact lists for the friend-search screens and reports each outcome to the
 * Handler given at construction as a Message with a numeric code. Sina mutual-follow lists come
 * through the Weibo SDK listener, which hands the raw JSON to initializeDatas. Sina contacts and
 * phone contacts come through ProtocolService callbacks that parse a BindFriendEntity. Success
 * codes are 235 and 234 for those two, 259 for a built user list and 51 for a zero total. Failures
 * post 238 for the ProtocolService calls and 12 for the SDK path.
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
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.BindFriedUser;
import com.zalvono.androidclient.tdtuku.entity.BindFriendEntity;
import com.zalvono.androidclient.tdtuku.share.ShareContorl;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendModeService {
    private Handler mHandler;
    private Context mContext;
    /**
     * Fixed at construction and passed, together with the caller's page number, on every
     * getSinaFriends call.
     */
    private int mPageCount;
    
    public SearchFriendModeService(Context context,int pageCount,Handler handler){
        mContext = context;
        mHandler = handler;
        mPageCount = pageCount;
    }
    
    /**
     * Posts nothing itself; the result arrives later in LoadSinaContactListener, which parses it
     * through initializeDatas and so ends in message 259, 51 or 12.
     */
    public void getSinaFriends(long userid , int page){
        ShareContorl.getInstance(mContext).getSinaWeibo().getbilateral(userid, mPageCount, page,new LoadSinaContactListener());
    }
    
    /**
     * 
     * 获取新浪好友
     * 
     * @param token 授权码
     * @param openid 用户id
     * @param usercode 用户code
     */
    public void getSinaContact(String token,String openid,String usercode){
        // Only a parsed entity whose isSuccess is true reaches the Handler with a payload, as 235.
        // A null parse result, isSuccess false and an HTTP failure all post an empty 238, so the
        // Handler cannot tell these cases apart.
        ProtocolService.getSinaContact(token, openid, usercode, new RequestCallBack<String>(){

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // When Utils.invalidate returns false, 238 is posted, as for an HTTP failure.
                boolean invalidate = Utils.invalidate(mContext, responseInfo.result);
                if(invalidate){
                    Gson gson = new Gson();
                    Type type = new TypeToken<BindFriendEntity>(){}.getType();
                    BindFriendEntity bindFriendEntity = gson.fromJson(responseInfo.result , type);
                    if(bindFriendEntity != null){
                        if(bindFriendEntity.isSuccess()){
                            Message msg = mHandler.obtainMessage();
                            msg.what = 235;
                            msg.obj = bindFriendEntity;
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(238);
                        }
                    } else {
                        mHandler.sendEmptyMessage(238);
                    }

                } else {
                    mHandler.sendEmptyMessage(238);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mHandler.sendEmptyMessage(238);
            }
            
        });
    }

    /**
     * 获取手机通讯录
     * 
     * @param phones
     * @param usercode 用户code
     */
    public void getPhoneContact(String phones,String usercode){
        // Follows the same path as getSinaContact but posts 234 on success, so one Handler can
        // tell phone-contact results from Sina results while both share 238 for failure.
        ProtocolService.getPhoneContact(phones, usercode, new RequestCallBack<String>(){

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                boolean invalidate = Utils.invalidate(mContext, responseInfo.result);
                
                if(invalidate){
                    Gson gson = new Gson();
                    Type type = new TypeToken<BindFriendEntity>(){}.getType();
                    BindFriendEntity bindFriendEntity = gson.fromJson(responseInfo.result , type);
                    if(bindFriendEntity != null){
                        if(bindFriendEntity.isSuccess()){
                            Message msg = mHandler.obtainMessage();
                            msg.what = 234;
                            msg.obj = bindFriendEntity;
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(238);
                        }
                    } else {
                        mHandler.sendEmptyMessage(238);
                    }

                } else {
                    mHandler.sendEmptyMessage(238);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mHandler.sendEmptyMessage(238);
            }
            
        });
    }

    /**
     * 邀请通讯录好友注册
     * 
     * @param phones
     * @param usercode 用户id
     */
    public void invitePhoneContact(String phones,String usercode){
        ProtocolService.invitePhoneContact(phones, usercode, new RequestCallBack<String>(){

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
            
        });
    }
    
    /**
     * 初始化获取新浪好友信息
     * 
     * @param results
     */
    public void initializeDatas(String results) throws JSONException {
        // The list stays null unless total_number is positive, so the early return below must come
        // before anything touches it.
        List<BindFriedUser> lists = null;
        JSONObject jsonObject = new JSONObject(results);
        // optInt yields 0 when total_number is missing or not a number, so such a body also takes
        // the 51 branch and returns without reading "users".
        int total = jsonObject.optInt("total_number");
        if (total > 0) {
            lists = new ArrayList<BindFriedUser>();
        } else {
        	mHandler.sendEmptyMessage(51);
        	return;
        }
        JSONArray array = jsonObject.optJSONArray("users");
        
        // The list size follows the "users" array, not total_number. For example, total_number 3
        // with two entries in "users" posts a list of two users.
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            BindFriedUser user = new BindFriedUser();
            user.setNickName(object.optString("name"));
            // Every user built here gets type -1, and its userId is copied from the Sina id read
            // on the line below.
            user.setType(-1);
            user.setId(object.optString("id"));
            user.setUserId(user.getId());
            user.setIconUrl(object.optString("profile_image_url"));//头像
            lists.add(user);
        }

        // The whole list goes out in one 259 message only after the loop finishes; nothing is
        // posted per user.
        Message message = mHandler.obtainMessage();
        message.obj = lists;
        message.what = 259;
        mHandler.sendMessage(message);
    }
    
   
    
    
    /**
     * 发送获取信息失败
     * 
     * @param failedString
     */
    private void sendAuthorFailedMsg(String failedString) {
        // Carries a human-readable reason in obj under code 12. It receives a localized resource
        // string when parsing fails, and the SDK's exception text otherwise.
        Message message = mHandler.obtainMessage();
        message.obj = failedString;
        message.what = 12;
        mHandler.sendMessage(message);
    }
    /**
     * 
     * 加载新浪关注和粉丝
     *
     */
    private class LoadSinaContactListener implements RequestListener {


        @Override
        public void onComplete(String results) {
            // A JSONException from any step of initializeDatas, including a body that is not JSON
            // at all, is turned into a 12 message rather than escaping the SDK callback.
            try{
                initializeDatas(results);
            } catch (JSONException e) {
                sendAuthorFailedMsg(mContext.getString(R.string.get_sina_friend_failed));
            }
        }


        @Override
        public void onWeiboException(WeiboException ex) {
            sendAuthorFailedMsg(ex.getMessage());
        }
        
    }
}
