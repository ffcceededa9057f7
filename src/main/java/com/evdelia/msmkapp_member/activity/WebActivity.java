/*
 * Shows either an HTML string from the "data" extra or a page from the "url" extra in a WebView,
 * with the title from the "title" extra. For URL pages a WebViewClient catches navigation: tel
 * links open the dialer, shop-list links open StoreActivity with a merchant id parsed from the
 * query, me-order links return result 10003 and close, and anything else loads in place.
 * MyWebChromeClient drives the round progress bar and, at 100, reveals the page and runs a script
 * that removes two page elements. Back first walks the WebView history before closing.
 */
package com.evdelia.msmkapp_member.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.view.RoundProgressBar;

/**
 * 通用WebView 界面
 * 
 * 
 */
public class WebActivity extends BaseActivity {
	/** 加载的网页 */
	private WebView mWebView;
	/** 加载网页时候的进度条 */
	private RoundProgressBar pb;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		ZSBStoreApplication.mactivity.add(this);
		// Read before init, which uses it to decide whether to show the extra header button.
		isShequn = getIntent().getBooleanExtra("isShequn", false);
		init();
		loadUrl();
	}

	private TextView titleTV;
	private boolean isShequn;
	private TextView include_action_btn;

	private void init() {
		String title = getIntent().getStringExtra("title");
		titleTV = (TextView) findViewById(R.id.include_action_title);
		titleTV.setText(title);
		if (isShequn) {
			include_action_btn = (TextView) findViewById(R.id.include_action_btn);
			include_action_btn.setVisibility(View.VISIBLE);
			include_action_btn.setText("首页");
			include_action_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					WebActivity.this.finish();
				}
			});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first and only leaves the activity when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void back(View v) {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZSBStoreApplication.mactivity.remove(this);
		stopPro();
	}

	/**
	 * 启动网络请求,加载URL
	 */
	private void loadUrl() {
		pb = (RoundProgressBar) findViewById(R.id.roundProgressBar2);
		pb.setMax(100);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setSupportZoom(true); // 支持缩放
		mWebView.getSettings().setBuiltInZoomControls(true); // 显示缩放控件

		mWebView.getSettings().setUseWideViewPort(true); // 使用宽视口
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebChromeClient(new MyWebChromeClient());

		mWebView.setWebViewClient(new WebViewClient() {

			// 防止加载网页时调起系统浏览器
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// The client set above only stays in effect for HTML data; the URL branch replaces it.
		isData = getIntent().getBooleanExtra("isData", false);
		if (isData) {
			String html = getIntent().getStringExtra("data");
			// Inline HTML turns off the zoom and wide viewport that were just enabled.
			mWebView.getSettings().setSupportZoom(false);
			mWebView.getSettings().setBuiltInZoomControls(false);
			mWebView.getSettings().setUseWideViewPort(false);
			mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		} else {
			url = getIntent().getStringExtra("url");
			if (url == null) {
				showToast(this, "没有发现地址,无法连接!");
			} else {
				// Any address without "http" in it is treated as relative to the service base, so
				// "a/b.html" becomes the base followed by "a/b.html".
				if (!url.contains("http")) {
					url = "http://www.shop-app.example/serviceForApps/".concat(url);
				}
				mWebView.loadUrl(url);

				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Returning true means the WebView does not load the address itself.
						boolean flag = true;
						if (url.startsWith("tel")) {
							// Drops the four characters of "tel:", so "tel:123" dials 123.
							String phone = url.substring(4, url.length());
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else if (url.contains("loginregister/shop-list.html")) {// 跳转到商家,这个网址中携带一个id
							String id = "";
							// Takes the query from the "?" onward; for "?a=1&merchantId=42" the
							// parts are "?a=1" and "merchantId=42", giving id "42". A later
							// matching part overrides an earlier one, and with no match the id
							// stays empty.
							String tag = url.substring(url.indexOf("?"), url.length());
							String[] strs = tag.split("&");
							for (int i = 0; i < strs.length; i++) {
								if (strs[i].contains("merchantid") || strs[i].contains("merchantId")) {
									String[] strs2 = strs[i].split("=");
									id = strs2[1];
								}
							}
							Intent intent = new Intent(WebActivity.this, StoreActivity.class);
							intent.putExtra("id", id);
							startActivity(intent);
						} else if (url.contains("me-order.html")) {
							/** 代表预订需要进行回调 */
							setResult(10003);
							finish();
						} else {
							showPro(WebActivity.this, true);
							// The default returns false here, so the page loads inside the
							// WebView.
							flag = super.shouldOverrideUrlLoading(view, url);
						}
						return flag;
					}
				});

			}

		}

	}

	private boolean isData;

	/** 重写WebChromeClient，加载数据的时候显示进度条 */
	private class MyWebChromeClient extends WebChromeClient {

		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			// Progress runs from 0 to 100, matching the max set on pb.
			if (newProgress == 100) {
				mWebView.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				stopPro();
				// 这个是调用HTML的方法,并且执行
				mWebView.loadUrl("javascript:var header = document.getElementById('inner');header.remove();var span = document.getElementsByClassName('zwb_kg')[0];span.remove();");
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			// Reruns the whole setup, which looks up the views again and reloads the url or data
			// from the same intent.
			loadUrl();// 重新加载url

		} else {
			// Any other result, including a cancel, closes this page.
			finish();
		}
	}

}
