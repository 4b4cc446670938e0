/*
 * Shows a four-page onboarding pager with a circle indicator. The first three pages come from
 * guide_layout_1 and get a title, description and image by index; the last page comes from
 * guide_layout_2, and its Enter button opens MainActivity. The int key "test" in the "test"
 * preferences records that onboarding is done. The button sets it to 1, and getShared reads it on
 * creation and, when it is 1, starts SplashActivity and finishes. The button also starts the
 * client update notifier when the notice-update setting allows it.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.adapter.ViewPagerAdapter;
import com.zalvono.androidclient.tdtuku.task.ClientUpdateNotifyMgr;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.SharedPreferenceHelper;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;
import com.zalvono.androidclient.tdtuku.widget.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NavigationActivity extends BaseActivity {

	private SharedPreferenceHelper shareHelper;
	/**
	 * ViewPager切换的类
	 */
	private ViewPager viewPager;

	/**
	 * 自定义的适配器
	 */
	private ViewPagerAdapter viewPagerAdapter;

	private CirclePageIndicator mCirclePageIndicator;

	/**
	 * 装引导页面的view集合
	 */
	private List<View> views;
	private boolean isNofityStart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate so getShared can check the completion flag first; finish()
		// there does not stop the rest of onCreate from running.
		shareHelper = SharedPreferenceHelper.getSharedPreferencesHelper(this, "test");
		getShared();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager_guide);
		viewPager = (ViewPager) findViewById(R.id.guide_page_view);
		mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.head_pager_indicator);
		views = new ArrayList<View>();
		init();
		
		// Resets update_flag in the update_client preferences each time this screen is created.
		SharedPreferences sharedPreferences = getSharedPreferences("update_client", Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("update_flag", false).commit();
	}

	private void getShared() {
		if (shareHelper.getInt("test", 0) == 1) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 初始化引导页面
	 */
	private void init() {
		TextView title = null;
		TextView descrition = null;
		// 引导图片资源
		ImageView guide_image = null;

		LayoutInflater inflater = LayoutInflater.from(this);
		// title, descrition and guide_image are still null here; findViewFromLayout looks the
		// views up itself from each inflated page.
		View v0 = inflater.inflate(R.layout.guide_layout_1, null);
		findViewFromLayout(v0, title, descrition, guide_image, 0);

		View v1 = inflater.inflate(R.layout.guide_layout_1, null);
		findViewFromLayout(v1, title, descrition, guide_image, 1);

		View v2 = inflater.inflate(R.layout.guide_layout_1, null);
		findViewFromLayout(v2, title, descrition, guide_image, 2);

		View v3 = inflater.inflate(R.layout.guide_layout_2, null);
		Button button = (Button) v3.findViewById(R.id.enter);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NavigationActivity.this, MainActivity.class);
				// The extra carries isNofityStart as it stands now, before initData below reads
				// notify_start_flag from this activity's own intent.
				intent.putExtra("notify_start_flag", isNofityStart);
				intent.putExtra("jump", true);
				startActivity(intent);
				// Marks onboarding as done, so getShared redirects on the next launch.
				shareHelper.putInt("test", 1);
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				// Sends feedback event 958 with no extra data.
				UserFeedBackTool.feedBack(958, null);
				initData();
			}
		});


		views.add(v0);
		views.add(v1);
		views.add(v2);
		views.add(v3);
		viewPagerAdapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(0);


		mCirclePageIndicator.setViewPager(viewPager);
	}

	/**
	 * Reassigns its view parameters locally from the given page, so the caller's variables do not
	 * change; an index outside 0 to 2 leaves the page as inflated.
	 */
	private void findViewFromLayout(View view, TextView title, TextView descrition, ImageView guide_image, int i) {
		title = (TextView) view.findViewById(R.id.guide_title);
		descrition = (TextView) view.findViewById(R.id.guide_descrition);
		guide_image = (ImageView) view.findViewById(R.id.guide_image);
		switch (i) {
			case 0:
				title.setText(R.string.guidance_title_1);
				descrition.setText(R.string.guidance_description_1);
				guide_image.setBackgroundResource(R.drawable.guidepage_z_jilu);
				break;
			case 1:
				title.setText(R.string.guidance_title_2);
				descrition.setText(R.string.guidance_description_2);
				guide_image.setBackgroundResource(R.drawable.guidepage_z_zhibo);
				break;
			case 2:
				title.setText(R.string.guidance_title_3);
				descrition.setText(R.string.guidance_description_3);
				guide_image.setBackgroundResource(R.drawable.guidepage_z_chat);
				break;
		}

	}

	/**
	 * 启动客户端更新提醒
	 */
	private void startClientNofify() {

		// The update notifier starts only when MethodUtils reports that the update notice setting
		// is on.
		boolean isOpenNotify = MethodUtils.getNoticeUpdateConfig(getApplicationContext());
		if (isOpenNotify) {
			ClientUpdateNotifyMgr.getInstance().startNofify(getApplicationContext());
		}
	}

	private void initData() {
		//更新client
		isNofityStart = getIntent().getBooleanExtra("notify_start_flag", false);
		startClientNofify();
	}
}
