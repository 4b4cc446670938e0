/*
 * Exercises list screens of the app against the shared backend: favourites on the Me tab, a
 * category's list, praise messages, download records, caption editing and the older favourites and
 * detail screens. Each test seeds data with ViewSeed, signs a user in, opens an activity through
 * ViewReportTest.open, and checks rows, started intents and server state. rows counts content rows
 * without headers or footers, so waitFor conditions compare directly with seeded counts. Older
 * screens need signInOld, which also fills task.UserMgr. Where the server must be unreachable, the
 * base URL system property points at port 1 and is restored in a finally block so later requests
 * reach the server again.
 */
package com.zalvono.androidclient.tdtuku;

import static com.zalvono.androidclient.tdtuku.ViewReportTest.open;
import static com.zalvono.androidclient.tdtuku.ViewReportTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.widget.PhotoSelectionController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;
import backend.ViewSeed;

/** Caption editing, a category's list, praise messages, download records, and the older twin screens. */
@RunWith(RobolectricTestRunner.class)
public class ViewListsTest {
	/**
	 * One server for all tests in this class, started once before any of them runs.
	 */
	static BackendServer server;

	@BeforeClass
	public static void backend() {
		server = Backend.start();
	}

	/** rows of a list without its headers and footers */
	private static int rows(AbsListView list) {
		ListAdapter adapter = list.getAdapter();
		// Headers and footers are subtracted only for a ListView; a grid counts every adapter
		// item. A missing adapter gives 0, so the method can be polled before the list loads. For
		// example, a ListView with 1 header, 1 footer and an adapter count of 4 gives 2.
		return adapter == null ? 0 : adapter.getCount() - (list instanceof ListView
				? ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount() : 0);
	}

	/** The older screens read the login from task.UserMgr, which task's login version fills. */
	private static void signInOld(String userCode) {
		// UserConfig is filled first through signIn, then UserMgr, so both the newer and the older
		// screens see the same user.
		ViewReportTest.signIn(userCode);
		UserInfoEntity.UserInfo user = new UserInfoEntity.UserInfo();
		user.setUserCode(userCode);
		UserMgr.getInstance().setUserInfo(user);
	}

	@Test
	public void favouritesOnTheMeTab() {
		String me = ViewSeed.user(server, "收藏者");
		String id = ViewSeed.content(server, ViewSeed.user(server, "作者甲"), 2, "被收藏", 1);
		ViewSeed.collect(server, id, me);
		ViewReportTest.signIn(me);
		// The chat service binding is registered before MainActivity is built, so the bind made
		// during setup gets a binder.
		ViewLiveTest.bindChatService();
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.me).performClick();
		// The personal fragment is added only after the tab click, so the test waits until it can
		// be found by its tag.
		Backend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PersonalFragment") != null);
		android.view.View tab = main.getSupportFragmentManager().findFragmentByTag("PersonalFragment").getView();
		((android.support.v4.view.ViewPager) tab.findViewById(R.id.pager)).setCurrentItem(3);
		AbsListView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) tab.findViewById(R.id.collect_gridview))
				.getRefreshableView();
		// One favourite was seeded, so exactly one row is expected once the grid has loaded.
		Backend.waitFor(() -> rows(grid) == 1);
		Intent detail = tap(main, grid, 0);
		assertEquals(id, detail.getStringExtra("id"));
		// unfavourited on the detail page: the page drops it
		shadowOf(main).receiveResult(detail, 9999, null);
		// The row disappears locally at once; the server's record is checked separately just
		// after.
		assertEquals(0, rows(grid));
		Backend.waitFor(() -> !ViewSeed.collected(server, id, me));
	}

	@Test
	public void categoryListOpensItsReports() {
		String owner = ViewSeed.user(server, "风光摄影");
		String first = ViewSeed.content(server, owner, 2, "雪山", 3);
		// This item is not filed into category "7", so only the two filed items should appear.
		ViewSeed.content(server, owner, 2, "不在此类", 1);
		String second = ViewSeed.content(server, owner, 2, "草原", 1);
		// newest first: 草原, 雪山
		ViewSeed.file(server, first, "7");
		ViewSeed.file(server, second, "7");
		CategoryListActivity activity = open(CategoryListActivity.class,
				new Intent().putExtra("categoryId", "7").putExtra("categoryTitle", "风光"));
		AbsListView list = ((PullToRefreshListView) activity.findViewById(R.id.category_list)).getRefreshableView();
		Backend.waitFor(() -> rows(list) == 2);
		// Position 2 is one leading row plus the second content row; with newest first that row is
		// the first seeded item.
		assertEquals(first, tap(activity, list, 1 + 1).getStringExtra("id"));
	}

	@Test
	public void praiseMessagesListWhoPraised() {
		String owner = ViewSeed.user(server, "作者");
		String fan = ViewSeed.user(server, "粉丝");
		String id = ViewSeed.content(server, owner, 2, "晚霞", 1);
		ViewReportTest.signIn(fan);
		// The fan praises through the report page so the server holds a real praise; only then is
		// the owner signed in to read it.
		ViewReportTest.openReport(id).findViewById(R.id.praise_btn).performClick();
		Backend.waitFor(() -> ViewSeed.praised(server, id, fan));
		ViewReportTest.signIn(owner);
		PraiseActivity activity = open(PraiseActivity.class, new Intent());
		AbsListView list = ((PullToRefreshListView) activity.findViewById(R.id.child_listview)).getRefreshableView();
		Backend.waitFor(() -> rows(list) == 1);
		// Position 1 skips the list's leading row to reach the single praise.
		assertEquals(id, tap(activity, list, 1).getStringExtra("id"));
	}

	@Test
	public void downloadsListDeleteAndOpen() throws Exception {
		String me = ViewSeed.user(server, "下载者");
		String id = ViewSeed.content(server, ViewSeed.user(server, "卖家"), 2, "原图", 2);
		// One download record per picture of the two-picture item, so two rows are expected.
		for (String pic : ViewSeed.picIds(server, id)) {
			ViewSeed.download(server, me, pic);
		}
		signInOld(me);
		MyDownloadActivity activity = open(MyDownloadActivity.class, new Intent());
		AbsListView list = activity.findViewById(R.id.pagingview_content);
		Backend.waitFor(() -> rows(list) == 2);
		// The row view is built through the adapter to reach its cancel button; the confirm in the
		// dialog then deletes the record.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_frist).performClick();
		Backend.waitFor(() -> rows(list) == 1);
		assertEquals(activity.getString(R.string.download_del_record_success_str), ViewReportTest.toast());

		// a download folder's grid opens a picture in the system viewer
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
		// A small file named a.png is written into a cache folder so the folder screen has a
		// picture to show.
		dir.mkdirs();
		Files.write(new File(dir, "a.png").toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		DownloadImageActivity folder = open(DownloadImageActivity.class, new Intent().putExtra("dir", dir.getPath()));
		Intent view = tap(folder, (AbsListView) folder.findViewById(R.id.downloadimage), 3);
		// The viewer intent's data must point at that exact file path.
		assertEquals(new File(dir, "a.png").getPath(), view.getData().getPath());
	}

	@Test
	public void captionIsEditedAndSaved() {
		UploadFileEntity photo = new UploadFileEntity();
		photo.setDescription("旧说明");
		// Clearing first makes the photo the only selection, so position 0 refers to it.
		PhotoSelectionController.getInstance().clearSelected();
		PhotoSelectionController.getInstance().addSelection(photo);
		PhotoDescriptionActivity activity = open(PhotoDescriptionActivity.class, new Intent().putExtra("position", 0));
		EditText box = activity.findViewById(R.id.edit_reply_content);
		assertEquals("旧说明", box.getText().toString());
		// the counter counts down from 150: no more is taken
		box.setText("湖".repeat(160));
		// Text beyond 150 characters is dropped: 160 characters are cut to 150 and the counter
		// reaches 0.
		assertEquals(150, box.length());
		assertEquals("0", ViewReportTest.text(activity, R.id.count));
		box.setText("湖边的早晨");
		// The counter shows the characters left: 150 minus the 5 characters typed gives 145.
		assertEquals("145", ViewReportTest.text(activity, R.id.count));
		activity.findViewById(R.id.title_btn_right).performClick();
		// Saving writes the text back into the same entity the selection holds and finishes with
		// RESULT_OK.
		assertEquals("湖边的早晨", photo.getDescription());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void olderDetailFavouriteThatCannotBeSavedIsUndone() {
		String me = ViewSeed.user(server, "老版收藏者");
		String id = ViewSeed.content(server, ViewSeed.user(server, "老版作者"), 2, "旧版收藏", 1);
		signInOld(me);
		LivingDetailActivity detail = open(LivingDetailActivity.class, new Intent().putExtra("id", id).putExtra("type", "2"));
		Backend.waitFor(() -> "旧版收藏".equals(ViewReportTest.text(detail, R.id.title)));

		// the server can't be reached: the favourite is undone
		System.setProperty("tdtuku.base_url", "http://127.0.0.1:1/");
		try {
			detail.findViewById(R.id.living_detail_favorite).performClick();
			Backend.waitFor(() -> detail.getString(R.string.none_network_info).equals(ViewReportTest.toast()));
		} finally {
			System.setProperty("tdtuku.base_url", server.baseUrl());
		}
		// so the next tap favourites it, and the server keeps it
		detail.findViewById(R.id.living_detail_favorite).performClick();
		assertEquals(detail.getString(R.string.collected), ViewReportTest.toast());
		Backend.waitFor(() -> ViewSeed.collected(server, id, me));
	}

	@Test
	public void olderTwinScreensWork() {
		String me = ViewSeed.user(server, "老版读者");
		String id = ViewSeed.content(server, ViewSeed.user(server, "老版作者"), 2, "旧版详情", 2);
		ViewSeed.collect(server, id, me);
		signInOld(me);
		// the older favourites screen: delete mode, then delete one
		MyCollectActivity collect = open(MyCollectActivity.class, new Intent());
		// The right title button is expected to become enabled only after the favourites have
		// loaded.
		Backend.waitFor(() -> collect.findViewById(R.id.title_btn_right).isEnabled());
		collect.findViewById(R.id.title_btn_right).performClick();
		// The grid is the first child of the paging view.
		AbsListView grid = (AbsListView) ((android.view.ViewGroup) collect.findViewById(R.id.collect_pagingview)).getChildAt(0);
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.collect_del).performClick();
		// The dialog's confirm button deletes the favourite; the server is then polled until the
		// record is gone.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_frist).performClick();
		Backend.waitFor(() -> !ViewSeed.collected(server, id, me));

		// the older detail screen shares through the panel
		LivingDetailActivity detail = open(LivingDetailActivity.class, new Intent().putExtra("id", id).putExtra("type", "2"));
		Backend.waitFor(() -> "旧版详情".equals(ViewReportTest.text(detail, R.id.title)));
		detail.findViewById(R.id.living_detail_share).performClick();
		android.widget.GridView panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.pictorial_share_grid);
		Intent edit = tap(detail, panel, 2);
		// The edit intent carries -1 as its platform and a share link that ends with the item's
		// id.
		assertEquals(-1, edit.getIntExtra("platform", 0));
		String link = edit.getStringExtra("linkurl");
		assertTrue(link.contains("web/share.vhtml") && link.endsWith("&id=" + id));
	}
}
