/*
 * Opens the main screen, waits for its two home lists to fill, and checks each row against the
 * JSON the same backend returns when asked directly. It then walks the visible view tree to print
 * every nonempty text and requires the home tab label among them. Finally it draws the decor view
 * into a bitmap saved as a PNG under target. serverAnswer fetches a fresh response rather than
 * reusing what the app received, so both sides must agree.
 */
package com.evdelia.msmkapp_member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelia.msmkapp_member.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * 启动（NATIVE 绘图，见 pom 的 argLine）：后台替身运行时打开主界面，打印主界面的文字并截图 target/main-screen.png
 */
public class MainScreenStartTest extends AppTestBase {

	@Test
	public void mainScreenShowsServerData() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View root = main.getWindow().getDecorView();
		final ListView grab = (ListView) root.findViewById(R.id.mlistview);
		final ListView kinds = (ListView) root.findViewById(R.id.pull_to_refresh);
		// A count above 2 means the kinds list holds more than its header and footer rows, so real
		// data has arrived rather than just an empty adapter.
		waitUntil(() -> grab.getAdapter() != null && kinds.getAdapter() != null
				&& kinds.getAdapter().getCount() > 2);

		// 首页两个列表与后台数据一致
		JSONArray statements = serverAnswer("memberInfo").getJSONArray("marketing_statements");
		assertEquals(statements.length(), grab.getAdapter().getCount());
		for (int i = 0; i < statements.length(); i++) {
			View row = grab.getAdapter().getView(i, null, grab);
			assertEquals(statements.getJSONObject(i).getString("merchant_name"), text(row, R.id.store_name));
		}
		JSONArray merchants = serverAnswer("memberGetMarketingStatement").getJSONArray("merchants");
		ListAdapter rows = kinds.getAdapter(); // 含头部和尾部
		// The adapter counts one header before and one footer after the data, so data row i sits
		// at position i + 1; for example 3 merchants give a count of 5, with data at positions 1
		// to 3.
		assertEquals(merchants.length() + 2, rows.getCount());
		for (int i = 0; i < merchants.length(); i++) {
			View row = rows.getView(i + 1, null, kinds);
			assertEquals(merchants.getJSONObject(i).getString("template_title"), text(row, R.id.active_title));
		}

		// 打印主界面文字，写截图
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("主界面：" + texts);
		assertTrue(texts.toString().contains("首页"));
		// createBitmap needs a positive width and height, so this relies on setup having laid out
		// the decor view.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("截图：" + png.getAbsolutePath());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// A hidden view is skipped with its whole subtree, so texts on invisible or gone tabs are
		// not printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append(" | ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}

	/** 直接向后台替身取首页接口的回答 */
	private static JSONObject serverAnswer(String api) throws Exception {
		InputStream in = new URL("http://www.store.example/serviceForApps/member/memberBaseInfo/" + api).openStream();
		// The \A delimiter matches only at the start of input, so next() returns the whole body as
		// one token; an empty body makes next() throw NoSuchElementException.
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(body);
	}
}
