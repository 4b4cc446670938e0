/*
 * Keeps a registry of list adapters by key and pushes a user's follow, support or collect change
 * into their data items, then refreshes each adapter. The shared instance comes from
 * MyApplication, and screens register and unregister their adapters themselves. Follow changes
 * work through reflection, so they reach any item class that declares getUserCode and setFollow.
 * Support and collect changes touch only PublishItemEntity items. The update methods are
 * synchronized, but adding and removing adapters are not.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;

import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.adapter.BBaseAdapter;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.entity.SupportUser;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 改变关注状态
 */
public class FocusAdaptersDataController {
	
	private final Context mContext;
	/**
	 * Keyed by a caller-chosen string. Adding under an existing key replaces the earlier adapter.
	 */
	private final Map<String, BBaseAdapter<?>> mAdapters;
	
	public static FocusAdaptersDataController getInstanceFContext(Context ctx){
		return MyApplication.getApplication(ctx).getAdaptersDataController();
	}

	public FocusAdaptersDataController(Context ctx) {
		mContext = ctx;
		mAdapters = new HashMap<String, BBaseAdapter<?>>();
	}
	
	public void addAdapters(String key, BBaseAdapter<?> adapter){
		mAdapters.put(key, adapter);
	}
	
	public void removeAdapter(String key){
		mAdapters.remove(key);
	}
	
	/**
	 * getDeclaredMethod finds only methods declared on the item's own class, not inherited ones.
	 * Items without getUserCode print a stack trace and are skipped. Every adapter is notified,
	 * even if none of its items matched.
	 */
	public synchronized void changeObjectsSatus(String userCode, boolean follow){
		for (BBaseAdapter<?> adapter : mAdapters.values()) {
			MLog.v("hh", "refresh------>"+adapter);
			List<?> mDatas = adapter.getDatas();
			for (Object object : mDatas) {
				try {
					Method method = object.getClass().getDeclaredMethod("getUserCode");
					String nUserCode = (String) method.invoke(object);
					// userCode is the receiver of equals, so it must not be null. Items with a
					// null code simply don't match.
					if (userCode.equals(nUserCode)){
						changeObjectSatus(object, follow);
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * An item matches only when both its user code and its content id are equal to the arguments.
	 * A match gets its support flag set to true and the current user added to its supporters.
	 */
	public synchronized void changeObjectsSatus_p(String userCode, String contentId){
		for (BBaseAdapter<?> adapter : mAdapters.values()) {
			MLog.v("hh", "refresh------>"+adapter);
			List<?> mDatas = adapter.getDatas();
			for (Object object : mDatas) {
				if(object instanceof PublishItemEntity){
					PublishItemEntity itemEntity = (PublishItemEntity) object;
					if (userCode.equals(itemEntity.getUserCode()) && contentId.equals(itemEntity.getContentId())){
						itemEntity.setSupport(true);
						addSupportUser(itemEntity);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Only the collect flag changes here. No counter or supporter list is touched.
	 */
	public synchronized void changeObjectsSatus_C(String userCode, boolean isCollect, String contentId){
		for (BBaseAdapter<?> adapter : mAdapters.values()) {
			MLog.v("hh", "refresh------>"+adapter);
			List<?> mDatas = adapter.getDatas();
			for (Object object : mDatas) {
				if(object instanceof PublishItemEntity){
					PublishItemEntity itemEntity = (PublishItemEntity) object;
					if (userCode.equals(itemEntity.getUserCode()) && contentId.equals(itemEntity.getContentId())){
						
						itemEntity.setCollect(isCollect);

					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	private void addSupportUser(PublishItemEntity object){
		UserInfoEntity.UserInfo userInfo = UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo();
		// Without logged-in user info the list and count stay unchanged, although the caller has
		// already set the support flag.
		if (userInfo != null){
			if (object instanceof PublishItemEntity){
				PublishItemEntity itemEntity = object;
				List<SupportUser> supportUsers = itemEntity.getSupportUsers();
				// A null list is replaced by a new one, and that list is set back on the item.
				if(supportUsers == null){
					supportUsers = new ArrayList<SupportUser>();
				}
				SupportUser temp = new SupportUser();
				temp.setIconUrl(userInfo.getIconUrl());
				temp.setNickName(userInfo.getNickName());
				temp.setUserCode(userInfo.getUserCode());
				// Inserted at index 0, so the current user appears first among the supporters.
				supportUsers.add(0, temp);
				itemEntity.setSupportUsers(supportUsers);
				// The total goes up by one for each call, separately from the list size.
				itemEntity.setSupportTotal(itemEntity.getSupportTotal()+1);
			}
		}
	}
	
	private void removeSupportUser(Object object){
		UserInfoEntity.UserInfo userInfo = UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo();
		if (userInfo != null){
			if (object instanceof PublishItemEntity){
				PublishItemEntity itemEntity = (PublishItemEntity) object;
				List<SupportUser> supportUsers = itemEntity.getSupportUsers();
				if(supportUsers == null || supportUsers.isEmpty()){
					return;
				}
				SupportUser temp = new SupportUser();
				temp.setIconUrl(userInfo.getIconUrl());
				temp.setNickName(userInfo.getNickName());
				temp.setUserCode(userInfo.getUserCode());
				supportUsers.remove(temp);
				itemEntity.setSupportUsers(supportUsers);
				itemEntity.setSupportTotal(itemEntity.getSupportTotal()-1);
			}
		}
	}
	
	private void changeObjectSatus(Object object, boolean follow){
		try {
			// Looks up setFollow(boolean) on the item's own class. Any reflection failure is
			// printed and the item stays unchanged.
			Method method = object.getClass().getDeclaredMethod("setFollow", new Class[]{boolean.class});
			method.invoke(object, follow);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	private void changeObjectSatus_p(Object object, boolean praise){
		try {
			Method method = object.getClass().getDeclaredMethod("setSupport", new Class[]{boolean.class});
			method.invoke(object, praise);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	public void clearAdapters(){
		for (BBaseAdapter<?> adapter : mAdapters.values()) {
		}
		// Once cleared, the update methods refresh no adapter until adapters are added again.
		mAdapters.clear();
	}
}
