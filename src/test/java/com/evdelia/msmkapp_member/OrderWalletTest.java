/*
 * Drives the order, joined-activity, wallet, balance-record and red-packet screens as a logged-in
 * member, and compares what they show with totals and rows fetched straight from the backend.
 * Every screen is opened through open, which sets the activity up and then calls settle. After
 * each click or pull, settle waits again until the latest dialog is gone or hidden, so assertions
 * see loaded rows. pick drives a date field's calendar dialog, and row, texts, ids and rows read
 * data rows while skipping header, footer and no-data positions. The expected counts and ids
 * depend on the backend's seed rows and its page size of 10.
 */
package com.evdelia.msmkapp_member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelia.msmkapp_member.activity.BalanceListActivity;
import com.evdelia.msmkapp_member.activity.JoinActiveListActivity;
import com.evdelia.msmkapp_member.activity.MyWalletActivity;
import com.evdelia.msmkapp_member.activity.OrderActivity;
import com.evdelia.msmkapp_member.activity.PacketListActivity;
import com.evdelia.msmkapp_member.activity.WebActivity;
import com.evdelia.msmkapp_member.entity.Store;
import com.evdelia.msmkapp_member.fragment.OrderFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

/**
 * 订单、参与活动、钱包（M0001 的数据）
 */
public class OrderWalletTest extends AppTestBase {

	@Before
	public void logIn() throws Exception {
		// Runs before each test, so every screen is opened as the same member whose server data
		// the assertions compare against.
		login("13800000001", "123456");
	}

	@Test
	public void orderListPagesAndDateRange() throws Exception {
		OrderActivity a = open(OrderActivity.class);
		ListView lv = list(a);
		int total = server("member/memberOrder/requestOrderList?type=all&member_id=M0001").getInt("totalCount");
		assertTrue(total > 10);
		// The first page holds 10 rows while the server total is above 10, so the single pull-up
		// below must bring the list up to the full total.
		assertEquals(10, ids(lv).size());
		// 上拉加载下一页
		a.onPullUpToRefresh(ptr(a));
		settle();
		assertEquals(total, ids(lv).size());
		// 倒选的时间段交换后查询
		pick(a.findViewById(R.id.start_time), 2026, 11, 30);
		pick(a.findViewById(R.id.end_time), 2026, 10, 1);
		settle();
		// The field text has no zero padding on the day, as the expected strings show.
		assertEquals("2026-10-1", text(a, R.id.start_time));
		assertEquals("2026-11-30", text(a, R.id.end_time));
		// The four ids in the range come back newest first.
		assertEquals(Arrays.asList("Marketing2026112801", "Demand2026111501", "sp2026103001",
				"Marketing2026100201"), ids(lv));
	}

	@Test
	public void orderPagesOpenAndReturnReloads() throws Exception {
		OrderActivity a = open(OrderActivity.class);
		ListView lv = list(a);
		ShadowActivity sa = shadowOf(a);
		// Position 1 skips the pull-to-refresh header and targets the first data row, which
		// row(lv, 0) also builds.
		lv.performItemClick(row(lv, 0), 1, 0);
		Intent detail = sa.getNextStartedActivity();
		assertEquals("订单详情", detail.getStringExtra("title"));
		assertTrue(detail.getStringExtra("url").startsWith("http://www.member-app.example/CEndForBrowser/loginregister/me-order.html?"));
		assertTrue(detail.getStringExtra("url").contains("order_id=Marketing2026121001"));
		// 待支付、去评论、查看评论
		String[][] want = {{"0", "去支付", "pay/index?order_id=Marketing2026121001"},
				{"1", "去评论", "me-rated.html?"}, {"3", "查看评论", "shop-remarks.html?"}};
		ShadowActivity.IntentForResult started = null;
		for (String[] w : want) {
			TextView pay = (TextView) row(lv, Integer.parseInt(w[0])).findViewById(R.id.pay);
			assertEquals(w[1], pay.getText().toString());
			pay.performClick();
			started = sa.getNextStartedActivityForResult();
			// All three buttons start the web page for a result with the same request code, 10001.
			assertEquals(10001, started.requestCode);
			assertTrue(started.intent.getStringExtra("url"), started.intent.getStringExtra("url").contains(w[2]));
		}
		assertEquals(View.GONE, row(lv, 2).findViewById(R.id.pay).getVisibility());
		// 网页返回 10003（me-order.html）时重新加载第一页
		a.onPullUpToRefresh(ptr(a));
		settle();
		assertTrue(ids(lv).size() > 10);
		// The intent from the last button is reused as the request intent; 10003 is the result
		// code the comment above ties to me-order.html.
		sa.receiveResult(started.intent, 10003, null);
		settle();
		assertEquals(10, ids(lv).size());
	}

	@Test
	public void joinedActivityDeletedAfterConfirm() throws Exception {
		JoinActiveListActivity a = open(JoinActiveListActivity.class);
		ListView lv = list(a);
		pick(a.findViewById(R.id.start_time), 2026, 5, 1);
		pick(a.findViewById(R.id.end_time), 2026, 5, 31);
		settle();
		assertEquals(Arrays.asList("Marketing2026052001"), ids(lv));
		// The delete icon opens a confirm dialog, and tapping sure sends the delete; the server
		// query at the end shows the row is gone from the backend, not just from the list.
		row(lv, 0).findViewById(R.id.address_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否删除订单", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
		confirm.findViewById(R.id.sure).performClick();
		settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ids(lv).size());
		assertEquals(0, server("member/memberOrder/requestOrderList?type=martetingStatement&member_id=M0001"
				+ "&start_time=2026-5-1&end_time=2026-5-31").getInt("totalCount"));
	}

	@Test
	public void walletBalanceAndRecords() throws Exception {
		MyWalletActivity w = open(MyWalletActivity.class);
		double balance = server("merchant/merchantBalance/merchantQueryBalance?member_id=M0001").getDouble("avail_balance");
		// The label puts a full-width yen sign and a space before the balance with two decimals,
		// e.g. 12.5 shows as ￥ 12.50.
		assertEquals(String.format("￥ %.2f", balance), text(w, R.id.balance_money));
		// 余额记录：最新一条的余额即钱包余额
		w.findViewById(R.id.wallet_yeszjl2).performClick();
		// The record screen is built from the intent the wallet actually started, so any extras
		// set by the click reach it.
		BalanceListActivity b = open(shadowOf(w).getNextStartedActivity(), BalanceListActivity.class);
		View first = row(list(b), 0);
		assertEquals("红包  陶陶居酒家", ((TextView) first.findViewById(R.id.store_name)).getText().toString());
		assertEquals("+5.00", ((TextView) first.findViewById(R.id.packet_money)).getText().toString());
		// The newest record is at index 0, and its running balance must equal the wallet balance.
		assertEquals(String.format("余额 ￥%.2f", balance), ((TextView) first.findViewById(R.id.reciver_time)).getText().toString());
		// 红包：时间段内各条显示红包类型
		w.findViewById(R.id.wallet_qdhb2).performClick();
		PacketListActivity p = open(shadowOf(w).getNextStartedActivity(), PacketListActivity.class);
		pick(p.findViewById(R.id.start_time), 2026, 9, 1);
		pick(p.findViewById(R.id.end_time), 2026, 11, 30);
		settle();
		// Only rows inside the picked range are listed, and their reciver_time view holds the
		// packet type label, not a time.
		assertEquals(Arrays.asList("商家红包", "会员红包", "营销红包"), texts(list(p), R.id.reciver_time));
	}

	@Test
	public void swappedRangeKeptForLaterPages() throws Exception {
		// Each prefix ends in ? or & so that the shared member and range suffix can be appended.
		String[] apis = {"member/memberOrder/requestOrderList?type=martetingStatement&",
				"member/memberUtil/memberRequestBalanceHis?"};
		List<Class<? extends Activity>> screens = Arrays.asList(JoinActiveListActivity.class, BalanceListActivity.class);
		for (int i = 0; i < 2; i++) {
			Activity a = open(screens.get(i));
			// The range is picked backwards, so the count after the pull-up reaches the server
			// total for the swapped range only if the later page uses that same swapped range.
			pick(a.findViewById(R.id.start_time), 2026, 12, 31);
			pick(a.findViewById(R.id.end_time), 2026, 6, 1);
			settle();
			assertEquals(10, texts(list(a), R.id.store_name).size());
			((PullToRefreshBase.OnRefreshListener2) a).onPullUpToRefresh(ptr(a));
			settle();
			int total = server(apis[i] + "member_id=M0001&start_time=2026-6-1&end_time=2026-12-31").getInt("totalCount");
			assertTrue(total > 10);
			assertEquals(screens.get(i).getSimpleName(), total, texts(list(a), R.id.store_name).size());
		}
	}

	// ---------------------------------------------------------------- 工具

	static <T extends Activity> T open(Class<T> c) throws Exception {
		// A bare Intent has no extras; the two-argument overload is for passing on an intent that
		// another screen really started.
		return open(new Intent(), c);
	}

	static <T extends Activity> T open(Intent intent, Class<T> c) throws Exception {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		// setup runs create, start and resume, which send the screen's first request, and settle
		// makes open return only after it has ended.
		settle();
		return a;
	}

	/** 等请求结束（进度框关闭） */
	static void settle() throws Exception {
		// A null latest dialog means none has been shown, and a hidden one means the progress
		// dialog closed; this relies on the progress dialog being the most recent dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	static PullToRefreshBase<ListView> ptr(Activity a) {
		// The unchecked cast expects the view with this id to be the library's pull-to-refresh
		// widget wrapping a ListView.
		return (PullToRefreshBase<ListView>) a.findViewById(R.id.pull_to_refresh);
	}

	static ListView list(Activity a) {
		return ptr(a).getRefreshableView();
	}

	/** 第 i 条数据行（跳过下拉头部） */
	static View row(ListView lv, int i) {
		// Adding the header count lets callers pass a zero-based data index; the view is built
		// fresh from the adapter with no recycled view.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** 各数据行某个控件的文字（"无数据"行不算） */
	static List<String> texts(ListView lv, int id) {
		List<String> out = new ArrayList<>();
		ListAdapter ad = lv.getAdapter();
		// Scans positions between headers and footers; a null item marks the no-data row and is
		// skipped, and position i is turned back into a data index for row.
		for (int i = lv.getHeaderViewsCount(); i < ad.getCount() - lv.getFooterViewsCount(); i++) {
			if (ad.getItem(i) != null)
				out.add(((TextView) row(lv, i - lv.getHeaderViewsCount()).findViewById(id)).getText().toString());
		}
		return out;
	}

	static List<String> ids(ListView lv) {
		return texts(lv, R.id.order_id);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 点开日期框，从当月翻到 y 年 m 月，点 d 日 */
	static void pick(View field, int y, int m, int d) {
		field.performClick();
		ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
				.findViewById(android.R.id.content)).getChildAt(0);
		Calendar now = Calendar.getInstance();
		// Month distance from now to the target, with m one-based and Calendar.MONTH zero-based:
		// now at month index 3 and a target month 6 of the same year gives 6 - 3 - 1 = 2 steps
		// forward.
		int months = y * 12 + m - now.get(Calendar.YEAR) * 12 - now.get(Calendar.MONTH) - 1;
		for (; months != 0; months -= Integer.signum(months))
			((ViewGroup) picker.getChildAt(0)).getChildAt(months < 0 ? 0 : 2).performClick();
		// Rows from index 2 onward are scanned as weeks, and a cell is clicked only if it is
		// clickable and shows exactly d.
		for (int r = 2; r < picker.getChildCount(); r++) {
			ViewGroup week = (ViewGroup) picker.getChildAt(r);
			for (int c = 0; c < week.getChildCount(); c++) {
				TextView cell = (TextView) week.getChildAt(c);
				if (cell.isClickable() && cell.getText().toString().equals(String.valueOf(d))) {
					cell.performClick();
					return;
				}
			}
		}
		// Reached when no clickable cell shows d, for example day 31 in a 30-day month.
		throw new AssertionError("没有这一天：" + d);
	}

	/** 直接问后台替身 */
	static JSONObject server(String apiAndQuery) throws Exception {
		// Each call opens a new connection and reads the whole response, so the values reflect the
		// backend after the app's own requests.
		InputStream in = new URL("http://api.member-app.example/serviceForApps/" + apiAndQuery).openStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(body);
	}

	@Test
	public void listPullsEndOfflineOrFailing() throws Exception {
		String[] apis = {"member/memberOrder/requestOrderList?type=all&", "member/memberOrder/requestOrderList?type=martetingStatement&",
				"member/memberUtil/memberRequestBalanceHis?", "member/memberUtil/memberRequestBonusRec?"};
		List<Class<? extends Activity>> screens = Arrays.asList(OrderActivity.class, JoinActiveListActivity.class,
				BalanceListActivity.class, PacketListActivity.class);
		for (int i = 0; i < 4; i++) {
			Activity a = open(screens.get(i));
			ListView lv = list(a);
			String name = screens.get(i).getSimpleName();
			// 上拉失败：刷新结束、页码退回；再上拉取到其余各条（红包只有一页：已有的保留）
			failRequests(true);
			// With requests failing, the pull-up must still end the refresh state.
			assertFalse(name, pull(a, true));
			failRequests(false);
			pull(a, true);
			// After a successful retry, the list must hold every record the backend counts, so the
			// failed page cannot have been skipped.
			assertEquals(name, server(apis[i] + "member_id=M0001").getInt("totalCount"), rows(lv));
			// This clicks a non-data position; the test only needs the click handler not to throw.
			lv.performItemClick(null, lv.getAdapter().getCount() - 2, 0); // 尾部（其后是上拉的加载行）
			// 下拉失败、断网下拉：刷新都结束；断网后点"无数据"行
			failRequests(true);
			assertFalse(name, pull(a, false));
			failRequests(false);
			// With the network off, a pull-down must still end the refresh.
			setNetwork(false);
			assertFalse(name, pull(a, false));
			// With no data, position 1, right after the header, is the no-data row; clicking it
			// must not throw.
			lv.performItemClick(null, 1, 0);
			setNetwork(true);
		}
	}

	/** 拉动列表（进入刷新状态再调监听），等请求结束，答是否仍在刷新 */
	static boolean pull(Activity a, boolean up) throws Exception {
		// In this library, setRefreshing(boolean) enters the refreshing state and its argument
		// only controls scrolling, so false starts a refresh without animation; the listener must
		// then end it.
		ptr(a).setRefreshing(false);
		if (up)
			((PullToRefreshBase.OnRefreshListener2) a).onPullUpToRefresh(ptr(a));
		else
			((PullToRefreshBase.OnRefreshListener2) a).onPullDownToRefresh(ptr(a));
		settle();
		// True means the screen never ended the refresh, so the spinner would stay up.
		return ptr(a).isRefreshing();
	}

	/** 数据行数（头部、尾部、"无数据"行不算） */
	static int rows(ListView lv) {
		// Header, footer and no-data positions yield null items, so only real rows are counted.
		int n = 0;
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) != null)
				n++;
		return n;
	}

	/** 订单页签（主界面不建它，放进宿主里）：清空时列表跟着更新、刷新收起；后一页为空时已有的行还在 */
	@Test
	public void orderTabListFollowsItsRows() throws Exception {
		// A bare FragmentActivity is enough as host: the fragment is added into the content view
		// and committed synchronously, so getView is ready at once.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		OrderFragment f = new OrderFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		PullToRefreshListView ptr = (PullToRefreshListView) f.getView().findViewById(R.id.pull_to_refresh);
		ListView lv = ptr.getRefreshableView();
		// A later call with an empty list must leave the two rows already loaded in place.
		f.loadMyOrder(2, new ArrayList<>(Arrays.asList(new Store(), new Store())));
		f.loadMyOrder(2, new ArrayList<Store>());
		// ListView.getCount includes headers and footers, so subtracting them leaves the data
		// rows.
		assertEquals(2, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		ptr.setRefreshing(true);
		// After the pull-down, the list count must equal the adapter count, which means the list
		// was told its data changed, and the refresh state must have ended.
		f.onPullDownToRefresh(ptr);
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		assertFalse(ptr.isRefreshing());
		// One row is loaded, then the date range is changed, and the list must still agree with
		// its adapter.
		f.loadMyOrder(1, new ArrayList<>(Arrays.asList(new Store())));
		pick(f.getView().findViewById(R.id.start_time), 2026, 11, 1);
		pick(f.getView().findViewById(R.id.end_time), 2026, 11, 30);
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}
}
