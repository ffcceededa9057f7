/*
 * Robolectric tests for the home screen and the store tab. They cover the located-city prompt, the
 * banner and activity lists, buttons that need a login, the city picker's result, QR scanning, and
 * refreshes that fail or go offline. The static helpers here are also called by other test
 * classes. They wait for progress dialogs or list adapters rather than fixed delays, and they
 * unwrap header adapters so that indexes match data items. next() takes the next started intent
 * and asserts its target class. scan() paints a QR code into a synthetic NV21 preview frame and
 * feeds it to the capture screen's camera callback.
 */
package com.evdelia.msmkapp_member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelia.msmkapp_member.activity.CityPickerActivity;
import com.evdelia.msmkapp_member.activity.LoginActivity;
import com.evdelia.msmkapp_member.activity.MainActivity;
import com.evdelia.msmkapp_member.activity.MarketActiveActivity;
import com.evdelia.msmkapp_member.activity.MipcaActivityCapture;
import com.evdelia.msmkapp_member.activity.PersonMadeActivity;
import com.evdelia.msmkapp_member.activity.SeeMoreActiveActivity;
import com.evdelia.msmkapp_member.activity.SpecialBuyActivity;
import com.evdelia.msmkapp_member.activity.WebActivity;
import com.evdelia.msmkapp_member.activity.ZSBStoreApplication;
import com.evdelia.msmkapp_member.entity.ActiveItem;
import com.evdelia.msmkapp_member.entity.Store;
import com.evdelia.msmkapp_member.fragment.HomeFragment;
import com.evdelia.msmkapp_member.fragment.StoreFragment;
import com.evdelia.msmkapp_member.view.CustomProgressDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * 首页：定位城市、轮播和活动、选城市、扫一扫
 */
public class HomeStoreTest extends AppTestBase {

	/** 启动主界面，等商户分类载入（进度框关闭） */
	static MainActivity startMain() throws Exception {
		// setup() runs create, start and resume. Startup requests show progress dialogs, which
		// waitLoaded waits out.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitLoaded();
		return main;
	}

	/** 等所有进度框关闭 */
	static void waitLoaded() throws Exception {
		// The condition is true only when none of the shown CustomProgressDialogs is still
		// showing, so it covers several dialogs opened during startup.
		waitUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof CustomProgressDialog && d.isShowing())
					return false;
			return true;
		});
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** 列表去掉头尾后的适配器 */
	static Adapter inner(ListView list) {
		Adapter a = list.getAdapter();
		// Lists wrapped with headers or footers return a HeaderViewListAdapter. Unwrapping it
		// makes index 0 the first data item.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static HomeFragment home(MainActivity main) {
		return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("homeFragment");
	}

	/** 商家页签的列表 */
	static ListView storeList(MainActivity main) {
		// Idling lets a tab click's fragment transaction commit before the fragment is looked up
		// by tag.
		ShadowLooper.idleMainLooper();
		StoreFragment f = (StoreFragment) main.getSupportFragmentManager().findFragmentByTag("storeFragment");
		return ((PullToRefreshListView) f.getView().findViewById(R.id.pull_to_refresh)).getRefreshableView();
	}

	/** 等商家列表出数据后取商家名 */
	static List<String> storeNames(ListView list) throws Exception {
		// Waits until the adapter exists and has a first item. Each row is then read as a Store.
		waitUntil(() -> list.getAdapter() != null && inner(list).getItem(0) != null);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < inner(list).getCount(); i++)
			names.add(((Store) inner(list).getItem(i)).getMerchant_name());
		return names;
	}

	static Intent next(Activity a, Class<?> expected) {
		// The intent is consumed, so the next call sees the following started activity.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void locatedCitySwitchesStoreList() throws Exception {
		MainActivity main = startMain();
		// 定位替身报广州市，提示切换
		assertTrue(main.dialog.isShowing());
		assertEquals(" 是否切换到定位城市:广州市", text(main.dialog.findViewById(R.id.dialog_msg)));
		main.dialog.findViewById(R.id.dialog_ok).performClick();
		assertFalse(main.dialog.isShowing());
		// The stored city drops the "市" suffix, so "广州市" becomes "广州".
		assertEquals("广州", ZSBStoreApplication.CITY);
		assertEquals("广州", text(home(main).getView().findViewById(R.id.include_action_back)));
		// 已在定位城市：再启动不再提示
		assertFalse(startMain().dialog.isShowing());
		// 商家列表按切换后的城市请求
		main.findViewById(R.id.text_tabbar_store).performClick();
		// The store request must use the switched city. These are the stub's stores for that city,
		// in its order.
		assertEquals(Arrays.asList("陶陶居酒家", "珠江英语培训中心", "星空KTV", "健身工坊", "丽人美发沙龙", "岭南特产馆"),
				storeNames(storeList(main)));
	}

	@Test
	public void homeBannerActivitiesAndButtons() throws Exception {
		// Logged out, so the header buttons and activity kinds take their login-gated paths.
		ZSBStoreApplication.USER = null;
		MainActivity main = startMain();
		ListView list = (ListView) home(main).getView().findViewById(R.id.pull_to_refresh);
		waitUntil(() -> list.getAdapter() != null);
		// Adapter position 0 of this list is the header, which holds the banner, buttons and
		// rolling list.
		View header = list.getAdapter().getView(0, null, list);
		// 轮播图
		ViewPager banner = (ViewPager) ((ViewGroup) header.findViewById(R.id.slideshowView)).getChildAt(0);
		assertEquals(3, banner.getAdapter().getCount());
		// 未登录：点按钮弹登录框，"立即登录"进登录页
		header.findViewById(R.id.manjian).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("请登录后操作", text(d.findViewById(R.id.title)));
		d.findViewById(R.id.sure).performClick();
		next(main, LoginActivity.class);
		// 未登录点活动种类：提示登录，不打开
		inner(list).getView(0, null, list).performClick();
		assertEquals("请登录后操作", ShadowToast.getTextOfLatestToast());
		// null means no activity was started.
		assertNull(shadowOf(main).getNextStartedActivity());

		login("13800000001", "123456");
		String token = ZSBStoreApplication.USER.getToken();
		// 滚动活动列表：打开活动页，带会员参数
		ListView rolling = (ListView) header.findViewById(R.id.mlistview);
		waitUntil(() -> rolling.getAdapter() != null);
		ActiveItem first = (ActiveItem) rolling.getAdapter().getItem(0);
		rolling.performItemClick(null, 0, 0);
		// The URL is built from the marketing id, the member id and the login token, ending with a
		// trailing "&".
		assertEquals("http://www.store.example/CEndForBrowser/loginregister/shop-one.html?marketing_id="
				+ first.getMarketing_id() + "&memberId=M0001&token=" + token + "&",
				next(main, WebActivity.class).getStringExtra("url"));
		// 活动种类：进入该种类的活动列表
		Adapter kinds = inner(list);
		// The stub provides four kinds. The first one is passed on by name to
		// SeeMoreActiveActivity.
		assertEquals(4, kinds.getCount());
		kinds.getView(0, null, list).performClick();
		Intent more = next(main, SeeMoreActiveActivity.class);
		assertEquals("满减优惠", more.getStringExtra("name"));
		SeeMoreActiveActivity see = Robolectric.buildActivity(SeeMoreActiveActivity.class, more).setup().get();
		waitLoaded();
		Adapter acts = inner(((PullToRefreshListView) see.findViewById(R.id.pull_to_refresh)).getRefreshableView());
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < acts.getCount(); i++)
			titles.add(((ActiveItem) acts.getItem(i)).getMarketing_title());
		// These are the activities of that kind in the stub's order.
		assertEquals(Arrays.asList("连住两晚减200", "早茶满100减20", "午市满200减50"), titles);
		// 各个按钮
		header.findViewById(R.id.manjian).performClick();
		next(main, MarketActiveActivity.class);
		header.findViewById(R.id.btn_prize).performClick();
		next(main, SpecialBuyActivity.class);
		header.findViewById(R.id.btn_buy_group).performClick();
		next(main, PersonMadeActivity.class);
		header.findViewById(R.id.diangou).performClick();
		// The regex allows other query parameters before memberId.
		assertTrue(next(main, WebActivity.class).getStringExtra("url")
				.matches("http://www.store.example/CEndForBrowser/community/societys.html\\?.*memberId=M0001&.*"));
		header.findViewById(R.id.duojiang).performClick();
		assertTrue(next(main, WebActivity.class).getStringExtra("url")
				.matches("http://www.store.example/CEndForBrowser/bonus/redbags.html\\?.*memberId=M0001&.*"));
	}

	@Test
	public void pickedCityShowsAndFiltersStores() throws Exception {
		MainActivity main = startMain();
		TextView bar = (TextView) home(main).getView().findViewById(R.id.include_action_back);
		bar.performClick();
		Intent started = next(main, CityPickerActivity.class);
		CityPickerActivity picker = Robolectric.buildActivity(CityPickerActivity.class, started).setup().get();
		ListView cities = (ListView) picker.findViewById(R.id.city_list);
		int pos = 0;
		while (!"深圳市".equals(cities.getAdapter().getItem(pos)))
			pos++;
		cities.performItemClick(null, pos, pos);
		assertTrue(picker.isFinishing());
		// The picker finishes with result 10003, and the picked name loses its "市" suffix.
		assertEquals(10003, shadowOf(picker).getResultCode());
		Intent data = shadowOf(picker).getResultIntent();
		assertEquals("深圳", data.getStringExtra("picked_city"));
		// Delivering the result to MainActivity updates the home bar and the city used for the
		// store request.
		shadowOf(main).receiveResult(started, 10003, data);
		assertEquals("深圳", bar.getText().toString());
		main.findViewById(R.id.text_tabbar_store).performClick();
		// The store list is filtered to the picked city.
		assertEquals(Arrays.asList("海景酒店", "潮汕牛肉火锅", "电脑维修站"), storeNames(storeList(main)));
	}

	@Test
	public void scanQrCodeOpensWebPage() throws Exception {
		MainActivity main = startMain();
		home(main).getView().findViewById(R.id.include_action_btn).performClick();
		Intent started = next(main, MipcaActivityCapture.class);
		String url = "http://www.store.example/CEndForBrowser/index.html";
		Intent data = scan(started, url);
		assertEquals(url, data.getExtras().getString("result"));
		// Capture's result code is 10086. Text that looks like a web address opens WebActivity
		// with it as the URL.
		shadowOf(main).receiveResult(started, 10086, data);
		assertEquals(url, next(main, WebActivity.class).getStringExtra("url"));
		// 不是网址：不打开页面
		shadowOf(main).receiveResult(started, 10086, scan(started, "会员M0001"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** 把一帧含二维码的预览画面（NV21）交给扫一扫，返回它的结果 */
	private static Intent scan(Intent start, String text) throws Exception {
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, start).setup().get();
		// The camera field is read by reflection. The shadow camera supplies the preview size used
		// to build the frame.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The QR matrix is square, with its side equal to the preview height.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		// An NV21 frame is a Y plane of width*height bytes followed by an interleaved VU plane
		// half that size. For example, 640x480 gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 fills the chroma bytes with the neutral value. The loop below overwrites only the
		// first width*height (luma) bytes.
		Arrays.fill(frame, (byte) 128);
		// Offsets that centre the code. For example, width 640 with a 480-wide code gives left =
		// 80, and height 480 gives top = 0.
		int left = (size.width - qr.getWidth()) / 2, top = (size.height - qr.getHeight()) / 2;
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) {
				int qx = x - left, qy = y - top;
				boolean black = qx >= 0 && qy >= 0 && qx < qr.getWidth() && qy < qr.getHeight() && qr.get(qx, qy);
				// Dark modules get luma 0, and everything else, including pixels outside the code,
				// gets 255.
				frame[y * size.width + x] = (byte) (black ? 0 : 255);
			}
		// Fires the preview callback with the frame. The assertions below expect the capture
		// screen to have finished with result code 10086.
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(10086, shadowOf(capture).getResultCode());
		return shadowOf(capture).getResultIntent();
	}

	/** 活动多于三条时定时滚动在主线程；请求未回就离开首页不崩溃 */
	@Test
	public void rollingOnMainThreadAndLeaveBeforeReply() throws Exception {
		MainActivity main = startMain();
		ListView rolling = (ListView) home(main).getView().findViewById(R.id.mlistview);
		waitUntil(() -> rolling.getAdapter() != null);
		// The rolling list must hold more than three items, so that the timed rolling runs.
		assertTrue(rolling.getAdapter().getCount() > 3);
		// A Vector is used so that adds from any thread are synchronized.
		List<Thread> threads = new Vector<>();
		rolling.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView v, int state) {
				threads.add(Thread.currentThread());
			}
			public void onScroll(AbsListView v, int first, int count, int total) {
			}
		});
		// 3.5 seconds of wall time, during which the timed rolling is expected to have changed the
		// scroll state at least once.
		long until = System.currentTimeMillis() + 3500;
		waitUntil(() -> System.currentTimeMillis() > until);
		assertFalse(threads.isEmpty());
		for (Thread t : threads)
			assertEquals(Thread.currentThread(), t);

		// 请求未回就离开：之后到的应答、失败都不崩溃
		for (int n = 0; n < 2; n++) {
			if (n == 1)
				failRequests(true);
			// With the queue stopped, the new MainActivity's requests stay undispatched until
			// after destroy().
			ZSBStoreApplication.REQUEST_QUEUE.stop();
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
			ZSBStoreApplication.REQUEST_QUEUE.start();
			long later = System.currentTimeMillis() + 1000;
			waitUntil(() -> System.currentTimeMillis() > later);
		}
		failRequests(false);
	}

	/** 商家列表：断网下拉、上拉失败都收起刷新；之后上拉到空页，已有的行还在；离开后才失败不崩溃 */
	@Test
	public void storeRefreshEndsAndRowsKept() throws Exception {
		MainActivity main = startMain();
		// With CITY empty, the first page returns the full 10 stores.
		ZSBStoreApplication.CITY = "";
		main.findViewById(R.id.text_tabbar_store).performClick();
		ListView list = storeList(main);
		assertEquals(10, storeNames(list).size());
		StoreFragment f = (StoreFragment) main.getSupportFragmentManager().findFragmentByTag("storeFragment");
		PullToRefreshListView ptr = (PullToRefreshListView) f.getView().findViewById(R.id.pull_to_refresh);
		setNetwork(false);
		ptr.setRefreshing(true); // 松手时的两步：转圈，再回调
		f.onPullDownToRefresh(ptr);
		// Offline, the pull-down ends immediately without a request.
		assertFalse(ptr.isRefreshing());
		setNetwork(true);
		ptr.setRefreshing(true);
		f.onPullDownToRefresh(ptr);
		// An online pull-down reloads the first page, still 10 rows.
		assertEquals(10, storeNames(list).size());
		failRequests(true);
		ptr.setRefreshing(true);
		// A failing pull-up must end the refreshing state once its error arrives.
		f.onPullUpToRefresh(ptr);
		waitUntil(() -> !ptr.isRefreshing());
		failRequests(false);
		// 失败的一页再上拉仍取到；之后的空页不清掉已有的行
		for (int i = 0; i < 2; i++) {
			ptr.setRefreshing(true);
			f.onPullUpToRefresh(ptr);
			waitUntil(() -> !ptr.isRefreshing());
			assertEquals(11, storeNames(list).size());
		}

		failRequests(true);
		// New requests fail, and they are also held until the activity has been destroyed.
		ZSBStoreApplication.REQUEST_QUEUE.stop();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.text_tabbar_store).performClick();
		// Called for its idle, which creates the store fragment and queues its list request.
		storeList(c.get());
		c.pause().stop().destroy();
		ZSBStoreApplication.REQUEST_QUEUE.start();
		long later = System.currentTimeMillis() + 1000;
		waitUntil(() -> System.currentTimeMillis() > later);
		// Puts the real queue back for the tests that follow.
		failRequests(false);
	}
}
