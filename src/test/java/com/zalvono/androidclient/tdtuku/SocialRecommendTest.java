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

import backend.GSeed;

/** G12: recommended users after registering (RecommendUserActivity, started by RegisterFragment); G13: the star ranking. */
@RunWith(RobolectricTestRunner.class)
public class SocialRecommendTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	@Test
	public void recommendsUnfollowedUsersOpensTheTappedOneAndSkips() {
		String a = GSeed.user("推荐甲" + GSeed.tag(), 500000);
		String aWork = GSeed.report(a, "甲的作品", 5);
		String b = GSeed.user("推荐乙" + GSeed.tag(), 400000);
		String bWork = GSeed.report(b, "乙的作品", 1);
		String me = GSeed.user("新用户" + GSeed.tag(), 0);
		String followed = GSeed.user("已关注" + GSeed.tag(), 900000);
		GSeed.report(followed, "不推荐", 1);
		GSeed.follow(me, followed);
		GSeed.signIn(app, me);

		RecommendUserActivity screen = Robolectric.buildActivity(RecommendUserActivity.class,
				new Intent(app, RecommendUserActivity.class)).setup().get();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		Backend.waitFor(() -> GSeed.rows(list) > 0);
		RecommendFriendAdapter rows = (RecommendFriendAdapter) GSeed.unwrap(list.getAdapter());
		assertEquals(a, rows.getItem(0).getUserCode());
		assertEquals(aWork, rows.getItem(0).getContentId());
		assertEquals(b, rows.getItem(1).getUserCode());
		for (int i = 0; i < rows.getCount(); i++) {
			assertNotEquals(followed, rows.getItem(i).getUserCode());
		}

		// The second row opens the second user's work.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(ReportDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(bWork, open.getStringExtra("id"));

		// Following from a row hides its button once the follow reaches every list.
		rows.getView(0, null, list).findViewById(R.id.item_publish_focusbttton).performClick();
		Backend.waitFor(() -> GSeed.follows(me, a));
		assertTrue(rows.getItem(0).isFollow());

		screen.findViewById(R.id.title_btn_right).performClick();
		Intent main = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("userchanged", main.getStringExtra("action"));
	}

	@Test
	public void starRankingListsPublishersByCountAndOpensTheTappedProfile() {
		String two = GSeed.user("二作" + GSeed.tag(), 0);
		String three = GSeed.user("三作" + GSeed.tag(), 0);
		for (int i = 0; i < 3; i++) {
			GSeed.report(three, "作品" + i, 1);
		}
		GSeed.report(two, "作品", 1);
		GSeed.report(two, "作品", 1);

		DarenActivity screen = Robolectric.buildActivity(DarenActivity.class, new Intent(app, DarenActivity.class))
				.setup().get();
		ListView list = (ListView) ((android.view.ViewGroup) screen.findViewById(R.id.topic_pagingview)).getChildAt(0);
		Backend.waitFor(() -> GSeed.rows(list) > 0);
		// one column: a list row per user
		android.widget.ListAdapter rows = GSeed.unwrap(list.getAdapter());
		DarenDatas first = (DarenDatas) rows.getItem(0);
		assertEquals(three, first.getUserCode());
		assertEquals(3, first.getReleaseNum());
		assertEquals(two, ((DarenDatas) rows.getItem(1)).getUserCode());
		// the first page is cached for the next start
		assertEquals(rows.getCount(), DBMgr.getInstance().getDarenData("daren").size());

		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(PersonalActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(two, open.getStringExtra("userCode"));
	}
}
