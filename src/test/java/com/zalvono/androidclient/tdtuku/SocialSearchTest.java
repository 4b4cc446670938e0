/*
 * Runs SearchActivity under Robolectric against the shared backend, typing a keyword into
 * key_words and pressing Enter as a user would. Results land in a ViewPager with two
 * SearchResultFragment tabs, index 0 for pictures and index 1 for users. Each tab's adapter stays
 * null until its search reply arrives. Each test makes its keyword unique through
 * SocialSeed.tag(), so rows seeded by other tests in the shared backend do not match.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.*;

import com.zalvono.androidclient.tdtuku.adapter.SearchFragmentPagerAdapter;
import com.zalvono.androidclient.tdtuku.fragment.SearchResultFragment;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import backend.SocialSeed;

/** Keyword search for pictures and users (SearchActivity, opened from the Find tab's title button). */
@RunWith(RobolectricTestRunner.class)
public class SocialSearchTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	private SearchActivity search(String keyword) {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
				new Intent(app, SearchActivity.class)).setup().get();
		((EditText) activity.findViewById(R.id.key_words)).setText(keyword);
		// A single Enter key-down event is what starts the search here.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		return activity;
	}

	private static SearchResultFragment<?> tab(SearchActivity activity, int i) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.search_viewpager);
		// getItem returns the tab fragment by index: 0 is the picture results and 1 is the user
		// results.
		return ((SearchFragmentPagerAdapter) pager.getAdapter()).getItem(i);
	}

	/** Taps row 0 of a tab's list and returns the screen it opens. */
	private static Intent tapFirst(SearchActivity activity, int i) {
		// Position getHeaderViewsCount() skips the header views and lands on the first data row.
		ListView list = (ListView) tab(activity, i).getView().findViewById(android.R.id.list);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(SearchResultFragment<?> tab, int id) {
		// Builds row 0 from the tab's adapter with no view to reuse and no parent, then reads one
		// text view from it.
		return ((TextView) tab.getAdapter().getView(0, null, null).findViewById(id)).getText().toString();
	}

	@Test
	public void keywordFindsPicturesAndUsersAndOpensThem() {
		String tag = SocialSeed.tag();
		String owner = SocialSeed.user("摄影师" + tag, 0);
		String report = SocialSeed.report(owner, "西湖" + tag + "晨景", 3);
		SocialSeed.report(owner, "无关的标题", 2);
		// The viewer's name uses tag.hashCode() rather than the tag itself, so this user does not
		// match the keyword and push the user tab past one result.
		SocialSeed.signIn(app, SocialSeed.user("看客" + tag.hashCode(), 0));

		SearchActivity activity = search(tag);
		// Both adapters stay null until their replies arrive, so the test waits for both before
		// counting.
		Backend.waitFor(() -> tab(activity, 0).getAdapter() != null && tab(activity, 1).getAdapter() != null);
		assertEquals(1, tab(activity, 0).getAdapter().getCount());
		assertEquals("西湖" + tag + "晨景", text(tab(activity, 0), R.id.image_title));
		assertEquals(1, tab(activity, 1).getAdapter().getCount());
		assertEquals("摄影师" + tag, text(tab(activity, 1), R.id.darennickname));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.search_viewpager);
		// The tab titles include the result counts, which are one each here.
		assertEquals("图片(1)", pager.getAdapter().getPageTitle(0).toString());
		assertEquals("用户(1)", pager.getAdapter().getPageTitle(1).toString());

		Intent open = tapFirst(activity, 0);
		assertEquals(ReportDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(report, open.getStringExtra("id"));
		open = tapFirst(activity, 1);
		assertEquals(PersonalActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(owner, open.getStringExtra("userCode"));
	}

	@Test
	public void tappingBelowTheLastUserOpensNothing() {
		String tag = SocialSeed.tag();
		SocialSeed.user("画家" + tag, 0);
		SearchActivity activity = search(tag);
		Backend.waitFor(() -> tab(activity, 1).getAdapter() != null);
		assertEquals(1, tab(activity, 1).getAdapter().getCount());
		// the divider row under the last user
		ListView list = (ListView) tab(activity, 1).getView().findViewById(android.R.id.list);
		// Position headers+1 lies past the only user row, and the test expects no screen to start
		// for it.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void emptyKeywordAsksForOne() {
		SearchActivity activity = search("");
		assertEquals(app.getString(R.string.input_keyword), ShadowToast.getTextOfLatestToast());
		// An empty keyword starts no search, so the picture tab's adapter is still null.
		assertNull(tab(activity, 0).getAdapter());
	}
}
