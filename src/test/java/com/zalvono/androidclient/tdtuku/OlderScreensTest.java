/*
 * Opens several screens from hand-built intents against a backend started once in backend() and
 * kept in the static server field. Data is seeded with ViewSeed and OlderSeed. signIn writes the
 * user both to UserConfig, marked as logged in, and to UserMgr. list and rows reach a paging
 * view's first child ListView and unwrap its HeaderViewListAdapter, so counts leave out header and
 * footer rows. rows returns null until an adapter is set, and the tests wait on that as the sign
 * that loading finished.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.TopicDetailData;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.task.UserMgr;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.OlderSeed;
import backend.ViewSeed;

/** The other-version screens open from their declared intents on the backend stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
	static BackendServer server;

	@BeforeClass
	public static void backend() {
		server = Backend.start();
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list a MultiPagingView holds, and the item shown first in one of its rows. */
	static ListView list(android.view.View page) {
		// Takes the ListView to be child 0 of the category_pagingview group.
		return (ListView) ((android.view.ViewGroup) page.findViewById(R.id.category_pagingview)).getChildAt(0);
	}

	static ListAdapter rows(ListView list) {
		// Expects the adapter to be a HeaderViewListAdapter, which ListView uses once headers or
		// footers are added.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Signed in as the login leaves it: UserConfig and UserMgr. */
	static void signIn(String userCode, String nickName) {
		UserInfoEntity.UserInfo user = new UserInfoEntity.UserInfo();
		user.setUserCode(userCode);
		user.setNickName(nickName);
		// The config saves the user and marks it logged in, and UserMgr gets the same object.
		UserConfig.getInstanse(RuntimeEnvironment.getApplication()).save(user);
		UserConfig.getInstanse(RuntimeEnvironment.getApplication()).setIsLogin(true);
		UserMgr.getInstance().setUserInfo(user);
	}

	@Test
	public void recordPreviewShowsServerCountsAndPraises() throws Exception {
		String owner = ViewSeed.user(server, "记录者");
		String id = ViewSeed.content(server, owner, 2, "断桥残雪", 2);
		ViewSeed.comment(server, id, owner, "好看");
		signIn(owner, "记录者");
		ArrayList<UploadFileEntity> files = new ArrayList<UploadFileEntity>();
		// Two real 40×30 PNG temp files back the preview's image list, which matches the two rows
		// asserted below.
		for (int i = 0; i < 2; i++) {
			File f = File.createTempFile("record", ".png");
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
			UploadFileEntity e = new UploadFileEntity();
			e.setImgFile(f);
			e.setPicResolution("40*30");
			e.setDescription("图" + (i + 1));
			files.add(e);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordPreviewActivity.class).putExtra("id", id)
				.putExtra("type", "2").putExtra("recordPos", "杭州").putExtra("recordTitle", "断桥残雪")
				.putExtra("recordDes", "雪后").putParcelableArrayListExtra("imageobjects", files);
		RecordPreviewActivity activity = Robolectric.buildActivity(RecordPreviewActivity.class, intent).setup().get();
		// comment1 becoming enabled marks that the server counts have loaded. The count 1 comes
		// from the single seeded comment, and praise starts at 0.
		Backend.waitFor(() -> activity.findViewById(R.id.comment1).isEnabled());
		assertEquals("1", text(activity, R.id.comment1));
		assertEquals("0", text(activity, R.id.zan));
		assertEquals("记录者", text(activity, R.id.name));
		assertEquals("杭州", text(activity, R.id.position));
		assertEquals("断桥残雪", text(activity, R.id.title));
		ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(R.id.living_detail_pagingview)).getChildAt(0);
		assertEquals(2, rows(list).getCount());

		activity.findViewById(R.id.zan).performClick();
		// Praise goes to 1 locally and disables at once. The test then waits for the server to
		// record the praise by this owner.
		assertEquals("1", text(activity, R.id.zan));
		assertFalse(activity.findViewById(R.id.zan).isEnabled());
		Backend.waitFor(() -> ViewSeed.praised(server, id, owner));
	}

	@Test
	public void myUploadListsTheUsersUploads() {
		String me = ViewSeed.user(server, "上传者");
		signIn(me, "上传者");
		// a picture the upload service has half sent
		DBMgr.getInstance().addUlRecord(me, "f1", "西湖.jpg", 1, "2024-05-01 10:00", 300, 1000,
				"/up/f1.jpg", "/sdcard/f1.jpg", 1, 1);
		MyUploadActivity activity = Robolectric.buildActivity(MyUploadActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyUploadActivity.class)).setup().get();
		assertEquals("我的上传", text(activity, R.id.title_text));
		ListView list = activity.findViewById(R.id.listview_my_upload);
		Backend.waitFor(() -> rows(list) != null);
		assertEquals(1, rows(list).getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.no_upload_layer).getVisibility());
		assertTrue(list.getHeight() > 0);
	}

	@Test
	public void topicDetailFlipsBetweenPicturesAndContents() {
		String owner = ViewSeed.user(server, "专题作者");
		String report = ViewSeed.content(server, owner, 2, "西湖", 2);
		String live = ViewSeed.content(server, owner, 1, "灵隐直播", 1);
		int topic = OlderSeed.topic(server, "杭州印象", report, live);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
				.putExtra("topicTitle", "杭州印象").putExtra("topicId", topic);
		TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
		assertEquals("杭州印象", text(activity, R.id.title_text));
		ViewFlipper flipper = activity.findViewById(R.id.topic_pager);
		ListView byPic = list(flipper.getChildAt(0));
		ListView byType = list(flipper.getChildAt(1));
		Backend.waitFor(() -> rows(byPic) != null && rows(byType) != null);
		// two columns: rows hold the 3 pictures, then the 2 contents by their covers
		assertEquals(2, rows(byPic).getCount());
		assertEquals("西湖 图1", ((TopicDetailData) rows(byPic).getItem(0)).getTitle());
		assertEquals(1, rows(byType).getCount());
		TopicDetailData first = (TopicDetailData) rows(byType).getItem(0);
		assertEquals("西湖", first.getTitle());
		assertEquals("专题作者", first.getNickName());

		assertEquals(0, flipper.getDisplayedChild());
		// The right title button switches the flipper between children 0 and 1, and the second
		// press returns it to 0.
		activity.findViewById(R.id.title_btn_right).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		activity.findViewById(R.id.title_btn_right).performClick();
		assertEquals(0, flipper.getDisplayedChild());
	}
}
