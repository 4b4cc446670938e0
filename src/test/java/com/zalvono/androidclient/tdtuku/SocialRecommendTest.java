/*
 * Checks two user lists under Robolectric against the shared backend. The first is
 * RecommendUserActivity, which the test expects to leave out users already followed. The second is
 * DarenActivity, which ranks users by how many works they have published. Each test seeds users
 * and works with SocialSeed, opens the screen and waits for rows. It then checks row order, the
 * intents started by tapping rows or buttons, and, for the ranking, the local cache kept by DBMgr.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.zalvono.androidclient.tdtuku.adapter.RecommendFriendAdapter;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.DarenDatas;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import backend.SocialSeed;

/** Recommended users after registering (RecommendUserActivity, started by RegisterFragment); the star ranking. */
@RunWith(RobolectricTestRunner.class)
public class SocialRecommendTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	@Test
	public void recommendsUnfollowedUsersOpensTheTappedOneAndSkips() {
		String a = SocialSeed.user("推荐甲" + SocialSeed.tag(), 500000);
		String aWork = SocialSeed.report(a, "甲的作品", 5);
		String b = SocialSeed.user("推荐乙" + SocialSeed.tag(), 400000);
		String bWork = SocialSeed.report(b, "乙的作品", 1);
		String me = SocialSeed.user("新用户" + SocialSeed.tag(), 0);
		String followed = SocialSeed.user("已关注" + SocialSeed.tag(), 900000);
		SocialSeed.report(followed, "不推荐", 1);
		SocialSeed.follow(me, followed);
		// Signing in happens after the follow is seeded, so the recommendations are built for a
		// user who already follows one candidate.
		SocialSeed.signIn(app, me);

		RecommendUserActivity screen = Robolectric.buildActivity(RecommendUserActivity.class,
				new Intent(app, RecommendUserActivity.class)).setup().get();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		Backend.waitFor(() -> SocialSeed.rows(list) > 0);
		RecommendFriendAdapter rows = (RecommendFriendAdapter) SocialSeed.unwrap(list.getAdapter());
		assertEquals(a, rows.getItem(0).getUserCode());
		// Each recommended row carries a work id of its user; for a, that is the single work
		// seeded above.
		assertEquals(aWork, rows.getItem(0).getContentId());
		assertEquals(b, rows.getItem(1).getUserCode());
		for (int i = 0; i < rows.getCount(); i++) {
			assertNotEquals(followed, rows.getItem(i).getUserCode());
		}

		// The second row opens the second user's work.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		// Header views count first, so position headers+1 is the second data row, b's, and the
		// started intent carries b's work id.
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(ReportDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(bWork, open.getStringExtra("id"));

		// Following from a row hides its button once the follow reaches every list.
		rows.getView(0, null, list).findViewById(R.id.item_publish_focusbttton).performClick();
		// The row's item is marked as followed only after the server stores the follow, so it is
		// checked after the wait.
		Backend.waitFor(() -> SocialSeed.follows(me, a));
		assertTrue(rows.getItem(0).isFollow());

		// The right title button skips the rest of the screen and starts MainActivity with the
		// action "userchanged".
		screen.findViewById(R.id.title_btn_right).performClick();
		Intent main = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("userchanged", main.getStringExtra("action"));
	}

	@Test
	public void starRankingListsPublishersByCountAndOpensTheTappedProfile() {
		String two = SocialSeed.user("二作" + SocialSeed.tag(), 0);
		String three = SocialSeed.user("三作" + SocialSeed.tag(), 0);
		// One user gets three works and another gets two, giving a known order with the most works
		// first.
		for (int i = 0; i < 3; i++) {
			SocialSeed.report(three, "作品" + i, 1);
		}
		SocialSeed.report(two, "作品", 1);
		SocialSeed.report(two, "作品", 1);

		DarenActivity screen = Robolectric.buildActivity(DarenActivity.class, new Intent(app, DarenActivity.class))
				.setup().get();
		// The list is taken as the first child of topic_pagingview.
		ListView list = (ListView) ((android.view.ViewGroup) screen.findViewById(R.id.topic_pagingview)).getChildAt(0);
		Backend.waitFor(() -> SocialSeed.rows(list) > 0);
		// one column: a list row per user
		android.widget.ListAdapter rows = SocialSeed.unwrap(list.getAdapter());
		// The unwrapped adapter yields DarenDatas items, which carry the user code and the release
		// count of 3 for the top user.
		DarenDatas first = (DarenDatas) rows.getItem(0);
		assertEquals(three, first.getUserCode());
		assertEquals(3, first.getReleaseNum());
		assertEquals(two, ((DarenDatas) rows.getItem(1)).getUserCode());
		// the first page is cached for the next start
		assertEquals(rows.getCount(), DBMgr.getInstance().getDarenData("daren").size());

		// Position headers+1 is the second ranked user, two, and tapping it opens that user's
		// PersonalActivity by "userCode".
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(PersonalActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(two, open.getStringExtra("userCode"));
	}
}
