/*
 * Drives OrganizationActivity under Robolectric against the shared backend, opening it with only
 * an "organId" extra as the Find tab does. Each test seeds members and works through SocialSeed
 * before opening the page, because the activity loads its data on start-up. open() then waits
 * until the list has more than one header view. The tests cover the title, the member and work
 * rows, paging through works, and the retry view for an unknown id.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.*;

import com.handmark.pulltorefresh.library.*;
import com.zalvono.androidclient.tdtuku.widget.FansView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import backend.SocialSeed;

/** An organization page, as the Find tab's organization list opens it. */
@RunWith(RobolectricTestRunner.class)
public class SocialOrganizationTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	private OrganizationActivity open(String organId) {
		OrganizationActivity organ = Robolectric.buildActivity(OrganizationActivity.class,
				new Intent(app, OrganizationActivity.class).putExtra("organId", organId)).setup().get();
		ListView list = (ListView) organ.findViewById(android.R.id.list);
		// The test goes on only once the list holds more than one header view, which is the point
		// at which the page counts as loaded for the assertions that follow.
		Backend.waitFor(() -> list.getHeaderViewsCount() > 1);
		return organ;
	}

	/** The Find tab's organization row sends only "organId" (StartTabsTest follows that hop). */
	@Test
	public void organizationPageShowsMembersAndWorks() {
		String member = SocialSeed.user("会员" + SocialSeed.tag(), 0);
		SocialSeed.joinOrgan("3", member);
		String work = SocialSeed.report(member, "协会作品", 2);
		SocialSeed.signIn(app, SocialSeed.user("游客" + SocialSeed.tag(), 0));
		OrganizationActivity organ = open("3");
		ListView list = (ListView) organ.findViewById(android.R.id.list);
		assertEquals("自然与旅行", ((TextView) organ.findViewById(R.id.title)).getText().toString());
		assertEquals(1, SocialSeed.rows(list));
		assertEquals(1, ((FansView) organ.findViewById(R.id.organization_fansvview)).getUrlCount());

		// ListView positions count header views first, so position getHeaderViewsCount() is the
		// first data row; the click must open that row's work by its id.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent open = shadowOf(organ).getNextStartedActivity();
		assertEquals(ReportDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(work, open.getStringExtra("id"));
	}

	@Test
	public void worksComeTenAPageByReleaseTime() {
		String member = SocialSeed.user("多产" + SocialSeed.tag(), 0);
		SocialSeed.joinOrgan("2", member);
		for (int i = 0; i < 12; i++) {
			SocialSeed.report(member, "作品" + i, 1);
		}
		OrganizationActivity organ = open("2");
		PullToRefreshListView pull = (PullToRefreshListView) organ.findViewById(R.id.organization_list);
		ListView list = pull.getRefreshableView();
		assertEquals(10, SocialSeed.rows(list));
		// The twelve works do not fit on one page: ten fill the first page, and the list stays in
		// PULL_FROM_END mode so that more can be loaded.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, pull.getMode());

		// Calling onRefresh as a pull would asks for the next page, which brings the total to 12
		// rows; the test then expects the mode to become DISABLED because nothing remains to load.
		organ.onRefresh(pull);
		Backend.waitFor(() -> SocialSeed.rows(list) == 12);
		assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());
	}

	@Test
	public void unknownOrganizationShowsTheRetryView() {
		OrganizationActivity organ = Robolectric.buildActivity(OrganizationActivity.class,
				new Intent(app, OrganizationActivity.class).putExtra("organId", "99")).setup().get();
		// No organization "99" is seeded, so the test passes only once the refresh view becomes
		// shown.
		Backend.waitFor(() -> organ.findViewById(R.id.refresh).isShown());
	}
}
