/*
 * Checks the report detail page and the screens it opens against the seeded backend, and provides
 * helpers that other test classes import: signIn, open, openReport, tap, toast and text. Tests
 * sign a user in by writing UserConfig, open ReportDetailActivity through openReport, act on its
 * views, and check both the UI (texts, toasts, result codes, started intents) and the server state
 * through ViewSeed. Comment tests take the intent the detail page started for a result, build
 * CommentActivity from it, and hand its result back with receiveResult. Where the server must be
 * unreachable, the base URL system property is swapped and restored in a finally block.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvono.androidclient.tdtuku.adapter.CommentAdapter;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.ViewSeed;

/** A report's page, praise, favourite, comments, share, and its pictures large with EXIF. */
@RunWith(RobolectricTestRunner.class)
public class ViewReportTest {
	/**
	 * One server shared by every test here, started once before them.
	 */
	static BackendServer server;

	@BeforeClass
	public static void backend() {
		server = Backend.start();
	}

	/** Signs the user in as a login leaves UserConfig. */
	static void signIn(String userCode) {
		UserInfoEntity.UserInfo user = new UserInfoEntity.UserInfo();
		user.setUserCode(userCode);
		// The user is saved before the login flag is set, so anything reading the flag also finds
		// the user.
		UserConfig.getInstanse(RuntimeEnvironment.getApplication()).save(user);
		UserConfig.getInstanse(RuntimeEnvironment.getApplication()).setIsLogin(true);
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setClass fills in the component, so callers pass an intent with only extras; setup()
		// runs create, start and resume.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** ReportDetailActivity as a feed item opens it, once its pictures have loaded. */
	static ReportDetailActivity openReport(String id) {
		ReportDetailActivity activity = open(ReportDetailActivity.class, new Intent().putExtra("id", id).putExtra("type", 2));
		ListView list = activity.findViewById(R.id.report_detail_listview);
		// More than one row means at least one picture row has arrived after the page's first row;
		// reportPraiseAndFavourite expects 1 plus the picture count.
		Backend.waitFor(() -> list.getAdapter().getCount() > 1);
		return activity;
	}

	/** Taps a list row as a user does and returns the screen it starts. */
	static Intent tap(Activity activity, AbsListView list, int position) {
		// The row's view is built through the adapter and the position is passed as both position
		// and id; the result is null if nothing was started.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The latest toast's text, also for toasts that show their own TextView. */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		String text = ShadowToast.getTextOfLatestToast();
		// A null text with an existing toast means the toast shows its own view, whose text is
		// read instead; with no toast at all, null is returned.
		return text != null || toast == null ? text : ((TextView) toast.getView()).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void reportPraiseAndFavourite() {
		String owner = ViewSeed.user(server, "摄影师");
		String viewer = ViewSeed.user(server, "观众");
		String id = ViewSeed.content(server, owner, 2, "西湖晨景", 3);
		signIn(viewer);
		ReportDetailActivity activity = openReport(id);
		assertEquals("摄影师", text(activity, R.id.name));
		assertEquals("西湖晨景", text(activity, R.id.title));
		// Three pictures seeded give 1 + 3 rows: the first row plus one per picture.
		assertEquals(1 + 3, ((ListView) activity.findViewById(R.id.report_detail_listview)).getAdapter().getCount());

		activity.findViewById(R.id.praise_btn).performClick();
		// The praise count updates on screen at once; the server record is then polled separately.
		assertEquals("1赞", text(activity, R.id.report_detail_praise));
		Backend.waitFor(() -> ViewSeed.praised(server, id, viewer));

		activity.findViewById(R.id.report_detail_favorite).performClick();
		assertEquals(activity.getString(R.string.collected), toast());
		Backend.waitFor(() -> ViewSeed.collected(server, id, viewer));
		activity.findViewById(R.id.report_detail_favorite).performClick();
		assertEquals(activity.getString(R.string.cancel_collection), toast());
		Backend.waitFor(() -> !ViewSeed.collected(server, id, viewer));
		// Cancelling a favourite leaves 9999 as the result, which ViewListsTest feeds back to the
		// Me tab.
		assertEquals(9999, shadowOf(activity).getResultCode());

		// opened again, the page shows the praise the server keeps
		ReportDetailActivity again = openReport(id);
		assertEquals("1赞", text(again, R.id.report_detail_praise));
		// A fresh page loads the stored praise and disables the praise button.
		assertFalse(again.findViewById(R.id.praise_btn).isEnabled());
	}

	@Test
	public void loggedOutPraiseAsksForLoginAndDeletedReportCloses() {
		String owner = ViewSeed.user(server, "甲");
		String id = ViewSeed.content(server, owner, 2, "无人", 1);
		// exit() logs out, so the praise tap must ask for login.
		UserConfig.getInstanse(RuntimeEnvironment.getApplication()).exit();
		ReportDetailActivity activity = openReport(id);
		activity.findViewById(R.id.praise_btn).performClick();
		assertEquals(activity.getString(R.string.none_login_toast), toast());
		assertEquals(LoginAndRegisterActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		ViewSeed.delete(server, id);
		// Opened without a "type" extra this time; a deleted item gives result 9999, a toast, and
		// the page finishes after two seconds of looper time.
		ReportDetailActivity gone = open(ReportDetailActivity.class, new Intent().putExtra("id", id));
		Backend.waitFor(() -> shadowOf(gone).getResultCode() == 9999);
		assertEquals("内容已被删除", toast());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(gone.isFinishing());
	}

	private static CommentAdapter comments(CommentActivity activity) {
		ListView list = activity.findViewById(R.id.listView).findViewById(android.R.id.list);
		// The list's adapter is a HeaderViewListAdapter, so it is unwrapped to reach the
		// CommentAdapter; null until the list has an adapter.
		return list.getAdapter() == null ? null
				: (CommentAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static void send(CommentActivity activity, String text) {
		EditText box = activity.findViewById(R.id.msg_content);
		// Focus is set on the view and on the shadow activity, so getCurrentFocus returns the box
		// when send is tapped.
		box.requestFocus();
		shadowOf(activity).setCurrentFocus(box);
		box.setText(text);
		activity.findViewById(R.id.msg_send).performClick();
	}

	/** Taps the comment's action area: one's own offers delete, another's starts a reply. */
	private static void tapComment(CommentActivity activity, int position) {
		ListView list = activity.findViewById(R.id.listView).findViewById(android.R.id.list);
		comments(activity).getView(position, null, list).findViewById(R.id.act).performClick();
	}

	@Test
	public void commentPostReplyDeleteAndEmpty() {
		String other = ViewSeed.user(server, "路人");
		String id = ViewSeed.content(server, ViewSeed.user(server, "作者"), 2, "评论区", 1);
		ViewSeed.comment(server, id, other, "拍得好");
		signIn(ViewSeed.user(server, "我"));
		ReportDetailActivity detail = openReport(id);
		assertEquals("1评论", text(detail, R.id.report_detail_comment));
		detail.findViewById(R.id.comment_btn).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		Backend.waitFor(() -> comments(activity) != null);
		assertEquals("1条评论", text(activity, R.id.comment));

		// Whitespace only is refused like an empty comment.
		send(activity, "   ");
		assertEquals(activity.getString(R.string.info_no_null), toast());
		send(activity, "第一条");
		Backend.waitFor(() -> "2条评论".equals(text(activity, R.id.comment)));
		// Newest comments come first in the adapter: after "第一条" the list holds it at 0 and the
		// other user's comment at 1, which starts a reply.
		tapComment(activity, 1);
		assertEquals("@路人", ((TextView) activity.findViewById(R.id.msg_content)).getHint().toString());
		send(activity, "谢谢");
		Backend.waitFor(() -> "3条评论".equals(text(activity, R.id.comment)));
		// A reply is stored as its text, then "@" and the replied user's code.
		assertEquals("谢谢@" + other, ViewSeed.comments(server, id).get(2));
		// Position 0 is now the reply just sent, which is the user's own, so the tap offers
		// delete; the server afterwards keeps the first two comments.
		tapComment(activity, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_frist).performClick();
		Backend.waitFor(() -> "2条评论".equals(text(activity, R.id.comment)));
		assertEquals(Arrays.asList("拍得好", "第一条"), ViewSeed.comments(server, id));

		// back hands the count to the detail page
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		assertEquals("2评论", text(detail, R.id.report_detail_comment));
	}

	@Test
	public void commentThatCannotBeSentLeavesTheList() {
		String id = ViewSeed.content(server, ViewSeed.user(server, "作者"), 2, "断网", 1);
		ViewSeed.comment(server, id, ViewSeed.user(server, "路人"), "先来");
		signIn(ViewSeed.user(server, "我"));
		ReportDetailActivity detail = openReport(id);
		detail.findViewById(R.id.comment_btn).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		Backend.waitFor(() -> comments(activity) != null);
		assertEquals(1, comments(activity).getCount());

		// the server can't be reached: the comment is not shown as posted
		System.setProperty("tdtuku.base_url", "http://127.0.0.1:1/");
		try {
			send(activity, "发不出去");
			Backend.waitFor(() -> activity.getString(R.string.none_network_info).equals(toast()));
		} finally {
			System.setProperty("tdtuku.base_url", server.baseUrl());
		}
		assertEquals(1, comments(activity).getCount());
		assertEquals("1条评论", text(activity, R.id.comment));
		assertEquals(Arrays.asList("先来"), ViewSeed.comments(server, id));
	}

	@Test
	public void shareRunsToEachPlatformsAnswer() {
		String owner = ViewSeed.user(server, "分享者");
		signIn(owner);
		// the app's main screen, which registers the share notices' receiver (ShareNoticeReceive)
		PublishFlow.main();
		ReportDetailActivity detail = openReport(ViewSeed.content(server, owner, 2, "日出", 1));
		detail.findViewById(R.id.report_detail_share).performClick();
		AbsListView panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pictorial_share_grid);
		// WeChat and Moments: not installed, the panel stays open
		tap(detail, panel, 0);
		assertEquals(detail.getString(R.string.wechat_client_inavailable), toast());
		tap(detail, panel, 1);
		assertEquals(detail.getString(R.string.wechat_client_inavailable), toast());
		// QQ and QZone: the share fails
		for (int item : new int[] { 4, 5 }) {
			// Each round clears the toasts first, so waiting for a non-null toast only sees this
			// round's answer.
			ShadowToast.reset();
			tap(detail, panel, item);
			Backend.waitFor(() -> toast() != null);
			assertTrue(toast().startsWith(detail.getString(R.string.share_failed)));
		}
		// Sina and Tencent Weibo go through the edit screen: no authorization can be had
		int[] answers = { R.string.author_failed, R.string.qq_weibo_unavailable };
		for (int i = 0; i < 2; i++) {
			// The panel is opened again each round and read from the latest popup window.
			detail.findViewById(R.id.report_detail_share).performClick();
			panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.pictorial_share_grid);
			Intent intent = tap(detail, panel, 2 + i);
			// The edit screen receives the report's title from the detail page.
			assertEquals("日出", intent.getStringExtra("title"));
			ShareEditActivity edit = Robolectric.buildActivity(ShareEditActivity.class, intent).setup().get();
			ShadowToast.reset();
			edit.findViewById(R.id.title_btn_right).performClick();
			Backend.waitFor(() -> toast() != null);
			assertEquals(edit.getString(answers[i]), toast());
		}
	}

	@Test
	public void pictureOpensLargeWithExifAndBuy() {
		String owner = ViewSeed.user(server, "摄影师");
		String id = ViewSeed.content(server, owner, 2, "古镇", 3);
		List<String> pics = ViewSeed.picIds(server, id);
		ViewSeed.onSale(server, pics.get(1));
		signIn(ViewSeed.user(server, "买家"));
		ReportDetailActivity detail = openReport(id);
		// Position 2 is the second picture, past the page's first row; that picture is the one put
		// on sale.
		Intent intent = tap(detail, (ListView) detail.findViewById(R.id.report_detail_listview), 2);
		SingleLargeImageActivity large = Robolectric.buildActivity(SingleLargeImageActivity.class, intent).setup().get();
		Backend.waitFor(() -> large.findViewById(R.id.pic_info).getVisibility() == View.VISIBLE);
		assertEquals("古镇 图2", text(large, R.id.pic_description));
		assertEquals(View.VISIBLE, large.findViewById(R.id.pic_buy).getVisibility());
		// a swipe to the next picture, and back
		android.support.v4.view.ViewPager pager = large.findViewById(R.id.largeImage);
		// Item 2 is the third picture: the counter shows 3/3 and, not being on sale, it hides the
		// buy button.
		pager.setCurrentItem(2);
		Backend.waitFor(() -> "古镇 图3".equals(text(large, R.id.pic_description)));
		assertEquals("3/3", text(large, R.id.title_text));
		assertEquals(View.GONE, large.findViewById(R.id.pic_buy).getVisibility());
		// Back to the second picture, so info and buy below refer to the picture on sale.
		pager.setCurrentItem(1);

		large.findViewById(R.id.pic_info).performClick();
		PicInfoActivity info = Robolectric.buildActivity(PicInfoActivity.class,
				shadowOf(large).getNextStartedActivity()).setup().get();
		// These EXIF fields come from the picture the test server serves.
		assertEquals("Canon", text(info, R.id.exif_make));
		assertEquals("f/2.8", text(info, R.id.exif_aperture));
		assertEquals("无闪光,强制", text(info, R.id.exif_flash));
		assertEquals("40*30", text(info, R.id.exif_resolution));

		large.findViewById(R.id.pic_buy).performClick();
		Intent buy = shadowOf(large).getNextStartedActivity();
		assertEquals(BuyPhotoActivity.class.getName(), buy.getComponent().getClassName());
		// The buy screen gets the picture's id and the seller's user code.
		assertEquals(pics.get(1), buy.getStringExtra("picId"));
		assertEquals(owner, buy.getStringExtra("saleUserCode"));

		// a deleted picture says so
		ViewSeed.delete(server, id);
		// The same intent is reused after the delete, so the screen asks for the removed content
		// and shows the deleted notice.
		SingleLargeImageActivity gone = Robolectric.buildActivity(SingleLargeImageActivity.class, intent).setup().get();
		Backend.waitFor(() -> gone.findViewById(R.id.single_no_data).getVisibility() == View.VISIBLE);
		assertEquals(gone.getString(R.string.del_content), text(gone, R.id.single_no_data));
	}
}
