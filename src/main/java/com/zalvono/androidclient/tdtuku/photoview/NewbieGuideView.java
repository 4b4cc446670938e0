/*
 * One-time guide overlay: each tag picks an image that is shown until the user dismisses it by
 * touch. showGuide checks a per-tag int in the "newbie_guide" preferences, sets the image,
 * remembers the tag and posts message 0, which shows the popup 500 ms later. Releasing a touch on
 * the layout while it shows calls hideGuide. hideGuide stores 10 under the remembered tag, so
 * isNewbie returns false for that tag from then on.
 */
package com.zalvono.androidclient.tdtuku.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.SharedPreferenceHelper;

public class NewbieGuideView extends PopupWindow implements View.OnTouchListener {
	private static final String NAME = "newbie_guide";
	public static final String TAG_MAIN_DYNAMIC = "tag_main_dynamic";
	public static final String TAG_REPORT_DETAIL = "tag_report_detail";
	public static final String TAG_CREATE_ACCOUNT = "tag_create_account";
	public static final String TAG_OTHER_PERSONAL_CENTER = "tag_other_personal_center";
	public static final String TAG_LIVING_OWNER = "living_detail_owner";
	public static final String TAG_LIVING_VISITOR = "living_detail_visitor";

	private LayoutInflater mInflater;
	private Context mContext;
	private View mLayout;
	private ImageView mNewbieImageView;
	private String mTag;

	public NewbieGuideView(Context context) {
		super();
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = mInflater.inflate(R.layout.popupwindow_image_newbie, null);
		// The layout's own touch listener is what lets a tap anywhere on the guide record it as
		// seen.
		mLayout.setOnTouchListener(this);
		mNewbieImageView = (ImageView) mLayout.findViewById(R.id.newbie_guide);

		setContentView(mLayout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// A background is set so outside touches can close the popup. That path calls dismiss
		// directly, not hideGuide, so the tag is not stored and the guide appears again next time.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		update();

	}

    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0){
                try {
                    // The popup is anchored to its own content view. A failure, such as the
                    // activity having finished during the delay, is logged instead of thrown.
                    showAtLocation(mLayout, Gravity.CENTER,0,0);
                }catch (Exception e){
                    MLog.e("the current activity has been finished");
                    e.printStackTrace();
                }
			}
		}
	};

	@SuppressWarnings("deprecation")
	public void showGuide(String tag){
		// A null tag does nothing, and nothing is stored.
		if (tag == null){
			return;
		}
		if (isNewbie(tag)){
			mTag = tag;
			// A tag outside these six still gets shown after the delay, with whatever image the
			// view already held.
			if (tag.equals(TAG_MAIN_DYNAMIC)){
				mNewbieImageView.setImageResource(R.drawable.newbie_guide_dynamic);
			}else if (tag.equals(TAG_REPORT_DETAIL)){
				mNewbieImageView.setImageResource(R.drawable.newbie_guide_report_detail);
			}else if (tag.equals(TAG_CREATE_ACCOUNT)){
				mNewbieImageView.setImageResource(R.drawable.newbie_guide_create_account);
			}else if (tag.equals(TAG_OTHER_PERSONAL_CENTER)){
				mNewbieImageView.setImageResource(R.drawable.newbie_guide_other_person);
			}else if (tag.equals(TAG_LIVING_OWNER)){
				mNewbieImageView.setImageResource(R.drawable.newbie_guide_living_detail_owner);
			}else if (tag.equals(TAG_LIVING_VISITOR)){
				mNewbieImageView.setImageResource(R.drawable.newbie_guide_living_detail_visitor);
			}
			// 0 is the only what value the handler acts on; the 500 ms delay comes before display.
			mHandler.sendEmptyMessageDelayed(0,500);
		}
	}

	public void hideGuide(){
		// Called before any showGuide that passed the check, mTag is still null and is passed to
		// putInt as the key.
		oldBie(mTag);
		dismiss();
	}

	@Override public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP){
			if (isShowing()){
				hideGuide();
			}
		}

		// Returning true consumes every touch on the layout, not just ACTION_UP.
		return true;
	}

	@Override public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	private boolean isNewbie(String tag){
		// The default -1 means the tag was never recorded; any stored value of 0 or more counts as
		// seen.
		int readState = SharedPreferenceHelper.getSharedPreferencesHelper(mContext, NAME).getInt(tag, -1);

		return readState < 0;
	}

	private void oldBie(String tag){
		SharedPreferenceHelper.getSharedPreferencesHelper(mContext, NAME).putInt(tag,10);
	}
}
