/*
 * Builds the older tabbed home by hand: a plain FragmentActivity hosts a TabViewPager whose
 * TabPagerAdapter wraps the BaseLayout pages. The tests check that the recommend, channel, topic
 * and live pages list seeded content and open the matching screens, and that the WeatherFragment
 * card shows or reports the server's weather. One backend server is started for the whole class,
 * and the test location set through LocationManagerProxy is cleared after each test so it cannot
 * carry into the next one. list(), item() and tap() are shared helpers: they reach a page's
 * ListView, read its wrapped adapter, and click a real laid-out row, returning the intent that was
 * started.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.location.LocationManagerProxy;
import com.zalvono.androidclient.tdtuku.adapter.LivingAdapter;
import com.zalvono.androidclient.tdtuku.common.tabmini.BaseLayout;
import com.zalvono.androidclient.tdtuku.common.tabmini.TabPagerAdapter;
import com.zalvono.androidclient.tdtuku.common.tabmini.TabViewPager;
import com.zalvono.androidclient.tdtuku.entity.DataEntity;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.entity.RecommendData;
import com.zalvono.androidclient.tdtuku.fragment.LastedLayout;
import com.zalvono.androidclient.tdtuku.fragment.LiveLayout;
import com.zalvono.androidclient.tdtuku.fragment.RecommendLayout;
import com.zalvono.androidclient.tdtuku.fragment.TopicLayout;
import com.zalvono.androidclient.tdtuku.fragment.WeatherFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendServer;
import backend.ChatSeed;
import backend.OlderSeed;
import backend.StartSeed;
import backend.ViewSeed;
import it.sephiroth.android.library.widget.HListView;

/** The older tabbed home (common/tabmini pages in a TabViewPager) and the weather card on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartOlderHomeTest {
	/**
	 * Shared by all tests in the class, so each test seeds its own user under a distinct phone
	 * number.
	 */
	static BackendServer server;

	@BeforeClass
	public static void backend() {
		server = Backend.start();
	}

	@After
	public void noFix() {
		// Runs after every test, including the weather tests that set a location.
		LocationManagerProxy.clearTestFix();
	}

	/** The older home as its host builds it: the pages in a TabViewPager, page selection wired as its indicator does. */
	static TabViewPager home(FragmentActivity host, final BaseLayout... pages) {
		TabViewPager pager = new TabViewPager(host);
		host.setContentView(pager);
		pager.setAdapter(new TabPagerAdapter() {
			{
				// The anonymous subclass fills the adapter's mLayouts in an instance initializer.
				// The varargs pages are copied into a new ArrayList.
				mLayouts = new ArrayList<BaseLayout>(Arrays.asList(pages));
			}
		});
		// MyOnPageChangeListener is an inner class, so pager.new binds it to this pager.
		pager.setOnPageChangeListener(pager.new MyOnPageChangeListener());
		return pager;
	}

	static ListView list(View page, int pagingId) {
		// The ListView is taken as the first child of the page's paging view; any other first
		// child fails the cast.
		return (ListView) ((ViewGroup) page.findViewById(pagingId)).getChildAt(0);
	}

	/** The item shown first (first column) in a row of a page's list, or null before the list is filled. */
	static Object item(ListView list, int row) {
		// The list's adapter is cast to HeaderViewListAdapter to reach the page's own items. Null
		// is returned before an adapter is set and while the row index is past the count, for
		// example row 0 of an empty list, so waitFor can poll safely.
		ListAdapter rows = list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return rows == null || rows.getCount() <= row ? null : rows.getItem(row);
	}

	/** Taps the first column of a row as a user does; returns the screen it starts. */
	static Intent tap(Activity host, ListView list, int row) {
		int position = list.getHeaderViewsCount() + row;
		View v = list.getAdapter().getView(position, null, list);
		// The row is measured at 720 px wide with a free height and laid out at that height, so
		// the clicked view has real bounds.
		v.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, 720, v.getMeasuredHeight());
		list.performItemClick(v, position, position);
		// getNextStartedActivity removes the intent it returns, so each tap reads only its own
		// start.
		return shadowOf(host).getNextStartedActivity();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void recommendChannelAndTopicPagesListServerContentsAndOpenThem() throws Exception {
		String owner = StartSeed.user(server, "13900000001", "pw", "老摄影");
		long t = System.currentTimeMillis();
		// The live is 1000 ms newer than the report, so it leads the recommend page.
		String live = StartSeed.content(server, owner, 1, 1, "断桥直播", t + 2000, 1);
		String report = StartSeed.content(server, owner, 2, 0, "苏堤春晓", t + 1000, 2);
		// Files the report under channel "11", which the channel page lists.
		ViewSeed.file(server, report, "11");
		int topic = OlderSeed.topic(server, "西湖十景", report, live);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		RecommendLayout recommend = new RecommendLayout(host);
		LastedLayout lasted = new LastedLayout(host);
		TopicLayout topics = new TopicLayout(host);
		home(host, recommend, lasted, topics);
		ListView r = list(recommend, R.id.recommend_pagingview);
		ListView l = list(lasted, R.id.category_pagingview);
		ListView tl = list(topics, R.id.topiclist_pagingview);
		// All three pages load on their own, so the wait holds until each list has a first item.
		Backend.waitFor(() -> item(r, 0) != null && item(l, 0) != null && item(tl, 0) != null);
		// newest first: the live leads the recommend page; channel "11" holds the report filed under it
		assertEquals("断桥直播", ((RecommendData) item(r, 0)).getTitle());
		assertEquals("苏堤春晓", ((PublishItemEntity) item(l, 0)).getTitle());
		DataEntity d = (DataEntity) item(tl, 0);
		assertEquals("西湖十景", d.getTitle());
		// 3 equals the last seed arguments of the two contents in the topic, 2 + 1.
		assertEquals(3, d.getPicNum());

		Intent open = tap(host, r, 0);
		assertEquals(LivingActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(live, open.getStringExtra("id"));
		open = tap(host, l, 0);
		assertEquals(LivingDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(report, open.getStringExtra("id"));
		// Here the type reaches LivingDetailActivity as the string "2", not as an int.
		assertEquals("2", open.getStringExtra("type"));
		open = tap(host, tl, 0);
		// The topic page passes the seeded topic id as an int extra.
		assertEquals(topic, open.getIntExtra("topicId", -1));

		// the topic opens on its pictures; its by-content page opens the report's detail
		TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, open).setup().get();
		// Child 1 of the ViewFlipper is the by-content page, whose list uses the same paging id as
		// the channel page.
		ListView byType = list(((ViewFlipper) detail.findViewById(R.id.topic_pager)).getChildAt(1), R.id.category_pagingview);
		Backend.waitFor(() -> item(byType, 0) != null);
		open = tap(detail, byType, 0);
		assertEquals(LivingDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(report, open.getStringExtra("id"));
	}

	@Test
	public void liveLayoutListsLivesAndPollsTheirOwnersOnlineState() throws Exception {
		String owner = StartSeed.user(server, "13900000002", "pw", "直播者");
		long t = System.currentTimeMillis();
		String living = StartSeed.content(server, owner, 1, 1, "湖边直播", t, 1);
		// An earlier item, seeded with a different status value, which the history list shows.
		String ended = StartSeed.content(server, owner, 1, 3, "昨日直播", t - 1000, 1);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LiveLayout live = new LiveLayout(host, null);
		home(host, live).setDefault(0);
		ListView history = list(live, R.id.recommend_pagingview);
		Backend.waitFor(() -> item(history, 0) != null);
		// Only the ended live heads the history list; the running one appears in the header strip.
		assertEquals(ended, ((PublishItemEntity) item(history, 0)).getContentId());
		// the running lives sit in the list's header strip
		View head = history.getAdapter().getView(history.getHeaderViewsCount() - 1, null, history);
		HListView strip = head.findViewById(R.id.living_listview);
		LivingAdapter livings = (LivingAdapter) strip.getAdapter();
		int mine = 0;
		// The strip may hold lives seeded by other tests on the shared server, so the loop
		// searches for this test's live by id.
		while (!living.equals(livings.getItem(mine).getContentId())) {
			mine++;
		}
		assertEquals("湖边直播", livings.getItem(mine).getTitle());
		final int row = mine;
		assertEquals(R.drawable.ower_online_off, onlineIcon(livings, strip, row));

		// the owner's chat client is heard from; the poll runs five minutes after the page shows
		ChatSeed.refresh(server, owner);
		// Showing the page schedules the poll, and idling the main looper for five minutes lets
		// that scheduled work run.
		live.getVisibilityChangedListener().onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		// The poll's reply arrives asynchronously, so the icon is polled until it turns on.
		Backend.waitFor(() -> onlineIcon(livings, strip, row) == R.drawable.ower_online_on);

		strip.performItemClick(null, row, row);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(LivingActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(living, open.getStringExtra("id"));
		// Tapping history row 0 opens the ended live's id.
		assertEquals(ended, tap(host, history, 0).getStringExtra("id"));
	}

	static int onlineIcon(LivingAdapter livings, HListView strip, int row) {
		// A fresh row view is built on each call, so it reflects the adapter's current online
		// state.
		ImageView online = livings.getView(row, null, strip).findViewById(R.id.item_on_line);
		return shadowOf(online.getDrawable()).getCreatedFromResId();
	}

	static View card(FragmentActivity host) {
		WeatherFragment weather = new WeatherFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, weather).commit();
		// Executing pending transactions at once makes getView non-null before the test reads the
		// card.
		host.getSupportFragmentManager().executePendingTransactions();
		return weather.getView();
	}

	@Test
	public void weatherCardShowsTheServersWeatherAndKeepsItWithoutAFix() {
		LocationManagerProxy.setTestFix(30.28, 120.16, "浙江省杭州市西湖区");
		ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
		View card = card(first.get());
		// The weather arrives asynchronously, so the test waits until the city text is filled.
		Backend.waitFor(() -> text(card, R.id.weather_city_location).length() > 0);
		assertEquals("杭州", text(card, R.id.weather_city_location));
		assertEquals("12/4", text(card, R.id.weather_temperature));
		assertEquals("多云转晴", text(card, R.id.weather_status));
		assertEquals("良（PM2.5：75）", text(card, R.id.weather_description));
		assertEquals(View.VISIBLE, card.findViewById(R.id.center_top).getVisibility());
		assertEquals(R.drawable.cloudy_m, shadowOf(card.findViewById(R.id.weather_status_ic).getBackground()).getCreatedFromResId());
		// Destroying the first host means the second card starts with only what the first run left
		// cached.
		first.pause().stop().destroy();

		// no fix: the card keeps the weather cached by the last run, also once the 30 s wait is over
		LocationManagerProxy.clearTestFix();
		View again = card(Robolectric.buildActivity(FragmentActivity.class).setup().get());
		// 31 s moves the looper past the 30 s wait the card makes for a location.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("杭州", text(again, R.id.weather_city_location));
		assertEquals("12/4", text(again, R.id.weather_temperature));
	}

	@Test
	public void weatherCardToastsWhenTheServerHasNoWeatherForThePlace() {
		// The server holds no weather for this point, so the card toasts a failure instead.
		LocationManagerProxy.setTestFix(0.5, 0.5, "几内亚湾");
		card(Robolectric.buildActivity(FragmentActivity.class).setup().get());
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("获取天气失败", ShadowToast.getTextOfLatestToast());
	}
}
