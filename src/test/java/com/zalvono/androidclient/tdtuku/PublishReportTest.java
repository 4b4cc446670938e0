/*
 * Signs in, seeds photos into the media provider's Camera album and drives the report flow as a
 * user does: PublishFlow.cameraReport opens the report editor with a camera photo, the album and
 * grid screens add a gallery pick, and the caption and cover screens edit it before publishing.
 * The first test then checks the upload string the publishing service produced and that the main
 * feed, the Me tab and the publisher's profile show the title, then publishes a second report in
 * the same session. The second test checks the grid's per-photo toasts and a pick made in the
 * preview. Each test calls PublishFlow.main before seeding photos, and screens are chained with
 * PublishFlow.next and handed results back with PublishFlow.result in reverse order.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zalvono.androidclient.tdtuku.service.MsgService;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Photos taken and picked become a report that publishes over HTTP, originals over FTP. */
@RunWith(RobolectricTestRunner.class)
public class PublishReportTest {

	/** A photo in the gallery's Camera album. */
	private static File gallery(String name, int w, int h) throws Exception {
		// The photo is written at the requested pixel size, so each test controls the dimensions
		// the grid checks and the upload string reports.
		File f = PublishFlow.photo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"Camera/" + name), w, h);
		// Every seeded photo goes into the one "Camera" bucket, which is why the album list holds
		// exactly one row.
		PublishMediaStore.add(f, "Camera");
		return f;
	}

	/** Ticks (or, with gallery_item, opens) the grid photo with this file name; returns the toast shown, or null. */
	private static String click(GridView grid, String name, int button) {
		// Cleared first so a toast from an earlier step is not mistaken for this click's; if the
		// click shows none, the method returns null.
		ShadowToast.reset();
		// Every grid item whose file name matches is clicked, not just the first; a name that
		// matches nothing clicks nothing.
		for (int i = 0; i < grid.getCount(); i++) {
			if (((UploadFileEntity) grid.getItemAtPosition(i)).getSourceImageFile().getName().equals(name)) {
				// The button id picks the action: gallery_item_state ticks the photo, gallery_item
				// opens it in the preview.
				PublishFlow.row(grid, i).findViewById(button).performClick();
			}
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void photoAndGalleryPickBecomeAPublishedReport() throws Exception {
		String userCode = PublishFlow.login();
		PublishFlow.network(ConnectivityManager.TYPE_WIFI);
		ActivityController<MainActivity> mainCtl = PublishFlow.main();
		MainActivity main = mainCtl.get();
		// Portrait 1200x1600; the upload reports it as 720x960, its short side scaled to 720
		// (factor 0.6), while the landscape camera photo comes out as 960x720.
		File picked = gallery("lake.jpg", 1200, 1600);
		ReportEditActivity report = PublishFlow.cameraReport(main);
		// The image editor is not installed, so the editor says so and goes on with the plain
		// photo.
		assertTrue(ShadowToast.showedToast(report.getString(R.string.aviary_not_installed)));
		ListView list = (ListView) report.findViewById(R.id.record_list);
		// Position 0 is a non-picture row, so the first picture sits at position 1 and the list
		// count is the picture count plus one.
		File taken = ((UploadFileEntity) list.getItemAtPosition(1)).getSourceImageFile();
		// The shared layouts must show this editor's own title field and per-picture delete
		// button, not the record editor's.
		assertTrue(report.findViewById(R.id.record_edit_title).isShown() && !report.findViewById(R.id.record_live_edittext_title).isShown()
				&& list.getChildAt(1).findViewById(R.id.pic_delete).isShown() && !list.getChildAt(1).findViewById(R.id.record_delete).isShown());

		// add the gallery photo: album, grid, tick, done
		report.findViewById(R.id.record_pic).performClick();
		LocalGalleryActivity albums = PublishFlow.next(report, LocalGalleryActivity.class);
		ListView buckets = (ListView) albums.findViewById(R.id.bucket_list);
		// Only one album, because all seeded photos share the Camera bucket.
		assertEquals(1, buckets.getCount());
		buckets.performItemClick(PublishFlow.row(buckets, 0), 0, 0);
		GridImageViewActivity grid = PublishFlow.next(albums, GridImageViewActivity.class);
		click((GridView) grid.findViewById(R.id.gallery_gridview), "lake.jpg", R.id.gallery_item_state);
		grid.findViewById(R.id.title_btn_right).performClick();
		PublishFlow.result(albums, grid);
		PublishFlow.result(report, albums);
		// The pick arrives asynchronously; 3 rows means the leading row plus two pictures.
		Backend.waitFor(() -> list.getCount() == 3);

		// caption the second photo, make it the cover, give a place (the map finds none: typed), text, title
		PublishFlow.row(list, 1).findViewById(R.id.record_edit_item).performClick();
		PhotoDescriptionActivity caption = PublishFlow.next(report, PhotoDescriptionActivity.class);
		((EditText) caption.findViewById(R.id.edit_reply_content)).setText("湖边的柳树");
		caption.findViewById(R.id.title_btn_right).performClick();
		PublishFlow.result(report, caption);
		report.findViewById(R.id.record_setting).performClick();
		CoverEditReportActivity cover = PublishFlow.next(report, CoverEditReportActivity.class);
		GridView covers = (GridView) cover.findViewById(R.id.record_gallery);
		// Choosing grid item 1 moves the cover to the second picture, away from the first.
		covers.performItemClick(PublishFlow.row(covers, 1), 1, 1);
		cover.findViewById(R.id.title_btn_right).performClick();
		PublishFlow.result(report, cover);
		((CheckBox) report.findViewById(R.id.isEditPosition)).setChecked(true);
		((EditText) report.findViewById(R.id.position_content)).setText("杭州西湖");
		((EditText) report.findViewById(R.id.record_edit_description)).setText("湖边一景");
		// Sets the title and publishes through the main screen's controller.
		PublishFlow.publish(mainCtl, report, "春天的湖");
		assertEquals(report.getString(R.string.record1_str), ShadowToast.getTextOfLatestToast());
		// Runs the MsgService start that publishing queued; a null here would mean nothing was
		// sent.
		assertNotNull(PublishFlow.runStartedService(MsgService.class));
		// the publishing service sent the 720-px copies and metadata; the originals reach the FTP host
		PublishFlow.uploaded(userCode, "2|春天的湖|湖边一景|杭州西湖|0|:960x720::" + taken.length()
				+ "|湖边的柳树:720x960:cover:" + picked.length());

		// the feed reloads once the last picture is in; the Me tab and the publisher's profile list it
		Backend.waitFor(() -> PublishFlow.shown(main.getWindow().getDecorView(), "春天的湖") != null);
		// Switches the main screen to its Me tab and returns that tab's view for the search below.
		View me = PublishFlow.me(main);
		Backend.waitFor(() -> PublishFlow.shown(me, "春天的湖") != null);
		// The profile is opened for the publishing user's own code, so it must list the new report
		// as well.
		PersonalActivity profile = Robolectric.buildActivity(PersonalActivity.class,
				new Intent(main, PersonalActivity.class).putExtra("userCode", userCode)).setup().get();
		Backend.waitFor(() -> PublishFlow.shown(profile.getWindow().getDecorView(), "春天的湖") != null);

		// a second report in the same session uploads with its own publish (the service also gets the stop sent
		// when the first one's uploads ended)
		ReportEditActivity again = PublishFlow.cameraReport(main);
		// The second report's only picture, whose size ends its upload string.
		File second = ((UploadFileEntity) ((ListView) again.findViewById(R.id.record_list)).getItemAtPosition(1)).getSourceImageFile();
		PublishFlow.publish(mainCtl, again, "夏天的湖");
		// Each loop pass runs one queued MsgService start; it drains all of them, the stop from
		// the first report's uploads included, before the upload is checked.
		while (PublishFlow.runStartedService(MsgService.class) != null) {
		}
		// No description and no place were given, so those fields are empty, and the single
		// picture carries the cover flag.
		PublishFlow.uploaded(userCode, "2|夏天的湖|||0|:960x720:cover:" + second.length());
	}

	@Test
	public void galleryChecksEachPhotoThenPicksFromThePreview() throws Exception {
		// No network type is set in this test because nothing is uploaded.
		PublishFlow.login();
		MainActivity main = PublishFlow.main().get();
		// Three sizes so that each goes down a different grid check: the two odd shapes are
		// refused with their own toasts and the third is accepted.
		gallery("small.jpg", 600, 400);
		gallery("long.jpg", 3000, 500);
		gallery("fine.jpg", 1200, 1600);
		PublishFlow.plusMenu(main, "相册");
		LocalGalleryActivity albums = PublishFlow.next(main, LocalGalleryActivity.class);
		ListView buckets = (ListView) albums.findViewById(R.id.bucket_list);
		buckets.performItemClick(PublishFlow.row(buckets, 0), 0, 0);
		GridImageViewActivity gridScreen = PublishFlow.next(albums, GridImageViewActivity.class);
		GridView grid = (GridView) gridScreen.findViewById(R.id.gallery_gridview);
		// One grid item per seeded photo in the single bucket.
		assertEquals(3, grid.getCount());
		// Done with nothing ticked only shows the no_select_file toast.
		gridScreen.findViewById(R.id.title_btn_right).performClick();
		assertEquals(main.getString(R.string.no_select_file), ShadowToast.getTextOfLatestToast());
		assertEquals(main.getString(R.string.not_confirm), click(grid, "small.jpg", R.id.gallery_item_state));
		assertEquals(main.getString(R.string.not_sure), click(grid, "long.jpg", R.id.gallery_item_state));

		// the fine photo is picked in the preview and sent: the report editor opens with it
		click(grid, "fine.jpg", R.id.gallery_item);
		// Clicking the item itself (not its tick box) opens the preview screen.
		SelectImageActivity preview = PublishFlow.next(gridScreen, SelectImageActivity.class);
		preview.findViewById(R.id.checkbox_btn).performClick();
		preview.findViewById(R.id.title_btn_right).performClick();
		// Results travel back screen by screen: preview to grid, grid to albums, albums to main,
		// and main then starts the report editor.
		PublishFlow.result(gridScreen, preview);
		PublishFlow.result(albums, gridScreen);
		PublishFlow.result(main, albums);
		ListView list = (ListView) PublishFlow.next(main, ReportEditActivity.class).findViewById(R.id.record_list);
		// Two rows: the leading row plus the one picked photo.
		Backend.waitFor(() -> list.getCount() == 2);
		assertEquals("fine.jpg", ((UploadFileEntity) list.getItemAtPosition(1)).getSourceImageFile().getName());
	}
}
