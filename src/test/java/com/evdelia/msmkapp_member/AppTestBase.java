/*
 * Robolectric base for the app tests. It starts the stub back end once per test class and clears
 * the static logged-in user before each test. Its helpers log in through the real login screen,
 * switch the shadowed connectivity off and on, and swap the app's shared Volley queue for one
 * whose requests always fail. Volley hands replies to the main looper, so every helper that waits
 * for a reply goes through waitUntil. setNetwork and failRequests keep the replaced value in a
 * static field, so each "off" call must be followed by its "on" call before the next "off".
 */
package com.evdelia.msmkapp_member;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import com.evdelia.msmkapp_member.activity.LoginActivity;
import com.evdelia.msmkapp_member.activity.ZSBStoreApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServer;

/**
 * 测试基类：启动后台替身，等待 Volley 请求在主线程交付
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() {
		// Runs once per test class through @BeforeClass. Tests also query this stub directly over
		// HTTP to check what the app sent.
		StubServer.start();
	}

	/** 静态的登录用户在测试间不留存 */
	@Before
	public void startLoggedOut() {
		ZSBStoreApplication.USER = null;
	}

	/** 用密码在登录页登录（走 App 自己的登录流程） */
	protected static LoginActivity login(String mobile, String password) throws Exception {
		// Cleared again here so that the wait below can only end after this login has stored a new
		// user.
		ZSBStoreApplication.USER = null;
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_account)).setText(mobile);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		// The click starts the app's own login request. The reply handler sets USER, and that ends
		// the wait on the next line.
		activity.findViewById(R.id.login).performClick();
		waitUntil(() -> ZSBStoreApplication.USER != null);
		return activity;
	}

	/**
	 * Network info saved on the last setNetwork(false) and given back on setNetwork(true).
	 */
	private static NetworkInfo online;
	/**
	 * The real queue, kept while the failing queue is installed and put back by
	 * failRequests(false).
	 */
	private static RequestQueue working;

	/** 断网或恢复：NetworkUtil.CheckNet 随之返回 false / true */
	protected static void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the "off" call captures the info. A second setNetwork(false) in a row would read
		// the already cleared state and save null.
		if (!on)
			online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? online : null);
	}

	/** 此后的请求都以网络错误结束（onErrorResponse），或恢复正常 */
	protected static void failRequests(boolean fail) {
		if (!fail) {
			ZSBStoreApplication.REQUEST_QUEUE = working;
			return;
		}
		// Call failRequests(false) before failing again; otherwise the queue saved here would be
		// the failing one.
		working = ZSBStoreApplication.REQUEST_QUEUE;
		// NoCache means no cached reply can answer a request. The network throws NoConnectionError
		// on every request, so Volley ends each one in onErrorResponse.
		ZSBStoreApplication.REQUEST_QUEUE = new RequestQueue(new NoCache(), new Network() {
			@Override
			public NetworkResponse performRequest(Request<?> request) throws NoConnectionError {
				throw new NoConnectionError();
			}
		});
		// A RequestQueue dispatches nothing until it is started.
		ZSBStoreApplication.REQUEST_QUEUE.start();
	}

	/** 空转主线程直到条件成立（最多 15 秒） */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline uses wall-clock time, not the shadow looper's clock.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("等待超时");
			// Runs main-thread tasks that are already queued, such as Volley deliveries. The sleep
			// then gives Volley's network threads time to run.
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// One final idle, so that tasks posted by the handler that made the condition true also
		// run before the caller asserts.
		ShadowLooper.idleMainLooper();
	}
}
