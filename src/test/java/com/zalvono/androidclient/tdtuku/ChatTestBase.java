package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvono.androidclient.tdtuku.entity.MsgEntity;
import com.zalvono.androidclient.tdtuku.login.AbsLoginTask;
import com.zalvono.androidclient.tdtuku.service.MessageService;
import com.zalvono.androidclient.tdtuku.utils.PushMessageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import backend.BackendServer;
import backend.ChatSeed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Area E tests: the backend stand-in, and MessageService run as Android runs it (created once and handed to every
 * bindService), with the app in the foreground, as the pushlet client checks.
 */
public abstract class ChatTestBase {
	static BackendServer server;
	Application app;
	ServiceController<MessageService> serviceController;
	MessageService service;

	@BeforeClass
	public static void backend() {
		server = Backend.start();
	}

	@Before
	public void startService() {
		app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		UserConfig.getInstanse(app).exit();
		serviceController = Robolectric.buildService(MessageService.class).create();
		service = serviceController.get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class), service.onBind(null));
	}

	@After
	public void stopService() {
		serviceController.destroy();
	}

	/** Logs in through the app's login task; the chat service joins as the user (as the login screens do). */
	void login(String userCode) {
		signIn(userCode);
		PushMessageUtils.startMessageService(app, service);
		Backend.waitFor(() -> ChatSeed.listening(server, userCode));
	}

	/** Logs in through the app's login task only; the chat service has not joined as the user yet. */
	void signIn(String userCode) {
		final boolean[] done = new boolean[1];
		new AbsLoginTask(false) {
			@Override
			public void success() {
				done[0] = true;
			}

			@Override
			public void fail(String msg) {
				throw new AssertionError(msg);
			}
		}.execute("139" + userCode, "pw", app);
		Backend.waitFor(() -> done[0]);
	}

	/** Logs out as SettingActivity does: the login is cleared and the chat service leaves. */
	void logout() {
		UserConfig.getInstanse(app).exit();
		service.leave();
		Backend.waitFor(() -> "0".equals(service.getOwnerUserCode()));
	}

	/** Starts the screen an intent opens, checking that it is the expected one. */
	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static ListView list(Activity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** Whether a list shows data rows (beyond its pull-to-refresh header and footer). */
	static boolean hasRows(ListView list) {
		return list.getAdapter() != null
				&& list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
	}

	/** Row i (after the header views) of a list, as the list draws it. */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The messages a chat room lists. */
	static List<MsgEntity> shown(ChatRoomActivity room) {
		ListView list = list(room, R.id.msg_listview);
		List<MsgEntity> out = new ArrayList<MsgEntity>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof MsgEntity) {
				out.add((MsgEntity) list.getAdapter().getItem(i));
			}
		}
		return out;
	}

	static boolean shows(ChatRoomActivity room, String content) {
		for (MsgEntity msg : shown(room)) {
			if (content.equals(msg.getContent())) {
				return true;
			}
		}
		return false;
	}
}
