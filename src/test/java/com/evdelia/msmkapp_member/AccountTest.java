/*
 * Robolectric tests that drive the account screens through their views against the test backend.
 * They cover password, SMS and social login, registration, password recovery and change, logout,
 * cache clearing, the about page, feedback, and the startup check that drops a login made stale by
 * another device. Login state lives in the static ZSBStoreApplication.USER and in the app's
 * SharedPreferences. Tests therefore reset USER, through restart or socialLogin, before waiting
 * for a new value. Responses arrive asynchronously through Volley, so checks poll with the
 * inherited waitUntil instead of asserting right after a click. The helpers at the bottom read the
 * Volley queue by reflection and call the backend directly over HTTP.
 */
package com.evdelia.msmkapp_member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.evdelia.msmkapp_member.activity.AboutActivity;
import com.evdelia.msmkapp_member.activity.ForgetPasswordActivity;
import com.evdelia.msmkapp_member.activity.LoginActivity;
import com.evdelia.msmkapp_member.activity.MainActivity;
import com.evdelia.msmkapp_member.activity.RegisterActivity;
import com.evdelia.msmkapp_member.activity.RetroactionActivity;
import com.evdelia.msmkapp_member.activity.RevisePasswordActivity;
import com.evdelia.msmkapp_member.activity.SettingActivity;
import com.evdelia.msmkapp_member.activity.UpdatePasswordActivity;
import com.evdelia.msmkapp_member.activity.ZSBStoreApplication;
import com.evdelia.msmkapp_member.utils.MD5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

/**
 * 账号：登录、注册、找回/修改密码、设置、意见反馈、启动时的登录检测
 */
public class AccountTest extends AppTestBase {

	/**
	 * The main seeded member. The tests log it in with "888888" and expect member id M0004.
	 */
	private static final String M4 = "13700000004";

	@Test
	public void passwordLogin() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// 密码错误：显示服务器的提示，留在登录页
		fill(a, R.id.login_account, M4);
		fill(a, R.id.login_password, "111111");
		a.findViewById(R.id.login).performClick();
		waitToast("账号或密码错误");
		// A rejected login must leave USER unset and keep the page open.
		assertNull(ZSBStoreApplication.USER);
		assertFalse(a.isFinishing());
		// 密码正确（MD5 后发送）
		fill(a, R.id.login_password, "888888");
		a.findViewById(R.id.login).performClick();
		waitUntil(() -> ZSBStoreApplication.USER != null);
		assertEquals("M0004", ZSBStoreApplication.USER.getMember_id());
		// A successful login returns result code 10000 to the caller. It also stores member id,
		// mobile and token in preferences, and restart depends on these.
		assertEquals(10000, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		assertEquals("M0004", prefs().getString("member_id", null));
		assertEquals(M4, prefs().getString("mobile", null));
		assertEquals(ZSBStoreApplication.USER.getToken(), prefs().getString("token", null));
	}

	@Test
	public void smsLogin() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Switches the page to the SMS-code form, which uses its own account field.
		a.findViewById(R.id.message_login).performClick();
		fill(a, R.id.login_account2, M4);
		a.findViewById(R.id.get_code).performClick();
		waitToast("发送成功");
		// StubServer.smsCode returns the code the backend issued for that mobile after "get code"
		// was tapped.
		fill(a, R.id.edittext_code, StubServer.smsCode(M4));
		a.findViewById(R.id.login).performClick();
		waitUntil(() -> ZSBStoreApplication.USER != null);
		assertEquals(M4, ZSBStoreApplication.USER.getMobile());
		assertEquals(10000, shadowOf(a).getResultCode());
	}

	@Test
	public void socialLogin() throws Exception {
		// 授权账号见 stubs/umeng.properties：微信号已绑定 M0003，QQ、微博首次登录即建号
		socialLogin(R.id.login_qq);
		// Each social button signs in a different way. QQ and Weibo accounts are created on first
		// login, and WeChat maps to the existing member M0003.
		assertEquals("QQ_OPENID_0001", ZSBStoreApplication.USER.getQq_uid());
		socialLogin(R.id.login_wexin);
		assertEquals("M0003", ZSBStoreApplication.USER.getMember_id());
		socialLogin(R.id.login_sina);
		assertEquals("1000000001", ZSBStoreApplication.USER.getMicroblog_uid());
	}

	@Test
	public void loginKeptAfterRestart() throws Exception {
		login(M4, "888888");
		String token = ZSBStoreApplication.USER.getToken();
		// restart clears USER and reruns onCreate, so the same member and token must come back
		// from preferences alone.
		restart();
		assertEquals("M0004", ZSBStoreApplication.USER.getMember_id());
		assertEquals(M4, ZSBStoreApplication.USER.getMobile());
		assertEquals(token, ZSBStoreApplication.USER.getToken());
	}

	@Test
	public void register() throws Exception {
		// Each test that registers uses its own mobile, so registrations on the shared backend do
		// not collide.
		String mobile = "13600004001";
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(r, R.id.login_account2, mobile);
		r.findViewById(R.id.get_code).performClick();
		waitToast("发送成功");
		fill(r, R.id.edittext_code, StubServer.smsCode(mobile));
		fill(r, R.id.password_one, "reg123");
		fill(r, R.id.password_two, "reg123");
		r.findViewById(R.id.register).performClick();
		waitUntil(r::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		login(mobile, "reg123");
		assertEquals(mobile, ZSBStoreApplication.USER.getMobile());
	}

	@Test
	public void forgetPassword() throws Exception {
		String mobile = "13600004002";
		registerOnServer(mobile, "old123");
		ForgetPasswordActivity f = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		fill(f, R.id.login_account2, mobile);
		f.findViewById(R.id.get_code).performClick();
		waitToast("发送成功");
		// 验证码不对：不进下一步
		fill(f, R.id.edittext_code, "abc");
		f.findViewById(R.id.next_step).performClick();
		// This is asserted right after the click with no wait, so the wrong code is rejected
		// before any request completes.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(f).getNextStartedActivity());
		fill(f, R.id.edittext_code, StubServer.smsCode(mobile));
		f.findViewById(R.id.next_step).performClick();
		Intent next = shadowOf(f).getNextStartedActivity();
		assertEquals(UpdatePasswordActivity.class.getName(), next.getComponent().getClassName());
		UpdatePasswordActivity u = Robolectric.buildActivity(UpdatePasswordActivity.class, next).setup().get();
		fill(u, R.id.password_one, "new123");
		fill(u, R.id.password_two, "new123");
		u.findViewById(R.id.finish).performClick();
		waitUntil(u::isFinishing);
		// Hands the new-password screen's result back to the recovery screen, which must then
		// finish itself.
		shadowOf(f).receiveResult(next, shadowOf(u).getResultCode(), null);
		assertTrue(f.isFinishing());
		login(mobile, "new123");
		assertEquals(mobile, ZSBStoreApplication.USER.getMobile());
	}

	@Test
	public void revisePassword() throws Exception {
		String mobile = "13600004003";
		registerOnServer(mobile, "old123");
		login(mobile, "old123");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.revise_password).performClick();
		Intent next = shadowOf(s).getNextStartedActivity();
		RevisePasswordActivity r = Robolectric.buildActivity(RevisePasswordActivity.class, next).setup().get();
		// 原密码由服务器核对
		fill(r, R.id.update_old_pwd, "wrong1");
		fill(r, R.id.update_new_pwd, "new123");
		fill(r, R.id.update_new_pwd2, "new123");
		r.findViewById(R.id.sure).performClick();
		waitToast("原密码错误");
		assertNotNull(ZSBStoreApplication.USER);
		fill(r, R.id.update_old_pwd, "old123");
		r.findViewById(R.id.sure).performClick();
		// A successful change logs the user out (USER becomes null) and opens the login page.
		waitUntil(() -> ZSBStoreApplication.USER == null);
		assertTrue(r.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		shadowOf(s).receiveResult(next, shadowOf(r).getResultCode(), null);
		assertTrue(s.isFinishing());
		// Logging in with the new password proves the backend stored it.
		login(mobile, "new123");
	}

	@Test
	public void logoutKeepsCity() throws Exception {
		login(M4, "888888");
		ZSBStoreApplication.CITY = "深圳";
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.exit_login).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		waitUntil(() -> ZSBStoreApplication.USER == null);
		// Logout returns result 10002 and removes every preference key except city.
		assertEquals(10002, shadowOf(s).getResultCode());
		assertEquals(Collections.singleton("city"), prefs().getAll().keySet());
		assertEquals("深圳", prefs().getString("city", null));
	}

	@Test
	public void cacheShownAndCleared() throws Exception {
		// A 2048-byte cache file must be shown as "2.00KB". After clearing, the label reads
		// "0.0Byte" and the file is gone.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.tmp");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[2048]);
		}
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView size = (TextView) s.findViewById(R.id.cache_data);
		assertEquals("2.00KB", size.getText().toString().trim());
		s.findViewById(R.id.layout_clean_cache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		assertEquals("0.0Byte", size.getText().toString().trim());
		assertFalse(file.exists());
	}

	@Test
	public void aboutShowsVersion() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", ((TextView) a.findViewById(R.id.text_version)).getText().toString());
	}

	@Test
	public void feedback() throws Exception {
		login(M4, "888888");
		RetroactionActivity r = Robolectric.buildActivity(RetroactionActivity.class).setup().get();
		fill(r, R.id.login_account, "菜品很好吃");
		fill(r, R.id.contact_way, M4);
		r.findViewById(R.id.include_action_btn).performClick();
		waitUntil(r::isFinishing);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// 反馈原文（不是 MD5）和联系方式
		String url = URLDecoder.decode(ShadowLog.getLogsForTag("log").get(0).msg, "UTF-8");
		assertTrue(url, url.contains("feedback_content=菜品很好吃&"));
		assertTrue(url, url.contains("new_password=" + M4 + "&"));
	}

	@Test
	public void startCheckDropsLoginFromOtherDevice() throws Exception {
		String mobile = "13600004004";
		registerOnServer(mobile, "chk123");
		login(mobile, "chk123");
		// 登录时保存本机推送id；它是最后一次登录的：重启后保持登录
		assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), prefs().getString("id", null));
		restart();
		Robolectric.buildActivity(MainActivity.class).setup();
		// The startup check is done once its memberLoginState request has left the Volley queue.
		waitUntil(() -> !pending("memberLoginState"));
		assertFalse(ShadowToast.showedToast("请求错误"));
		assertNotNull(ZSBStoreApplication.USER);
		// 别的设备登录后再启动：清掉登录和保存的信息（城市除外）
		serve("member/login/memberLogin?login_type=normal&account=" + mobile + "&password="
				+ MD5Utils.strToMD5("chk123") + "&registration_id=other-device");
		restart();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> ZSBStoreApplication.USER == null);
		// The check must clear USER and every saved preference except city.
		assertEquals(Collections.singleton("city"), prefs().getAll().keySet());
	}

	// ---- 工具

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Clears USER first, so the wait can only end on a login made by this button.
	 */
	private static void socialLogin(int button) throws Exception {
		ZSBStoreApplication.USER = null;
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(button).performClick();
		waitUntil(() -> ZSBStoreApplication.USER != null);
		assertEquals(10000, shadowOf(a).getResultCode());
	}

	private static void waitToast(String text) throws Exception {
		// Polls the latest toast until it matches exactly. An earlier toast with other text does
		// not count.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static SharedPreferences prefs() {
		// Reads the same preferences object the app itself writes to.
		return ((ZSBStoreApplication) RuntimeEnvironment.getApplication()).getSharedPreferences();
	}

	/** 重启：清掉内存里的登录，应用再走一遍 onCreate */
	private static void restart() {
		// Only in-memory login is cleared here. Preferences are kept, as on a real process
		// restart.
		ZSBStoreApplication.USER = null;
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** Volley 队列里是否还有该接口的请求 */
	@SuppressWarnings("unchecked")
	private static boolean pending(String path) throws Exception {
		// mCurrentRequests is a private RequestQueue field holding every request that has not yet
		// finished.
		Field f = ZSBStoreApplication.REQUEST_QUEUE.getClass().getDeclaredField("mCurrentRequests");
		f.setAccessible(true);
		Set<Request<?>> set = (Set<Request<?>>) f.get(ZSBStoreApplication.REQUEST_QUEUE);
		// Volley threads change the set, so it is locked and a copy is iterated.
		synchronized (set) {
			for (Request<?> r : new HashSet<>(set)) {
				if (r.getUrl().contains(path))
					return true;
			}
		}
		return false;
	}

	/** 直接请求后台替身（另一台设备、预先注册） */
	private static String serve(String pathAndQuery) throws Exception {
		URL url = new URL("http://www.app-host.example/serviceForApps/" + pathAndQuery);
		try (InputStream in = url.openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
			// The "\A" delimiter makes the whole body one token. An empty body makes next() throw
			// NoSuchElementException.
			return sc.useDelimiter("\\A").next();
		}
	}

	private static void registerOnServer(String mobile, String password) throws Exception {
		// The SMS request must come first, so that smsCode has a code for this mobile when
		// registering.
		serve("member/memberUtil/memberSendSm?mobile=" + mobile + "&type=");
		serve("member/memberUtil/memberRegister?mobile=" + mobile + "&sms_code=" + StubServer.smsCode(mobile)
				+ "&login_password=" + password);
	}

	@Test
	public void loginNetworkErrorStopsSpinner() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(a, R.id.login_account, M4);
		fill(a, R.id.login_password, "888888");
		failRequests(true);
		try {
			a.findViewById(R.id.login).performClick();
			waitToast("请求错误");
		} finally {
			// Request failure is switched back off even if the wait fails, so later tests see a
			// working backend.
			failRequests(false);
		}
		// After a failed request the progress dialog must already be dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
