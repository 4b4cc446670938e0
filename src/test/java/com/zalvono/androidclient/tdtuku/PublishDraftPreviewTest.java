/*
 * Covers the draft box and the picture preview editor. PublishFlow provides sign-in, the
 * application and test photos, and PublishMediaStore provides a gallery bucket. The draft test
 * stores a ReportEntity under status 204, opens it from the list, then deletes it and checks the
 * database, the picture file and the title count. The preview test selects the first grid picture,
 * opens the preview at position 1, has IllustratedActivity describe page 0, saves once and sends
 * the selection back. The grid's static mImageEntities holds the picked entry that the later
 * checks compare against.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.db.DBReportEntityUtil;
import com.zalvono.androidclient.tdtuku.db.DBUploadFileUtil;
import com.zalvono.androidclient.tdtuku.entity.ReportEntity;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.widget.PhotoSelectionController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Older publishing screens: the drafts box (DraftActivity) and the picture preview editor (EditAndPreviewPic). */
@RunWith(RobolectricTestRunner.class)
public class PublishDraftPreviewTest {

	@Test
	public void draftBoxListsOpensAndDeletesDrafts() throws Exception {
		PublishFlow.login();
		ReportEntity draft = new ReportEntity();
		draft.setTitle("雪山草稿");
		draft.setTag("title");
		draft.setDescription("山顶");
		draft.setArea("玉龙雪山");
		draft.setDate(System.currentTimeMillis());
		UploadFileEntity file = new UploadFileEntity();
		// The photo is written under the cache dir so that the delete can later be checked against
		// the file itself.
		File picture = PublishFlow.photo(new File(PublishFlow.app().getCacheDir(), "draft/a.jpg"), 1200, 1600);
		file.setSourceImageFile(picture);
		file.setImgFile(picture);
		draft.setUploadFiles(new ArrayList<UploadFileEntity>(Collections.singletonList(file)));
		DBReportEntityUtil.getInstance(PublishFlow.app()).add(draft, 204);

		DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class,
				new Intent(PublishFlow.app(), DraftActivity.class)).setup().get();
		// The title carries the draft count in parentheses and drops it once no drafts remain, as
		// the last assertion shows.
		assertEquals(drafts.getString(R.string.my_publish_title) + " (1)", drafts.getTitle().toString());
		ListView list = (ListView) ((ViewGroup) drafts.findViewById(R.id.publish_pagingview)).getChildAt(0);
		View row = PublishFlow.row(list, 0);
		assertEquals("雪山草稿", ((TextView) row.findViewById(R.id.image_title)).getText().toString());
		// Delete buttons stay hidden until delete mode is turned on from the title bar's right
		// button.
		assertEquals(View.GONE, row.findViewById(R.id.publish_del).getVisibility());

		// a row (after the list's header) opens the older report editor on that draft
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent edit = shadowOf(drafts).getNextStartedActivity();
		assertEquals(PublishRecordEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("雪山草稿", ((ReportEntity) edit.getSerializableExtra("ReportEntity")).getTitle());
		assertTrue(edit.getBooleanExtra("isfromdraft", false));

		// delete mode shows each row's delete; confirming removes the draft and its pictures
		drafts.findViewById(R.id.title_btn_right).performClick();
		View delete = PublishFlow.row(list, 0).findViewById(R.id.publish_del);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_frist).performClick();
		assertEquals(drafts.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		// Querying the same status 204 the draft was added with now finds nothing, and the picture
		// file is gone.
		assertTrue(DBReportEntityUtil.getInstance(drafts).queryByStatus(204).isEmpty());
		assertFalse(picture.exists());
		assertEquals(drafts.getString(R.string.my_publish_title), drafts.getTitle().toString());
	}

	@Test
	public void previewPagesTheGridsPicturesSavesOneAndReturnsTheSelection() throws Exception {
		PublishMediaStore.install();
		File dir = new File(PublishFlow.app().getCacheDir(), "snow");
		PublishMediaStore.add(PublishFlow.photo(new File(dir, "a.jpg"), 1200, 1600), "snow");
		PublishMediaStore.add(PublishFlow.photo(new File(dir, "b.jpg"), 1200, 1600), "snow");
		// Clearing the singleton controller first keeps selections from earlier runs out of the
		// (1/5) count.
		PhotoSelectionController.getInstance().clearSelected();
		GridImageViewActivity grid = Robolectric.buildActivity(GridImageViewActivity.class,
				new Intent(PublishFlow.app(), GridImageViewActivity.class).putExtra("bucket_id", "snow")
						.putExtra("galleryname", "snow").putExtra("remainCount", 5).putExtra("aviaryTag", 258))
				.setup().get();
		// Ticking grid row 0 selects that picture. Entry 0 of mImageEntities is kept to compare
		// with what is later saved and sent.
		PublishFlow.row((GridView) grid.findViewById(R.id.gallery_gridview), 0).findViewById(R.id.gallery_item_state)
				.performClick();
		UploadFileEntity picked = GridImageViewActivity.mImageEntities.get(0);

		EditAndPreviewPic preview = Robolectric.buildActivity(EditAndPreviewPic.class,
				new Intent(grid, EditAndPreviewPic.class).putExtra("position", 1).putExtra("aviaryTag", 258)
						.putExtra("title", "snow").putExtra("remainCount", 5))
				.setup().get();
		ViewPager pager = (ViewPager) preview.findViewById(R.id.attach_voice_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// The preview pages over both bucket pictures and opens at the intent's position 1.
		assertEquals(1, pager.getCurrentItem());
		// the count is out of the grid's remainCount
		assertEquals(preview.getString(R.string.select) + "(1/5)",
				((TextView) preview.findViewById(R.id.previewsend)).getText().toString());

		// page 0 gets a description (the describe screen writes the grid's entry), then is saved once, in place
		pager.setCurrentItem(0);
		IllustratedActivity describe = Robolectric.buildActivity(IllustratedActivity.class,
				new Intent(preview, IllustratedActivity.class).putExtra("pos", 0)).setup().get();
		((EditText) describe.findViewById(R.id.edit_reply_content)).setText("雪后");
		describe.findViewById(R.id.save_btn).performClick();
		preview.findViewById(R.id.previewsave).performClick();
		assertEquals(preview.getString(R.string.save_media_s), ShadowToast.getTextOfLatestToast());
		// The second save must not add a copy, so exactly one entry, with the description, is
		// found under status 300.
		preview.findViewById(R.id.previewsave).performClick();
		List<UploadFileEntity> media = DBUploadFileUtil.getInstance(preview).queryByStatus(300);
		assertEquals(1, media.size());
		assertEquals("雪后", media.get(0).getDescription());
		assertEquals(picked.getSourceImageFile(), media.get(0).getSourceImageFile());

		preview.findViewById(R.id.previewsend).performClick();
		assertTrue(preview.isFinishing());
		// Send finishes with result code 100 and returns only the one grid-selected picture under
		// drawables, not both pages.
		assertEquals(100, shadowOf(preview).getResultCode());
		@SuppressWarnings("unchecked")
		ArrayList<UploadFileEntity> sent = (ArrayList<UploadFileEntity>) shadowOf(preview).getResultIntent()
				.getSerializableExtra("drawables");
		assertEquals(1, sent.size());
		assertEquals(picked.getSourceImageFile(), sent.get(0).getSourceImageFile());
	}
}
