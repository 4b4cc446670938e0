/*
 * Drives the login screen end to end through Robolectric against the running backend. Each test
 * starts MainActivity with nobody logged in, taps the "me" tab, and works inside the
 * LoginAndRegisterActivity that this starts. Users are seeded with AccountSeed where a login is
 * needed, and verification codes are read back with BackendServer.lastCode after the app has asked
 * for them. Answers from the backend are awaited with Backend.waitFor or waitToast. Checks the app
 * makes locally are asserted right after the click.
 */
package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalvono.androidclient.tdtuku.login.WeiXinAuthCallbackService;
import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.widget.EditLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountSeed;
import backend.BackendServer;

/** The login entry screen and its fragments, opened from MainActivity's "me" tab. */
public class AccountLoginTest extends AccountUi {

	/** MainActivity logged out, "me" tapped: the login screen the app opens. */
	private static LoginAndRegisterActivity openLogin() {
		// Relies on the base class's fresh() having logged everyone out, so the "me" tab leads to
		// the login screen rather than the profile.
		return open(start(MainActivity.class), R.id.me, LoginAndRegisterActivity.class);
	}

	@Test
	public void entryScreenLeadsToLoginAndBack() {
		LoginAndRegisterActivity a = openLogin();
		// The register button being shown marks the entry page; login_account_other switches to
		// the account form.
		assertTrue(a.findViewById(R.id.register_btn).isShown());
		click(a, R.id.login_account_other);
		assertTrue(a.findViewById(R.id.login_login).isShown());
		click(a, R.id.title_btn_left);
		assertTrue(a.findViewById(R.id.register_btn).isShown());
	}

	@Test
	public void phoneLoginChecksThenLogsIn() {
		AccountSeed.user(server, "13911110001", "secret1", "小一");
		LoginAndRegisterActivity a = openLogin();
		click(a, R.id.login_account_other);
		// An empty account is rejected before any request, so its toast is read immediately
		// without waiting.
		type(a, R.id.login_nickname, "");
		click(a, R.id.login_login);
		assertEquals(text(R.string.login_account_null), toast());
		type(a, R.id.login_nickname, "13911110001");
		type(a, R.id.login_password, "wrong1");
		// the show-password icon masks the password
		lastButton(a, R.id.login_password).performClick();
		assertFalse(((EditLayout) a.findViewById(R.id.login_password)).isShowTextPwd());
		click(a, R.id.login_login);
		// A wrong password is only known to the backend, so the test waits for its message instead
		// of asserting at once.
		Backend.waitFor(() -> "密码错误".equals(toast()));
		type(a, R.id.login_password, "secret1");
		click(a, R.id.login_login);
		waitToast(R.string.login_success);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// MainActivity is restarted with action "userchanged", and the login screen finishes
		// itself.
		assertEquals("userchanged", next.getStringExtra("action"));
		assertEquals("小一", UserConfig.getInstanse(a).getUserInfo().getNickName());
		assertTrue(UserMgr.getInstance().isLogin());
		assertTrue(a.isFinishing());
		// the login registers push; the stand-in's failed result reaches the receiver's failure branch
		idle();
		assertTrue(ShadowLog.getLogsForTag("tdtuku").stream().anyMatch(l -> "register is failed".equals(l.msg)));
	}

	@Test
	public void signInStandInsEachEndInTheirMessage() {
		LoginAndRegisterActivity a = openLogin();
		click(a, R.id.login_account_weixin);
		// Tapping WeChat without its client installed answers at once with the unavailable notice.
		assertEquals(text(R.string.wechat_client_inavailable), toast());
		// a WeChat authorization failure, as its callback service gets it, reaches the login
		Robolectric.buildService(WeiXinAuthCallbackService.class,
				new Intent(WeiXinAuthCallbackService.ACTION_AUTH_FAILED)).create().startCommand(0, 1);
		// Robolectric builds and starts the callback service with a failure intent; its toast must
		// reach the still-open login screen.
		assertEquals(text(R.string.author_failed), toast());
		click(a, R.id.login_account_other);
		click(a, R.id.tvQq);
		assertEquals(text(R.string.login_fail), toast());
		// The toast history is cleared so that showedToast below only sees the two messages from
		// the Weibo tap.
		ShadowToast.reset();
		click(a, R.id.tvWeibo);
		// the Weibo authorization failure notice, the login's own message, and the button usable again
		assertTrue(ShadowToast.showedToast(text(R.string.author_failed)));
		assertTrue(ShadowToast.showedToast(text(R.string.login_fail)));
		assertTrue(a.findViewById(R.id.tvWeibo).isEnabled());
		// No user info is stored, so none of the three sign-in attempts logged anyone in.
		assertNull(UserConfig.getInstanse(a).getUserInfo());
	}

	@Test
	public void registerWithCodeThenLoggedIn() {
		LoginAndRegisterActivity a = openLogin();
		click(a, R.id.register_btn);
		type(a, R.id.register_phonenumber, "13911110002");
		lastButton(a, R.id.register_authenticoder).performClick();
		waitToast(R.string.verify_code_sent);
		// The code button stays disabled once a code has been sent.
		assertFalse(lastButton(a, R.id.register_authenticoder).isEnabled());
		type(a, R.id.register_authenticoder, BackendServer.lastCode("13911110002"));
		// A 5-character password is refused locally; the 6-character one that follows is accepted.
		type(a, R.id.register_pwd, "12345");
		click(a, R.id.register_btn_submit);
		assertEquals(text(R.string.pwd_length_error), toast());
		type(a, R.id.register_pwd, "123456");
		click(a, R.id.register_btn_submit);
		waitToast(R.string.register_success);
		assertEquals(RecommendUserActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The screen finishes with result code 20 and opens RecommendUserActivity next.
		assertEquals(20, shadowOf(a).getResultCode());
		assertEquals("13911110002", UserConfig.getInstanse(a).getUserInfo().getCellphone());
	}

	@Test
	public void retrievePasswordThenLoginWithIt() {
		AccountSeed.user(server, "13911110003", "oldpwd1", "小三");
		LoginAndRegisterActivity a = openLogin();
		click(a, R.id.login_account_other);
		click(a, R.id.login_forget_psw);
		type(a, R.id.retrieve_pwd_nickname, "13911110003");
		lastButton(a, R.id.register_retrieve_authenticoder).performClick();
		waitToast(R.string.verify_code_sent);
		type(a, R.id.retrieve_pwd, "newpwd1");
		// A new password but no code is caught locally as a missing verification code.
		click(a, R.id.retrieve_btn_submit);
		assertEquals(text(R.string.verify_code_null), toast());
		type(a, R.id.register_retrieve_authenticoder, BackendServer.lastCode("13911110003"));
		click(a, R.id.retrieve_btn_submit);
		waitToast(R.string.again_set_pwd_success);
		// back on the login form, which takes the new password
		type(a, R.id.login_nickname, "13911110003");
		type(a, R.id.login_password, "newpwd1");
		click(a, R.id.login_login);
		waitToast(R.string.login_success);
	}

	@Test
	public void agreementOpensFromRegister() {
		LoginAndRegisterActivity a = openLogin();
		click(a, R.id.register_btn);
		// The agreement link on the register page starts RegisterProtocolActivity; its left title
		// button finishes it.
		RegisterProtocolActivity p = open(a, R.id.tv_register_protocol, RegisterProtocolActivity.class);
		assertTrue(p.findViewById(R.id.titlebar).isShown());
		click(p, R.id.title_btn_left);
		assertTrue(p.isFinishing());
	}
}
