package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.amap.api.location.LocationManagerProxy;
import com.zalvono.androidclient.tdtuku.service.UploadService;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.widget.EditLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import backend.PublishSeed;

/**
 * A live is applied for from the "+" menu (the map finds no place, so it is typed), its owner
 * posts two photos into it (originals to the FTP host) and picks a cover among its pictures;
 * a photo sent while the picture check is down fails with a message.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishLiveTest {

	@Test
	public void liveIsAppliedForPostedIntoAndGetsACover() throws Exception {
		String userCode = PublishFlow.login();
		PublishFlow.network(ConnectivityManager.TYPE_WIFI);
		// notices off: the chat joins as "0", so no poll reports the owner online and starts the endless pulse
		MethodUtils.updateBooleanConfig(PublishFlow.app(), "notice_update", false);
		MainActivity main = PublishFlow.main().get();
		PublishFlow.plusMenu(main, "直播");
		Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ApplicationLiveActivity apply = PublishFlow.next(main, ApplicationLiveActivity.class);
		apply.findViewById(R.id.title_btn_right).performClick();
		assertEquals(apply.getString(R.string.lost_title_info), ShadowToast.getTextOfLatestToast());
		((EditLayout) apply.findViewById(R.id.application_live_edittext_title)).getEditText().setText("西湖晨跑");
		((EditLayout) apply.findViewById(R.id.application_live_edittext_description)).getEditText().setText("一起跑");
		LocationManagerProxy.setTestFix(30.25, 120.14, "西湖"); // a fix; the POI search then fails
		apply.findViewById(R.id.position_ic).performClick();
		LocationActivity map = PublishFlow.next(apply, LocationActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Backend.waitFor(() -> map.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
		map.finish();
		((EditText) apply.findViewById(R.id.position_content)).setText("断桥");
		apply.findViewById(R.id.title_btn_right).performClick();
		Backend.waitFor(() -> apply.isFinishing());
		assertEquals(apply.getString(R.string.publish_live_success), ShadowToast.getTextOfLatestToast());
		assertEquals("[1|西湖晨跑|一起跑|断桥|1]", PublishSeed.contents(Backend.start(), userCode).toString());

		// in the live: camera, photo editor, then the picture list (another camera photo added) is sent
		LivingActivity living = PublishFlow.next(apply, LivingActivity.class);
		living.findViewById(R.id.livingphoto).performClick();
		File first = PublishFlow.takePhoto(living);
		PhotoEditActivity edit = PublishFlow.next(living, PhotoEditActivity.class);
		edit.findViewById(R.id.save).performClick();
		PublishFlow.result(living, edit);
		ReportEditActivity pick = PublishFlow.next(living, ReportEditActivity.class);
		ListView list = (ListView) pick.findViewById(R.id.record_list);
		Backend.waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
		Thread.sleep(1100); // the camera names its files by the second
		pick.findViewById(R.id.record_photo).performClick();
		File second = PublishFlow.takePhoto(pick);
		edit = PublishFlow.next(pick, PhotoEditActivity.class);
		edit.findViewById(R.id.save).performClick();
		PublishFlow.result(pick, edit);
		Backend.waitFor(() -> list.getCount() == 3);
		pick.findViewById(R.id.title_btn_right).performClick();
		PublishFlow.result(living, pick);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// the two posts race to the server; the first photo is marked the cover
		Backend.waitFor(() -> {
			PublishFlow.runStartedService(UploadService.class);
			String line = PublishSeed.contents(Backend.start(), userCode).get(0) + "|";
			return line.contains("|:960x720:cover:" + first.length() + "|") && line.contains("|:960x720::" + second.length() + "|");
		});

		// the cover screen (opened as the live's detail opens it) lists both pictures and makes the last the cover
		CoverEditLivingActivity cover = Robolectric.buildActivity(CoverEditLivingActivity.class,
				new Intent(living, CoverEditLivingActivity.class).putExtra("id", living.getIntent().getStringExtra("id"))
						.putExtra("coverPath", "")).setup().get();
		GridView pics = (GridView) cover.findViewById(R.id.gridview);
		Backend.waitFor(() -> pics.getAdapter() != null && pics.getCount() > 0);
		assertEquals(2, pics.getCount());
		int last = pics.getCount() - 1;
		pics.performItemClick(PublishFlow.row(pics, last), last, last);
		cover.findViewById(R.id.title_btn_right).performClick();
		Backend.waitFor(() -> cover.isFinishing());
		assertEquals(cover.getString(R.string.setting_cover_image_success), ShadowToast.getTextOfLatestToast());
		String line = PublishSeed.contents(Backend.start(), userCode).get(0);
		assertTrue(line.split("\\|")[5 + last].contains(":cover:"));
		assertEquals(line.indexOf(":cover:"), line.lastIndexOf(":cover:"));

		// the system ends the live's screen while the camera is open and the editor's on a turn; with the picture
		// check down, the photo sent from the new screens fails with a message, and nothing is added
		PublishSeed.picCheckFails(Backend.start());
		ActivityController<LivingActivity> liveCtl = Robolectric.buildActivity(LivingActivity.class, living.getIntent()).setup();
		liveCtl.get().findViewById(R.id.livingphoto).performClick();
		PublishFlow.takePhoto(liveCtl);
		LivingActivity again = liveCtl.get();
		ActivityController<PhotoEditActivity> editCtl = Robolectric.buildActivity(PhotoEditActivity.class,
				shadowOf(again).peekNextStartedActivity()).setup().recreate();
		editCtl.get().findViewById(R.id.save).performClick();
		PublishFlow.result(again, editCtl.get());
		ReportEditActivity third = PublishFlow.next(again, ReportEditActivity.class);
		ListView thirdList = (ListView) third.findViewById(R.id.record_list);
		Backend.waitFor(() -> thirdList.getAdapter() != null && thirdList.getCount() == 2);
		third.findViewById(R.id.title_btn_right).performClick();
		PublishFlow.result(again, third);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Backend.waitFor(() -> ShadowToast.showedToast(again.getString(R.string.pic_uploading_failed)));
		assertEquals(line, PublishSeed.contents(Backend.start(), userCode).get(0));
	}
}
