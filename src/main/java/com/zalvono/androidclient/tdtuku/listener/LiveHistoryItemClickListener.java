/*
 * Handles clicks inside one list item bound to a PublishItemEntity, choosing the action by the
 * clicked view's id. The cover area opens a live screen or a report detail screen. Both praise
 * buttons first require a network and a logged-in user, then lock the button, animate it, update
 * the entity's counts and send the praise through PersonalPublishModeService. The avatar opens the
 * author's page, or the login screen when no one is logged in.
 */
package com.zalvono.androidclient.tdtuku.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.LivingActivity;
import com.zalvono.androidclient.tdtuku.LoginAndRegisterActivity;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.PersonalActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.ReportDetailActivity;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.adapter.BBaseAdapter;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.entity.SupportUser;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.network.PersonalPublishModeService;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LiveHistoryItemClickListener implements View.OnClickListener {
	private PublishItemEntity mData;
	private Context mContext;

	public LiveHistoryItemClickListener(Context context,
			PublishItemEntity data,
			BBaseAdapter<PublishItemEntity> listener) {
		super();
		mData = data;
		mContext = context;
		adapter = listener;
	}

	/**
	 * Notified in addSupportUserToLive so the list redraws from the changed entity.
	 */
	private BBaseAdapter<PublishItemEntity> adapter;

	public void onClick(View v) {

		Intent intent = null;
		switch(v.getId()){
		case R.id.selector_view:
			// Content type 1 opens LivingActivity and type 2 opens ReportDetailActivity. Each gets
			// the content id and cover URL as the "id" and "coverPath" extras.
			if(mData.getContentType() == 1){
				intent = new Intent(mContext,LivingActivity.class);
			}
			else if(mData.getContentType() == 2){
				intent = new Intent(mContext,ReportDetailActivity.class);
			}
			intent.putExtra("id", mData.getContentId());
			intent.putExtra("coverPath", mData.getCoverUrl());
			mContext.startActivity(intent);
			break;
		case R.id.item_zan:
			if (!PhoneInfoUtils.isNetworkOpen(mContext)) {
				toastNoNetWork();
				return;
			}
			if (!checkIsLogin()) {
				startLonginActivity();
				return;
			}
			// The view is selected and disabled before the request, so a second tap cannot praise
			// again. A view that is already selected is ignored.
			if (!v.isSelected()) {
				v.setSelected(true);
				v.setEnabled(false);
				v.clearAnimation();
				Utils.createPraiseAnimation(v);
				addSupportUser(v, mData);
			}
			break;
		case R.id.like_btn_view_dynamic:
			if (!PhoneInfoUtils.isNetworkOpen(mContext)) {
				toastNoNetWork();
				return;
			}
			if (!checkIsLogin()) {
				startLonginActivity();
				return;
			}
			if (!v.isSelected()) {
				v.setSelected(true);
				// The inner text is selected as well, and the animation runs on the inner icon
				// rather than on the whole button.
				v.findViewById(R.id.like_btn_text).setSelected(true);
				v.setEnabled(false);
				v.clearAnimation();
				Utils.createPraiseAnimation(v.findViewById(R.id.like_btn_ic));
				addSupportUserToLive(v, mData);
			}
			break;
		case R.id.item_publish_head_icon:
			if (checkIsLogin()) {
				Intent intent3 = new Intent(mContext,PersonalActivity.class);
				intent3.putExtra("userCode", mData.getUserCode());
				intent3.putExtra("name", mData.getNickName());
				mContext.startActivity(intent3);
			}
			else{
				startLonginActivity();
			}
			break;
		}
	}

	private void toastNoNetWork() {
		String s = mContext.getResources().getString(R.string.none_network_info);
		ToastUtils.show(mContext, s);
	}

	/**
	 * The login state depends only on whether UserConfig holds user info.
	 */
	private boolean checkIsLogin() {
		return UserConfig.getInstanse(mContext).getUserInfo() != null;
	}

	public void startLonginActivity() {
		Intent intent = new Intent(mContext,LoginAndRegisterActivity.class);
		((Activity) mContext).startActivityForResult(intent, 0);
		((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.null_anim);
	}

	/**
	 * Puts the current user at the front of the support list, creating and attaching a list when
	 * the entity has none. It then adds one to both supportTotal and hotNum, so 4 supporters
	 * become 5. The local change comes before the server call.
	 */
	private void addSupportUserToLive(View v, PublishItemEntity obj) {
		UserInfoEntity.UserInfo userInfo = UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo();
		// 添加支持人
		List<SupportUser> supportUsers = obj.getSupportUsers();
		if (supportUsers == null) {
			supportUsers = new ArrayList<SupportUser>();
			obj.setSupportUsers(supportUsers);
		}
		SupportUser supportUser = new SupportUser();
		supportUser.setIconUrl(userInfo.getIconUrl());
		supportUser.setNickName(userInfo.getNickName());
		supportUser.setUserCode(userInfo.getUserCode());
		supportUser.setSex(userInfo.getSex());
		supportUser.setV(userInfo.getV());
		supportUsers.add(0, supportUser);
		obj.setSupport(true);
		obj.setSupportTotal(obj.getSupportTotal() + 1);
		obj.setHotNum(obj.getHotNum() + 1);

		PersonalPublishModeService service = new PersonalPublishModeService(mContext, null);
		String uid = UserConfig.getInstanse(mContext).getUserCode();
		service.praise(uid, obj.getContentId(), String.valueOf(obj.getContentType()));

		adapter.notifyDataSetChanged();
	}

	/**
	 * Sets only the like count text found among the button's siblings and does not notify the
	 * adapter. hotNum and the support list stay unchanged.
	 */
	private void addSupportUser(View v, PublishItemEntity obj) {
		TextView textView = (TextView) ((ViewGroup) v.getParent()).findViewById(R.id.item_recommend_like);
		obj.setSupportTotal(obj.getSupportTotal() + 1);
		obj.setSupport(true);
		textView.setText(String.valueOf(obj.getSupportTotal()));

		PersonalPublishModeService service = new PersonalPublishModeService(mContext, null);
		String uid = UserConfig.getInstanse(mContext).getUserCode();
		service.praise(uid, obj.getContentId(), String.valueOf(obj.getContentType()));
	}
}
