/*
 * Hosts the login, register and password-retrieval screens as fragments swapped inside one
 * container, over a panning background that scrolls right when moving to a higher-indexed screen
 * and left when going back. The listener callback swichView picks a fragment by index, replaces it
 * with slide animations and a back-stack entry, and keeps a depth counter that onBackPressed
 * decrements. A rightward fling, or a slow rightward drag longer than a third of the screen width,
 * acts as back. At depth zero, back finishes the activity, first starting MainActivity if the
 * launching intent set "jump".
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.Window;

import cn.sharesdk.framework.ShareSDK;

import com.zalvono.androidclient.tdtuku.fragment.LoginAndRegisterFragment;
import com.zalvono.androidclient.tdtuku.fragment.LoginFragment;
import com.zalvono.androidclient.tdtuku.fragment.RegisterFragment;
import com.zalvono.androidclient.tdtuku.fragment.RetrievePwdFragment;
import com.zalvono.androidclient.tdtuku.listener.UserViewHandleListener;
import com.zalvono.androidclient.tdtuku.share.ShareContorl;
import com.zalvono.androidclient.tdtuku.widget.PanningView;

public class LoginAndRegisterActivity extends BaseActivity implements UserViewHandleListener {
	public static final int REQUEST_LIVING_OR_NOT = 2448;
	private FragmentManager mFragmentManager;
	private PanningView panningView;
	/**
	 * Screen depth rather than fragment index: index 3 counts as depth 2 and index 2 as depth 1,
	 * so the number of back presses needed to reach the first screen matches the panning steps
	 * taken.
	 */
	private int nowWich;
	Fragment nowShowFragment;
	private int mInitialX;
	private int mLastX;
	private VelocityTracker mVelocityTracker;
	private int touchThreshold;
	private Boolean jump;

	/**
	 * Positions match the switch cases in swichFragment, so index 0 to 3 selects both the tag and
	 * the fragment class.
	 */
	private String[] tags = { "LoginAndRegisterFragment", "loginFragment",
			"registerFragment", "findPwFragment" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loginandregister);
		ShareSDK.initSDK(this);
		jump = getIntent().getBooleanExtra("jump", false);

		mFragmentManager = getSupportFragmentManager();

		// The first screen is committed without a back-stack entry, so back on it cannot pop it
		// and instead reaches the finish branch.
		mFragmentManager
				.beginTransaction()
				.replace(R.id.container, new LoginAndRegisterFragment(),
						tags[0]).commit();
		nowWich = 0;

		initView();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// A drag must exceed a third of the width to count as back, e.g. 360 px on a 1080 px wide
		// screen.
		touchThreshold = dm.widthPixels / 3;
	}

	private void initView() {
		panningView = (PanningView) findViewById(R.id.image);
	}

	public synchronized void swichFragment(int wich) {
		// Any index outside 0 to 3 throws ArrayIndexOutOfBoundsException here, before the switch
		// runs.
		nowShowFragment = mFragmentManager.findFragmentByTag(tags[wich]);
		if (nowShowFragment == null) {
			switch (wich) {
			case 0:
				nowShowFragment = new LoginAndRegisterFragment();
				break;
			case 1:
				nowShowFragment = new LoginFragment();
				break;
			case 2:
				nowShowFragment = new RegisterFragment();
				break;
			case 3:
				nowShowFragment = new RetrievePwdFragment();
				break;

			}
		}

		replace(nowShowFragment, true);
	}

	public void replace(Fragment fragment, boolean isCallBack) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// The first pair animates forward replacement; the second pair plays when the back stack
		// is popped.
		transaction.setCustomAnimations(R.anim.slide_in_right,
				R.anim.slide_out_left, R.anim.slide_in_left,
				R.anim.slide_out_right);
		transaction.replace(R.id.container, fragment);
		// With a back-stack entry, super.onBackPressed later pops this replacement and restores
		// the previous fragment.
		if (isCallBack)
			transaction.addToBackStack(null);
		// 使用Transaction方法提交实现数据的修改
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void swichView(int wich) {
		swichFragment(wich);
		// Compared against the depth before it is updated below, e.g. from depth 1 to index 3: 3 >
		// 1, so scroll right, then depth becomes 2.
		if (wich > nowWich) {
			panningView.scrollToRight(300L);
		} else {
			panningView.scrollToLeft(300L);
		}

		if (wich == 3) {
			nowWich = 2;
		} else if (wich == 2) {
			nowWich = 1;
		} else {
			nowWich = wich;
		}
	}

	@Override
	public void onBackPressed() {
		// Above zero only the background pans and the depth drops; the fragment itself is restored
		// by the super call at the end popping the back stack.
		if (nowWich > 0) {
			panningView.scrollToLeft(300L);
			nowWich--;
		} else {
			if (jump) {
				Intent intent = new Intent(LoginAndRegisterActivity.this,
						MainActivity.class);
				startActivity(intent);
			}

			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
		// Runs in both branches, so it pops the fragment back stack when one is present.
		super.onBackPressed();
	}

	@Override
	public void doBack() {
		onBackPressed();
	}

	public boolean onTouchEvent(MotionEvent event) {
		ViewConfiguration vc = ViewConfiguration
				.get(getApplicationContext());
		// Obtained on the first touch and reused for every later gesture.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}

		mVelocityTracker.addMovement(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			mLastX = (int) event.getX();
			break;
		case MotionEvent.ACTION_UP:
			int deX = mLastX - mInitialX;

			// 1000 gives velocity in pixels per second, the same unit as the scaled minimum fling
			// velocity.
			mVelocityTracker.computeCurrentVelocity(1000);
			// A fast fling decides alone: a leftward fling does nothing and never falls through to
			// the distance check.
			if (Math.abs(mVelocityTracker.getXVelocity()) > vc
					.getScaledMinimumFlingVelocity()) {
				if (mVelocityTracker.getXVelocity() > 0) {
					// 向右快速滑动时返回
					onBackPressed();
				}
			} else if (deX > 0) {
				if (Math.abs(deX) > touchThreshold) {
					onBackPressed();
				}
			}
			// Both positions reset after each release so the next gesture starts fresh.
			mInitialX = -1;
			mLastX = -1;
			break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ShareContorl.getInstance(getApplicationContext()).onActivityResult(
				requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
