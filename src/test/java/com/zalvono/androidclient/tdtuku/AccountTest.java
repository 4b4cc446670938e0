package com.zalvono.androidclient.tdtuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.entity.LastLoginEntity;
import com.zalvono.androidclient.tdtuku.entity.RegisterEntity;
import com.zalvono.androidclient.tdtuku.entity.SnsAccount;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.login.AbsLoginTask;
import com.zalvono.androidclient.tdtuku.login.LoginMgr;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.utils.AesEncrypt;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;

/** Application start, register and login against the backend stand-in, and auto-login from the saved row. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Runs a request and returns the error code it ended with (0 on success). */
	private int register(String phone, String code, String pwd) {
		final Integer[] result = new Integer[1];
		ProtocolService.register(phone, code, pwd, new SimpleRequestCallBack<RegisterEntity>() {
			@Override
			public void onSuccess(RegisterEntity results) {
				result[0] = 0;
			}

			@Override
			public void onFailure(HttpException error) {
				result[0] = error.getExceptionCode();
			}
		});
		Backend.waitFor(() -> result[0] != null);
		return result[0];
	}

	private String sendCode(String phone) {
		final boolean[] done = new boolean[1];
		ProtocolService.getVerifyCode(phone, 1, new SimpleRequestCallBack<BaseEntity>() {
			@Override
			public void onSuccess(BaseEntity results) {
				done[0] = true;
			}

			@Override
			public void onFailure(HttpException error) {
				done[0] = true;
			}
		});
		Backend.waitFor(() -> done[0]);
		return BackendServer.lastCode(phone);
	}

	/** Logs in through the app's login task; returns null on success, else the message shown. */
	private String login(String phone, String pwd) {
		final String[] result = new String[1];
		final boolean[] done = new boolean[1];
		new AbsLoginTask(false) {
			@Override
			public void success() {
				done[0] = true;
			}

			@Override
			public void fail(String msg) {
				result[0] = msg;
				done[0] = true;
			}
		}.execute(phone, pwd, ctx);
		Backend.waitFor(() -> done[0]);
		return result[0];
	}

	@Test
	public void applicationStartsWhole() {
		assertTrue(ctx instanceof MyApplication);
		assertTrue(MyApplication.getInstance() == ctx);
		assertNotNull(MyApplication.getInstance().getAdaptersDataController());
		assertTrue(MyApplication.getInstance().getCacheFile().isDirectory());
		assertEquals(6, MyApplication.getInstance().getShareVos().size());
	}

	@Test
	public void registerThenLoginThenAutoLogin() throws Exception {
		String phone = "13800000001";
		String code = sendCode(phone);
		assertNotNull(code);
		assertEquals(0, register(phone, code, "secret1"));

		assertNull(login(phone, "secret1"));
		UserConfig config = UserConfig.getInstanse(ctx);
		assertTrue(config.isLogin());
		assertEquals(phone, config.getUserInfo().getCellphone());
		String userCode = config.getUserCode();

		// the last-login row keeps the password AES-encrypted, and auto-login reads it back
		LastLoginEntity last = DBMgr.getInstance().getLastLoginNum();
		assertEquals(phone, last.getPhoneNumber());
		assertEquals("secret1", AesEncrypt.decrypt("AES_KEY_16_CHARS", last.getPassword()));

		final String[] account = new String[1];
		LoginMgr.getInst().autoLogin(ctx, new LoginMgr.LoginCallBack() {
			@Override
			public void onSuccess(String acc, String password, long preTime) {
				account[0] = acc;
			}

			@Override
			public void onFail(long preTime) {
				account[0] = "";
			}
		});
		Backend.waitFor(() -> account[0] != null);
		assertEquals(phone, account[0]);
		assertEquals(userCode, UserConfig.getInstanse(ctx).getUserCode());
	}

	@Test
	public void wrongPasswordAndSecondRegisterAreRefused() {
		String phone = "13800000002";
		assertEquals(0, register(phone, sendCode(phone), "secret2"));
		assertEquals("密码错误", login(phone, "wrong-one"));
		assertEquals(6, register(phone, sendCode(phone), "secret2"));
		assertEquals(13, register("13800000003", "000000x", "secret3"));
	}

	@Test
	public void lastLoginRowFollowsTheLatestUser() {
		String a = "13800000004", b = "13800000005";
		assertEquals(0, register(a, sendCode(a), "secret4"));
		assertEquals(0, register(b, sendCode(b), "secret5"));
		assertNull(login(a, "secret4"));
		assertNull(login(b, "secret5"));
		assertEquals(b, DBMgr.getInstance().getLastLoginNum().getPhoneNumber());
		assertNull(login(a, "secret4"));
		assertEquals(a, DBMgr.getInstance().getLastLoginNum().getPhoneNumber());
	}

	@Test
	public void userConfigKeepsEveryFieldKind() {
		UserInfoEntity.UserInfo info = new UserInfoEntity.UserInfo();
		info.setUserCode("100099");
		info.setSex(1);
		info.setV(true);
		info.setVDesc("认证");
		SnsAccount sns = new SnsAccount();
		sns.setPlatform("QQ");
		info.setSnsAccounts(new ArrayList<SnsAccount>(Arrays.asList(sns)));
		UserConfig config = UserConfig.getInstanse(ctx);
		config.save(info);
		config.setIsLogin(true);
		UserInfoEntity.UserInfo back = config.getUserInfo();
		assertEquals("100099", back.getUserCode());
		assertEquals(1, back.getSex());
		assertTrue(back.getV());
		assertEquals("认证", back.getVDesc());
		assertEquals("QQ", back.getSnsAccounts().get(0).getPlatform());
	}

	@Test
	public void cacheRowsReplaceEachOther() {
		DBMgr db = DBMgr.getInstance();
		db.addCacheData("{\"a\":1}", "cache_test");
		assertEquals("{\"a\":1}", db.getRecommendData("cache_test"));
		db.delCache("cache_test");
		db.addCacheData("{\"a\":2}", "cache_test");
		assertEquals("{\"a\":2}", db.getRecommendData("cache_test"));
	}
}
