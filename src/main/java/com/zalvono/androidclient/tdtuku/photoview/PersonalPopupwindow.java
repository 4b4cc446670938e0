/*
 * Bottom-anchored full-screen popup with an avatar header above a grid of device items. The
 * constructor reads the status bar height, text height and padding, derives a column width from
 * the screen width, and sizes the header so one grid row still fits below it on screen. Each show
 * fills the header text and image, displays the popup, then fills the grid through
 * requestDeviceDatas. That method creates the adapter on its first call and replaces its data on
 * later calls.
 */
package com.zalvono.androidclient.tdtuku.photoview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.adapter.PersonDeviceAdapter;
import com.zalvono.androidclient.tdtuku.entity.DeviceEntity;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.widget.HeaderGridView;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 头像展开view,提供个人共享调用
 *
 */
public class PersonalPopupwindow extends PopupWindow {
	
	protected final String TAG = "PersonalPopupwindow";
	private Context mContext;
	private LayoutInflater mInflater;
	private View mLayout;
	private HeaderGridView mGridView;
	private UILImageView mHeadIc;
	private TextView mDescText;
	private DisplayImageOptions mHeadOptions;
	private DisplayImageOptions mDeviceOptions;
	private PersonDeviceAdapter mDeviceAdapter;
	private int mColumnWidth;
	private RelativeLayout mPersonHeadLayout;
	private int mStatusBarHeight;
	private int mDeviceTextHeight;
	private int mGridViewPadding;
	public PersonalPopupwindow(Activity context) {
		// Window and mContext use the application; only the inflater and status bar height come
		// from the activity.
		super(context.getApplication());
		mContext = context.getApplication();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mStatusBarHeight =  DensityUtil.getStatusHeight(context);
		// Must run before the header height is computed, since it sets mDeviceTextHeight,
		// mGridViewPadding and mColumnWidth.
		setColumnWidth();
		mLayout = mInflater.inflate(R.layout.popupwindow_personal, null);;
		View headView=mInflater.inflate(R.layout.popupwindow_personal_head, null);
		mPersonHeadLayout= (RelativeLayout) headView.findViewById(R.id.person_head_layout);
		mHeadIc = (UILImageView)headView.findViewById(R.id.person_head_ic);
		mDescText=(TextView) headView.findViewById(R.id.person_description);
		mGridView =(HeaderGridView)mLayout.findViewById(R.id.person_device_gridview);
		mHeadOptions = DisplayImageOptionsUtils.getDisplayImageOptions(R.drawable.personal_large_icon,R.drawable.personal_large_icon);
		mDeviceOptions = DisplayImageOptionsUtils.getDisplayImageOptions(R.drawable.live_detail_dfult_cover,R.drawable.live_detail_dfult_cover);
	    // The column width stands in for one grid row's height. With screenHeight 1920, column
	    // 264, status 60, text 40 and padding 20, the header is 1920-264-60-40-40 = 1516 px.
	    mPersonHeadLayout.getLayoutParams().height = MyApplication.getInstance().screenHeight - mColumnWidth - mStatusBarHeight - mDeviceTextHeight - mGridViewPadding*2;
		// The header is added here, before any adapter is set in requestDeviceDatas.
		mGridView.addHeaderView(headView);
		setContentView(mLayout);
		setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.description_bg));
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		update();
	}

	private void setColumnWidth(){
		mDeviceTextHeight = mContext.getResources().getDimensionPixelSize(R.dimen.device_item_text_height);
		mGridViewPadding = mContext.getResources().getDimensionPixelSize(R.dimen.collect_gridview_padding);
		// Integer division: with screenWidth 1080 and padding 24, (1080-24)/4 = 264 px per column.
		mColumnWidth=(MyApplication.getInstance().screenWidth - mGridViewPadding)/4;
	}

	public void showAtLocation(View parent, int gravity, int x, int y, String iconUrl, String desc) {
		mDescText.setText(desc);
		mHeadIc.displayImage(iconUrl, mHeadOptions);
		// gravity, x and y are ignored: the popup always opens at the bottom with zero offset.
		super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		requestDeviceDatas();
	}


			private void requestDeviceDatas() {
				// Each call builds a fresh list of 20 entries, all with the same fixed icon
				// address and name.
				List<DeviceEntity> entities = new ArrayList<DeviceEntity>();
				for(int i = 0 ; i < 20;i++){
				DeviceEntity deviceEntity = new DeviceEntity();
				deviceEntity.setIconUrl("http://cache.images.example/download/pic/report/2014/11/13025_VwaA6x7_2.jpg");
				deviceEntity.setName("佳能");
				entities.add(deviceEntity);
				}
	
				// The first call creates the adapter with the column width. Later calls scroll
				// back to the top and give the existing adapter the new list.
				if(mDeviceAdapter ==null){
					mDeviceAdapter = new PersonDeviceAdapter(mContext, entities,mColumnWidth);
					mGridView.setAdapter(mDeviceAdapter);
				}else{
					mGridView.setSelection(0);
					mDeviceAdapter.setDatas(entities);
				}

			}
	}
