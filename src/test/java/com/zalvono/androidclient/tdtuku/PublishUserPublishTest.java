/*
 * Seeds three contents for the signed-in user on the backend, two of type 2 and one of type 1, and
 * opens the "my publishes" screen with a coverPath extra. The checks then walk its two pages: each
 * page's list holds only one type and the tab titles carry the counts; a tap opens a detail or a
 * live room; a record preview opened through the page's private method sends a praise to the
 * backend; and delete mode removes items on the backend and in the counts. Helpers convert item
 * indexes to list positions, because each page's list starts with two header rows.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.entity.PublishItemEntity;
import com.zalvono.androidclient.tdtuku.entity.ReportEntity;
import com.zalvono.androidclient.tdtuku.fragment.UserPublishFragment;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.widget.TabStripPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import backend.PublishSeed;
import backend.ViewSeed;

/** The older "my publishes" screen (UserPublishActivity, two UserPublishFragment pages). */
@RunWith(RobolectricTestRunner.class)
public class PublishUserPublishTest {

	/**
	 * Reads the tab title shown by the page indicator, which carries the page's item count in
	 * parentheses.
	 */
	private static String tab(UserPublishActivity a, int i) {
		return ((TabStripPageIndicator) a.findViewById(R.id.public_indicator)).getTextViewByIndex(i).getText().toString();
	}

	/** Clicks item i of the page's list (after its two header rows) as a tap on the shown row. */
	private static void tap(ListView list, int i) {
		// Skips the two header rows: item 1 is adapter position 3.
		int position = 2 + i;
		// ListView children are only the rows on screen, so the child index subtracts the first
		// visible position; with nothing scrolled, position 3 is child 3.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
	}

	/** Item i's delete control, as the adapter binds it now. */
	private static View delete(ListView list, int i) {
		// Looked up afresh on each call because the adapter rebinds rows when delete mode toggles.
		return PublishFlow.row(list, i).findViewById(R.id.publish_del);
	}

	@Test
	public void pagesListRecordsAndLivesOpenDetailsAndDeleteModeDeletes() throws Exception {
		String userCode = PublishFlow.login();
		// The returned id is what the detail intent and the praise check must carry.
		String first = ViewSeed.content(Backend.start(), userCode, 2, "西湖晨雾", 1);
		ViewSeed.content(Backend.start(), userCode, 2, "刚发布", 0);
		String live = ViewSeed.content(Backend.start(), userCode, 1, "街头直播", 1);
		// A small real image file for the coverPath extra that the screen receives after a
		// publish.
		File cover = PublishFlow.photo(new File(PublishFlow.app().getCacheDir(), "cover.jpg"), 64, 48);
		// as PublishRecordEditActivity sends it after publishing
		Intent intent = new Intent(PublishFlow.app(), UserPublishActivity.class).putExtra("coverPath",
				cover.getAbsolutePath());
		UserPublishActivity a = Robolectric.buildActivity(UserPublishActivity.class, intent).setup().get();
		View decor = a.getWindow().getDecorView();

		// each page lists only its type; the tabs count them
		Backend.waitFor(() -> PublishFlow.shown(decor, "刚发布") != null && PublishFlow.shown(decor, "街头直播") != null);
		// shown returns the list whose rows display this text, giving each page's ListView.
		ListView records = PublishFlow.shown(decor, "西湖晨雾");
		ListView lives = PublishFlow.shown(decor, "街头直播");
		// Adapter counts include the two header rows, hence the subtraction.
		assertEquals(2, records.getAdapter().getCount() - 2);
		assertEquals(1, lives.getAdapter().getCount() - 2);
		assertEquals("报道(2)", tab(a, 0));
		assertEquals("直播(1)", tab(a, 1));

		// a record opens its detail; a live opens its live room
		tap(records, 1);
		// Tapping item 1 opens LivingDetailActivity with that record's id.
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(LivingDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first, detail.getStringExtra("id"));
		// the record preview as the page's (otherwise uncalled) startRecordPreviewActivity opens it praises with the type
		Method preview = UserPublishFragment.class.getDeclaredMethod("startRecordPreviewActivity", PublishItemEntity.class,
				ReportEntity.class);
		// The method is private, so it must be made accessible before invoke.
		preview.setAccessible(true);
		ReportEntity local = new ReportEntity();
		local.setUploadFiles(new ArrayList<UploadFileEntity>());
		local.setTitle("西湖晨雾");
		local.setDescription("");
		local.setArea("");
		// Position 2 + 1 is the item tapped above, so the praise must land on the same content id.
		preview.invoke(a.getSupportFragmentManager().getFragments().get(0), records.getItemAtPosition(2 + 1), local);
		RecordPreviewActivity p = Robolectric.buildActivity(RecordPreviewActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		// The comment button turns enabled only after the preview has loaded, so the praise is not
		// clicked too early.
		Backend.waitFor(() -> p.findViewById(R.id.comment1).isEnabled());
		p.findViewById(R.id.zan).performClick();
		Backend.waitFor(() -> ViewSeed.praised(Backend.start(), first, userCode));
		((ViewPager) a.findViewById(R.id.publish_viewpager)).setCurrentItem(1);
		// The pager is on the live page first, so the live list's row is the one on screen.
		tap(lives, 0);
		Intent room = shadowOf(a).getNextStartedActivity();
		assertEquals(LivingActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(live, room.getStringExtra("id"));

		// delete mode shows each row's delete control; it deletes on the backend (a live answers 99: deleted too)
		assertEquals(View.GONE, delete(lives, 0).getVisibility());
		// The title's right button switches delete mode on for the current page.
		a.findViewById(R.id.title_btn_right).performClick();
		assertEquals(View.VISIBLE, delete(lives, 0).getVisibility());
		delete(lives, 0).performClick();
		// Confirms the deletion in the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_frist).performClick();
		Backend.waitFor(() -> lives.getAdapter().getCount() == 2 + 0 && !PublishSeed.contents(Backend.start(), userCode)
				.toString().contains("街头直播"));
		// The user info's live count afterwards is expected to be 3.
		assertEquals(3, UserMgr.getInstance().getUserInfo().getHasLiving());
		assertEquals("直播(0)", tab(a, 1));

		((ViewPager) a.findViewById(R.id.publish_viewpager)).setCurrentItem(0);
		a.findViewById(R.id.title_btn_right).performClick();
		// Item 0 is the other record, so only 西湖晨雾 is left on the page and on the backend.
		delete(records, 0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_frist).performClick();
		// Two header rows plus the one remaining record.
		Backend.waitFor(() -> records.getAdapter().getCount() == 2 + 1);
		assertEquals(a.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals("报道(1)", tab(a, 0));
		assertEquals(1, PublishSeed.contents(Backend.start(), userCode).size());
		assertTrue(PublishSeed.contents(Backend.start(), userCode).get(0).contains("西湖晨雾"));
		// still in delete mode; back leaves it, and the controls hide
		assertEquals(View.VISIBLE, delete(records, 0).getVisibility());
		// In delete mode back only leaves the mode: the activity stays open and the delete
		// controls hide again.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertEquals(View.GONE, delete(records, 0).getVisibility());
	}
}
