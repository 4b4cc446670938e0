/*
 * Exercises SettingActivity and each screen it opens, with a user logged in through the app's own
 * login task. Toggles and cache clearing are checked directly on the settings views. Password
 * change, profile edit, avatar upload, phone binding and feedback all go through the backend and
 * are verified by reading state back. That state includes UserConfig, the DBMgr last-login row,
 * the served avatar file, or a fresh login. Screens started for a result are built from the
 * started intent, and their result is fed back with receiveResult.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvono.androidclient.tdtuku.adapter.FeedBackAdapter;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.utils.AesEncrypt;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import backend.AccountSeed;
import backend.BackendServer;

/** Settings, opened as the "me" tab's setting button does, and the screens it opens. */
public class AccountSettingTest extends AccountUi {

	private static String savedPwd() throws Exception {
		// Reads the password kept in the DBMgr last-login row and decrypts it with the same key
		// the app's login uses, proving the row holds ciphertext the app can read back.
		return AesEncrypt.decrypt("AES_KEY_16_CHARS", DBMgr.getInstance().getLastLoginNum().getPassword());
	}

	@Test
	public void settingsSwitchPagesCacheBindsAndLogout() {
		loginAs("13922220001", "secret1", "设置用户");
		SettingActivity s = start(SettingActivity.class);
		assertEquals("设置用户", shown(s, R.id.setting_menu_info));
		// The flag is read first so the test works from either start value; e.g. true before the
		// tap means false after, with imageoff GONE.
		boolean notice = MethodUtils.getNoticeUpdateConfig(s);
		click(s, R.id.setting_showupdat_layouot);
		assertEquals(!notice, MethodUtils.getNoticeUpdateConfig(s));
		assertEquals(notice ? View.GONE : View.VISIBLE, s.findViewById(R.id.setting_showupdat_imageoff).getVisibility());
		CommonWebActivity help = open(s, R.id.setting_help_layout, CommonWebActivity.class);
		// Help opens CommonWebActivity with a url ending in tdApi/help.html; About below ends in
		// tdApi/about.html.
		assertTrue(help.getIntent().getStringExtra("url").endsWith("tdApi/help.html"));
		click(s, R.id.setting_about_layout);
		assertTrue(shadowOf(s).getNextStartedActivity().getStringExtra("url").endsWith("tdApi/about.html"));
		click(s, R.id.setting_cachelayout);
		// Confirming the dialog clears the cache, so the size label reads "0.00M" and a success
		// toast shows.
		confirmDialog();
		assertEquals("0.00M", shown(s, R.id.setting_cache_tv));
		assertEquals(text(R.string.clear_cache_success), toast());
		// the sign-in stand-ins: WeChat not installed, QQ and Weibo not authorized
		click(s, R.id.setting_bind_weixin);
		assertEquals(text(R.string.wechat_client_inavailable), toast());
		// Reset between taps so that each assertion reads only the toast caused by that tap.
		ShadowToast.reset();
		click(s, R.id.setting_bind_QQ);
		assertEquals(text(R.string.author_failed), toast());
		ShadowToast.reset();
		click(s, R.id.setting_bind_sina);
		assertEquals(text(R.string.author_failed), toast());
		click(s, R.id.loginout_btn_submit);
		confirmDialog();
		// Confirming logout clears UserConfig and UserMgr, starts an activity with "exit" set, and
		// finishes settings.
		assertEquals(text(R.string.cancel_success_toast), toast());
		assertNull(UserConfig.getInstanse(s).getUserInfo());
		assertFalse(UserMgr.getInstance().isLogin());
		assertTrue(shadowOf(s).getNextStartedActivity().getBooleanExtra("exit", false));
		assertTrue(s.isFinishing());
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		loginAs("13922220002", "secret1", "改密用户");
		ModifyPasswordActivity m = open(start(SettingActivity.class), R.id.setting_changepwd_layout, ModifyPasswordActivity.class);
		type(m, R.id.auto_edtxt_old_pwd, "wrong12");
		type(m, R.id.auto_edtxt_new_pwd, "secret2");
		click(m, R.id.mdfy_btn_submit);
		// A wrong old password is reported right after the click, with no wait.
		assertEquals(text(R.string.old_pwd_error), toast());
		type(m, R.id.auto_edtxt_old_pwd, "secret1");
		click(m, R.id.mdfy_btn_submit);
		waitToast(R.string.modify_pwd_success);
		assertTrue(m.isFinishing());
		// kept encrypted as at login, so auto-login and the next change read it back
		assertEquals("secret2", AesEncrypt.decrypt("AES_KEY_16_CHARS", UserConfig.getInstanse(m).getPassWord()));
		assertEquals("secret2", savedPwd());
		// null means the login task succeeded with the new password.
		assertNull(login(t -> t.execute("13922220002", "secret2", app())));
	}

	@Test
	public void editProfileAndUploadAvatar() throws Exception {
		String userCode = loginAs("13922220003", "secret1", "旧昵称");
		ModifyPersonDataActivity m = open(start(SettingActivity.class), R.id.setting_changpersoninfo, ModifyPersonDataActivity.class);
		// avatar: a gallery pick, the app's crop screen confirmed, then the upload of its square
		click(m, R.id.modify_layer);
		// pop_two is the gallery choice, which must start an ACTION_PICK intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_two).performClick();
		Intent pick = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(app().getCacheDir(), "head.jpg");
		// A 40 by 30 JPEG in the cache directory serves as the picked photo, returned as a file
		// URI.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(m).getNextStartedActivity();
		CropImageActivity c = build(CropImageActivity.class, crop);
		click(c, R.id.title_btn_right);
		// The crop screen's own result code and intent are passed back, which triggers the avatar
		// upload.
		shadowOf(m).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		waitToast(R.string.upload_user_head_success);
		String icon = UserConfig.getInstanse(m).getUserInfo().getIconUrl();
		// The uploaded avatar is served under files/head_ followed by the user's code.
		assertTrue(icon.startsWith(server.baseUrl() + "files/head_" + userCode));
		try (InputStream in = new URL(icon).openStream()) {
			BufferedImage head = ImageIO.read(in);
			// The upload is a 30 by 30 square, the shorter side of the 40 by 30 source.
			assertEquals(30, head.getWidth());
			assertEquals(30, head.getHeight());
		}
		// the login row keeps the login's ciphertext, so auto-login still decrypts it
		assertEquals("secret1", savedPwd());
		// profile: an empty nickname is refused, a good one saved
		type(m, R.id.mdfpersoninfo_nick, "");
		click(m, R.id.save_person);
		assertEquals(text(R.string.nickname_is_null), toast());
		type(m, R.id.mdfpersoninfo_nick, "新昵称");
		type(m, R.id.mdfpersoninfo_email, "new@example.com");
		click(m, R.id.mdfpersoninfo_gender_f);
		click(m, R.id.save_person);
		waitToast(R.string.edit_user_info_success);
		// Saving the profile finishes with result code 31 and returns the new avatar URL as
		// "headIconUrl".
		assertEquals(31, shadowOf(m).getResultCode());
		assertEquals(icon, shadowOf(m).getResultIntent().getStringExtra("headIconUrl"));
		// the backend kept it all: a new login reads it back
		UserConfig.getInstanse(m).exit();
		// Logging out and in again loads the profile from the backend, not from the values cached
		// on the device.
		assertNull(login(t -> t.execute("13922220003", "secret1", app())));
		UserInfoEntity.UserInfo user = UserConfig.getInstanse(m).getUserInfo();
		assertEquals("新昵称", user.getNickName());
		// Choosing the female option is stored as sex 0.
		assertEquals(0, user.getSex());
		assertEquals(icon, user.getIconUrl());
	}

	@Test
	public void thirdPartyUserBindsAPhone() {
		// A third-party login with an openid and no phone, so settings offer phone binding.
		assertNull(login(t -> t.executeThird("QQ", "qq-openid-1", "QQ用户", "m", null, app())));
		String userCode = UserConfig.getInstanse(app()).getUserCode();
		SettingActivity s = start(SettingActivity.class);
		click(s, R.id.setting_bind_phone);
		// The request intent is kept so that BindPhoneActivity's result can be returned to
		// settings below.
		Intent request = shadowOf(s).getNextStartedActivity();
		BindPhoneActivity b = build(BindPhoneActivity.class, request);
		assertTrue(b.findViewById(R.id.titlebar).isShown());
		type(b, R.id.bind_phone_number, "13922220004");
		click(b, R.id.bind_get_authenticode);
		waitToast(R.string.verify_code_sent);
		type(b, R.id.bind_authenticode, BackendServer.lastCode("13922220004"));
		// A 3-character password is refused locally before any request.
		type(b, R.id.bind_pwd, "123");
		click(b, R.id.register_btn_submit);
		assertEquals(text(R.string.pwd_length_error), toast());
		type(b, R.id.bind_pwd, "bindpwd1");
		click(b, R.id.register_btn_submit);
		// The bind screen finishes itself once the backend accepts, so its finishing state is
		// awaited.
		Backend.waitFor(b::isFinishing);
		shadowOf(s).receiveResult(request, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		assertEquals("13922220004", shown(s, R.id.setting_bind_phone_num));
		// Once a phone is bound, its number shows and the bind entry is hidden.
		assertFalse(s.findViewById(R.id.setting_bind_phone).isShown());
		assertEquals("13922220004", UserConfig.getInstanse(s).getUserInfo().getCellphone());
		// the phone and password now log the same user in
		assertNull(login(t -> t.execute("13922220004", "bindpwd1", app())));
		// The phone login reaches the same userCode as the third-party login.
		assertEquals(userCode, UserConfig.getInstanse(s).getUserCode());
	}

	/** The feedback list's own adapter (PullToRefresh wraps it with its header and footer). */
	private static FeedBackAdapter talk(FeedbackActivity f) {
		ListView list = ((PullToRefreshListView) f.findViewById(R.id.listView)).getRefreshableView();
		// The progress view is gone once the first load ends, so the adapter is read only after
		// the list is filled.
		Backend.waitFor(() -> f.findViewById(R.id.progressing).getVisibility() == View.GONE);
		// PullToRefresh wraps the adapter in a HeaderViewListAdapter, which is unwrapped to reach
		// the app's own adapter.
		return (FeedBackAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void feedbackTalkIsKept() {
		loginAs("13922220005", "secret1", "反馈用户");
		FeedbackActivity f = open(start(SettingActivity.class), R.id.setting_feedback_layout, FeedbackActivity.class);
		FeedBackAdapter talk = talk(f);
		// nothing said yet: the local notice only
		assertEquals(1, talk.getCount());
		click(f, R.id.msg_send);
		// An empty message is refused locally.
		assertEquals(text(R.string.info_no_null), toast());
		type(f, R.id.msg_content, "上传总是失败");
		click(f, R.id.msg_send);
		// the message at once, then the notice once the backend took it
		Backend.waitFor(() -> talk.getCount() == 3);
		// A second screen built from the same intent loads from the backend, which returns only
		// the user's message and not the local notices.
		FeedBackAdapter again = talk(Robolectric.buildActivity(FeedbackActivity.class, f.getIntent()).setup().get());
		assertEquals(1, again.getCount());
		assertEquals("上传总是失败", again.getDatas().get(0).getContent());
		// a message the backend refuses is taken back, and the failure told
		AccountSeed.feedbackRefused(server);
		type(f, R.id.msg_content, "还是失败");
		click(f, R.id.msg_send);
		waitToast(R.string.send_msg_failed);
		// The refused message is removed again, so the count is back at 3.
		assertEquals(3, talk.getCount());
	}
}
