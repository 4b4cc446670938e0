/*
 * Exercises PersonalActivity, the profile of another user, under Robolectric against the shared
 * backend. Before each test, seed() creates a signed-in visitor and an owner with two published
 * works, so each test starts from an owner whose profile shows zero fans. profile() opens the
 * screen by "userCode" and waits for the username to be filled. The tests then drive follow and
 * unfollow (unfollow needs confirm() on the latest dialog), the follow and fans lists in
 * FansActivity, and the chat button. They also cause load failures by pointing the base URL system
 * property at an unreachable port.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.zalvono.androidclient.tdtuku.adapter.FollowerAdapter;
import com.zalvono.androidclient.tdtuku.fragment.PersonalSellListFragment;
import com.zalvono.androidclient.tdtuku.service.MessageService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import backend.SocialSeed;

/** Another user's profile (PersonalActivity), follow and unfollow, chat, the follow and fans lists. */
@RunWith(RobolectricTestRunner.class)
public class SocialProfileTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private String me;
	private String owner;
	private String ownerName;

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	@Before
	public void seed() {
		me = SocialSeed.user("访客" + SocialSeed.tag(), 0);
		ownerName = "主人" + SocialSeed.tag();
		owner = SocialSeed.user(ownerName, 0);
		SocialSeed.report(owner, "第一篇", 2);
		SocialSeed.report(owner, "第二篇", 1);
		SocialSeed.signIn(app, me);
	}

	/** Opens a profile the way the search and hub lists do, and waits for its header. */
	private PersonalActivity profile(String userCode) {
		PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class,
				new Intent(app, PersonalActivity.class).putExtra("userCode", userCode)).setup().get();
		// A non-empty username marks the profile's first reply as handled, and the assertions that
		// follow read views filled from that reply.
		Backend.waitFor(() -> text(p, R.id.personal_username).length() > 0);
		return p;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void confirm() {
		// Unfollowing asks for confirmation in a dialog, and clicking its txt_frist view accepts
		// it, so this must run after the click that opens the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_frist).performClick();
	}

	@Test
	public void profileShowsTheUserTheirPublishesAndSales() {
		PersonalActivity p = profile(owner);
		assertEquals(ownerName, text(p, R.id.personal_username));
		assertEquals("粉丝 0", text(p, R.id.personal_fans_num));
		assertEquals(View.VISIBLE, p.findViewById(R.id.personal_operate_layout).getVisibility());
		// The two seeded works reach the list separately from the header, so the rows get a wait
		// of their own.
		Backend.waitFor(() -> SocialSeed.rows((ListView) p.findViewById(android.R.id.list)) == 2);
		// The sales tab asks for the pictures on sale: none here, so it says so.
		TextView sales = null;
		// The loop keeps the no_data_view of the last PersonalSellListFragment it finds among the
		// attached fragments; any other fragment leaves the value as it was.
		for (android.support.v4.app.Fragment f : p.getSupportFragmentManager().getFragments()) {
			sales = f instanceof PersonalSellListFragment ? (TextView) f.getView().findViewById(R.id.no_data_view) : sales;
		}
		// Copied into an effectively final local so the lambda below can read it.
		TextView empty = sales;
		Backend.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.no_saling_tips), empty.getText().toString());
	}

	@Test
	public void unknownUserClosesTheProfile() {
		PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class,
				new Intent(app, PersonalActivity.class).putExtra("userCode", "nobody")).setup().get();
		// For a user code the server does not know, the activity finishes itself and shows the
		// user_not_exist toast.
		Backend.waitFor(p::isFinishing);
		assertEquals(app.getString(R.string.user_not_exist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkFailureOffersARetryThatLoads() {
		// Nothing listens on port 1 of the loopback address, so the requests fail. The finally
		// block restores the real backend URL even if the wait times out, so later tests still
		// reach the server.
		System.setProperty("tdtuku.base_url", "http://127.0.0.1:1/");
		PersonalActivity p;
		View retry;
		try {
			p = Robolectric.buildActivity(PersonalActivity.class,
					new Intent(app, PersonalActivity.class).putExtra("userCode", owner)).setup().get();
			// The retry view is found as the fourth child of userCenterRoot, so reordering that
			// view group's children would break this lookup.
			retry = ((ViewGroup) p.findViewById(R.id.userCenterRoot)).getChildAt(3);
			Backend.waitFor(() -> retry.getVisibility() == View.VISIBLE);
		} finally {
			System.setProperty("tdtuku.base_url", Backend.start().baseUrl());
		}
		// The URL has been restored by now, so retrying loads the profile from the backend and
		// fills in the owner's name.
		retry.performClick();
		Backend.waitFor(() -> text(p, R.id.personal_username).equals(ownerName));
	}

	@Test
	public void backLeavesAProfileThatFailedToLoad() {
		System.setProperty("tdtuku.base_url", "http://127.0.0.1:1/");
		try {
			PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class,
					new Intent(app, PersonalActivity.class).putExtra("userCode", owner)).setup().get();
			View retry = ((ViewGroup) p.findViewById(R.id.userCenterRoot)).getChildAt(3);
			Backend.waitFor(() -> retry.getVisibility() == View.VISIBLE);
			// Back must finish the activity even though the profile never loaded.
			p.findViewById(R.id.back).performClick();
			assertTrue(p.isFinishing());
		} finally {
			System.setProperty("tdtuku.base_url", Backend.start().baseUrl());
		}
	}

	@Test
	public void followThenUnfollowChangesBothCounts() {
		PersonalActivity p = profile(owner);
		p.findViewById(R.id.personal_focus).performClick();
		// After the follow reaches the server, counts() shows the follower's first number and the
		// followed user's second number each risen by one, from 0 to 1.
		Backend.waitFor(() -> SocialSeed.follows(me, owner));
		assertArrayEquals(new int[] { 1, 0 }, SocialSeed.counts(me));
		assertArrayEquals(new int[] { 0, 1 }, SocialSeed.counts(owner));
		assertEquals("粉丝 1", text(p, R.id.personal_fans_num));
		assertEquals(app.getString(R.string.follow_cancel), text(p, R.id.personal_focus));
		// The follow count in the signed-in user's cached info in UserConfig changes too, not only
		// on the server.
		assertEquals(1, UserConfig.getInstanse(app).getUserInfo().getFollowNum());

		// A fresh visit shows the follow as the server keeps it.
		PersonalActivity again = profile(owner);
		assertEquals(app.getString(R.string.follow_cancel), text(again, R.id.personal_focus));
		// The button now reads follow_cancel, so the click opens the confirmation dialog, and the
		// unfollow reaches the server only after confirm().
		again.findViewById(R.id.personal_focus).performClick();
		confirm();
		Backend.waitFor(() -> !SocialSeed.follows(me, owner));
		assertArrayEquals(new int[] { 0, 0 }, SocialSeed.counts(me));
		assertArrayEquals(new int[] { 0, 0 }, SocialSeed.counts(owner));
		assertEquals("粉丝 0", text(again, R.id.personal_fans_num));
		assertEquals(app.getString(R.string.follow), text(again, R.id.personal_focus));
	}

	private ListView list(Intent intent) {
		FansActivity fans = Robolectric.buildActivity(FansActivity.class, intent).setup().get();
		ListView list = (ListView) fans.findViewById(android.R.id.list);
		// FansActivity fills its list from the server, so the helper returns only once at least
		// one row exists.
		Backend.waitFor(() -> SocialSeed.rows(list) > 0);
		return list;
	}

	@Test
	public void followAndFansListsShowThemAndFollowFromTheList() {
		String fan = SocialSeed.user("粉丝甲" + SocialSeed.tag(), 0);
		String idol = SocialSeed.user("偶像乙" + SocialSeed.tag(), 0);
		SocialSeed.follow(fan, owner);
		SocialSeed.follow(owner, idol);
		PersonalActivity p = profile(owner);

		p.findViewById(R.id.personal_focus_num).performClick();
		Intent follows = shadowOf(p).getNextStartedActivity();
		// Flag 1 opens the list of users this profile follows; the fans count below sends flag 2,
		// as the user codes in the first rows confirm.
		assertEquals(1, follows.getIntExtra("flag", 0));
		assertEquals(idol, ((FollowerAdapter) SocialSeed.unwrap(list(follows).getAdapter())).getItem(0).getUserCode());

		p.findViewById(R.id.personal_fans_num).performClick();
		Intent fans = shadowOf(p).getNextStartedActivity();
		assertEquals(2, fans.getIntExtra("flag", 0));
		ListView fansList = list(fans);
		FollowerAdapter rows = (FollowerAdapter) SocialSeed.unwrap(fansList.getAdapter());
		assertEquals(fan, rows.getItem(0).getUserCode());

		// In the list the follow button toggles: checked after following, unchecked after unfollowing.
		Checkable button = (Checkable) rows.getView(0, null, fansList).findViewById(R.id.search_friend_focusbttton);
		((View) button).performClick();
		// The check state changes at once on click, before the server answers, which is why the
		// follow itself is awaited separately afterwards.
		assertTrue(button.isChecked());
		Backend.waitFor(() -> SocialSeed.follows(me, fan));
		assertTrue(rows.getItem(0).isFollow());
		((View) button).performClick();
		// Unfollowing from the list also goes through the confirmation dialog; only after
		// confirm() does the button uncheck.
		confirm();
		assertFalse(button.isChecked());
		Backend.waitFor(() -> !SocialSeed.follows(me, fan));
	}

	@Test
	public void messageButtonOpensTheChatWithThisUser() {
		PersonalActivity p = profile(owner);
		p.findViewById(R.id.personal_send_msg).performClick();
		Intent chat = shadowOf(p).getNextStartedActivity();
		assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries the owner's user code and nickname under MessageService's extra
		// keys, taken from the loaded profile.
		assertEquals(owner, chat.getStringExtra(MessageService.EXTRA_FRIEND_USERCODE));
		assertEquals(ownerName, chat.getStringExtra(MessageService.EXTRA_FRIEND_NICKNAME));
	}
}
