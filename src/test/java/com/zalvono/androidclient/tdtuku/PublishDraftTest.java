package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** P3 and P7: a report saved as a draft shows in the Me tab's drafts, reopens, and is deleted there. */
@RunWith(RobolectricTestRunner.class)
public class PublishDraftTest {

	@Test
	public void draftSavesReopensAndDeletes() throws Exception {
		PublishFlow.login();
		MainActivity main = PublishFlow.main().get();
		ReportEditActivity report = PublishFlow.cameraReport(main);
		((EditText) report.findViewById(R.id.record_edit_title)).setText("湖边草稿");
		report.findViewById(R.id.title_btn_center).performClick();
		assertEquals(report.getString(R.string.save_s), ShadowToast.getTextOfLatestToast());
		report.findViewById(R.id.title_btn_left).performClick();
		assertTrue(report.isFinishing());

		main.findViewById(R.id.me).performClick();
		Backend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PersonalFragment") != null);
		View me = main.getSupportFragmentManager().findFragmentByTag("PersonalFragment").getView();
		((ViewPager) me.findViewById(R.id.pager)).setCurrentItem(2);
		Backend.waitFor(() -> PublishFlow.listed(me, "湖边草稿"));
		ListView drafts = PublishFlow.shown(me, "湖边草稿");
		drafts.performItemClick(PublishFlow.row(drafts, 0), 0, 0);

		ReportEditActivity reopened = PublishFlow.next(main, ReportEditActivity.class);
		EditText title = (EditText) reopened.findViewById(R.id.record_edit_title);
		assertEquals("湖边草稿", title.getText().toString());
		assertEquals(2, ((ListView) reopened.findViewById(R.id.record_list)).getAdapter().getCount());
		// an empty title cannot be published; leaving with changes asks whether to keep the draft
		title.setText("");
		reopened.findViewById(R.id.title_btn_right).performClick();
		assertEquals(reopened.getString(R.string.lost_title_info1), ShadowToast.getTextOfLatestToast());
		title.setText("湖边草稿");
		((EditText) reopened.findViewById(R.id.record_edit_description)).setText("补一句描述");
		reopened.findViewById(R.id.title_btn_left).performClick();
		assertFalse(reopened.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_one).performClick();
		assertTrue(reopened.isFinishing());

		PublishFlow.row(drafts, 0).findViewById(R.id.item_publish_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_frist).performClick();
		assertEquals(main.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, drafts.getAdapter().getCount());
	}
}
