package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zalvono.androidclient.tdtuku.service.MsgService;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.DSeed;

/** P1 and P4: a photo taken from the "+" menu becomes a report, which publishes over HTTP with its original over FTP. */
@RunWith(RobolectricTestRunner.class)
public class PublishReportTest {

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	@Test
	public void photoAndGalleryPickBecomeAPublishedReport() throws Exception {
		String userCode = PublishFlow.login();
		PublishFlow.wifi();
		ActivityController<MainActivity> mainCtl = PublishFlow.main();
		MainActivity main = mainCtl.get();
		File picked = PublishFlow.photo(new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM), "Camera/lake.jpg"), 1200, 1600);
		PublishMediaStore.add(picked, "cam", "Camera");

		ReportEditActivity report = PublishFlow.cameraReport(main);
		assertTrue(ShadowToast.showedToast(report.getString(R.string.aviary_not_installed)));
		ListView list = (ListView) report.findViewById(R.id.record_list);
		File taken = ((UploadFileEntity) list.getAdapter().getItem(1)).getSourceImageFile();

		// add the gallery photo: album list, then its grid, tick it, done
		report.findViewById(R.id.record_pic).performClick();
		LocalGalleryActivity albums = PublishFlow.next(report, LocalGalleryActivity.class);
		ListView buckets = (ListView) albums.findViewById(R.id.bucket_list);
		assertEquals(1, buckets.getAdapter().getCount());
		buckets.performItemClick(PublishFlow.row(buckets, 0), 0, 0);
		GridImageViewActivity grid = PublishFlow.next(albums, GridImageViewActivity.class);
		GridView photos = (GridView) grid.findViewById(R.id.gallery_gridview);
		PublishFlow.row(photos, 0).findViewById(R.id.gallery_item_state).performClick();
		grid.findViewById(R.id.title_btn_right).performClick();
		PublishFlow.result(albums, grid);
		PublishFlow.result(report, albums);
		Backend.waitFor(() -> list.getAdapter().getCount() == 3);

		// caption the second photo, make it the cover, give a place, title and text
		/*CAPTION PublishFlow.row(list, 1).findViewById(R.id.record_edit_item).performClick();
		PhotoDescriptionActivity caption = PublishFlow.next(report, PhotoDescriptionActivity.class);
		((EditText) caption.findViewById(R.id.edit_reply_content)).setText("湖边的柳树");
		caption.findViewById(R.id.title_btn_right).performClick();
		PublishFlow.result(report, caption);CAPTION*/
		report.findViewById(R.id.record_setting).performClick();
		CoverEditReportActivity cover = PublishFlow.next(report, CoverEditReportActivity.class);
		GridView covers = (GridView) cover.findViewById(R.id.record_gallery);
		covers.performItemClick(PublishFlow.row(covers, 1), 1, 1);
		cover.findViewById(R.id.title_btn_right).performClick();
		PublishFlow.result(report, cover);
		((CheckBox) report.findViewById(R.id.isEditPosition)).setChecked(true);
		((EditText) report.findViewById(R.id.position_content)).setText("杭州西湖");
		((EditText) report.findViewById(R.id.record_edit_description)).setText("湖边一景");
		PublishFlow.publish(mainCtl, report, "春天的湖");
		assertNotNull(PublishFlow.runStartedService(MsgService.class));
		assertEquals(report.getString(R.string.record1_str), ShadowToast.getTextOfLatestToast());
		// the publishing service sent the 720-px copies; the originals go to the FTP host
		String want = "2|春天的湖|湖边一景|杭州西湖|0|:960x720::" + taken.length() + "|:720x960:cover:"
				+ picked.length();
		PublishFlow.uploaded(userCode, want);
		// the feed reloads once the last picture is in; the Me tab lists it among my publishes
		View screen = main.getWindow().getDecorView();
		Backend.waitFor(() -> PublishFlow.listed(screen, "春天的湖"));
		main.findViewById(R.id.me).performClick();
		Backend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PersonalFragment") != null);
		View me = main.getSupportFragmentManager().findFragmentByTag("PersonalFragment").getView();
		Backend.waitFor(() -> PublishFlow.listed(me, "春天的湖"));
	}
}
