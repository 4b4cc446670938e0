package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.entity.ReportEntity;
import com.zalvono.androidclient.tdtuku.service.MsgService;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.widget.EditLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The older record flow: record editor, record camera (+ description editor), beautify screen, camera. */
@RunWith(RobolectricTestRunner.class)
public class PublishRecordEditTest {
	private String userCode;

	@Before
	public void signIn() {
		userCode = PublishFlow.login();
		PublishFlow.network(ConnectivityManager.TYPE_WIFI);
		PublishFlow.main(); // the app's process as the launcher starts it: media provider, image service bound
	}

	/** A photo in the gallery's Camera album. */
	private static File photo(String name) throws Exception {
		File f = PublishFlow.photo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"Camera/" + name), 1600, 1200);
		PublishMediaStore.add(f, "Camera");
		return f;
	}

	/** Pictures as LocalCameraActivity ("drawables") and the draft list hand them over. */
	private static ArrayList<UploadFileEntity> pictures(File... sources) {
		ArrayList<UploadFileEntity> list = new ArrayList<UploadFileEntity>();
		for (File f : sources) {
			UploadFileEntity e = new UploadFileEntity();
			e.setSourceImageFile(f);
			e.setImgFile(f);
			list.add(e);
		}
		return list;
	}

	/** The record editor started with this intent, once it lists this many pictures. */
	private static PublishRecordEditActivity editor(Intent intent, int count) {
		PublishRecordEditActivity editor = Robolectric.buildActivity(PublishRecordEditActivity.class, intent).setup().get();
		Backend.waitFor(() -> list(editor).getAdapter() != null && list(editor).getCount() == count + 2);
		return editor;
	}

	private static ListView list(PublishRecordEditActivity editor) {
		return (ListView) editor.findViewById(R.id.record_list);
	}

	private static Intent drawables(File... sources) {
		return new Intent(PublishFlow.app(), PublishRecordEditActivity.class).putParcelableArrayListExtra("drawables",
				pictures(sources));
	}

	/** 相册: album, grid, tick the photo with this name, done; the results go back to the editor. */
	private static void pick(PublishRecordEditActivity editor, String name) {
		editor.findViewById(R.id.record_pic).performClick();
		LocalGalleryActivity albums = PublishFlow.next(editor, LocalGalleryActivity.class);
		ListView buckets = (ListView) albums.findViewById(R.id.bucket_list);
		buckets.performItemClick(PublishFlow.row(buckets, 0), 0, 0);
		GridImageViewActivity grid = PublishFlow.next(albums, GridImageViewActivity.class);
		GridView photos = (GridView) grid.findViewById(R.id.gallery_gridview);
		for (int i = 0; i < photos.getCount(); i++) {
			if (((UploadFileEntity) photos.getItemAtPosition(i)).getSourceImageFile().getName().equals(name)) {
				PublishFlow.row(photos, i).findViewById(R.id.gallery_item_state).performClick();
			}
		}
		grid.findViewById(R.id.title_btn_right).performClick();
		PublishFlow.result(albums, grid);
		PublishFlow.result(editor, albums);
	}

	private static void title(PublishRecordEditActivity editor, String title) {
		((EditLayout) editor.findViewById(R.id.record_live_edittext_title)).getEditText().setText(title);
	}

	@Test
	public void cameraPhotoWithCaptionJoinsARecordThatPublishes() throws Exception {
		File first = photo("first.jpg");
		PublishRecordEditActivity editor = editor(drawables(first), 1);
		// the shared layouts show this screen's own controls: its title field and a row's delete, not the report editor's
		assertTrue(editor.findViewById(R.id.record_live_edittext_title).isShown() && !editor.findViewById(R.id.record_edit_title).isShown());
		assertTrue(list(editor).getChildAt(1).findViewById(R.id.record_delete).isShown());

		// 拍照: the record camera takes a photo, the description editor captions it, 发送 hands it back
		editor.findViewById(R.id.record_photo).performClick();
		LocalCameraActivity camera = PublishFlow.next(editor, LocalCameraActivity.class);
		ImageView shown = (ImageView) camera.findViewById(R.id.photo);
		Drawable placeholder = shown.getDrawable();
		File taken = PublishFlow.takePhoto(camera);
		Backend.waitFor(() -> shown.getDrawable() != placeholder);
		assertTrue(camera.findViewById(R.id.photosave).isShown() && camera.findViewById(R.id.button1).isShown()
				&& !camera.findViewById(R.id.save).isShown());
		camera.findViewById(R.id.photodes).performClick();
		IllustratedActivity caption = PublishFlow.next(camera, IllustratedActivity.class);
		((EditText) caption.findViewById(R.id.edit_reply_content)).setText("雪后断桥");
		caption.findViewById(R.id.save_btn).performClick();
		PublishFlow.result(camera, caption);
		assertEquals("雪后断桥", ((TextView) camera.findViewById(R.id.photodes)).getText().toString());
		camera.findViewById(R.id.button1).performClick();
		PublishFlow.result(editor, camera);
		assertEquals(4, list(editor).getCount());

		// title, text, place; publish and confirm: the report is made, the publish list starts the uploads
		title(editor, "西湖记");
		((EditLayout) editor.findViewById(R.id.record_live_edittext_description)).getEditText().setText("冬日");
		((EditText) editor.findViewById(R.id.position_content)).setText("杭州");
		editor.findViewById(R.id.title_btn_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_frist).performClick();
		Backend.waitFor(editor::isFinishing);
		assertEquals(editor.getString(R.string.record1_str), ShadowToast.getTextOfLatestToast());
		Intent published = shadowOf(editor).peekNextStartedActivity();
		assertEquals(first.getAbsolutePath(), published.getStringExtra("coverPath"));
		PublishFlow.next(editor, UserPublishActivity.class);
		assertNotNull(PublishFlow.runStartedService(MsgService.class));
		PublishFlow.uploaded(userCode, "2|西湖记|冬日|杭州|0|:960x720:cover:" + first.length() + "|雪后断桥:960x720::"
				+ taken.length());
	}

	/** The gallery hands its picks over in PhotoSelectionController, with no result data. */
	@Test
	public void galleryPickIsAdded() throws Exception {
		PublishRecordEditActivity editor = editor(drawables(photo("first.jpg")), 1);
		photo("second.jpg");
		pick(editor, "second.jpg");
		Backend.waitFor(() -> list(editor).getCount() == 4);
		assertEquals("second.jpg", ((UploadFileEntity) list(editor).getItemAtPosition(2)).getSourceImageFile().getName());
	}

	/** A gallery pick added after the first picture is no second cover: the report has one cover, the first picture. */
	@Test
	public void galleryPickAfterTheFirstPictureIsNoSecondCover() throws Exception {
		File first = photo("first.jpg");
		PublishRecordEditActivity editor = editor(drawables(first), 1);
		File second = photo("second.jpg");
		pick(editor, "second.jpg");
		Backend.waitFor(() -> list(editor).getCount() == 4);
		title(editor, "西湖记");
		((EditLayout) editor.findViewById(R.id.record_live_edittext_description)).getEditText().setText("冬日");
		((EditText) editor.findViewById(R.id.position_content)).setText("杭州");
		editor.findViewById(R.id.title_btn_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_frist).performClick();
		Backend.waitFor(editor::isFinishing);
		PublishFlow.next(editor, UserPublishActivity.class);
		assertNotNull(PublishFlow.runStartedService(MsgService.class));
		PublishFlow.uploaded(userCode, "2|西湖记|冬日|杭州|0|:960x720:cover:" + first.length() + "|:960x720::"
				+ second.length());
	}

	/** A draft whose cover is its second picture takes one more picture: that batch has no entry at the cover index. */
	@Test
	public void draftWithALaterCoverTakesASinglePick() throws Exception {
		ReportEntity draft = new ReportEntity();
		draft.setPersistentId(System.currentTimeMillis());
		draft.setTitle("草稿1");
		draft.setCoverIndex(1);
		draft.setUploadFiles(pictures(photo("a.jpg"), photo("b.jpg")));
		PublishRecordEditActivity editor = editor(new Intent(PublishFlow.app(), PublishRecordEditActivity.class)
				.putExtra("ReportEntity", draft).putExtra("isfromdraft", true), 2);
		photo("c.jpg");
		pick(editor, "c.jpg");
		Backend.waitFor(() -> list(editor).getCount() == 5);
		assertEquals("c.jpg", ((UploadFileEntity) list(editor).getItemAtPosition(3)).getSourceImageFile().getName());
	}

	/** Cancelling the "replace the position?" prompt leaves publishing open. */
	@Test
	public void cancelledPositionPromptDoesNotBlockPublishing() throws Exception {
		PublishRecordEditActivity editor = editor(drawables(photo("first.jpg")), 1);
		title(editor, "西湖记");
		((EditText) editor.findViewById(R.id.position_content)).setText("杭州");
		editor.findViewById(R.id.position_ic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_second).performClick();
		ShadowToast.reset();
		editor.findViewById(R.id.title_btn_right).performClick();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.sina_share));
	}

	/** Without a location fix the locating row gives way to manual entry with get_location_fail. */
	@Test
	public void noLocationFixEndsInTheFailureMessage() throws Exception {
		PublishRecordEditActivity editor = editor(drawables(photo("first.jpg")), 1);
		editor.findViewById(R.id.position_ic).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
		assertEquals(editor.getString(R.string.get_location_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(android.view.View.VISIBLE, editor.findViewById(R.id.position_content).getVisibility());
	}

	/** 替换 → 拍照: the camera's photo replaces the shown picture in the list handed back. */
	@Test
	public void beautifyScreenReplacesThePictureWithACameraPhoto() throws Exception {
		ArrayList<UploadFileEntity> images = pictures(photo("a.jpg"), photo("b.jpg"));
		BeautifulImageActivity beautify = Robolectric.buildActivity(BeautifulImageActivity.class,
				new Intent(PublishFlow.app(), BeautifulImageActivity.class).putParcelableArrayListExtra("images", images)
						.putExtra("position", 1)).setup().get();
		beautify.findViewById(R.id.replace_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_one).performClick();
		Intent start = shadowOf(beautify).peekNextStartedActivity();
		assertEquals("replace", start.getStringExtra("pic"));
		CameraActivity camera = PublishFlow.next(beautify, CameraActivity.class);
		File taken = PublishFlow.takePhoto(camera);
		Backend.waitFor(() -> camera.isFinishing()); // once CompressTask has written the duplicate
		PublishFlow.result(beautify, camera);
		assertTrue(beautify.isFinishing());
		ArrayList<UploadFileEntity> back = shadowOf(beautify).getResultIntent().getParcelableArrayListExtra("images");
		assertEquals(2, back.size());
		assertEquals(taken, back.get(1).getSourceImageFile());
		assertEquals("a.jpg", back.get(0).getSourceImageFile().getName());
	}
}
