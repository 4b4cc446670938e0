/*
 * Drives MainActivity's home feed through its own widgets against content seeded on the backend.
 * The helpers reach the ListView inside the pull-to-refresh widget, count and read data rows
 * without header and footer rows, and fire refreshes through the app's registered listener. They
 * also lay the list out so that a row can be found by its title. The first test checks paging of
 * twelve timed items, refresh and the title bar on swipes. The second checks what a row shows and
 * the intent each row button starts, including the login gate on the avatar.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.widget.ScrollLayoutView;

import org.junit.Test;

import backend.StartSeed;

/** Home tab, dynamic feed: what the backend holds, newest first, pull to refresh, paging, item buttons. */
public class StartFeedTest extends StartBase {

	/**
	 * The refreshable view is the real list that holds the header and footer rows, so every helper
	 * reads counts and positions from this one list.
	 */
	private static ListView rows(MainActivity main) {
		return (ListView) ((PullToRefreshBase<?>) main.findViewById(R.id.listView)).getRefreshableView();
	}

	/** The items the list holds, header and footer rows left out. */
	private static int items(MainActivity main) {
		ListView rows = rows(main);
		// getCount includes header and footer rows, so one header, ten items and one footer give
		// 12 - 1 - 1 = 10. Before an adapter is set this yields 0, so waitFor polls can start
		// before the first load.
		return rows.getAdapter() == null ? 0 : rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	private static PublishItemEntity item(MainActivity main, int i) {
		// Index i is shifted past the header rows, so item(main, 0) is the first data row and not
		// a header.
		return (PublishItemEntity) rows(main).getItemAtPosition(rows(main).getHeaderViewsCount() + i);
	}

	/** Pulls the list the way the widget reports a pull: through the app's refresh listener. */
	@SuppressWarnings("unchecked")
	private static void pull(MainActivity main, boolean up) throws Exception {
		PullToRefreshBase<ListView> list = (PullToRefreshBase<ListView>) main.findViewById(R.id.listView);
		// The listener comes from the widget's mOnRefreshListener2 field, so the test calls
		// exactly what the app registered, without a touch gesture.
		OnRefreshListener2<ListView> l = (OnRefreshListener2<ListView>) pullListener(list, "mOnRefreshListener2");
		if (up) {
			l.onPullUpToRefresh(list);
		} else {
			l.onPullDownToRefresh(list);
		}
	}

	private static void swipe(View v, float fromY, float toY) {
		// Only a DOWN and an UP are sent, 50 ms apart at x = 100, so the gesture is just the
		// vertical change; the caller's 500 to 100 is an upward swipe.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** The row on screen showing that title (the list laid out tall enough for every row). */
	private static View row(MainActivity main, String title) {
		ListView rows = rows(main);
		// The exact 20000 px height gives a child view to every row. With a screen-sized height
		// only the rows that fit would exist, and a title lower down would not be found.
		rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 720, 20000);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Children without the description view yield null and are skipped.
			TextView desc = (TextView) rows.getChildAt(i).findViewById(R.id.item_dynamic_desc);
			if (desc != null && title.equals(desc.getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void feedShowsTheNewestTenThenPagesAndRefreshes() throws Exception {
		String owner = StartSeed.user(server, "13611110000", "x", "作者甲");
		long t0 = newest();
		// Timestamps run t0, t0+1000 … t0+11000, so the newest item is the last one seeded.
		for (int i = 0; i < 12; i++) {
			StartSeed.content(server, owner, 2, 0, "报道" + i, t0 + i * 1000, 0);
		}
		MainActivity main = main(null);
		// The first page is ten rows: the newest item down to the third-oldest at index 9, leaving
		// the two oldest for the next page.
		Backend.waitFor(() -> items(main) == 10);
		assertEquals("报道11", item(main, 0).getTitle());
		assertEquals("报道2", item(main, 9).getTitle());
		assertEquals("作者甲", item(main, 0).getNickName());

		// Pulling up loads the next page, which adds the two remaining items for 12 rows in all,
		// with the oldest last.
		pull(main, true);
		Backend.waitFor(() -> items(main) == 12);
		assertEquals("报道0", item(main, 11).getTitle());

		StartSeed.content(server, owner, 2, 0, "最新的", newest(), 0);
		// Pulling down reloads from the first page, so the list drops back to ten rows with the
		// new item on top instead of growing to 13.
		pull(main, false);
		Backend.waitFor(() -> "最新的".equals(item(main, 0).getTitle()));
		assertEquals(10, items(main));
		// an upward swipe on the list hides the home title bar, a downward one shows it again
		ScrollLayoutView root = (ScrollLayoutView) main.findViewById(R.id.rootScrollView);
		swipe(rows(main), 500, 100);
		// A hidden title bar means the root view has scrolled by exactly the title bar's height.
		assertEquals(main.findViewById(R.id.titlebar).getLayoutParams().height, root.getFinalYPosition());
		swipe(rows(main), 100, 500);
		assertEquals(0, root.getFinalYPosition());
		// a tap on a header row is no item
		rows(main).performItemClick(null, 0, 0);
		assertNull(next(main));
	}

	@Test
	public void rowsShowPraiseAndCommentsAndTheirButtonsOpenScreens() throws Exception {
		String owner = StartSeed.user(server, "13611110001", "x", "作者乙");
		String fan = StartSeed.user(server, "13611110002", "x", "读者丙");
		long t = newest();
		// This item gets one reaction from the fan, which row() later finds in the comment
		// preview.
		String report = StartSeed.content(server, owner, 2, 0, "一组报道", t - 2000, 1);
		StartSeed.react(server, report, fan, "拍得好");
		// Posted 1000 ms after the report, so the live leads the list and the report is item 1.
		String live = StartSeed.content(server, owner, 1, 1, "一场直播", t - 1000, 1);
		MainActivity main = main(null);
		Backend.waitFor(() -> items(main) > 1 && "一场直播".equals(item(main, 0).getTitle()));

		View reportRow = row(main, "一组报道");
		assertEquals(View.VISIBLE, reportRow.findViewById(R.id.item_dynamic_fansvview).getVisibility());
		ViewGroup comments = (ViewGroup) reportRow.findViewById(R.id.item_dynamic_latest_report);
		assertEquals(View.VISIBLE, comments.getVisibility());
		// The first preview line names the reacting fan.
		assertTrue(((TextView) ((ViewGroup) comments.getChildAt(0)).getChildAt(0)).getText().toString().contains("读者丙"));

		reportRow.findViewById(R.id.detail_tv_btn).performClick();
		Intent detail = next(main);
		assertEquals(ReportDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(report, detail.getStringExtra("id"));
		assertEquals(owner, detail.getStringExtra("userCode"));
		assertEquals(2, detail.getIntExtra("type", 0));
		// The cover passed on is the first picture of the report row, which is item 1.
		assertEquals(item(main, 1).getPics().get(0).getPicUrlA(), detail.getStringExtra("coverPath"));

		reportRow.findViewById(R.id.comment_tv_btn).performClick();
		Intent comment = next(main);
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(report, comment.getStringExtra("id"));
		assertEquals("作者乙", comment.getStringExtra("nickname"));
		// The count arrives as the string "1", matching the single seeded reaction.
		assertEquals("1", comment.getStringExtra("count"));

		row(main, "一场直播").findViewById(R.id.selectorview).performClick();
		Intent living = next(main);
		assertEquals(LivingActivity.class.getName(), living.getComponent().getClassName());
		assertEquals(live, living.getStringExtra("id"));

		// the avatar needs a login
		row(main, "一场直播").findViewById(R.id.item_publish_head_icon).performClick();
		// Logged out, an avatar tap opens login; after login the same tap opens the owner's page.
		assertEquals(LoginAndRegisterActivity.class.getName(), nextName(main));
		login("看客");
		row(main, "一场直播").findViewById(R.id.item_publish_head_icon).performClick();
		Intent person = next(main);
		assertEquals(PersonalActivity.class.getName(), person.getComponent().getClassName());
		assertEquals(owner, person.getStringExtra("userCode"));
	}
}
