package com.evdelia.msmkapp_member;

import android.widget.EditText;

import com.evdelia.msmkapp_member.activity.LoginActivity;
import com.evdelia.msmkapp_member.activity.ZSBStoreApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * 测试基类：启动后台替身，等待 Volley 请求在主线程交付
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	/** 静态的登录用户在测试间不留存 */
	@Before
	public void startLoggedOut() {
		ZSBStoreApplication.USER = null;
	}

	/** 用密码在登录页登录（走 App 自己的登录流程） */
	protected static LoginActivity login(String mobile, String password) throws Exception {
		ZSBStoreApplication.USER = null;
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_account)).setText(mobile);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.login).performClick();
		waitUntil(() -> ZSBStoreApplication.USER != null);
		return activity;
	}

	/** 空转主线程直到条件成立（最多 15 秒） */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("等待超时");
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}
}
