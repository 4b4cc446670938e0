/*
 * Drives the main screen's pages under Robolectric against a seeded backend and checks what each
 * page lists and which activity each tap starts. Each test seeds users and content through
 * StartSeed, builds MainActivity with main(null) from StartBase, switches to a page, and passes
 * Backend.waitFor a condition on the lists before asserting on them. Started screens are then read
 * back with next, nextName or awaitNext. The three at overloads skip header rows and return null
 * instead of throwing while an adapter is missing or still short. That lets them sit inside
 * waitFor conditions.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;

import org.junit.Test;

import backend.StartSeed;
import it.sephiroth.android.library.widget.HListView;

/** Live page, Find tab, Me tab. */
public class StartTabsTest extends StartBase {

	/** Item i of a list with header rows, or null while it has none. */
	private static Object at(Adapter a, int headers, int i) {
		// The adapter of a list with headers counts the header rows first, so the index is shifted
		// past them. For example, with 1 header and 2 items, i=1 reads adapter index 2, while i=2
		// gives 3 >= 3 and returns null.
		return a == null || headers + i >= a.getCount() ? null : a.getItem(headers + i);
	}

	/**
	 * Same lookup for the horizontal strip, which reports its own adapter and header count.
	 */
	private static Object at(HListView l, int i) {
		return at(l.getAdapter(), l.getHeaderViewsCount(), i);
	}

	private static Object at(ListView l, int i) {
		return at(l.getAdapter(), l.getHeaderViewsCount(), i);
	}

	@Test
	public void livePageShowsRunningLivesInTheStripAndEndedOnesBelow() throws Exception {
		String owner = StartSeed.user(server, "13622220000", "x", "主播");
		long t = newest();
		// The two items differ only in the fourth seed argument; the test expects the first in the
		// strip and the second in the history list below.
		String running = StartSeed.content(server, owner, 1, 1, "正在直播", t, 1);
		StartSeed.content(server, owner, 1, 3, "直播过了", t, 1);
		MainActivity main = main(null);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
		HListView strip = (HListView) main.findViewById(R.id.living_listview);
		ListView history = (ListView) ((PullToRefreshBase<?>) main.findViewById(R.id.live_list)).getRefreshableView();
		// The asserts below only hold once both lists have a first item, which at reports as
		// non-null.
		Backend.waitFor(() -> at(strip, 0) != null && at(history, 0) != null);
		assertEquals("正在直播", ((PublishItemEntity) at(strip, 0)).getTitle());
		assertEquals("直播过了", ((PublishItemEntity) at(history, 0)).getTitle());

		// The position passed is the adapter position past the headers, the same index a real tap
		// on the first item would give.
		strip.performItemClick(null, strip.getHeaderViewsCount(), 0);
		Intent living = next(main);
		assertEquals(LivingActivity.class.getName(), living.getComponent().getClassName());
		assertEquals(running, living.getStringExtra("id"));
		// The cover path handed to the live screen must equal the clicked item's cover URL.
		assertEquals(((PublishItemEntity) at(strip, 0)).getCoverUrl(), living.getStringExtra("coverPath"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void findTabShowsCategoriesStarsAndOrganizations() throws Exception {
		String star = StartSeed.user(server, "13622220001", "x", "摄影达人");
		StartSeed.content(server, star, 2, 0, "作品", newest(), 0);
		StartSeed.fans(server, star, 30);
		MainActivity main = main(null);
		main.findViewById(R.id.find).performClick();
		later(0);
		ViewPager categories = (ViewPager) main.findViewById(R.id.head_pager);
		HListView stars = (HListView) main.findViewById(R.id.daren_listview);
		PullToRefreshBase<ListView> organs = (PullToRefreshBase<ListView>) main.findViewById(R.id.category_list);
		Backend.waitFor(() -> categories.getAdapter() != null);
		// Two category pages are expected here; a child of the first page opens category id 2.
		assertEquals(2, categories.getAdapter().getCount());
		assertEquals("摄影达人", ((UserInfoEntity.UserInfo) at(stars, 0)).getNickName());
		// Before any load-more, the organization list still allows pulling from the end.
		assertEquals(Mode.PULL_FROM_END, organs.getMode());

		((ViewGroup) categories.getChildAt(0)).getChildAt(1).performClick();
		Intent category = next(main);
		assertEquals(CategoryListActivity.class.getName(), category.getComponent().getClassName());
		// Ids arrive as string extras, so "2" is compared and not the number.
		assertEquals("2", category.getStringExtra("categoryId"));
		assertEquals("人像", category.getStringExtra("categoryTitle"));

		ListView rows = organs.getRefreshableView();
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		Intent organ = next(main);
		assertEquals(OrganizationActivity.class.getName(), organ.getComponent().getClassName());
		assertEquals("1", organ.getStringExtra("organId"));

		// a star's page needs a login
		stars.performItemClick(null, stars.getHeaderViewsCount(), 0);
		// Logged out, the star tap goes to login instead; after login the same tap opens the
		// person.
		assertEquals(LoginAndRegisterActivity.class.getName(), nextName(main));
		login("找人的");
		stars.performItemClick(null, stars.getHeaderViewsCount(), 0);
		Intent person = next(main);
		assertEquals(PersonalActivity.class.getName(), person.getComponent().getClassName());
		assertEquals(star, person.getStringExtra("userCode"));

		tab(main, "FindFragment").getView().findViewById(R.id.title_btn_right).performClick();
		assertEquals(SearchActivity.class.getName(), nextName(main));

		// all 3 organizations came in the first page: pulling for more ends paging
		((PullToRefreshBase.OnRefreshListener<ListView>) pullListener(organs, "mOnRefreshListener")).onRefresh(organs);
		// onRefresh is called on the listener read from the view, as a pull would trigger; with no
		// more organizations the mode is expected to switch to DISABLED.
		Backend.waitFor(() -> organs.getMode() == Mode.DISABLED);
	}

	@Test
	public void meTabShowsTheUserAndItsButtonsOpenTheirScreens() {
		String me = login("我自己");
		MainActivity main = main(null);
		main.findViewById(R.id.me).performClick();
		later(0);
		assertTrue(main.findViewById(R.id.me).isSelected());
		assertEquals("我自己", ((TextView) main.findViewById(R.id.personal_username)).getText().toString());
		// not a seller yet: the create-account guide shows
		later(500);
		// The guide popup is only checked after a further 500 ms of later().
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());

		main.findViewById(R.id.title_btn_seller).performClick();
		assertEquals(AccountCreateActivity.class.getName(), awaitNext(main));
		// The seller button's target depends on the server state at tap time: before sellEnabled
		// it opens account creation, after it the trade screen.
		StartSeed.sellEnabled(server, me, 1);
		main.findViewById(R.id.title_btn_seller).performClick();
		assertEquals(TradeActivity.class.getName(), awaitNext(main));

		main.findViewById(R.id.title_btn_red_packet).performClick();
		assertEquals(CouponActivity.class.getName(), nextName(main));
		main.findViewById(R.id.title_btn_setting).performClick();
		assertEquals(SettingActivity.class.getName(), nextName(main));
	}
}
