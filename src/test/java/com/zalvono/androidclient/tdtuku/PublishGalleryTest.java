package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** P2: "+" 相册 lists the albums; each photo is checked before it can be picked; a preview pick opens the report. */
@RunWith(RobolectricTestRunner.class)
public class PublishGalleryTest {

	private static File photo(String name, int w, int h) throws Exception {
		File f = PublishFlow.photo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"Camera/" + name), w, h);
		PublishMediaStore.add(f, "cam", "Camera");
		return f;
	}

	/** Ticks the grid photo with this file name; returns the toast shown, or null. */
	private static String tick(GridView grid, String name) {
		ShadowToast.reset();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((UploadFileEntity) grid.getAdapter().getItem(i)).getSourceImageFile().getName().equals(name)) {
				PublishFlow.row(grid, i).findViewById(R.id.gallery_item_state).performClick();
			}
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void galleryChecksEachPhotoThenPicksFromThePreview() throws Exception {
		PublishFlow.login();
		MainActivity main = PublishFlow.main().get();
		photo("small.jpg", 600, 400);
		photo("long.jpg", 3000, 500);
		photo("fine.jpg", 1200, 1600);
		PublishFlow.plusMenu(main, "相册");
		LocalGalleryActivity albums = PublishFlow.next(main, LocalGalleryActivity.class);
		ListView buckets = (ListView) albums.findViewById(R.id.bucket_list);
		buckets.performItemClick(PublishFlow.row(buckets, 0), 0, 0);
		GridImageViewActivity gridScreen = PublishFlow.next(albums, GridImageViewActivity.class);
		GridView grid = (GridView) gridScreen.findViewById(R.id.gallery_gridview);
		assertEquals(3, grid.getAdapter().getCount());

		gridScreen.findViewById(R.id.title_btn_right).performClick();
		assertEquals(main.getString(R.string.no_select_file), ShadowToast.getTextOfLatestToast());
		assertEquals(main.getString(R.string.not_confirm), tick(grid, "small.jpg"));
		assertEquals(main.getString(R.string.not_sure), tick(grid, "long.jpg"));

		// open the fine photo in the preview, pick it there and send
		for (int i = 0; i < 3; i++) {
			if (((UploadFileEntity) grid.getAdapter().getItem(i)).getSourceImageFile().getName().equals("fine.jpg")) {
				PublishFlow.row(grid, i).findViewById(R.id.gallery_item).performClick();
			}
		}
		SelectImageActivity preview = PublishFlow.next(gridScreen, SelectImageActivity.class);
		preview.findViewById(R.id.checkbox_btn).performClick();
		preview.findViewById(R.id.title_btn_right).performClick();
		PublishFlow.result(gridScreen, preview);
		PublishFlow.result(albums, gridScreen);
		PublishFlow.result(main, albums);
		assertTrue(albums.isFinishing());
		ReportEditActivity report = PublishFlow.next(main, ReportEditActivity.class);
		ListView list = (ListView) report.findViewById(R.id.record_list);
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("fine.jpg", ((UploadFileEntity) list.getAdapter().getItem(1)).getSourceImageFile().getName());
	}
}
