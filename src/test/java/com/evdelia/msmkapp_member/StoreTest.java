/*
 * Exercises the store screens under Robolectric: the store tab's category pages and paging,
 * keyword search and its history, the detail page's share, call, collect and map actions, the
 * route map and the collection list. Each test builds its activity with
 * Robolectric.buildActivity(...).setup(), waits through helpers shared with HomeStoreTest and
 * AppTestBase, then clicks views and checks texts, adapter counts, toasts, dialogs and started
 * intents. What a screen shows depends on shared state set beforehand: the static
 * ZSBStoreApplication.CITY and USER fields, login, forced request failure and network state.
 */
package com.evdelia.msmkapp_member;

import static com.evdelia.msmkapp_member.HomeStoreTest.inner;
import static com.evdelia.msmkapp_member.HomeStoreTest.next;
import static com.evdelia.msmkapp_member.HomeStoreTest.startMain;
import static com.evdelia.msmkapp_member.HomeStoreTest.storeList;
import static com.evdelia.msmkapp_member.HomeStoreTest.storeNames;
import static com.evdelia.msmkapp_member.HomeStoreTest.text;
import static com.evdelia.msmkapp_member.HomeStoreTest.waitLoaded;
import static com.evdelia.msmkapp_member.OrderWalletTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.evdelia.msmkapp_member.activity.MainActivity;
import com.evdelia.msmkapp_member.activity.MapNewActivity;
import com.evdelia.msmkapp_member.activity.MoreActiveActivity;
import com.evdelia.msmkapp_member.activity.MyCollectActivity;
import com.evdelia.msmkapp_member.activity.StoreActivity;
import com.evdelia.msmkapp_member.activity.StoreSearchActivity;
import com.evdelia.msmkapp_member.activity.ZSBStoreApplication;
import com.evdelia.msmkapp_member.entity.Store;
import com.evdelia.msmkapp_member.entity.StoreDetail;
import com.evdelia.msmkapp_member.fragment.StoreFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

/**
 * 商家：分类列表、搜索、详情、收藏、分享、电话、路线、收藏夹
 */
public class StoreTest extends AppTestBase {

	/** 打开商家详情并等它载入 */
	static StoreActivity openStore(String id) throws Exception {
		// setup() carries the activity through create, start, resume and visible, so any loading
		// begun in those callbacks has started before waitLoaded; the id extra is the only input.
		Intent i = new Intent().putExtra("id", id);
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class, i).setup().get();
		waitLoaded();
		return store;
	}

	static ListView ptrList(android.app.Activity a) {
		// The pull-to-refresh widget wraps a plain ListView, and getRefreshableView returns that
		// inner list, whose item positions count header rows too.
		return ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh)).getRefreshableView();
	}

	static int resId(View image) {
		// Robolectric's drawable shadow records the resource a drawable was loaded from, so icons
		// are compared by R.drawable id; a view that is not an ImageView fails the cast.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void storesTabCategoriesAndPaging() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.text_tabbar_store).performClick();
		ListView list = storeList(main);
		// 未选城市：全部商家，每页10家，上拉取下一页
		assertEquals(10, storeNames(list).size());
		StoreFragment f = (StoreFragment) main.getSupportFragmentManager().findFragmentByTag("storeFragment");
		// Called directly with a null view because no drag is simulated; this works only while the
		// handler ignores that argument.
		f.onPullUpToRefresh(null);
		waitUntil(() -> inner(list).getCount() > 10);
		// 分类翻页：第一页8个，第二页3个
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		// Measuring and laying out makes the ListView attach its header rows and lets the
		// ViewPager populate its pages, since findViewById and getChildAt only reach attached
		// views.
		list.layout(0, 0, 480, 3000);
		ViewPager pager = (ViewPager) list.findViewById(R.id.mviewpager);
		GridView first = (GridView) pager.getChildAt(0).findViewById(R.id.mgridview_one);
		GridView second = (GridView) pager.getChildAt(1).findViewById(R.id.mgridview_one);
		assertEquals(8, first.getAdapter().getCount());
		assertEquals("餐饮美食", text(first.getAdapter().getView(0, null, first).findViewById(R.id.title)));
		// Eleven categories in all: 8 fill the first page, leaving 3 for the second, where index 1
		// is the tenth overall.
		assertEquals(3, second.getAdapter().getCount());
		assertEquals("海外代购", text(second.getAdapter().getView(1, null, second).findViewById(R.id.title)));
		// 选了广州，点分类：该城市该分类的商家
		ZSBStoreApplication.CITY = "广州";
		// Position 0 is 餐饮美食; waiting for exactly one row tells the filtered result apart from the
		// more than ten rows loaded before.
		first.performItemClick(null, 0, 0);
		waitUntil(() -> inner(list).getCount() == 1);
		assertEquals(Arrays.asList("陶陶居酒家"), storeNames(list));
		// 点商家进详情（位置0、1是两个列表头）
		list.performItemClick(null, 2, 0);
		Intent open = next(main, StoreActivity.class);
		assertEquals("S001", open.getStringExtra("id"));
		assertEquals("陶陶居酒家", open.getStringExtra("name"));
	}

	@Test
	public void storeSearchListsAndKeepsHistory() throws Exception {
		StoreSearchActivity search = Robolectric.buildActivity(StoreSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.et_search)).setText("酒");
		// Only the text is set before waiting, so the search must start from the text change
		// alone, with no button pressed.
		waitLoaded();
		ListView list = ptrList(search);
		assertEquals(Arrays.asList("陶陶居酒家", "海景酒店"), storeNames(list));
		assertEquals("搜索结果共2家", text(search.findViewById(R.id.search_result)));
		// Position 2 is the second result, 海景酒店 with id S007, as position 0 is a header row;
		// opening it is what fills the history checked below.
		list.performItemClick(null, 2, 0);
		assertEquals("S007", next(search, StoreActivity.class).getStringExtra("id"));
		// 再次进入：历史里有这家，点历史再搜
		search = Robolectric.buildActivity(StoreSearchActivity.class).setup().get();
		// A fresh activity still sees the history, so it outlives the first instance; it holds the
		// opened store as one entry, not the keyword 酒.
		GridView history = (GridView) search.findViewById(R.id.mgridview);
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("海景酒店", text(history.getAdapter().getView(0, null, history).findViewById(R.id.text_history)));
		history.performItemClick(null, 0, 0);
		waitLoaded();
		assertEquals(Arrays.asList("海景酒店"), storeNames(ptrList(search)));
	}

	@Test
	public void storeDetailShareCallAndMap() throws Exception {
		ZSBStoreApplication.USER = null;
		StoreActivity store = openStore("S001");
		assertEquals("陶陶居酒家", text(store.findViewById(R.id.store_title)));
		assertEquals("广州市荔湾区第十甫路20号", text(store.findViewById(R.id.store_addr)));
		assertEquals("4.5分", text(store.findViewById(R.id.store_star_count)));
		assertEquals(R.drawable.b_qx2_blod, resId(store.findViewById(R.id.item_store_star_fourth)));
		assertEquals(2, ((ViewPager) store.findViewById(R.id.store_img)).getAdapter().getCount());
		// 首条评论
		assertEquals("虾饺很鲜，服务也好。", text(store.findViewById(R.id.comment_content)).replace("评论内容:", ""));
		// 活动6个，多于5个时显示"查看更多"
		ListView acts = (ListView) store.findViewById(R.id.mlistview_active);
		assertEquals(6, acts.getAdapter().getCount());
		store.findViewById(R.id.see_more_active).performClick();
		Intent more = next(store, MoreActiveActivity.class);
		MoreActiveActivity moreActive = Robolectric.buildActivity(MoreActiveActivity.class, more).setup().get();
		assertEquals(6, ((ListView) moreActive.findViewById(R.id.mlistview)).getAdapter().getCount());
		// 未登录收藏：提示登录
		store.findViewById(R.id.action_add_collect).performClick();
		assertEquals("请登录后操作", ShadowToast.getTextOfLatestToast());
		// 分享到QQ空间：对话框关闭，提示结果
		store.findViewById(R.id.action_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.share_qzone).performClick();
		// Runs the main-looper tasks queued by the share click, so the dismissal and result toast
		// exist before they are checked.
		ShadowLooper.idleMainLooper();
		assertFalse(share.isShowing());
		assertEquals("QZONE 分享成功啦", ShadowToast.getTextOfLatestToast());
		// 电话：选号码拨号
		store.findViewById(R.id.store_tel_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.selete_two).performClick();
		// The second entry of the number dialog yields ACTION_DIAL, which opens the dialer with
		// the number filled in rather than placing the call.
		Intent dial = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:020-81396111", dial.getDataString());
		// 地图
		store.findViewById(R.id.store_map).performClick();
		StoreDetail detail = (StoreDetail) next(store, MapNewActivity.class).getSerializableExtra("store");
		assertEquals("S001", detail.getMerchant_id());
	}

	@Test
	public void collectAndUncollect() throws Exception {
		login("13800000001", "123456");
		StoreActivity store = openStore("S002");
		View collect = store.findViewById(R.id.action_add_collect);
		collect.performClick();
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.b_collect_suc2, resId(collect));
		// 重新进入仍是已收藏；再点取消
		store = openStore("S002");
		collect = store.findViewById(R.id.action_add_collect);
		assertEquals(R.drawable.b_collect_suc2, resId(collect));
		collect.performClick();
		waitUntil(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.b_collect2, resId(collect));
	}

	@Test
	public void mapShowsThreeRoutes() throws Exception {
		startMain();
		ZSBStoreApplication.USER = null;
		StoreActivity store = openStore("S001");
		store.findViewById(R.id.store_map).performClick();
		MapNewActivity map = Robolectric.buildActivity(MapNewActivity.class, next(store, MapNewActivity.class))
				.setup().get();
		AMap aMap = ((MapView) map.findViewById(R.id.map_map)).getMap();
		// minutes[i] pairs with ids[i]: 0 is transit, 1 walking, 2 driving, so the final check
		// reads driving < transit < walking.
		int[] minutes = new int[3];
		// 先公交、步行，再切回驾车
		int[] ids = {R.id.map_btn_transit, R.id.map_btn_walk, R.id.map_btn_driving};
		for (int i = 0; i < 3; i++) {
			map.findViewById(ids[i]).performClick();
			ShadowLooper.idleMainLooper();
			String t = text(map.findViewById(ids[i]));
			assertTrue(t, t.matches("约\\d+分钟"));
			// Keeps only the digits of a label such as 约25分钟, giving 25; the regex above allows
			// just one run of digits.
			minutes[i] = Integer.parseInt(t.replaceAll("\\D", ""));
			// 起点、终点两个标记都画在地图上
			assertEquals(2, aMap.getMapScreenMarkers().size());
		}
		// 起点是定位到的位置
		for (Marker m : aMap.getMapScreenMarkers())
			if ("起点".equals(m.getTitle()))
				assertEquals(23.129163, m.getPosition().latitude, 1e-6);
		// 驾车最快，步行最慢
		assertTrue(minutes[2] < minutes[0] && minutes[0] < minutes[1]);
	}

	@Test
	public void myCollectListsAndOpensStore() throws Exception {
		login("13800000001", "123456");
		MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		waitLoaded();
		ListView list = ptrList(collect);
		// Compared as sets, so the order the collection returns in is not tested, yet both names
		// must be present and no other.
		assertEquals(new HashSet<>(Arrays.asList("陶陶居酒家", "健身工坊")), new HashSet<>(storeNames(list)));
		// 点第二行（位置0是列表头）
		list.performItemClick(null, 2, 0);
		// The expected id comes from adapter item 1 because the set check leaves row order open;
		// list position 2 is that item behind the header.
		String id = ((Store) inner(list).getItem(1)).getMerchant_id();
		assertEquals(id, next(collect, StoreActivity.class).getStringExtra("id"));
	}

	/** 活动行复用给没有图的活动时，显示默认图而不是上一条的图 */
	@Test
	public void activityRowWithoutThumbnailShowsDefaultIcon() throws Exception {
		StoreActivity store = openStore("S001");
		ListView acts = (ListView) store.findViewById(R.id.mlistview_active);
		View row = acts.getAdapter().getView(0, null, acts);
		ImageView logo = (ImageView) row.findViewById(R.id.image_logo);
		// Row 0 must first show a loaded picture, not the default icon, so the reuse below starts
		// from a row holding another image.
		waitUntil(() -> logo.getDrawable() != null && shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.image_defaulticon);
		// Index of the first activity with an empty thumbnail; it must come after row 0, which has
		// just loaded a picture.
		int bare = 0;
		while (!"".equals(((StoreDetail.Marketing_statements) acts.getAdapter().getItem(bare)).getThumbnail()))
			bare++;
		// Passing row as convert view makes the adapter rebind the same view, as scrolling does,
		// so its logo must switch to the default icon.
		acts.getAdapter().getView(bare, row, acts);
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.image_defaulticon, resId(logo));
	}

	@Test
	public void storeSearchQuickTypingAndFailedLoad() throws Exception {
		StoreSearchActivity search = Robolectric.buildActivity(StoreSearchActivity.class).setup().get();
		EditText et = (EditText) search.findViewById(R.id.et_search);
		ListView list = ptrList(search);
		// 逐字输入：只显示最后输入内容的结果
		et.setText("酒");
		et.setText("酒店");
		waitUntil(() -> storeNames(list).contains("海景酒店"));
		// Real time lets a slower reply for 酒 arrive and be posted; had it been shown, 陶陶居酒家 would
		// join the list and the exact check fails.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("海景酒店"), storeNames(list));
		// 上拉失败、断网下拉：刷新都结束
		failRequests(true);
		assertFalse(pull(search, true));
		// Failure is switched off before going offline, so the next pull meets only the missing
		// network.
		failRequests(false);
		setNetwork(false);
		assertFalse(pull(search, false));
		setNetwork(true);
	}

	@Test
	public void myCollectPullsEndOfflineOrFailing() throws Exception {
		login("13800000001", "123456");
		MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		waitLoaded();
		ListView list = ptrList(collect);
		// 上拉、下拉失败，断网下拉：刷新都结束；断网后点"无数据"行
		failRequests(true);
		assertFalse(pull(collect, true));
		assertFalse(pull(collect, false));
		failRequests(false);
		setNetwork(false);
		assertFalse(pull(collect, false));
		// Position 1 is the row after the header, here the 无数据 row; nothing is asserted, so the
		// click need only complete without throwing.
		list.performItemClick(null, 1, 0);
		setNetwork(true);
	}
}
