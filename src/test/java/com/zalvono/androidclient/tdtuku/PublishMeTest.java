/*
 * Robolectric tests that drive publishing through the app's own screens against the test backend;
 * every test first logs a fresh account in through PublishFlow.login, and most build a report
 * through the "+" camera flow. They cover a draft saved, reopened and deleted from the Me tab, the
 * feed's publishing row when its publish is deleted or finishes while a cancel is asked, a stored
 * file weight read back through DBPublishingDao, and originals that wait for Wi-Fi and resume from
 * the upload list. Services run only when a test calls PublishFlow.runStartedService, so where
 * those calls sit decides when messages and uploads go out.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.db.DBPublishingDao;
import com.zalvono.androidclient.tdtuku.fragment.DynamicFragment;
import com.zalvono.androidclient.tdtuku.service.MsgService;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.service.UploadService;
import com.zalvono.androidclient.tdtuku.task.upload.UploadFile;
import com.zalvono.androidclient.tdtuku.utils.AesEncrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import backend.PublishSeed;

/** Drafts, publishing rows in the feed and their stored files, my publishes, and the upload list. */
@RunWith(RobolectricTestRunner.class)
public class PublishMeTest {

	/**
	 * Answers yes to the latest question dialog: txt_frist is the button these tests use to
	 * confirm a delete or a cancel.
	 */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_frist).performClick();
	}

	@Test
	public void draftSavesReopensAndDeletes() throws Exception {
		PublishFlow.login();
		MainActivity main = PublishFlow.main().get();
		ReportEditActivity report = PublishFlow.cameraReport(main);
		((EditText) report.findViewById(R.id.record_edit_title)).setText("湖边草稿");
		// The center title button saves the draft, so leaving right after with the left button
		// finishes at once, with no question, because nothing changed since the save.
		report.findViewById(R.id.title_btn_center).performClick();
		assertEquals(report.getString(R.string.save_s), ShadowToast.getTextOfLatestToast());
		report.findViewById(R.id.title_btn_left).performClick();
		assertTrue(report.isFinishing());

		View me = PublishFlow.me(main);
		((ViewPager) me.findViewById(R.id.pager)).setCurrentItem(2);
		// Drafts load asynchronously, so this waits until some visible list under the Me view
		// holds an item with this title.
		Backend.waitFor(() -> PublishFlow.shown(me, "湖边草稿") != null);
		ListView drafts = PublishFlow.shown(me, "湖边草稿");
		// The row is bound through the adapter so the click carries a real view; the draft reopens
		// in a new ReportEditActivity, which next checks.
		drafts.performItemClick(PublishFlow.row(drafts, 0), 0, 0);
		ReportEditActivity reopened = PublishFlow.next(main, ReportEditActivity.class);
		EditText title = (EditText) reopened.findViewById(R.id.record_edit_title);
		assertEquals("湖边草稿", title.getText().toString());
		// The reopened draft shows the same two rows that cameraReport waited for when it was
		// made.
		assertEquals(2, ((ListView) reopened.findViewById(R.id.record_list)).getCount());
		// an empty title is not published; leaving with changes asks whether to keep the draft: not kept, the
		// draft as saved once (empty place and description) is the one deleted
		title.setText("");
		reopened.findViewById(R.id.title_btn_right).performClick();
		// With an empty title the right button only shows lost_title_info1 and publishes nothing.
		assertEquals(reopened.getString(R.string.lost_title_info1), ShadowToast.getTextOfLatestToast());
		// a changed title alone asks too
		title.setText("湖边的草稿");
		reopened.findViewById(R.id.title_btn_left).performClick();
		// The screen stays open because leaving with changes opens a question dialog; dismissing
		// it keeps the edit in place.
		assertFalse(reopened.isFinishing());
		ShadowDialog.getLatestDialog().dismiss();
		title.setText("湖边草稿");
		((EditText) reopened.findViewById(R.id.record_edit_description)).setText("补一句描述");
		reopened.findViewById(R.id.title_btn_left).performClick();
		assertFalse(reopened.isFinishing());
		// pop_three leaves without keeping the changes, so the list still holds the draft as it
		// was first saved.
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_three).performClick();
		assertTrue(reopened.isFinishing());

		// The row is bound again so its delete button has its click handler; after the confirm the
		// draft list is empty.
		PublishFlow.row(drafts, 0).findViewById(R.id.item_publish_delete).performClick();
		confirm();
		assertEquals(main.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, drafts.getCount());
	}

	/** The text of the feed's publishing row. */
	private static String row(View feed) {
		return ((TextView) feed.findViewById(R.id.item_publishing_text)).getText().toString();
	}

	@Test
	public void publishDeletedMeanwhileFailsItsFeedRowWhichIsCancelled() throws Exception {
		String userCode = PublishFlow.login();
		ActivityController<MainActivity> mainCtl = PublishFlow.main();
		MainActivity main = mainCtl.get();
		PublishFlow.publish(mainCtl, PublishFlow.cameraReport(main), "删掉的");
		View feed = main.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView();
		// publish returns once the main screen has its new intent, and by then the feed already
		// shows the publishing row.
		assertEquals(main.getString(R.string.Publishing_reporte), row(feed));

		View me = PublishFlow.me(main);
		Backend.waitFor(() -> PublishFlow.shown(me, "删掉的") != null);
		PublishFlow.row(PublishFlow.shown(me, "删掉的"), 0).findViewById(R.id.item_publish_delete).performClick();
		confirm();
		Backend.waitFor(() -> PublishFlow.shown(me, "删掉的") == null);
		assertEquals(main.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		// The delete reaches the backend before the publish is sent, so the account holds no
		// content.
		assertTrue(PublishSeed.contents(Backend.start(), userCode).isEmpty());

		main.findViewById(R.id.home).performClick();
		// The pending publish runs only once MsgService gets its start intent; with its item
		// deleted, the feed row turns to Publishing_reporte_failed.
		PublishFlow.runStartedService(MsgService.class);
		Backend.waitFor(() -> main.getString(R.string.Publishing_reporte_failed).equals(row(feed)));
		feed.findViewById(R.id.item_publishing_cancel).performClick();
		confirm();
		// Cancelling the failed row removes it, so its text view is no longer in the feed.
		assertEquals(null, feed.findViewById(R.id.item_publishing_text));
	}

	@Test
	public void publishFinishedWhileItsCancelIsAskedStaysPublished() throws Exception {
		String userCode = PublishFlow.login();
		ActivityController<MainActivity> mainCtl = PublishFlow.main();
		MainActivity main = mainCtl.get();
		PublishFlow.publish(mainCtl, PublishFlow.cameraReport(main), "来不及取消");
		View feed = main.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView();
		// the feed's publishing receiver hears this app's broadcasts only
		List<ShadowApplication.Wrapper> receivers = shadowOf(PublishFlow.app()).getRegisteredReceivers().stream()
				.filter(w -> w.intentFilter.hasAction(DynamicFragment.ACTION_PUBLISH)).collect(Collectors.toList());
		assertFalse(receivers.isEmpty());
		// Every receiver registered for ACTION_PUBLISH must carry RECEIVER_NOT_EXPORTED.
		assertTrue(receivers.stream().allMatch(w -> (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
		feed.findViewById(R.id.item_publishing_cancel).performClick();
		// the publish goes through while the question is open, and its row leaves the feed
		PublishFlow.runStartedService(MsgService.class);
		Backend.waitFor(() -> feed.findViewById(R.id.item_publishing_text) == null);
		// The confirm comes only after the row has left, and the backend still holds the one
		// published content.
		confirm();
		assertEquals(1, PublishSeed.contents(Backend.start(), userCode).size());
		assertTrue(PublishSeed.contents(Backend.start(), userCode).get(0).startsWith("2|来不及取消|"));
	}

	@Test
	public void publishingFileIsReadBackWithItsWeight() {
		PublishFlow.login();
		UploadFileEntity file = new UploadFileEntity();
		file.setImgId("img-1");
		file.setContentId("content-1");
		file.setSourceImageFile(new File(PublishFlow.app().getCacheDir(), "moved-away.jpg"));
		file.setPicWeight(204800);
		DBPublishingDao dao = new DBPublishingDao(PublishFlow.app());
		// The source file was never written, so 204800 can only come from the stored column.
		dao.saveUploadFile(file);
		// the original has moved away since: the stored weight is the one read back
		assertEquals(204800, dao.queryUploadFileByContentId("content-1").get(0).getPicWeight());
	}

	/** The grid slot of the (one) file in the upload list, after its date header row. */
	private static int slot(GridView grid) {
		for (int i = 0; i < grid.getCount(); i++) {
			if (grid.getItemAtPosition(i) instanceof UploadFile) {
				return i;
			}
		}
		// -1 means no UploadFile has reached the grid yet; the caller waits for slot to be
		// non-negative before reading the item.
		return -1;
	}

	@Test
	public void originalsWaitForWifiAndContinueFromTheUploadList() throws Exception {
		String userCode = PublishFlow.login();
		// On a mobile connection the report is published but its original stays queued.
		PublishFlow.network(ConnectivityManager.TYPE_MOBILE);
		ActivityController<MainActivity> mainCtl = PublishFlow.main();
		MainActivity main = mainCtl.get();
		ReportEditActivity report = PublishFlow.cameraReport(main);
		File taken = ((UploadFileEntity) ((ListView) report.findViewById(R.id.record_list)).getItemAtPosition(1))
				.getSourceImageFile();
		PublishFlow.publish(mainCtl, report, "地铁上");
		PublishFlow.runStartedService(MsgService.class);
		// Prefix of the backend's content line; its last field is the original's uploaded size: 0
		// here, and taken.length() once the original is through.
		String sent = "2|地铁上|||0|:960x720:cover:";
		Backend.waitFor(() -> PublishSeed.contents(Backend.start(), userCode).contains(sent + 0));
		View me = PublishFlow.me(main);
		// One original is counted as waiting to upload.
		Backend.waitFor(() -> "1".contentEquals(((TextView) me.findViewById(R.id.pictrueCount_noUpload)).getText()));

		// on Wi-Fi, with a stored password the FTP account no longer takes: the upload pauses
		PublishFlow.network(ConnectivityManager.TYPE_WIFI);
		UserConfig.getInstanse(main).saveString(UserConfig.USER_PASSWORD, AesEncrypt.encrypt("AES_KEY_16_CHARS", "old"));
		((View) me.findViewById(R.id.picNum).getParent()).performClick();
		GridView grid = (GridView) PublishFlow.next(main, UploadFileListActivity.class).findViewById(R.id.gridview);
		PublishFlow.runStartedService(MsgService.class);
		// UploadService is run until no start intent is left and the grid's file shows PAUSE, the
		// state the changed password leaves it in.
		Backend.waitFor(() -> PublishFlow.runStartedService(UploadService.class) == null && slot(grid) >= 0
				&& ((UploadFile) grid.getItemAtPosition(slot(grid))).getResult() == UploadFile.Result.PAUSE);

		// the app restarts with the right password: the list, read from the database, continues the upload
		UserConfig.getInstanse(main).saveString(UserConfig.USER_PASSWORD, AesEncrypt.encrypt("AES_KEY_16_CHARS", "pw123456"));
		// Drops the UploadTaskMgr singleton and the tracked UploadService, so the new list has to
		// rebuild its state from the database.
		PublishFlow.restartUploads();
		GridView again = (GridView) PublishFlow.next(main, UploadFileListActivity.class).findViewById(R.id.gridview);
		// The row is bound through the adapter so its pause button is wired; clicking it continues
		// the upload.
		again.getAdapter().getView(slot(again), null, again).findViewById(R.id.upfile_status_pause).performClick();
		// Polls UploadService until the content line ends with the original's size, here
		// taken.length().
		PublishFlow.uploaded(userCode, sent + taken.length());
	}
}
