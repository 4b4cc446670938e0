/*
 * Covers the launch path: the four-page guide in NavigationActivity, and SplashActivity, which
 * refreshes a saved user, hands off after a delay and handles the back key. It also covers the
 * behaviour records that UserFeedBackTool posts to the backend. Activities run under Robolectric,
 * later() advances time, and Backend.waitFor polls until backend data or app state catches up.
 * batch() finds a test's own posted batch by a target name, because other code may post batches to
 * the same server too.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.utils.StorageUtil;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import backend.StartSeed;

/** First-run guide, splash with auto-login, behaviour statistics. */
public class StartGuideTest extends StartBase {

	@Test
	public void guideEnterOpensMainOnceThenSplashFollows() {
		// The batch count before the tap lets the wait at the end prove that pressing enter posted
		// a new batch.
		int batches = StartSeed.behaviour(server).size();
		NavigationActivity guide = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_page_view);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("记录", ((TextView) pager.getChildAt(0).findViewById(R.id.guide_title)).getText().toString());
		// The pager jumps straight to the last page without animation, and later(0) runs the
		// pending main-thread work before enter is tapped.
		pager.setCurrentItem(3, false);
		later(0);
		guide.findViewById(R.id.enter).performClick();
		Intent main = next(guide);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("jump", false));
		assertTrue(guide.isFinishing());
		Backend.waitFor(() -> StartSeed.behaviour(server).size() > batches);

		// the next launch skips the guide
		NavigationActivity again = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		// A second build of the same activity sends SplashActivity instead and finishes itself, so
		// the guide having run persists across launches.
		assertEquals(SplashActivity.class.getName(), nextName(again));
		assertTrue(again.isFinishing());
	}

	@Test
	public void splashLogsTheSavedUserInAndOpensMainAfterTwoSeconds() {
		String userCode = login("旧名字");
		// The name is changed on the server after login, so seeing the new name locally proves the
		// splash fetched the profile from the backend.
		StartSeed.rename(server, userCode, "新名字");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ImageView panel = (ImageView) splash.findViewById(R.id.load_panel);
		assertEquals(R.drawable.splash_loading, shadowOf(panel.getDrawable()).getCreatedFromResId());
		Backend.waitFor(() -> "新名字".equals(UserConfig.getInstanse(app).getUserName()));
		// Nothing starts before the two-second delay ends.
		assertNull(next(splash));
		later(2000);
		assertEquals(MainActivity.class.getName(), nextName(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashTurnedOnceOpensMainOnce() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// After a recreate, exactly one MainActivity start may follow; the second next() must be
		// null.
		splash.recreate();
		later(2000);
		assertEquals(MainActivity.class.getName(), nextName(splash.get()));
		assertNull(next(splash.get()));
	}

	@Test
	public void splashShowsTheCachedImageAndBackTwiceCancelsTheMainScreen() throws Exception {
		File img = new File(StorageUtil.getLoadingImgSavePath(app));
		img.getParentFile().mkdirs();
		// A bitmap saved at the loading-image path makes the splash show it as a BitmapDrawable
		// instead of the packaged resource.
		Files.write(img.toPath(), StartSeed.image(0x336699));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(((ImageView) splash.findViewById(R.id.load_panel)).getDrawable() instanceof BitmapDrawable);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only toasts, the second finishes, and waiting 3000 ms past that must
		// start no MainActivity.
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(app.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(splash.isFinishing());
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(splash.isFinishing());
		later(3000);
		assertNull(next(splash));
	}

	/** The behaviour batch posted whose records name that target. */
	private Map<String, String> batch(String target) {
		for (Map<String, String> b : StartSeed.behaviour(server)) {
			// The target is matched with its quotes inside the datas JSON text, so a longer name
			// that contains it does not match. Null means nothing has been posted yet, which
			// waitFor keeps polling on.
			if (b.get("datas").contains("\"" + target + "\"")) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void behaviourRecordsReachTheBackendAtOnceOrTenAtATime() throws Exception {
		String me = login("统计用户");
		// feedBack posts right away, as a batch of one record carrying the action, the package
		// name and the logged-in member id.
		UserFeedBackTool.feedBack(958, "now");
		Backend.waitFor(() -> batch("now") != null);
		JSONArray records = new JSONArray(batch("now").get("datas"));
		assertEquals(1, records.length());
		assertEquals(958, records.getJSONObject(0).getInt("action"));
		assertEquals(app.getPackageName(), batch("now").get("pkg"));
		assertEquals(me, batch("now").get("memberId"));

		UserFeedBackTool.flushFeedBack(); // sends what earlier screens left pending, starts a new batch
		// Nine delayed records are still held after 100 ms; the tenth sends all ten in one batch.
		for (int i = 0; i < 9; i++) {
			UserFeedBackTool.feedBackDelay(901, "later");
		}
		later(100);
		assertNull(batch("later"));
		UserFeedBackTool.feedBackDelay(902, "later");
		Backend.waitFor(() -> batch("later") != null);
		assertEquals(10, new JSONArray(batch("later").get("datas")).length());
	}
}
