/*
 * Runs the live room, LivingActivity, under Robolectric against the seeded backend: a visitor sees
 * messages, sends text and a voice comment and leaves, the owner ends a live, and a deleted live
 * closes the room. open registers the chat service's binder before building and setting up the
 * activity with type 1 and the live's id. shown counts message rows by subtracting the list's two
 * extra rows, so waitFor conditions compare with message counts. Server side effects such as
 * online counts, stored comments and live status are read back through ViewSeed.
 */
package com.zalvono.androidclient.tdtuku;

import static com.zalvono.androidclient.tdtuku.ViewReportTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvono.androidclient.tdtuku.service.MessageService;
import com.zalvono.androidclient.tdtuku.widget.RecordButton;
import com.zalvono.androidclient.tdtuku.widget.TimeLineListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import backend.BackendServer;
import backend.ViewSeed;

/** The live room shows its messages, takes text and voice comments, and its owner ends it. */
@RunWith(RobolectricTestRunner.class)
public class ViewLiveTest {
	/**
	 * One server shared by every test here, started once before them.
	 */
	static BackendServer server;

	@BeforeClass
	public static void backend() {
		server = Backend.start();
	}

	/** Robolectric hands bindService a null binder: the chat service's bind answers as Android would. */
	static void bindChatService() {
		// The binder comes from a freshly built MessageService's onBind(null) and is registered
		// for that component name, so a later bindService for MessageService receives it.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MessageService.class),
				Robolectric.buildService(MessageService.class).get().onBind(null));
	}

	/** LivingActivity as the main menu's "live" entry opens it. */
	private static ActivityController<LivingActivity> open(String id) {
		bindChatService();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivingActivity.class);
		// setup() takes the activity through create, start and resume, so the room starts loading
		// as soon as this returns.
		return Robolectric.buildActivity(LivingActivity.class, intent.putExtra("type", 1).putExtra("id", id)).setup();
	}

	/** messages shown, without the list's header and footer */
	private static int shown(LivingActivity activity) {
		ListView list = ((TimeLineListView) activity.findViewById(R.id.live_detail_listView_)).getListView();
		// Two rows are subtracted for the list's header and footer; with no adapter yet the count
		// is 0, so the method can be polled.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static void send(LivingActivity activity, String text) {
		((EditText) activity.findViewById(R.id.living_comment)).setText(text);
		activity.findViewById(R.id.send_btn).performClick();
	}

	@Test
	public void visitorWatchesAndComments() throws Exception {
		String owner = ViewSeed.user(server, "主播");
		String id = ViewSeed.content(server, owner, 1, "马拉松直播", 2);
		ViewSeed.comment(server, id, owner, "开跑了");
		ViewReportTest.signIn(ViewSeed.user(server, "看客"));
		ActivityController<LivingActivity> controller = open(id);
		LivingActivity activity = controller.get();
		Backend.waitFor(() -> shown(activity) == 3);
		// Opening the room as a visitor is expected to register one viewer on the server.
		assertEquals(1, ViewSeed.online(server, id));

		// An empty comment is refused with a toast and adds no row.
		send(activity, "");
		assertEquals(activity.getString(R.string.info_no_null), toast());
		send(activity, "加油");
		Backend.waitFor(() -> shown(activity) == 4);
		assertEquals(activity.getString(R.string.comment_sussess), toast());
		// Index 1 because the owner's seeded comment is index 0 on the server.
		assertEquals("加油", ViewSeed.comments(server, id).get(1));

		// a voice comment: hold the record button, speak into the microphone, let go
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		activity.findViewById(R.id.livingsound).performClick();
		RecordButton record = activity.findViewById(R.id.pressBtn);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The recorder is read from the private field through reflection to find its output path,
		// and bytes are written there so a voice file exists before the button is released.
		Field recorder = RecordButton.class.getDeclaredField("mRecorder");
		recorder.setAccessible(true);
		File voice = new File(shadowOf((MediaRecorder) recorder.get(record)).getOutputPath());
		Files.write(voice.toPath(), "#!AMR\n".getBytes("UTF-8"));
		// The release comes 3000 ms after the press, which ends the recording and sends it.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 5, 5, 0));
		Backend.waitFor(() -> shown(activity) == 5);
		assertEquals("voice:3", ViewSeed.comments(server, id).get(2));

		controller.pause().stop().destroy();
		// Destroying the activity leaves the room, so the online count is expected to fall back to
		// 0.
		Backend.waitFor(() -> ViewSeed.online(server, id) == 0);
	}

	@Test
	public void ownerEndsTheLive() {
		String owner = ViewSeed.user(server, "主播二");
		String id = ViewSeed.content(server, owner, 1, "夜跑", 1);
		ViewReportTest.signIn(owner);
		LivingActivity activity = open(id).get();
		Backend.waitFor(() -> shown(activity) == 1);
		// The live is ended by three taps in order: the more button, the location button, and the
		// confirm in the dialog.
		activity.findViewById(R.id.livingmore).performClick();
		activity.findViewById(R.id.livinglocation).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_frist).performClick();
		// The test waits for result code 162 on the activity, then expects the server's live
		// status to be 3.
		Backend.waitFor(() -> shadowOf(activity).getResultCode() == 162);
		assertEquals(3, ViewSeed.liveStatus(server, id));
	}

	@Test
	public void deletedLiveClosesTheRoom() {
		String id = ViewSeed.content(server, ViewSeed.user(server, "主播三"), 1, "删了", 1);
		ViewSeed.delete(server, id);
		LivingActivity activity = open(id).get();
		Backend.waitFor(() -> shadowOf(activity).getResultCode() == 9999);
		assertEquals(activity.getString(R.string.live_already_delete), toast());
		// Two seconds of main-looper time pass so the delayed close can run before isFinishing is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(activity.isFinishing());
	}
}
