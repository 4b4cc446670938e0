/*
 * Checks the messages screen and its notice and reminder screens against what ChatSeed puts on the
 * backend, opening them with the intents a delivered push message starts. The push helper
 * broadcasts to the manifest's receiver, idles the main looper so it runs, and returns the next
 * started activity. The tests build that activity, wait for its list to fill and tap rows to reach
 * replies, notices, reminders, report detail or voice playback. Content pushes go straight to
 * PushMsgReceiver to check which screen each contentType opens.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.zalvono.androidclient.tdtuku.receiver.PushMsgReceiver;
import com.zalvono.androidclient.tdtuku.utils.StorageUtil;
import com.zalvono.androidclient.tdtuku.widget.CommentEditLayout;
import com.zalvono.androidclient.tdtuku.widget.MultiColumnPullToRefreshListView;
import com.zalvono.androidclient.tdtuku.widget.SoundPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.ChatSeed;

import java.io.File;

/** My messages, notices and reminders as the stand-in holds them, reached as pushes open them. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessagesTest extends ChatTestBase {

	/** Delivers a push message to the manifest's receiver; returns what it starts. */
	private Intent push(String pushType) {
		MiPushMessage message = new MiPushMessage();
		// pushType picks the screen: null opens UserMessageActivity and "2" RemindActivity in the
		// tests below, as start asserts on the component.
		message.getExtra().put("pushType", pushType);
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.KEY_MESSAGE, message));
		// The broadcast is delivered only when the main looper runs, so it is idled before the
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void myMessagesNoticesAndRemindersListWhatTheStandInHolds() {
		String a = ChatSeed.user(server, "摄影师");
		String b = ChatSeed.user(server, "读者");
		// The report belongs to a and carries one comment by b, which becomes the first row of a's
		// message list.
		String report = ChatSeed.commentedReport(server, a, "西湖", b, "拍得好[赞]");
		ChatSeed.notice(server, "系统维护通知");
		// Adds a reminder for a tied to the report; it is later shown as the recommend-type
		// reminder whose text names the report.
		ChatSeed.remind(server, a, 106, report);
		login(a);

		UserMessageActivity messages = start(UserMessageActivity.class, push(null));
		MultiColumnPullToRefreshListView list = find(messages.getWindow().getDecorView(), MultiColumnPullToRefreshListView.class);
		Backend.waitFor(() -> hasRows(list));
		assertEquals("1", text(messages.getWindow().getDecorView(), R.id.message_count)); // the notice row
		View comment = row(list, 0);
		assertEquals("读者", text(comment, R.id.username));
		assertEquals("拍得好[赞]", text(comment, R.id.item_comment_content));

		// reply to the comment
		comment.findViewById(R.id.act).performClick();
		assertEquals(View.VISIBLE, messages.findViewById(R.id.reply_layer).getVisibility());
		((CommentEditLayout) messages.findViewById(R.id.message_comment)).setText("谢谢");
		messages.findViewById(R.id.message_send_btn).performClick();
		// The reply is posted over HTTP; waiting for two comments covers the seeded one plus this
		// reply.
		Backend.waitFor(() -> ChatSeed.comments(server, report).size() == 2);
		// Comments read back here as author:target:text, so the reply is from a to b.
		assertEquals(a + ":" + b + ":谢谢", ChatSeed.comments(server, report).get(1));

		// the notice and reminder header rows
		list.performItemClick(null, 2, 0);
		// Position 2 of the messages list is the notice header row and position 3 the reminder
		// row; each click starts a screen that start checks and builds.
		ListView notices = list(start(NoticeActivity.class, shadowOf(messages).getNextStartedActivity()), R.id.child_listview);
		Backend.waitFor(() -> hasRows(notices));
		assertEquals("系统维护通知", text(row(notices, 0), R.id.remind_content));

		list.performItemClick(null, 3, 0);
		RemindActivity reminds = start(RemindActivity.class, shadowOf(messages).getNextStartedActivity());
		ListView remindList = list(reminds, R.id.child_listview);
		Backend.waitFor(() -> hasRows(remindList));
		View remind = row(remindList, 0);
		assertEquals(app.getString(R.string.recommendtitlestr), text(remind, R.id.remindtype));
		assertTrue(text(remind, R.id.remind_content).contains("西湖"));
		// Passing the header offset taps the first reminder, which opens ReportDetailActivity with
		// the report's id extra.
		remindList.performItemClick(remind, remindList.getHeaderViewsCount(), 0);
		assertEquals(report, start(ReportDetailActivity.class, shadowOf(reminds).getNextStartedActivity()).getIntent()
				.getStringExtra("id"));
	}

	@Test
	public void emptyRemindersSayThereIsNothing() {
		login(ChatSeed.user(server, "新人"));
		// With nothing seeded for this user, the reminder screen ends with the no_message_tips
		// toast.
		start(RemindActivity.class, push("2"));
		Backend.waitFor(() -> app.getString(R.string.no_message_tips).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void contentPushesOpenTheLiveOrItsComments() {
		MiPushMessage message = new MiPushMessage();
		// pushType 3 carries a content id: contentType 1 opens LivingActivity with that id, and 2
		// opens CommentActivity.
		message.getExtra().put("pushType", "3");
		message.getExtra().put("contentType", "1");
		message.getExtra().put("contentId", "77");
		// Called directly on a new receiver rather than through a broadcast, so the started
		// activity can be read at once.
		new PushMsgReceiver().onReceiveMessage(app, message);
		Intent live = shadowOf(app).getNextStartedActivity();
		assertEquals(LivingActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("77", live.getStringExtra("id"));
		// The same message is reused with only contentType changed.
		message.getExtra().put("contentType", "2");
		new PushMsgReceiver().onReceiveMessage(app, message);
		assertEquals(CommentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void voiceCommentPlaysTheClipItWasDownloadedUnder() {
		String a = ChatSeed.user(server, "听众");
		String b = ChatSeed.user(server, "说话人");
		String report = ChatSeed.commentedReport(server, a, "夜景", b, "第一条");
		// A comment with no text and a three-byte clip; the id it returns names the mp3 file the
		// row saves.
		String clipId = ChatSeed.comment(server, report, b, null, new byte[] { 1, 2, 3 });
		login(a);
		UserMessageActivity messages = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		MultiColumnPullToRefreshListView list = find(messages.getWindow().getDecorView(), MultiColumnPullToRefreshListView.class);
		Backend.waitFor(() -> hasRows(list));
		View voice = row(list, 0);
		// The voice row shows its length, 3'' here, where a text row shows the comment.
		assertEquals("3''", text(voice, R.id.item_comment_content));
		File clip = new File(StorageUtil.getMp3SavePath(app, clipId)); // fetched when the row is drawn
		Backend.waitFor(clip::exists);
		// Robolectric's MediaPlayer plays only registered sources, so the clip path gets a 3000 ms
		// duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		voice.findViewById(R.id.comment_sound_bg).performClick();
		// SoundPlayer is a singleton, checked for playing this exact path.
		assertTrue(SoundPlayer.getInstance().isPlayingThisFile(clip.getAbsolutePath()));
	}
}
