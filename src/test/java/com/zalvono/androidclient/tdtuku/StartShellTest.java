/*
 * Exercises MainActivity's shell. This covers the bottom tabs and their login gates, the chat
 * tab's pager and onNewIntent jumps, and the centre menu's camera, gallery and live buttons. It
 * also covers the splash image fetched after ten seconds, the red-packet web page, share-result
 * toasts and the newbie overlay. MediaScanner is a minimal ContentProvider created under the
 * authority "media" so the camera intent can get a content Uri for its output. Server-side splash
 * and red-packet settings are reset in finally blocks so later tests do not inherit them.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalvono.androidclient.tdtuku.fragment.ChatFragment;
import com.zalvono.androidclient.tdtuku.fragment.FindFragment;
import com.zalvono.androidclient.tdtuku.share.ShareNoticeReceive;
import com.zalvono.androidclient.tdtuku.utils.StorageUtil;
import com.zalvono.androidclient.tdtuku.widget.expandablebuttonmemu.ExpandableButtonMenu.MenuButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.StartSeed;

/** Main shell (tabs, centre menu, splash prefetch, red packet, share notices), chat tab, newbie overlay. */
public class StartShellTest extends StartBase {

	/** The device's media scanner: the framework asks it for a content address of the camera's output file. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Only call does work here: it returns one fixed media Uri under EXTRA_STREAM,
			// whatever the method name.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		/**
		 * The remaining members return true, null or 0, which is enough for the provider to be
		 * created.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Opens the centre menu and taps one of its buttons. */
	private void menu(MainActivity main, MenuButton button) {
		main.findViewById(R.id.button_menu).performClick();
		// The menu opens as the latest dialog, and each of its buttons is tagged with its
		// MenuButton value, so findViewWithTag picks the button.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(button).performClick();
	}

	@Test
	public void tabsSwitchAndLoggedOutChatOrMeAskForLogin() {
		MainActivity main = main(null);
		assertTrue(main.findViewById(R.id.home).isSelected());
		main.findViewById(R.id.find).performClick();
		// later(0) lets the posted tab switch finish before selection and visibility are checked.
		later(0);
		assertTrue(main.findViewById(R.id.find).isSelected());
		assertTrue(tab(main, "FindFragment") instanceof FindFragment);
		assertTrue(tab(main, "FindFragment").isVisible());
		assertFalse(tab(main, "HomeFragment").isVisible());

		main.findViewById(R.id.chat_layout).performClick();
		assertEquals(LoginAndRegisterActivity.class.getName(), nextName(main));
		main.findViewById(R.id.me).performClick();
		assertEquals(LoginAndRegisterActivity.class.getName(), nextName(main));
		// Taps blocked by the login gate leave the find tab selected.
		assertTrue(main.findViewById(R.id.find).isSelected());
		tab(main, "HomeFragment").getView().findViewById(R.id.title_btn_left).performClick();
		assertEquals(LoginAndRegisterActivity.class.getName(), nextName(main));
		// no red-packet action: the web page stays hidden
		assertEquals(View.GONE, main.findViewById(R.id.web_content).getVisibility());
	}

	@Test
	public void chatTabShowsItsPagesAndTheShellAnswersJumps() {
		login("聊天用户");
		MainActivity main = main(null);
		// Once logged in, the left title button opens friend search instead of login.
		tab(main, "HomeFragment").getView().findViewById(R.id.title_btn_left).performClick();
		assertEquals(SearchFriendActivity.class.getName(), nextName(main));
		main.findViewById(R.id.chat_layout).performClick();
		later(0);
		assertTrue(main.findViewById(R.id.chat_layout).isSelected());
		// the chat tab is added under tags[2], "LiveFragment"
		assertTrue(tab(main, "LiveFragment") instanceof ChatFragment);
		assertTrue(tab(main, "LiveFragment").isVisible());
		ViewPager pager = (ViewPager) main.findViewById(R.id.chat_pager);
		assertEquals(0, pager.getCurrentItem());
		main.findViewById(R.id.chat_tab_remind).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(main.findViewById(R.id.chat_tab_remind).isSelected());
		// a jump to the chat tab (index 2) opens its chat-room page
		main.onNewIntent(new Intent().putExtra("index", 2));
		// The jump resets the chat pager from page 1 back to page 0.
		assertEquals(0, pager.getCurrentItem());
		// logging out (user changed, exit) goes back to the home tab
		main.onNewIntent(new Intent().putExtra(MainActivity.ACTION, MainActivity.ACTION_USER_CHANGED)
				.putExtra(MainActivity.IS_EXIT, true));
		later(0);
		assertTrue(main.findViewById(R.id.home).isSelected());
		assertFalse(main.findViewById(R.id.chat_layout).isSelected());
		assertTrue(tab(main, "HomeFragment").isVisible());
	}

	@Test
	public void centreMenuSendsTheCameraGalleryAndLiveScreens() throws Exception {
		MainActivity main = main(null);
		menu(main, MenuButton.LEFT);
		// Logged out, the camera button only opens login.
		assertEquals(LoginAndRegisterActivity.class.getName(), nextName(main));

		String me = login("拍客");
		// The provider must exist before the camera button builds its output Uri.
		Robolectric.buildContentProvider(MediaScanner.class).create("media");
		menu(main, MenuButton.LEFT);
		Intent camera = next(main);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		menu(main, MenuButton.MID);
		Intent gallery = next(main);
		assertEquals(LocalGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(258, gallery.getIntExtra("aviaryTag", 0));
		assertEquals(15, gallery.getIntExtra("remainCount", 0));

		// no running live: apply for one; a running live: open it
		menu(main, MenuButton.RIGHT);
		// Whether a live is running is decided by a backend reply, so awaitNext is used instead of
		// next.
		assertEquals(ApplicationLiveActivity.class.getName(), awaitNext(main));
		String live = StartSeed.content(server, me, 1, 1, "我的直播", newest(), 0);
		menu(main, MenuButton.RIGHT);
		// peekNextStartedActivity leaves the intent in place, so next(main) can still read it
		// after the wait.
		Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent living = next(main);
		assertEquals(LivingActivity.class.getName(), living.getComponent().getClassName());
		assertEquals(live, living.getStringExtra("id"));
		assertEquals(1, living.getIntExtra("type", 0));
	}

	@Test
	public void splashImageIsFetchedTenSecondsInAndShownAtTheNextStart() throws Exception {
		File saved = new File(StorageUtil.getLoadingImgSavePath(app));
		StartSeed.splash(server, StartSeed.image(0xAA5533));
		try {
			main(null);
			// At 9 s nothing is saved; at 10 s the fetch starts, and the download is awaited
			// because it completes asynchronously.
			later(9000);
			assertFalse(saved.exists());
			later(1000);
			Backend.waitFor(() -> saved.exists());
		} finally {
			// Clearing the server's splash image keeps later tests from fetching it.
			StartSeed.splash(server, null);
		}
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(((ImageView) splash.findViewById(R.id.load_panel)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void redPacketActionLoadsItsPage() {
		String me = login("抢红包");
		String page = server.fileUrl("red-packet.html");
		StartSeed.redPacket(server, page);
		try {
			MainActivity main = main(null);
			WebView web = (WebView) main.findViewById(R.id.web_content);
			// The loaded address is the page with the logged-in user's code appended as the self
			// parameter.
			Backend.waitFor(() -> (page + "?self=" + me).equals(shadowOf(web).getLastLoadedUrl()));
		} finally {
			StartSeed.redPacket(server, null);
		}
	}

	@Test
	public void shareNoticesAreToasted() {
		MainActivity main = main(null);
		main.sendBroadcast(new Intent(ShareNoticeReceive.ACTION_SHARED));
		// later(0) lets the receiver run and show its toast before the text is read.
		later(0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		main.sendBroadcast(new Intent(ShareNoticeReceive.ACTION_SHARE_FAILED).putExtra("msg", "未安装"));
		later(0);
		// A failure toast appends the msg extra after its prefix.
		assertEquals("分享失败: 未安装", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newbieOverlayShowsOnceAndIsRememberedWhenTouched() {
		main(null);
		// The overlay appears after a 500 ms delay. An UP touch dismisses it and stores 10 under
		// tag_main_dynamic, so the second start shows no overlay.
		later(500);
		PopupWindow guide = shadowOf(app).getLatestPopupWindow();
		assertTrue(guide.isShowing());
		guide.getContentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertFalse(guide.isShowing());
		assertEquals(10, app.getSharedPreferences("newbie_guide", 0).getInt("tag_main_dynamic", -1));

		main(null);
		later(500);
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
	}
}
