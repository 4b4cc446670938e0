/*
 * Exercises one-to-one chat through ChatRoomActivity: two backend users log in and out in turn on
 * the same app, sending through the room's input and reading back what its list shows. openRoom
 * goes through ChatMessageUtils.startChatRoomActivity and builds the intent it starts, and a send
 * counts as done once the message's send state reaches 1. Other tests fetch older messages with
 * the service's loadMore, and check that the emoji picker inserts and deletes whole codes and that
 * sent bubbles draw them as image spans.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.entity.MsgEntity;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.ChatSeed;

/** One-to-one chat between two users of the backend stand-in, logged in one after the other on this app. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest extends ChatTestBase {

	/** Opens the chat with friend through the entry every "send a message" button uses. */
	private ChatRoomActivity openRoom(String friend, String nickName) {
		// The application context starts the room, so its intent is read from the application's
		// shadow; idling afterwards lets the room's startup work run.
		ChatMessageUtils.startChatRoomActivity(app, null, friend, nickName, null);
		ChatRoomActivity room = start(ChatRoomActivity.class, shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		return room;
	}

	private void send(ChatRoomActivity room, String text) {
		((EditText) room.findViewById(R.id.msg_content)).setText(text);
		room.findViewById(R.id.msg_send).performClick();
	}

	@Test
	public void twoUsersChatThroughTheRefresh() {
		String a = ChatSeed.user(server, "阿甲");
		String b = ChatSeed.user(server, "阿乙");
		login(a);
		ChatRoomActivity roomA = openRoom(b, "阿乙");
		// An empty send is refused with the send_msg_null toast.
		send(roomA, "");
		assertEquals(app.getString(R.string.send_msg_null), ShadowToast.getTextOfLatestToast());
		send(roomA, "你好[微笑]");
		// The room lists the message first and the wait holds until its send state is 1; the input
		// is cleared after sending.
		Backend.waitFor(() -> shows(roomA, "你好[微笑]") && shown(roomA).get(0).getSendState() == 1);
		assertEquals("", ((EditText) roomA.findViewById(R.id.msg_content)).getText().toString());
		roomA.finish();

		logout();
		login(b);
		// MainActivity asked for its chat tab (index 2) opens it at the conversation list
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("index", 2)).setup().get();
		// b first sees the unread dot on the main screen, with the chat pager on its first page,
		// the conversation list.
		Backend.waitFor(() -> main.findViewById(R.id.message_unread).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ViewPager) main.findViewById(R.id.chat_pager)).getCurrentItem());
		Backend.waitFor(() -> main.findViewById(R.id.chat_room_list) != null
				&& ((ListView) main.findViewById(R.id.chat_room_list)).getCount() == 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.chat_msg_unread).getVisibility());
		ListView rooms = (ListView) main.findViewById(R.id.chat_room_list);
		View row = row(rooms, 0);
		assertEquals("阿甲", text(row, R.id.chat_friend_name));
		// tips_num counts the one unread message from a.
		assertEquals("1", text(row, R.id.tips_num));
		rooms.performItemClick(row, 0, 0);

		ChatRoomActivity roomB = start(ChatRoomActivity.class, shadowOf(main).getNextStartedActivity());
		MsgEntity got = shown(roomB).get(0);
		assertEquals("你好[微笑]", got.getContent());
		assertEquals(a, got.getSenderId());
		send(roomB, "收到");
		// b's reply becomes the room's second message, after a's.
		Backend.waitFor(() -> shown(roomB).size() == 2 && shown(roomB).get(1).getSendState() == 1);
		roomB.finish();
		main.finish();

		logout();
		login(a);
		// Reopening as a brings b's reply in from the server alongside a's own earlier message.
		ChatRoomActivity again = openRoom(b, "阿乙");
		Backend.waitFor(() -> shows(again, "收到"));
		assertTrue(shows(again, "你好[微笑]"));
	}

	@Test
	public void pullDownLoadsOlderMessagesFromTheServerUntilNoneAreLeft() throws Exception {
		String a = ChatSeed.user(server, "新手机");
		String b = ChatSeed.user(server, "老友");
		// Both messages are taken by another refresh before this app logs in, so the room opens
		// empty and only loadMore can fetch them.
		ChatSeed.send(server, b, a, "第一句");
		ChatSeed.send(server, b, a, "第二句");
		assertTrue(ChatSeed.refresh(server, a).contains("第二句")); // taken by A's other phone
		login(a);
		ChatRoomActivity room = openRoom(b, "老友");
		assertEquals(0, shown(room).size());
		service.loadMore(); // what the pull-down calls
		// The first loadMore returns both older messages, oldest first.
		Backend.waitFor(() -> shown(room).size() == 2);
		assertEquals("第一句", shown(room).get(0).getContent());
		// A second loadMore finds nothing older and ends with the load_data_complete toast.
		service.loadMore();
		Backend.waitFor(() -> app.getString(R.string.load_data_complete).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emojiPickerInsertsAndDeletesWholeCodesAndBubblesDrawThem() {
		String a = ChatSeed.user(server, "表情甲");
		String b = ChatSeed.user(server, "表情乙");
		login(a);
		ChatRoomActivity room = openRoom(b, "表情乙");
		// The face button shows the emoji panel; idling lets its pager build the pages.
		room.findViewById(R.id.chat_room_face).performClick();
		assertEquals(View.VISIBLE, room.findViewById(R.id.ll_facechoose).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		// The first GridView found under the pager is the first emoji page.
		GridView page = find(room.findViewById(R.id.vp_contains), GridView.class);
		EditText input = (EditText) room.findViewById(R.id.msg_content);
		// Tapping the first two cells appends their bracketed codes, each drawn by one ImageSpan.
		page.performItemClick(null, 0, 0);
		page.performItemClick(null, 1, 1);
		assertEquals("[微笑][大笑]", input.getText().toString());
		assertEquals(2, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		// The last cell deletes the last whole code, not one character.
		page.performItemClick(null, page.getCount() - 1, 0); // the delete key
		assertEquals("[微笑]", input.getText().toString());

		room.findViewById(R.id.msg_send).performClick();
		Backend.waitFor(() -> shows(room, "[微笑]"));
		// The owner's bubble draws the remaining code as one ImageSpan.
		CharSequence drawn = ((TextView) row(list(room, R.id.msg_listview), 0).findViewById(R.id.msg_content_owner)).getText();
		assertEquals(1, ((Spanned) drawn).getSpans(0, drawn.length(), ImageSpan.class).length);
	}
}
