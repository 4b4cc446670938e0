/*
 * Follow button that shows one text when the target is not followed and another when it is, and
 * keeps the checked state, the current user's follow count and the shared adapter data in step. A
 * click first requires a logged-in user and an open network. In the DYNAMIC status an unfollowed
 * button animates away and follows at once. Otherwise an unchecked button follows and a checked
 * one asks for confirmation before unfollowing. Count and adapter changes are made before the
 * request is sent, and the request's failure callback undoes them, so setTargetUserCoder must run
 * before a click.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Checkable;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.LoginAndRegisterActivity;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.adapter.BBaseAdapter;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.FocusAdaptersDataController;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

/**
 * 
 * <b>类名称：</b> FocusButton.java<br>
 * <b>类描述：</b> 关注按钮<br>
 */
public class FocusButton extends TextView implements Checkable, View.OnClickListener{
	/**
	 * Merged into the drawable state while checked, so state_checked selectors in the background
	 * can react.
	 */
	private static final int[] CheckedStateSet = { android.R.attr.state_checked };
	private AnimationSet animationSet;
	private boolean mChecked = false;
	private String mFocusText;
	private String mCancelFocusText;
	//用户id和目标用户id
	private String mUserCoder;
	private String targetUserCoder;
	
	private OnFocusLinstener mFocusLinstener;
	private FocusAdaptersDataController mAdaptersDataController;
	private String mDefultText;
	public static final int DYNAMIC = 1;
	public static final int FOCUS_LIST = 2;
	/**
	 * Set from the status attribute or setStatus. Only DYNAMIC hides the button on follow, and
	 * onFocused is called only outside DYNAMIC.
	 */
	private int status = DYNAMIC; //1是动态进入，2是我的关注列表进入
	public void setOnFocusLinstener(OnFocusLinstener l){
		mFocusLinstener = l;
	}
	
	public FocusButton(Context context) {
		super(context);
		init(context, null);
	}

	public FocusButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs){
		mAdaptersDataController = FocusAdaptersDataController.getInstanceFContext(getContext());
		if(attrs != null){
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FocusButton);
			try{
				// Attribute 0 is the follow text, 1 the unfollow text and 2 the status, which
				// defaults to DYNAMIC; without attrs both texts stay null.
				mFocusText = typedArray.getString(0);
				mCancelFocusText = typedArray.getString(1);
				status = typedArray.getInteger(2, DYNAMIC);
			}finally{
				typedArray.recycle();
			}
		}
		
		setGravity(Gravity.CENTER);
		
		mDefultText = mFocusText;
		setText(mDefultText);
		setOnClickListener(this);
		
		// Loaded once here and replayed by onClick on the DYNAMIC follow path.
		animationSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.focused);
	}
	
	/**
	 * 
	 * <b>方法：</b>：setDatas<br><b>功能：</b>：将要绑定的适配器加入到统一管理的控制器中<br>
	 * <b>参数：</b><br>@param adapter
	 * <b>参数：</b><br>@param adapterTag 用以标识该适配器
	 */
	public void setDatas(BBaseAdapter<?> adapter, String adapterTag){
		// The parameter is already typed as BBaseAdapter, so this throws only when adapter is
		// null.
		if(!(adapter instanceof BBaseAdapter)){
			throw new IllegalStateException("the adapter is not a BBaseAdapter,please extends BBaseAdapter");
		}
		
		mAdaptersDataController.addAdapters(adapterTag, adapter);
	}
	//刷新头像列表，暂时不用
	public static void refreshAdapters(String userCode, boolean isFollow){
	}

	@Override
	public void setChecked(boolean checked) {
		// Only a real change refreshes the drawable state and swaps the text, so repeated calls
		// with the same value do nothing.
		if(checked != mChecked){
			mChecked = checked;
			
			refreshDrawableState();
			
			if(mChecked){
				setText(mCancelFocusText);
			}else{
				setText(mFocusText);
			}
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}
	
	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so state_checked can be merged in.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CheckedStateSet);
		}
		return drawableState;
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Redraws so the new checked state appears at once.
		invalidate();
	}
	
	private void setUserCoder(String userCode, String targetUserCoder){
		this.mUserCoder = userCode;
		this.targetUserCoder = targetUserCoder;
		if(TextUtils.isEmpty(targetUserCoder)){
		}
	}
	
	/**
	 * 
	 * <b>方法：</b>：setTargetUserCoder<br>
	 * <b>功能：</b>：设置目标用户，关注操作前需先执行
	 * <b>参数：</b><br>@param targetUserCoder
	 */
	public void setTargetUserCoder(String targetUserCoder){
		// The current user code is read from UserConfig on each call, so a later login is not
		// picked up until this runs again.
		setUserCoder(UserConfig.getInstanse(getContext().getApplicationContext()).getUserCode(), targetUserCoder);
	}
	
	/**
	 * 
	 * <b>设置从哪个界面进入的，1为动态进入，2为我的关注列表进入</b>
	 * @param status
	 */
	public void setStatus(int status){
		this.status = status;
		
	}
	@Override
	public void onClick(View v) {
		
		// If nobody is logged in, the login screen opens and nothing else happens.
		if(UserConfig.getInstanse(getContext().getApplicationContext()).getUserInfo() == null){
			startLonginActivity();
			return;
		}
	   if (!PhoneInfoUtils.isNetworkOpen(MyApplication.getApplication(getContext()))){	
		     ToastUtils.show(MyApplication.getApplication(getContext()), R.string.none_network_info); 
		     return;
	   }
		// Following from a feed animates and hides the button without setting it checked.
		if(status == DYNAMIC && !isChecked()){
			//点击关注时，播放消失动画并隐藏控件
			v.clearAnimation();
			v.startAnimation(animationSet);
			setVisibility(GONE);
			
			//加一个关注人数
			chanagedUserFocusNum(true);
			// The local count and adapter state change before the request is sent, and are
			// reverted if the request fails.
			focusUser();
			mAdaptersDataController.changeObjectsSatus(targetUserCoder, true);
		}else{
			// In the other statuses the button stays visible and toggles. Unfollowing waits for
			// the dialog's submit button, and the cancel button closes the dialog with no change.
			if(!isChecked()){
				setChecked(true);
				chanagedUserFocusNum(true);
				focusUser();
				mAdaptersDataController.changeObjectsSatus(targetUserCoder, true);
				if(mFocusLinstener != null){
	    			 mFocusLinstener.onFocused(v.getTag());
	    		}
			}else{
				//取消关注
				OptionDialog dialog = new OptionDialog.Builder(getContext())
	    		.setMessage(R.string.cancle_focus)
	    		.setSecondButton(R.string.cancel, null)
	    		.setFristButton(R.string.submit, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setChecked(false);
						//减少一个关注人数
						chanagedUserFocusNum(false);
						cancelFocusUser();
						 if(mFocusLinstener != null){
			        			 mFocusLinstener.onFocusCanceled(v.getTag());
			        		}
						mAdaptersDataController.changeObjectsSatus(targetUserCoder, false);
					}
				}).create(R.style.Dialog);
		        
		        dialog.show();
			}
		}
	}
	/**
	 * 更新关注的博主数量，isFocus为true是关注操作，为false是取消关注
	 * <b>方法名：chanagedUserFocusNum</b>
	 *@param isFocus
	 */
	private void chanagedUserFocusNum(boolean isFocus){
		// Both blocks hold this view's monitor, which is reentrant, while the shared follow count
		// changes.
		synchronized (this) {
			synchronized (this) {
				if(isFocus){
					UserConfig.getInstanse(getContext().getApplicationContext()).setFollowNumAdd();
				}else{
					UserConfig.getInstanse(getContext().getApplicationContext()).setFollowNumDecrease();
				}
			}
		}
	}
	/**
	 * 启动登录界面
	 */
	public void startLonginActivity(){
		Intent intent = new Intent(getContext(), LoginAndRegisterActivity.class);
		getContext().startActivity(intent);
		// The slide transition is applied only when the context is an Activity.
		if(getContext() instanceof Activity){
			((Activity)getContext()).overridePendingTransition(R.anim.slide_in_right,R.anim.null_anim);
	    }
	}
	/**
	 * 关注用户
	 */
	private void focusUser(){
		// No request is sent if either user code is empty, and the local changes onClick already
		// made stay as they are.
		if(!TextUtils.isEmpty(mUserCoder) && !TextUtils.isEmpty(targetUserCoder)){
			// The target is captured now so that a failure reverts the adapters for the user
			// actually requested, even if setTargetUserCoder changes it in the meantime.
			final String target = targetUserCoder;
			ProtocolService.friendFollow(targetUserCoder, mUserCoder, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					// Undoes onClick's follow: unchecked, count minus one, adapters marked
					// unfollowed. Success needs nothing because the state already changed.
					setChecked(false);
					chanagedUserFocusNum(false);
					mAdaptersDataController.changeObjectsSatus(target, false);
				}
			});
		}
	}
	/**
	 * 取消关注用户
	 */
	private void cancelFocusUser(){
		if(!TextUtils.isEmpty(mUserCoder) && !TextUtils.isEmpty(targetUserCoder)){
			final String target = targetUserCoder;
			ProtocolService.friendFollowDelete(targetUserCoder, mUserCoder, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					// Restores the follow: checked, count plus one, adapters marked followed.
					setChecked(true);
					chanagedUserFocusNum(true);
					mAdaptersDataController.changeObjectsSatus(target, true);
				}
			});
		}
	}
	
	/**
	 * Receives the clicked view's tag after a follow or a confirmed unfollow.
	 */
	public interface OnFocusLinstener{
		public void onFocused(Object tag);
		public void onFocusCanceled(Object tag);
	}
}
