package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalvono.androidclient.tdtuku.login.AbsLoginTask;
import com.zalvono.androidclient.tdtuku.service.MessageService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

import backend.BackendServer;
import backend.StartSeed;

/** Shared set-up of the start, feed and tab tests: the backend stand-in, a logged-out start, the chat service bound as Android binds it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class StartBase {
	protected static BackendServer server;
	private static int phones;
	private static long sNewest;
	protected final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void backend() {
		server = Backend.start();
	}

	@Before
	public void loggedOutWithChatService() {
		UserConfig.getInstanse(app).exit();
		// Robolectric hands bindService a null binder: bind MessageService the way Android would
		Intent chat = new Intent(app, MessageService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(chat, chat.getComponent(),
				Robolectric.buildService(MessageService.class, chat).create().get().onBind(chat));
	}

	/** A new user logged in through the app's login task; returns the user code. */
	protected String login(String nickName) {
		String phone = "1370000" + String.format("%04d", ++phones);
		String userCode = StartSeed.user(server, phone, "pass", nickName);
		final boolean[] done = new boolean[2];
		new AbsLoginTask(false) {
			@Override
			public void success() {
				done[0] = done[1] = true;
			}

			@Override
			public void fail(String msg) {
				done[0] = true;
			}
		}.execute(phone, "pass", app);
		Backend.waitFor(() -> done[0]);
		assertTrue(done[1]);
		return userCode;
	}

	/** A release time later than any given before: the backend is shared by the whole run, so these lead the feed. */
	protected static long newest() {
		sNewest = Math.max(sNewest, System.currentTimeMillis()) + 86400000L;
		return sNewest;
	}

	protected static MainActivity main(Intent intent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Backend.waitFor(() -> true);
		return main;
	}

	protected static Fragment tab(MainActivity main, String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String nextName(Activity activity) {
		return next(activity).getComponent().getClassName();
	}

	/** Waits for the screen to start another (after an HTTP reply) and names it. */
	protected static String awaitNext(Activity activity) {
		Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return nextName(activity);
	}

	/** Lets the main looper's clock run on by ms and runs what falls due. */
	protected static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The refresh listener the app gave a pull-to-refresh list (field mOnRefreshListener or mOnRefreshListener2). */
	protected static Object pullListener(PullToRefreshBase<?> list, String field) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(list);
	}
}
