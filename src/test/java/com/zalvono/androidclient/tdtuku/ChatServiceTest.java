/*
 * Checks MessageService, the chat connection that polls the backend for the logged-in user. A
 * message or comment from another user is expected in ChatMessageDao with an unread count, on the
 * main screen's dots, in a notification and through the online listener. A nack is followed by a
 * rejoin, and destroy returns without waiting on a held refresh and stops polling. ChatTestBase
 * creates the service, binds it for every bindService and destroys it after each test.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zalvono.androidclient.tdtuku.db.ChatMessageDao;
import com.zalvono.androidclient.tdtuku.entity.UserStatusEntity;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.PushMessageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.ChatSeed;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The background chat connection: delivery, unread counts and dots, notification, online users, restarts and stop. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest extends ChatTestBase {

	@Test
	public void messageFromAnotherClientIsSavedCountedAndNotified() throws Exception {
		String a = ChatSeed.user(server, "收信人");
		String b = ChatSeed.user(server, "发信人");
		login(a);
		List<String> online = new ArrayList<String>();
		// The listener collects each reported user, and a itself appears once joined.
		service.setOnlineListener(list -> {
			for (UserStatusEntity status : list) {
				online.add(status.getUser());
			}
		});
		// The backend's reply to the send includes publish-ack.
		assertTrue(ChatSeed.send(server, b, a, "在吗").contains("publish-ack"));
		ChatMessageDao dao = new ChatMessageDao(app);
		// Delivery is asynchronous: wait until the DAO counts one unread message for a.
		Backend.waitFor(() -> dao.getUnread(a) == 1);
		assertEquals("在吗", dao.qurryMsgByUsercode(a, b).get(0).getContent());
		assertTrue(online.contains(a));

		// the notification opens the chat with the sender
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(99);
		// The notification is posted with id 99 and titled with the sender's nickname.
		assertEquals("发信人", shadowOf(n).getContentTitle().toString());
		// Opening the chat from the notification's saved intent clears a's unread count.
		ChatRoomActivity room = start(ChatRoomActivity.class, shadowOf(n.contentIntent).getSavedIntent());
		Backend.waitFor(() -> shows(room, "在吗"));
		assertEquals(0, dao.getUnread(a));
	}

	@Test
	public void unreadCommentRaisesTheDotsAndTheChatTabListsIt() {
		String a = ChatSeed.user(server, "作者");
		String b = ChatSeed.user(server, "评论者");
		ChatSeed.commentedReport(server, a, "日出", b, "好看");
		// The main screen is built before login, so its dot can only come from what the service
		// delivers afterwards.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		login(a);
		Backend.waitFor(() -> main.findViewById(R.id.message_unread).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.chat_layout).performClick();
		// Idling lets the chat tab switch before its remind dot is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.chat_remind_unread).getVisibility());
		main.findViewById(R.id.chat_tab_remind).performClick();
		ListView reminds = list(main, R.id.remind_listview);
		Backend.waitFor(() -> hasRows(reminds));
		assertEquals("评论者", text(row(reminds, 0), R.id.username));
		assertEquals("好看", text(row(reminds, 0), R.id.item_comment_content));
	}

	@Test
	public void anotherSendersMessageRaisesTheDotThoughTheOpenChatsFriendWroteLast() throws Exception {
		String a = ChatSeed.user(server, "回来的人");
		String b = ChatSeed.user(server, "正在聊");
		String c = ChatSeed.user(server, "别的人");
		// while A is away, C and then B write; A's first refresh brings both
		ChatSeed.send(server, c, a, "有空吗");
		ChatSeed.send(server, b, a, "接着说");
		// signIn only: the service has not joined, so nothing arrives while the room with b is
		// opened.
		signIn(a);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ChatMessageUtils.startChatRoomActivity(main, null, b, "正在聊", null);
		ChatRoomActivity room = start(ChatRoomActivity.class, shadowOf(main).getNextStartedActivity());
		// Before the service joins the dot is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.message_unread).getVisibility());
		// Once joined, the refresh brings both: b's message shows in the open room, c's does not,
		// yet c's still raises the main dot though b wrote last.
		PushMessageUtils.startMessageService(app, service);
		Backend.waitFor(() -> shows(room, "接着说"));
		assertFalse(shows(room, "有空吗"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.message_unread).getVisibility());
	}

	@Test
	public void pollingStartsAgainAfterANack() throws Exception {
		String a = ChatSeed.user(server, "掉线者");
		String b = ChatSeed.user(server, "朋友");
		login(a);
		// expire makes the backend answer a's poll with a nack.
		ChatSeed.expire(server, a);
		// the nack ends the polling thread; the service joins again DELAY_REJOIN later and polling starts over
		Backend.waitFor(() -> {
			// Each pass moves the main looper's clock a second on so the delayed rejoin comes due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return ChatSeed.listening(server, a);
		});
		ChatSeed.send(server, b, a, "又连上了");
		// After the rejoin a new message is delivered and counted again.
		Backend.waitFor(() -> new ChatMessageDao(app).getUnread(a) == 1);
	}

	@Test
	public void destroyDoesNotWaitForTheHeldRefreshAndEndsPolling() throws Exception {
		String a = ChatSeed.user(server, "退出者");
		String b = ChatSeed.user(server, "来信");
		login(a);
		long start = System.currentTimeMillis();
		// destroy must return within 3 s though the server may hold a refresh for 20 s.
		serviceController.destroy();
		assertTrue(System.currentTimeMillis() - start < 3000); // a refresh is held up to 20 s
		ChatSeed.send(server, b, a, "没人收");
		// After two seconds the backend has no listener for a, so polling has ended.
		Thread.sleep(2000);
		assertFalse(ChatSeed.listening(server, a));
	}
}
