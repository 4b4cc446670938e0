package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.login.AbsLoginTask;
import com.zalvono.androidclient.tdtuku.service.MessageService;
import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.widget.EditLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import backend.AccountSeed;
import backend.BackendServer;

/** Base of the account tests: the backend, a fresh start for each test, and the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
abstract class AccountUi {
	static BackendServer server;

	@BeforeClass
	public static void backend() {
		server = Backend.start();
	}

	/**
	 * Nobody logged in (UserConfig and UserMgr are singletons that outlive a test), and the chat service bound the
	 * way Android would (Robolectric hands bindService a null binder).
	 */
	@Before
	public void fresh() {
		Application app = app();
		UserConfig.getInstanse(app).exit();
		UserMgr.getInstance().cancel();
		Intent chat = new Intent(app, MessageService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(chat, chat.getComponent(),
				Robolectric.buildService(MessageService.class, chat).create().get().onBind(chat));
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void type(Activity a, int id, String text) {
		View v = a.findViewById(id);
		if (v instanceof EditLayout) {
			((EditLayout) v).setText(text);
		} else {
			((TextView) v).setText(text);
		}
	}

	static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The button LoginAndRegisterUtil adds at the end of an EditLayout. */
	static View lastButton(Activity a, int id) {
		ViewGroup g = (ViewGroup) a.findViewById(id);
		return g.getChildAt(g.getChildCount() - 1);
	}

	/** The screen of that class, built from the intent the app started it with. */
	static <T extends Activity> T build(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks the view and builds the screen the click started. */
	static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		click(from, id);
		return build(type, shadowOf(from).getNextStartedActivity());
	}

	static <T extends Activity> T start(Class<T> type) {
		return build(type, new Intent(app(), type));
	}

	/** Presses the dialog's first button, which shows within its window. */
	static void confirmDialog() {
		View first = ShadowDialog.getLatestDialog().findViewById(R.id.txt_frist);
		assertTrue(first.getGlobalVisibleRect(new Rect()));
		first.performClick();
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(int res) {
		return app().getString(res);
	}

	/** Waits until the latest toast shows that string resource. */
	static void waitToast(int res) {
		Backend.waitFor(() -> text(res).equals(toast()));
	}

	/** A user with that phone and password, logged in through the app's login task; returns the userCode. */
	static String loginAs(String phone, String password, String nickName) {
		String userCode = AccountSeed.user(server, phone, password, nickName);
		assertEquals(null, login(t -> t.execute(phone, password, app())));
		return userCode;
	}

	/** Runs the app's login task (phone or third-party); null on success, else the message it ends with. */
	static String login(Consumer<AbsLoginTask> run) {
		final String[] result = { null, null };
		run.accept(new AbsLoginTask(false) {
			@Override
			public void success() {
				result[1] = "done";
			}

			@Override
			public void fail(String msg) {
				result[0] = msg;
				result[1] = "done";
			}
		});
		Backend.waitFor(() -> result[1] != null);
		return result[0];
	}
}
