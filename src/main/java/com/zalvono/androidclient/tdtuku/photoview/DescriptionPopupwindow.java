/*
 * Full-screen popup that shows a user's avatar and description, plus an optional verification line
 * and an optional nickname. The constructor inflates the layout once, caches its views and sets
 * the window properties. Each showAtLocation overload fills those views, then shows the popup
 * centred. The six-argument overload reuses whatever image options were set last, so after a
 * sex-aware call it keeps that call's placeholder images rather than the constructor's.
 */
package com.zalvono.androidclient.tdtuku.photoview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

/**
 * 头像展开view,提供个人共享调用
 *
 */
public class DescriptionPopupwindow extends PopupWindow {
	
	protected final String TAG = "PersonalPopupwindow";
	private Context mContext;
	private LayoutInflater mInflater;
	private View mLayout;
	private UILImageView mHeadIc;
	private TextView mDescText;
	private DisplayImageOptions mHeadOptions;

	private TextView mIdentity;
	private LinearLayout mIdentityLayout;
	private TextView mNickname;

	public DescriptionPopupwindow(Activity context) {
		// The window and mContext are tied to the application, while the inflater comes from the
		// activity itself.
		super(context.getApplication());
		mContext = context.getApplication();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = mInflater.inflate(R.layout.popupwindow_personal_description, null);;

		mHeadIc = (UILImageView) mLayout.findViewById(R.id.person_head_ic);
		mDescText = (TextView) mLayout.findViewById(R.id.person_description);
		mIdentity = (TextView) mLayout.findViewById(R.id.person_identity);
		mNickname = (TextView) mLayout.findViewById(R.id.person_nickname);
		mIdentityLayout = (LinearLayout) mLayout.findViewById(R.id.person_vip);
		mHeadOptions = DisplayImageOptionsUtils.getDisplayImageOptions(R.drawable.personal_large_icon,R.drawable.personal_large_icon);

		// The avatar area's height becomes the screen width in pixels, as stored on MyApplication.
		mHeadIc.getLayoutParams().height = MyApplication.getInstance().screenWidth;
		setContentView(mLayout);
		setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.description_bg));
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		update();
	}

	/**
	 * 居中显示头像、简介、认证信息和昵称
	 */
	public void showAtLocation(View parent, int gravity, int x, int y, String iconUrl, String desc,boolean vip,String vDesc,String nickname,int sex) {
		// sex 0 picks the female large avatar drawable as the second image option, and any other
		// value picks the male one. The choice stays in mHeadOptions for later show calls.
		if(sex == 0){
			mHeadOptions = DisplayImageOptionsUtils.getDisplayImageOptions(R.drawable.favicon_default,R.drawable.celfcenter_z_datu_toux_female);
		}else{
			mHeadOptions = DisplayImageOptionsUtils.getDisplayImageOptions(R.drawable.favicon_default,R.drawable.celfcenter_z_datu_toux_male);
		}
		mDescText.setText(desc);
		mHeadIc.displayImage(iconUrl, mHeadOptions);

		// The identity row is shown only for a verified user with a description and hidden
		// otherwise. The nickname below works the same way.
		if (vip && vDesc != null){
			mIdentityLayout.setVisibility(View.VISIBLE);
			// R.string.vDesc is a format string, and vDesc is its only argument.
			String mvDesc = String.format(mContext.getResources().getString(R.string.vDesc),vDesc);
			mIdentity.setText(mvDesc);
		} else {
			mIdentityLayout.setVisibility(View.GONE);
			// Clearing the text as well as hiding the row keeps an earlier user's data out of the
			// view.
			mIdentity.setText(null);
		}

		if (nickname != null){
			mNickname.setVisibility(View.VISIBLE);
			mNickname.setText(nickname);
		} else {
			mNickname.setVisibility(View.GONE);
			mNickname.setText(null);
		}

		// The gravity argument is ignored: the popup is always centred, offset by the caller's x
		// and y.
		super.showAtLocation(parent, Gravity.CENTER, x, y);
	}

	public void showAtLocation(View parent, int gravity, int x, int y, String iconUrl, String desc) {
		mDescText.setText(desc);
		mHeadIc.displayImage(iconUrl, mHeadOptions);
		// gravity, x and y are all ignored here: the popup is centred with zero offset.
		super.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
