/*
 * Drives the contact picker that starts a one-to-one chat, first by tapping a followed friend and
 * then by searching for a user by nickname. Each path builds its own picker against seeded backend
 * users, runs the main looper until the HTTP-filled list has rows, taps one and checks the
 * ChatRoomActivity intent it starts.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvono.androidclient.tdtuku.service.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.ChatSeed;

/** The start-chat contact picker (declared in the manifest; nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class ChatContactsTest extends ChatTestBase {

	@Test
	public void pickAFriendOrASearchResultToChatWith() {
		// Of the three seeded users only b is followed by a, so the friend list holds just b and c
		// can be reached only through search.
		String a = ChatSeed.user(server, "找人者");
		String b = ChatSeed.user(server, "老朋友");
		String c = ChatSeed.user(server, "新面孔");
		ChatSeed.follow(server, a, b);
		login(a);

		ChatContactsActivity picker = Robolectric.buildActivity(ChatContactsActivity.class).setup().get();
		ListView friends = (ListView) picker.findViewById(R.id.listView);
		// The friend list fills when the reply arrives on the main looper; a count of exactly one
		// confirms the follow is the only source.
		Backend.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
		friends.performItemClick(null, 0, 0);
		Intent chat = shadowOf(picker).getNextStartedActivity();
		assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(b, chat.getStringExtra(MessageService.EXTRA_FRIEND_USERCODE));
		// Picking a contact also sets result code 555 on the picker.
		assertEquals(555, shadowOf(picker).getResultCode());

		// search by nickname
		ChatContactsActivity search = Robolectric.buildActivity(ChatContactsActivity.class).setup().get();
		search.findViewById(R.id.search_box).performClick();
		// Enter with an empty search box shows the input_keyword toast.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(app.getString(R.string.input_keyword), ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.search_friends_edit)).setText("新面孔");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Idling lets the search key handling run and send its request before the wait begins.
		shadowOf(Looper.getMainLooper()).idle();
		ListView found = list(search, R.id.result_list);
		Backend.waitFor(() -> hasRows(found));
		// The result list carries header views, so its first result sits at getHeaderViewsCount(),
		// not at 0.
		found.performItemClick(null, found.getHeaderViewsCount(), 0);
		assertEquals(c, shadowOf(search).getNextStartedActivity().getStringExtra(MessageService.EXTRA_FRIEND_USERCODE));
	}
}
