/*
 * Robolectric tests for the friend-circle feed, post detail, image viewer, publishing, deleting
 * and the in-app web page, run against the stub back end at API. Most tests call openFeed, which
 * logs in as member M0001 and waits for the first page. They then drive views by clicking or by
 * calling the fragment's pull callbacks directly, and check both the adapter and the back end's
 * JSON through server(). publish() creates posts straight over HTTP so that a test owns a post it
 * may delete. Failure cases use failRequests, setNetwork or a stopped shared queue to check that
 * late or failed replies do not crash the screens.
 */
package com.evdelia.msmkapp_member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdelia.msmkapp_member.activity.DynamicDetailActivity;
import com.evdelia.msmkapp_member.activity.FriendCircleActivity;
import com.evdelia.msmkapp_member.activity.ImagePagerActivity;
import com.evdelia.msmkapp_member.activity.MainActivity;
import com.evdelia.msmkapp_member.activity.PublishActivity;
import com.evdelia.msmkapp_member.activity.StoreActivity;
import com.evdelia.msmkapp_member.activity.WebActivity;
import com.evdelia.msmkapp_member.activity.ZSBStoreApplication;
import com.evdelia.msmkapp_member.adapter.DtCommentAdapter;
import com.evdelia.msmkapp_member.adapter.FriendsCircleAdapter;
import com.evdelia.msmkapp_member.entity.FirendCircle;
import com.evdelia.msmkapp_member.fragment.FriendDtFragment;
import com.evdelia.msmkapp_member.utils.RelativeDateFormat;
import com.evdelia.msmkapp_member.view.RoundProgressBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/**
 * 朋友圈（宿主启动）与网页界面
 */
public class FriendWebTest extends AppTestBase {

	/**
	 * Base path of the stub's dynamic-post endpoints. server(), flags() and publish() append an
	 * action name and a query string to it.
	 */
	private static final String API = "http://www.member-service.example/serviceForApps/member/memberDynamic/";

	@Test
	public void feedPagesAndTogglesLikeAndCollect() throws Exception {
		FriendCircleActivity a = openFeed();
		// The first page holds 10 rows.
		assertEquals(10, rows(a).getCount());
		// count=1 keeps the reply small, since only totalCount is read. The pull-up that follows
		// must bring the adapter up to exactly this number.
		int total = server("requestDynamicList?member_id=M0001&page=1&count=1").getInt("totalCount");
		fragment(a).onPullUpToRefresh(null);
		waitUntil(() -> rows(a).getCount() == total);
		// The text expected at the last index shows that the second page was appended after the
		// first one.
		assertEquals("女神节快乐！", item(a, total - 1).getDynamic_state_des());

		// D001：小明已赞、已收藏；点一下取消，再点一下恢复
		int i = indexOf(a, "D001");
		// getView binds a fresh row view. Its click handlers change the adapter's item and this
		// row's zan TextView in place.
		View row = rows(a).getView(i, null, list(a));
		TextView zan = (TextView) row.findViewById(R.id.text_zan_number);
		int n = item(a, i).getPraise_count();
		row.findViewById(R.id.action_add_zan).performClick();
		row.findViewById(R.id.action_add_collect).performClick();
		// The row updates at once, before any reply. For example, a praise count of 5 shows "4"
		// after the first click and "5" after the second. The back end state is checked separately
		// through flags().
		assertEquals(n - 1 + "", zan.getText().toString());
		assertEquals("0", item(a, i).getIs_collect());
		// "00" means that on the back end the member has neither praised nor collected D001 once
		// both requests have arrived.
		waitUntil(() -> "00".equals(flags("D001")));
		row.findViewById(R.id.action_add_zan).performClick();
		row.findViewById(R.id.action_add_collect).performClick();
		assertEquals(n + "", zan.getText().toString());
		assertEquals("1", item(a, i).getIs_praise());
		// The second pair of clicks must bring the back end back to praised and collected.
		waitUntil(() -> "11".equals(flags("D001")));
	}

	@Test
	public void postOpensDetailWithComments() throws Exception {
		FriendCircleActivity a = openFeed();
		int i = indexOf(a, "D001");
		// The list view counts one header row before the adapter rows, so the adapter index i sits
		// at list position i + 1.
		list(a).performItemClick(null, i + 1, i);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(DynamicDetailActivity.class.getName(), open.getComponent().getClassName());
		DynamicDetailActivity d = Robolectric.buildActivity(DynamicDetailActivity.class, open).setup().get();
		ListView comments = ((PullToRefreshListView) d.findViewById(R.id.pull_to_refresh)).getRefreshableView();
		// Comments load with a request, and the adapter is set only when the reply arrives.
		waitUntil(() -> comments.getAdapter() != null);
		DtCommentAdapter adapter = (DtCommentAdapter) ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter();
		assertEquals(3, adapter.getCount());
		View reply = adapter.getView(1, null, comments);
		// Row 1 is a reply, so its name line joins the replier and the person replied to with
		// "回复".
		assertEquals("阿芳 回复 小明", text(reply, R.id.dt_comment_name));
		assertEquals("下次一起去。", text(reply, R.id.dt_comment_content));
		// The expected time text is built with the same RelativeDateFormat, so the assertion holds
		// whatever the current clock says.
		String when = RelativeDateFormat.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-10 21:00:00"));
		assertEquals(when, text(reply, R.id.dt_comment_time));
	}

	@Test
	public void pictureLongPressSavesJpeg() throws Exception {
		FriendCircleActivity a = openFeed();
		View row = rows(a).getView(indexOf(a, "D002"), null, list(a));
		row.findViewById(R.id.iv_oneimage).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), open.getComponent().getClassName());
		ImagePagerActivity p = Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
		// "1/1" reads as image 1 of 1, because D002 has a single picture.
		assertEquals("1/1", text(p.getWindow().getDecorView(), R.id.include_action_title));
		View photo = p.findViewById(R.id.item_photo_img);
		// The progress view is hidden when the image has finished loading, and the long-press save
		// needs a loaded bitmap.
		waitUntil(() -> p.findViewById(R.id.item_photo_progress).getVisibility() == View.GONE);

		// 长按（按下不放）弹出“保存到手机”
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, with no UP. Idling the looper for one second lets the
		// long-press timeout fire.
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		TextView save = (TextView) pop.getContentView().findViewById(R.id.item_popupwindows_Photo);
		assertEquals("保存到手机", save.getText().toString());
		save.performClick();
		// The toast text is a fixed prefix followed by the saved path, so removing the prefix
		// leaves the path.
		String path = ShadowToast.getTextOfLatestToast().replace("保存成功 路径为:", "");
		byte[] jpg = Files.readAllBytes(new File(path).toPath());
		// The first two bytes are combined big-endian. For example, 0xFF and 0xD8 give (0xFF << 8)
		// | 0xD8 = 0xFFD8, the JPEG start-of-image marker.
		assertEquals(0xFFD8, ((jpg[0] & 0xFF) << 8) | (jpg[1] & 0xFF)); // JPEG
		assertTrue(BitmapFactory.decodeByteArray(jpg, 0, jpg.length).getWidth() > 0);
	}

	@Test
	public void publishReloadsFeedWithNewPostFirst() throws Exception {
		FriendCircleActivity a = openFeed();
		// 发布按钮（列表行里也有同名的删除按钮）
		((ViewGroup) fragment(a).getView()).getChildAt(1).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PublishActivity.class.getName(), started.intent.getComponent().getClassName());
		PublishActivity p = Robolectric.buildActivity(PublishActivity.class, started.intent).setup().get();
		String content = "今天天气不错 " + System.currentTimeMillis();
		((EditText) p.findViewById(R.id.publish_content)).setText(content);
		p.findViewById(R.id.include_action_btn).performClick();
		// PublishActivity finishes itself once the back end has accepted the post.
		waitUntil(p::isFinishing);
		assertEquals(10002, shadowOf(p).getResultCode());
		// The test expects the unfiltered list's first row to be the post just made.
		assertEquals(content, server("requestDynamicList?page=1&count=1").getJSONArray("rows")
				.getJSONObject(0).getString("dynamic_state_des"));

		// Handing the result back to the feed triggers its reload. The wait needs both a full
		// first page and the new post at index 0.
		shadowOf(a).receiveResult(started.intent, 10002, null);
		waitUntil(() -> rows(a).getCount() == 10 && content.equals(item(a, 0).getDynamic_state_des()));
		View first = rows(a).getView(0, null, list(a));
		assertEquals("刚刚", text(first, R.id.time));
		// The delete icon shows only on the logged-in member's own posts.
		assertEquals(View.VISIBLE, first.findViewById(R.id.image_delete).getVisibility());
	}

	@Test
	public void deleteOwnPostRemovesItAndReloads() throws Exception {
		// The post is made before the feed opens, so that it is already part of the first page.
		String id = publish("要删除的动态");
		FriendCircleActivity a = openFeed();
		deleteFromFeed(a, id);
	}

	@Test
	public void deleteOwnPostFromDetail() throws Exception {
		String id = publish("详情里删除");
		FriendCircleActivity a = openFeed();
		int i = indexOf(a, id);
		// Same header offset: list position i + 1 for adapter index i.
		list(a).performItemClick(null, i + 1, i);
		DynamicDetailActivity d = Robolectric.buildActivity(DynamicDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// In the detail screen the post itself sits in a nested ListView with id mlistview, inside
		// the refreshable comment list.
		ListView post = (ListView) ((PullToRefreshListView) d.findViewById(R.id.pull_to_refresh))
				.getRefreshableView().findViewById(R.id.mlistview);
		post.getAdapter().getView(0, null, post).findViewById(R.id.image_delete).performClick();
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Searches the raw JSON text for the quoted id. A result of -1 means no field value equals
		// the deleted id.
		assertEquals(-1, server("requestDynamicList?page=1&count=100").toString().indexOf("\"" + id + "\""));
	}

	/** 首页数据到达前断网下拉（FriendDtFragment 无网分支建的适配器），之后删除自己的动态不崩溃 */
	@Test
	public void deleteAfterOfflinePullBeforeFirstPage() throws Exception {
		String id = publish("断网下拉后删除");
		login("13800000001", "123456");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		ActivityController<FriendCircleActivity> c = Robolectric.buildActivity(FriendCircleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendCircleActivity.class)).create().start();
		// create().start() builds the fragment without resuming it. The offline pull-down
		// therefore runs the no-network branch before any first page has arrived.
		shadowOf(cm).setActiveNetworkInfo(null);
		fragment(c.get()).onPullDownToRefresh(null);
		shadowOf(cm).setActiveNetworkInfo(online);
		// With the network back, resuming starts the normal first-page load.
		c.resume().visible();
		// The delete below needs the published post to be in the list first.
		waitUntil(() -> indexOf(c.get(), id) >= 0);
		deleteFromFeed(c.get(), id);
	}

	@Test
	public void webPageJobs() throws Exception {
		// 我的 -> 帮助中心
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.text_tabbar_mine).performClick();
		// Idling lets the Mine tab's fragment attach before its help-center row is looked up.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.Mine_Layout_bzcenter).performClick();
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());

		WebActivity w = Robolectric.buildActivity(WebActivity.class, help).setup().get();
		assertEquals("帮助中心", text(w.getWindow().getDecorView(), R.id.include_action_title));
		WebView web = (WebView) w.findViewById(R.id.webView);
		// The WebView must have loaded exactly the URL passed in the intent's "url" extra.
		assertEquals(help.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		RoundProgressBar pb = (RoundProgressBar) w.findViewById(R.id.roundProgressBar2);
		// Calls the chrome client directly to simulate load progress. The bar's progress value is
		// read by reflection.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
		assertEquals(60, (int) ReflectionHelpers.getField(pb, "progress"));
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(100, (int) ReflectionHelpers.getField(pb, "progress"));
		// At 100 the round progress bar is hidden.
		assertEquals(View.GONE, pb.getVisibility());

		// 电话、商家、订单三种链接
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A true result means the app handled the link itself instead of loading it in the
		// WebView. For a tel: link it starts a dial intent.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:02088886666"));
		Intent dial = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02088886666", dial.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web,
				"http://www.member-app.example/CEndForBrowser/loginregister/shop-list.html?city=gz&merchantid=S001"));
		Intent shop = shadowOf(w).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), shop.getComponent().getClassName());
		// A store link opens StoreActivity with the merchantid parameter as the "id" extra.
		assertEquals("S001", shop.getStringExtra("id"));
		assertTrue(client.shouldOverrideUrlLoading(web,
				"http://www.member-app.example/CEndForBrowser/loginregister/me-order.html"));
		// An order link starts nothing. It finishes the web screen with result code 10003.
		assertEquals(10003, shadowOf(w).getResultCode());
		assertTrue(w.isFinishing());
	}

	// ---------------------------------------------------------------- 辅助

	private static FriendCircleActivity openFeed() throws Exception {
		// login() clears USER and waits until the login reply has stored the member.
		login("13800000001", "123456");
		FriendCircleActivity a = Robolectric.buildActivity(FriendCircleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendCircleActivity.class)).setup().get();
		// The adapter is set only when the first page has arrived.
		waitUntil(() -> list(a).getAdapter() != null);
		return a;
	}

	/** 点自己动态的删除按钮：提示成功，列表重新加载且不再有这条，后台也没有了 */
	private static void deleteFromFeed(FriendCircleActivity a, String id) throws Exception {
		// The post must already be in the adapter. getView then binds its row.
		View row = rows(a).getView(indexOf(a, id), null, list(a));
		assertEquals(View.VISIBLE, row.findViewById(R.id.image_delete).getVisibility());
		row.findViewById(R.id.image_delete).performClick();
		// Waits for both the success toast and a reloaded first page of 10 rows, so the check on
		// the next line reads the new data.
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows(a).getCount() == 10);
		assertEquals(-1, indexOf(a, id));
		assertEquals(-1, server("requestDynamicList?page=1&count=100").toString().indexOf("\"" + id + "\""));
	}

	private static ListView list(FriendCircleActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh)).getRefreshableView();
	}

	private static FriendDtFragment fragment(FriendCircleActivity a) {
		return (FriendDtFragment) a.getSupportFragmentManager().findFragmentByTag("dtFragment");
	}

	private static FriendsCircleAdapter rows(FriendCircleActivity a) {
		return (FriendsCircleAdapter) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	private static FirendCircle item(FriendCircleActivity a, int i) {
		return (FirendCircle) rows(a).getItem(i);
	}

	private static int indexOf(FriendCircleActivity a, String id) {
		// The adapter is checked for null and re-read on every pass, so a poll inside waitUntil
		// sees a reload as it happens.
		for (int i = 0; list(a).getAdapter() != null && i < rows(a).getCount(); i++) {
			try {
				if (id.equals(item(a, i).getDynamic_state_id()))
					return i;
			} catch (RuntimeException noData) {
				// Any RuntimeException while reading an item gives -1, so a waitUntil poll simply
				// tries again later.
				return -1;
			}
		}
		return -1;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** 后台里小明对这条动态的 赞+收藏 标记，如 "11" */
	private static String flags(String id) throws Exception {
		// Passing member_id makes the back end report is_praise and is_collect for that member.
		JSONArray rows = server("requestDynamicList?member_id=M0001&page=1&count=100").getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			if (id.equals(r.getString("dynamic_state_id")))
				return r.getString("is_praise") + r.getString("is_collect");
		}
		// null when the id is missing. null never equals "00" or "11", so a wait on it runs on
		// until it times out.
		return null;
	}

	/** 直接在后台以小明的身份发一条动态，返回其 id */
	private static String publish(String content) throws Exception {
		// The text is URL-encoded as UTF-8 because it travels in the query string.
		HttpURLConnection c = (HttpURLConnection) new URL(API + "publishDynamicState?member_id=M0001&content="
				+ URLEncoder.encode(content, "UTF-8")).openConnection();
		c.setRequestMethod("POST");
		// The reply JSON carries the new post's dynamic_state_id.
		return read(c.getInputStream()).getString("dynamic_state_id");
	}

	private static JSONObject server(String query) throws Exception {
		return read(new URL(API + query).openStream());
	}

	private static JSONObject read(InputStream in) throws Exception {
		try (Scanner s = new Scanner(in, "UTF-8")) {
			// The "\A" delimiter makes next() return the whole stream as one token.
			// try-with-resources closes the stream.
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	@Test
	public void postCommentsEmptyNextPageOfflineAndFailedLoad() throws Exception {
		FriendCircleActivity a = openFeed();
		int i = indexOf(a, "D001");
		list(a).performItemClick(null, i + 1, i);
		DynamicDetailActivity d = Robolectric.buildActivity(DynamicDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView comments = OrderWalletTest.list(d);
		waitUntil(() -> comments.getAdapter() != null);
		// 下一页为空：3条评论仍在
		ActiveTest.startPull(d, true);
		waitUntil(() -> !OrderWalletTest.ptr(d).isRefreshing());
		// A pull-up that returns an empty next page must leave the three loaded comments in place.
		assertEquals(3, HomeStoreTest.inner(comments).getCount());
		// With every request failing, the pull-up must still end its refreshing state.
		failRequests(true);
		ActiveTest.startPull(d, true);
		waitUntil(() -> !OrderWalletTest.ptr(d).isRefreshing());
		failRequests(false);
		setNetwork(false);
		// Offline, the pull ends at once without a request, so the assertion needs no wait.
		ActiveTest.startPull(d, false);
		assertFalse(OrderWalletTest.ptr(d).isRefreshing());
		setNetwork(true);
	}

	/** 断网下拉、列表请求失败：刷新和进度框都收起；列表、删除的应答在离开后才到也不崩溃 */
	@Test
	public void refreshEndsOnFailureAndLeaveBeforeReply() throws Exception {
		FriendCircleActivity a = openFeed();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.pull_to_refresh);
		// The header's loading view is read by reflection, so the test can check that the spinner
		// hides along with the refresh state.
		View spinner = ReflectionHelpers.getField(ptr, "mHeaderLoadingView");
		setNetwork(false);
		ptr.setRefreshing(true); // 松手时的两步：转圈，再回调
		fragment(a).onPullDownToRefresh(ptr);
		// Idling runs the posted reset of the refresh view.
		ShadowLooper.idleMainLooper();
		assertFalse(ptr.isRefreshing());
		assertEquals(View.GONE, spinner.getVisibility());
		setNetwork(true);
		failRequests(true);
		ptr.setRefreshing(true);
		fragment(a).onPullDownToRefresh(ptr);
		// A toast with the app's network-error string shows that the error handler ran.
		waitUntil(() -> a.getString(R.string.network_error_null).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ptr.isRefreshing());
		assertEquals(View.GONE, spinner.getVisibility());
		// A null progressDialog field means the dialog was dismissed and the field cleared.
		assertNull(ReflectionHelpers.getField(a, "progressDialog"));
		failRequests(false);

		String id = publish("离开前删除");
		ActivityController<FriendCircleActivity> c = Robolectric.buildActivity(FriendCircleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendCircleActivity.class)).setup();
		waitUntil(() -> indexOf(c.get(), id) >= 0);
		// Stopping the queue holds the delete and list requests undispatched until the activity is
		// destroyed. Restarting it then delivers their replies late.
		ZSBStoreApplication.REQUEST_QUEUE.stop();
		rows(c.get()).getView(indexOf(c.get(), id), null, list(c.get())).findViewById(R.id.image_delete).performClick();
		fragment(c.get()).onPullDownToRefresh(null);
		c.pause().stop().destroy();
		ZSBStoreApplication.REQUEST_QUEUE.start();
		// Idles for one second of wall time so that the late replies arrive. The test passes if
		// nothing throws.
		long later = System.currentTimeMillis() + 1000;
		waitUntil(() -> System.currentTimeMillis() > later);
	}
}
