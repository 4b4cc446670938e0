/*
 * Tests the add-friends hub against a backend seeded through SocialSeed, with a fresh signed-in
 * user and an empty address book for each test. The nested Contacts provider is registered under
 * the contacts authority and answers the app's two kinds of query, the contact list and one
 * contact's phone number, from rows the test adds. hub() and contacts() build a screen and wait
 * until its loading has finished, and the tests then drive the hot list, user search, contact
 * matching and invite, a failed-then-retried contact upload, and the Sina and QQ entry points.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.zalvono.androidclient.tdtuku.adapter.*;
import com.zalvono.androidclient.tdtuku.fragment.SearchUserFragment;
import com.zalvono.androidclient.tdtuku.share.ShareNoticeReceive;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import backend.SocialSeed;

/** The add-friends hub (HomeFragment's left title button): hot users, user search, contacts, Sina, QQ. */
@RunWith(RobolectricTestRunner.class)
public class SocialFriendsTest {

	/** The phone's address book: rows a test adds ({name, number}), served as the contacts provider does. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static, so the provider instance Robolectric creates sees what the test added; signIn
		 * clears it before each test.
		 */
		static final List<String[]> ROWS = new ArrayList<String[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A phone query reads the 1-based contact id from the selection after its first 11
			// characters; a selection ending in 3 returns the number of ROWS.get(2).
			if (uri.getPath().contains("phones")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				c.addRow(new Object[] { ROWS.get(Integer.parseInt(selection.substring(11)) - 1)[1] });
				return c;
			}
			// The list query fills the caller's projection by position with id (i + 1, matching
			// the phone lookup), 0, and the name twice, so the projection must have four columns.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < ROWS.size(); i++) {
				c.addRow(new Object[] { i + 1, 0, ROWS.get(i)[0], ROWS.get(i)[0] });
			}
			return c;
		}

		/**
		 * Nothing to set up; the rows live in ROWS.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		/**
		 * Writes and type lookups are not served.
		 */
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * The Robolectric application used as the Context for intents, strings and broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private String me;

	@BeforeClass
	public static void backend() {
		// One backend for the whole class; each test makes users with unique tags instead of
		// resetting it.
		Backend.start();
	}

	@Before
	public void signIn() {
		// The tag makes each signed-in user new, so follows and invites from other tests don't
		// show up.
		me = SocialSeed.user("我" + SocialSeed.tag(), 0);
		SocialSeed.signIn(app, me);
		Contacts.ROWS.clear();
		// Registered again for each test under the contacts authority so the app's contact queries
		// reach the Contacts class above.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	private SearchFriendActivity hub() {
		SearchFriendActivity hub = Robolectric.buildActivity(SearchFriendActivity.class,
				new Intent(app, SearchFriendActivity.class)).setup().get();
		// Waits until the hot-user list has at least one row, which means the first load returned.
		Backend.waitFor(() -> SocialSeed.rows((ListView) hub.findViewById(R.id.listView)) > 0);
		return hub;
	}

	private InviteFriendActivity contacts() {
		InviteFriendActivity screen = Robolectric.buildActivity(InviteFriendActivity.class,
				new Intent(app, InviteFriendActivity.class).putExtra("flag", 0)).setup().get();
		// The progress view hides when loading ends, whether it succeeded or failed.
		Backend.waitFor(() -> screen.findViewById(R.id.progressing).getVisibility() == View.GONE);
		return screen;
	}

	@Test
	public void hubListsHotUsersMostFollowedFirst() {
		String tag = SocialSeed.tag();
		// Other tests here seed users with 0 followers, so these two counts put the star first and
		// the newcomer second.
		String star = SocialSeed.user("明星" + tag, 2000000000);
		SocialSeed.user("新人" + tag, 1999999999);
		SearchFriendActivity hub = hub();
		ListView list = (ListView) hub.findViewById(R.id.listView);
		FollowerAdapter rows = (FollowerAdapter) SocialSeed.unwrap(list.getAdapter());
		assertEquals(star, rows.getItem(0).getUserCode());
		assertEquals("新人" + tag, rows.getItem(1).getNickName());
		assertEquals(View.VISIBLE, hub.findViewById(R.id.hot_recommend).getVisibility());

		// The first item comes right after the header views; a null view is enough for the click
		// listener.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent open = shadowOf(hub).getNextStartedActivity();
		assertEquals(PersonalActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(star, open.getStringExtra("userCode"));
	}

	@Test
	public void hubSearchFindsUsersAndCancelGoesBack() {
		String tag = SocialSeed.tag();
		SocialSeed.user("风光" + tag, 0);
		SearchFriendActivity hub = hub();
		hub.findViewById(R.id.search_box).performClick();
		ViewPager pager = (ViewPager) hub.findViewById(R.id.pager);
		// Tapping the search box switches the pager to the search page.
		assertEquals(1, pager.getCurrentItem());
		EditText edit = (EditText) hub.findViewById(R.id.search_friends_edit);
		edit.setText(tag);
		// The Enter key starts the search.
		hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		SearchUserFragment users = (SearchUserFragment) ((android.support.v4.app.FragmentPagerAdapter) pager
				.getAdapter()).getItem(1);
		Backend.waitFor(() -> users.getAdapter() != null);
		// Only one user carries this test's tag.
		assertEquals(1, users.getAdapter().getCount());
		View row = users.getAdapter().getView(0, null, pager);
		assertEquals("风光" + tag, ((TextView) row.findViewById(R.id.darennickname)).getText().toString());

		// Cancel goes back to page 0 and clears the typed text.
		hub.findViewById(R.id.search_friends_cancel).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void contactsThatAreUsersGetFollowTheOthersInvite() {
		String friend = SocialSeed.user("老同学" + SocialSeed.tag(), 0);
		String followed = SocialSeed.user("已关注的" + SocialSeed.tag(), 0);
		String p = SocialSeed.phone(friend);
		// The friend's number is stored with a country prefix and spaces, so the match works only
		// once the app reduces it to the plain number.
		Contacts.ROWS.add(new String[] { "老同学", "+86 " + p.substring(0, 3) + " " + p.substring(3, 7) + " " + p.substring(7) });
		Contacts.ROWS.add(new String[] { "关注过", SocialSeed.phone(followed) });
		String free = SocialSeed.freePhone();
		Contacts.ROWS.add(new String[] { "邻居", free.substring(0, 3) + "-" + free.substring(3) });
		// The already-followed contact and the landline are both left out of the list, leaving 2
		// rows.
		Contacts.ROWS.add(new String[] { "座机", "0571-12345" });
		SocialSeed.follow(me, followed);
		SearchFriendActivity hub = hub();
		hub.findViewById(R.id.search_friend_contact).performClick();
		Intent invite = shadowOf(hub).getNextStartedActivity();
		assertEquals(0, invite.getIntExtra("flag", -1));

		InviteFriendActivity screen = Robolectric.buildActivity(InviteFriendActivity.class, invite).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		Backend.waitFor(() -> SocialSeed.rows(list) == 2);
		BindFriendAdapter rows = (BindFriendAdapter) list.getAdapter();
		assertEquals(friend, rows.getItem(0).getUserCode());
		View row0 = rows.getView(0, null, list);
		// A contact who is a user and not yet followed shows the follow button and no invite
		// button.
		assertEquals(View.VISIBLE, row0.findViewById(R.id.search_friend_focusbttton).getVisibility());
		assertEquals(View.GONE, row0.findViewById(R.id.search_friend_invite).getVisibility());
		assertEquals("邻居", rows.getItem(1).getNickName());
		View row1 = rows.getView(1, null, list);
		// A contact who is not a user shows no follow button.
		assertEquals(View.GONE, row1.findViewById(R.id.search_friend_focusbttton).getVisibility());

		// Inviting removes the row at once and sends the invite to the backend.
		row1.findViewById(R.id.search_friend_invite).performClick();
		assertEquals(1, rows.getCount());
		Backend.waitFor(() -> SocialSeed.invited(me, free));
	}

	@Test
	public void contactsRetryAfterAFailureListsEachContactOnce() {
		Contacts.ROWS.add(new String[] { "邻居", SocialSeed.freePhone() });
		// Points the base URL at a port where the request fails; the finally block restores the
		// backend's URL so the retry and later tests reach it.
		System.setProperty("tdtuku.base_url", "http://127.0.0.1:1/");
		InviteFriendActivity screen;
		try {
			screen = contacts();
			// After the failure the refresh control is shown together with the failure toast.
			assertEquals(View.VISIBLE, screen.findViewById(R.id.refresh).getVisibility());
			assertEquals(app.getString(R.string.contact_bind_fiiled), ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("tdtuku.base_url", Backend.start().baseUrl());
		}
		// A retry after the failure must not add the same contact twice: one contact, one row.
		screen.findViewById(R.id.refresh).performClick();
		Backend.waitFor(() -> screen.findViewById(R.id.progressing).getVisibility() == View.GONE);
		assertEquals(1, SocialSeed.rows((ListView) screen.findViewById(R.id.listView)));
	}

	@Test
	public void noUsableContactsSaySo() {
		// A landline alone is not a usable contact, so the screen reports that none were found.
		Contacts.ROWS.add(new String[] { "座机", "0571-12345" });
		contacts();
		assertEquals(app.getString(R.string.no_phone_contact), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sinaFriendsNeedAuthorizationWhichTheStandInRefuses() {
		SearchFriendActivity hub = hub();
		hub.findViewById(R.id.search_friend_sina).performClick();
		// Authorization fails, so the author_failed toast appears and no friends screen is
		// started.
		Backend.waitFor(() -> app.getString(R.string.author_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(hub).getNextStartedActivity());
	}

	@Test
	public void qqInviteReportsQqMissing() {
		hub().findViewById(R.id.search_friend_qq).performClick();
		// The failure is reported by broadcast, which the test waits for and reads last from the
		// list.
		Backend.waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(ShareNoticeReceive.ACTION_SHARE_FAILED, sent.get(sent.size() - 1).getAction());
		// The failure message names QQ as not installed.
		assertTrue(sent.get(sent.size() - 1).getStringExtra("msg").contains("not installed"));
	}
}
