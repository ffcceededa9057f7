/*
 * Robolectric tests for the message list, special-buy list, marketing activities and
 * personalised-order screens, each run with a logged-in member. Screens are opened, refreshed and
 * read through static helpers shared from OrderWalletTest, such as open, list, texts, pull, settle
 * and pick. The inherited failRequests and setNetwork switch the backend and connectivity to cover
 * failures. Pull tests use pull's result to check that refreshing ended. The select helper waits
 * on the page's new progress dialog and then on an empty Volley queue, so spinner-driven reloads
 * finish before the assertions.
 */
package com.evdelia.msmkapp_member;

import static com.evdelia.msmkapp_member.OrderWalletTest.list;
import static com.evdelia.msmkapp_member.OrderWalletTest.open;
import static com.evdelia.msmkapp_member.OrderWalletTest.pick;
import static com.evdelia.msmkapp_member.OrderWalletTest.pull;
import static com.evdelia.msmkapp_member.OrderWalletTest.rows;
import static com.evdelia.msmkapp_member.OrderWalletTest.settle;
import static com.evdelia.msmkapp_member.OrderWalletTest.text;
import static com.evdelia.msmkapp_member.OrderWalletTest.texts;
import static com.evdelia.msmkapp_member.OrderWalletTest.ptr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evdelia.msmkapp_member.activity.MarketActiveActivity;
import com.evdelia.msmkapp_member.activity.MessageListActivity;
import com.evdelia.msmkapp_member.activity.MoreActiveActivity;
import com.evdelia.msmkapp_member.activity.PersonMadeActivity;
import com.evdelia.msmkapp_member.activity.PersonMadeRecordActivity;
import com.evdelia.msmkapp_member.activity.SeeMoreActiveActivity;
import com.evdelia.msmkapp_member.activity.SpecialBuyActivity;
import com.evdelia.msmkapp_member.activity.StoreActivity;
import com.evdelia.msmkapp_member.activity.ZSBStoreApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;

/**
 * 消息、特购、活动、私人订制
 */
public class ActiveTest extends AppTestBase {

	@Before
	public void logIn() throws Exception {
		// Runs before each test, so every screen sees member M0001 as logged in.
		login("13800000001", "123456");
	}

	@Test
	public void messagesAndSpecialBuy() throws Exception {
		MessageListActivity m = open(MessageListActivity.class);
		// Titles must appear in this exact order.
		assertEquals(Arrays.asList("系统升级通知", "双十二活动开启", "红包规则调整", "欢迎使用"),
				texts(list(m), R.id.store_name));
		SpecialBuyActivity s = open(SpecialBuyActivity.class);
		ListView lv = list(s);
		assertEquals(5, texts(lv, R.id.store_name).size());
		assertEquals("传统工艺年货首选", texts(lv, R.id.store_detail).get(0));
		lv.performItemClick(null, 2, 0);
		Intent web = shadowOf(s).getNextStartedActivity();
		// Tapping a special-buy row opens the web page titled "特购商家", with a product-detail URL
		// that carries the member id.
		assertEquals("特购商家", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").startsWith("http://www.store.example/CEndForBrowser/product/detail.html?"));
		assertTrue(web.getStringExtra("url").contains("memberId=M0001"));
	}

	@Test
	public void activitiesByMerchantNameKindAndStore() throws Exception {
		MarketActiveActivity a = open(MarketActiveActivity.class);
		ListView lv = list(a);
		// The first page shows 10 activities.
		assertEquals(10, texts(lv, R.id.store_name).size());
		((EditText) a.findViewById(R.id.et_search)).setText("KTV");
		settle();
		assertEquals(Arrays.asList("下午场5折"), texts(lv, R.id.active_name));
		// The clear icon appears only while the search box has text. Tapping it empties the box
		// and reloads the full first page.
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_search_clear).getVisibility());
		a.findViewById(R.id.iv_search_clear).performClick();
		settle();
		assertEquals("", text(a, R.id.et_search));
		assertEquals(10, texts(lv, R.id.store_name).size());
		// 一种活动的全部活动
		SeeMoreActiveActivity k = open(new Intent().putExtra("name", "满减优惠"), SeeMoreActiveActivity.class);
		assertEquals("满减优惠", text(k, R.id.include_action_title));
		// The name extra selects the activity kind, and only that kind's three activities are
		// listed.
		assertEquals(Arrays.asList("连住两晚减200", "早茶满100减20", "午市满200减50"), texts(list(k), R.id.active_name));
		// 商家页"查看更多"打开的更多活动，点一条打开活动页
		StoreActivity store = open(new Intent().putExtra("id", "S001"), StoreActivity.class);
		store.findViewById(R.id.see_more_active).performClick();
		MoreActiveActivity more = open(shadowOf(store).getNextStartedActivity(), MoreActiveActivity.class);
		ListView ml = (ListView) more.findViewById(R.id.mlistview);
		// "See more" on store S001 lists 6 activities. Tapping the first opens its detail page by
		// marketing id.
		assertEquals(6, ml.getAdapter().getCount());
		ml.performItemClick(null, 0, 0);
		Intent web = shadowOf(more).getNextStartedActivity();
		assertEquals("活动详情", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").contains("marketing_id=MK"));
	}

	@Test
	public void personMadeTemplatesAndRecords() throws Exception {
		PersonMadeActivity p = open(PersonMadeActivity.class);
		ListView lv = (ListView) p.findViewById(R.id.pull_to_refresh);
		// 4 categories appear, and the first holds 3 templates in its grid.
		assertEquals(4, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("餐饮美食", ((TextView) row.findViewById(R.id.name)).getText().toString());
		GridView grid = (GridView) row.findViewById(R.id.mgridview);
		assertEquals(3, grid.getAdapter().getCount());
		// 折叠、展开
		row.findViewById(R.id.image_hide).performClick();
		assertEquals(View.GONE, grid.getVisibility());
		row.findViewById(R.id.image_hide).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		grid.performItemClick(null, 1, 1);
		Intent web = shadowOf(p).getNextStartedActivity();
		assertEquals("宴席包办", web.getStringExtra("title"));
		// Grid position 1 is the second template, which opens with its own title and template id.
		assertTrue(web.getStringExtra("url").contains("templateId=DT02"));
		// 订制记录：时间段、分类、状态筛选
		p.findViewById(R.id.include_action_btn).performClick();
		PersonMadeRecordActivity r = open(shadowOf(p).getNextStartedActivity(), PersonMadeRecordActivity.class);
		ListView rl = list(r);
		assertEquals(5, texts(rl, R.id.demand_id).size());
		// Picking both date bounds narrows the records to the two shown.
		pick(r.findViewById(R.id.start_time), 2026, 11, 30);
		pick(r.findViewById(R.id.end_time), 2026, 11, 1);
		settle();
		assertEquals(Arrays.asList("Demand2026112001", "Demand2026111501"), texts(rl, R.id.demand_id));
		// Each spinner change reloads the list through select, and the filters combine. Adding
		// state index 1 to category index 1 leaves no rows.
		select(r, R.id.spinner_classify, 1); // 餐饮美食
		assertEquals(Arrays.asList("已确认"), texts(rl, R.id.demand_state));
		select(r, R.id.spinner_state, 1); // 待发布
		assertEquals(0, texts(rl, R.id.demand_id).size());
	}

	/** 收起一类后，另一类的收起箭头仍是一点就收起 */
	@Test
	public void personMadeCollapseIsPerCategory() throws Exception {
		PersonMadeActivity p = open(PersonMadeActivity.class);
		ListView lv = (ListView) p.findViewById(R.id.pull_to_refresh);
		// Two rows are built directly from the adapter, so each has its own arrow and grid.
		View first = lv.getAdapter().getView(0, null, lv);
		View second = lv.getAdapter().getView(1, null, lv);
		first.findViewById(R.id.image_hide).performClick();
		second.findViewById(R.id.image_hide).performClick();
		assertEquals(View.GONE, first.findViewById(R.id.mgridview).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.mgridview).getVisibility());
	}

	private static void select(PersonMadeRecordActivity a, int id, int position) throws Exception {
		Spinner spinner = (Spinner) a.findViewById(id);
		Dialog before = ShadowDialog.getLatestDialog();
		spinner.setSelection(position);
		// 等选中回调发出新的请求（弹出新的进度框）；回调可能来两次，等队列里的请求都送回
		waitUntil(() -> ShadowDialog.getLatestDialog() != before);
		Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
		current.setAccessible(true);
		Set<?> requests = (Set<?>) current.get(ZSBStoreApplication.REQUEST_QUEUE);
		waitUntil(() -> {
			synchronized (requests) {
				// Locked because Volley threads add and remove requests from this set.
				return requests.isEmpty();
			}
		});
	}

	/** 上拉、下拉：按住刷新头部后调用页面的回调，不等请求结束 */
	static void startPull(Activity a, boolean up) {
		// Puts the refresh header into the refreshing state, then calls the activity's listener
		// directly. Control returns while the request is still in flight.
		ptr(a).setRefreshing(false);
		if (up)
			((PullToRefreshBase.OnRefreshListener2) a).onPullUpToRefresh(ptr(a));
		else
			((PullToRefreshBase.OnRefreshListener2) a).onPullDownToRefresh(ptr(a));
	}

	@Test
	public void marketActiveRefreshFailuresAndQuickTyping() throws Exception {
		MarketActiveActivity a = open(MarketActiveActivity.class);
		ListView lv = list(a);
		// 下拉时列表立即清空，行数随之更新
		startPull(a, false);
		// Right after a pull-down the list is cleared, and the ListView's row count must already
		// match the adapter's.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		settle();
		assertEquals(10, texts(lv, R.id.store_name).size());
		// 上拉失败：刷新结束；再上拉取到的是第2页
		failRequests(true);
		// With requests failing, pull must return false.
		assertFalse(pull(a, true));
		failRequests(false);
		pull(a, true);
		// Page 2 adds 2 rows to the first 10. The failed pull before it must not have consumed
		// that page.
		assertEquals(12, texts(lv, R.id.store_name).size());
		// 断网下拉：刷新结束
		setNetwork(false);
		assertFalse(pull(a, false));
		setNetwork(true);
		// 快速逐字输入：只显示最后输入内容的结果
		EditText et = (EditText) a.findViewById(R.id.et_search);
		et.setText("K");
		et.setText("KT");
		et.setText("KTV");
		waitUntil(() -> texts(lv, R.id.active_name).contains("下午场5折"));
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		// After the half-second wait and idling the main looper, any late result for "K" or "KT"
		// would have landed, yet only the result for "KTV" remains.
		assertEquals(Arrays.asList("下午场5折"), texts(lv, R.id.active_name));
	}

	@Test
	public void specialBuyEmptyNextPageAndFailedLoad() throws Exception {
		SpecialBuyActivity s = open(SpecialBuyActivity.class);
		ListView lv = list(s);
		// 下一页为空：已显示的5条仍在
		pull(s, true);
		// An empty next page must not wipe the 5 rows already shown.
		assertEquals(5, texts(lv, R.id.store_name).size());
		failRequests(true);
		assertFalse(pull(s, true));
		failRequests(false);
		assertEquals(5, texts(lv, R.id.store_name).size());
		setNetwork(false);
		assertFalse(pull(s, false));
		setNetwork(true);
	}

	@Test
	public void seeMoreRefreshOfflineAndFailedLoad() throws Exception {
		SeeMoreActiveActivity k = open(new Intent().putExtra("name", "满减优惠"), SeeMoreActiveActivity.class);
		ListView lv = list(k);
		startPull(k, false);
		// The same immediate clearing check as in the market list.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		settle();
		pull(k, true);
		assertEquals(3, texts(lv, R.id.active_name).size());
		failRequests(true);
		assertFalse(pull(k, true));
		failRequests(false);
		setNetwork(false);
		assertFalse(pull(k, false));
		setNetwork(true);
	}

	@Test
	public void messagesAndRecordsPullsEndOfflineOrFailing() throws Exception {
		// The same pull sequence runs against both list screens.
		for (Class<? extends Activity> c : Arrays.asList(MessageListActivity.class, PersonMadeRecordActivity.class)) {
			Activity a = open(c);
			ListView lv = list(a);
			// The row count before paging. The next page is empty, so the count must stay the
			// same.
			int n = rows(lv);
			// 上拉失败：刷新结束；再上拉下一页为空：已有的保留
			failRequests(true);
			assertFalse(pull(a, true));
			failRequests(false);
			pull(a, true);
			assertEquals(c.getSimpleName(), n, rows(lv));
			// 下拉失败、断网下拉：刷新都结束；断网后点"无数据"行
			failRequests(true);
			assertFalse(pull(a, false));
			failRequests(false);
			setNetwork(false);
			assertFalse(pull(a, false));
			// Tapping position 1 while offline must not throw. No other result is checked.
			lv.performItemClick(null, 1, 0);
			setNetwork(true);
		}
	}
}
