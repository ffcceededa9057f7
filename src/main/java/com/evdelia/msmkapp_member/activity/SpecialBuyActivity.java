/*
 * Shows a paged list of special-buy products in a pull-to-refresh list. onCreate fetches page 1.
 * Pulling down clears the list and reloads page 1, and pulling up advances indexPage and fetches
 * the next page. doHomeStore requests a page of rows items and parses "rows" with Gson into
 * SpecialBuy objects. It derives the page count from totalCount and passes both to loadMyOrder,
 * which appends to mlist, refreshes the adapter and keeps pull-up enabled only while pages remain.
 * indexPage is shared: sendLoadBusiness moves it before each request and the error callback steps
 * it back. Tapping an item opens WebActivity on that product's detail URL.
 */
package com.evdelia.msmkapp_member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.adapter.SpecialBuyAdapter;
import com.evdelia.msmkapp_member.entity.SpecialBuy;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;
import com.evdelia.msmkapp_member.utils.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialBuyActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

	private PullToRefreshListView pull_to_refresh;
	private SpecialBuyAdapter adapter;
	private ListView mlistview;
	private TextView include_action_title;
	
	/**
	 * Page size, sent as "count" and used to turn totalCount into a page count.
	 */
	private int rows = 10;
	private List<SpecialBuy> mlist;
	/**
	 * One-based number of the page most recently requested.
	 */
	private int indexPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		initview();
		init();
		ZSBStoreApplication.mactivity.add(this);
		doHomeStore(indexPage);
	}
	
	private void initview() {
		include_action_title = (TextView) findViewById(R.id.include_action_title);
		include_action_title.setText("特购攻略");
		
		View footer = LayoutInflater.from(this).inflate(R.layout.layout_balance_list_footer, null);
		TextView text_home_fun = (TextView) footer.findViewById(R.id.text_home_fun);
		text_home_fun.setText("更多精彩，敬请期待!");
		text_home_fun.setBackgroundResource(R.color.white);
		
		pull_to_refresh = (PullToRefreshListView) findViewById(R.id.pull_to_refresh);
		pull_to_refresh.setMode(Mode.BOTH);// 设置模式
		mlistview = pull_to_refresh.getRefreshableView();
		pull_to_refresh.setOnRefreshListener(this);
		// The footer sits after the data rows, so its click position falls past the end of mlist
		// and is ignored by the bounds check below.
		mlistview.addFooterView(footer);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the pull-to-refresh header
				int index = position - 1;
				// For example, with 10 items the footer reports position 11, giving index 10,
				// which is not below mlist.size() and returns early.
				if (mlist == null || index < 0 || index >= mlist.size()) {
					return;
				}
				Map<String, String> parmaters = new HashMap<String, String>();
				Intent intent = new Intent(SpecialBuyActivity.this, WebActivity.class);
				parmaters.put("memberId", ZSBStoreApplication.USER.getMember_id());
				parmaters.put("token", ZSBStoreApplication.USER.getToken());
				parmaters.put("transfer", "Android");
				// The member id, token and "Android" transfer flag are appended to the item's own
				// detail URL.
				String url = mlist.get(index).getProduct_detail_url() + HttpConnUtil.getWebUrl(parmaters);
				intent.putExtra("url", url);
				intent.putExtra("title", "特购商家");
				startActivity(intent);
			}
		});
	}
	
	private void init() {
		// Formatted once here, so the last-updated label keeps the time the screen was opened.
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		// 设置头部显示加载视图设置
		ILoadingLayout startLabels = pull_to_refresh.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
		startLabels.setLastUpdatedLabel("上次更新:" + label);

		// 设置底部加载的文字显示
		ILoadingLayout endLabels = pull_to_refresh.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void doHomeStore(int page) {
		// The progress indicator is cleared by stopPro in both the success and error callbacks.
		showPro(this, false);
		Map<String, String> parmaters = new HashMap<String, String>();
		parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());
		parmaters.put("page", page + "");
		parmaters.put("count", rows + "");

		String url = "http://www.shop-service.example/serviceForApps/member/memberUtil/memberQueryProductCategory"
				+ HttpConnUtil.getUrl(parmaters);
		JsonObjectRequest specialListRequest = new JsonObjectRequest(
				Method.GET, url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						stopPro();
						try {
							int result_code = response.getInt("result_code");
							String result_info = response
									.getString("result_info");
							if (result_code == 1) {
								int total = response.getInt("totalCount");
								Gson gson = new Gson();
								JsonParser parser = new JsonParser();
								JsonArray Jarray = parser.parse(
										response.getString("rows"))
										.getAsJsonArray();
								List<SpecialBuy> packets = new ArrayList<SpecialBuy>();
								for (JsonElement element : Jarray) {
									SpecialBuy cse = gson.fromJson(element,
											SpecialBuy.class);
									packets.add(cse);
								}
								// Ceiling division: 25 items at 10 per page give (25 + 9) / 10 = 3
								// pages, and 0 items give 0.
								int total_page = (total + rows -1)/rows;
								loadMyOrder(total_page, packets);
							} else {
								// Passing null leaves rows already shown in place, or installs an
								// empty adapter if there are none.
								loadMyOrder(1, null);
								showToast(SpecialBuyActivity.this, result_info);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopPro();
						pull_to_refresh.onRefreshComplete();
						// A failed page 3 resets indexPage to 2, so the next pull-up asks for page
						// 3 again; a failed page 1 leaves 0, and pull-up then requests page 1.
						indexPage = page - 1;// 没取到这一页，页号退回
						showToast(SpecialBuyActivity.this, getResources()
								.getString(R.string.network_error_null));
					}
				});
		specialListRequest.setRetryPolicy(HttpConnUtil
				.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(specialListRequest);
	}
	
	public void loadMyOrder(int page_total, List<SpecialBuy> stores) {
		pull_to_refresh.onRefreshComplete();
		// Only a non-empty page changes the list; an empty or null one falls to the else branch.
		if (stores != null && !stores.isEmpty()) {
			pull_to_refresh.setMode(Mode.BOTH);
			// After a pull-down mlist is empty but not null, so page 1 is appended into the
			// cleared list rather than replacing it.
			if (mlist != null) {
				mlist.addAll(stores);
			} else {
				mlist = stores;
			}
			if (adapter == null) {
				adapter = new SpecialBuyAdapter(SpecialBuyActivity.this, stores);
				mlistview.setAdapter(adapter);
			} else {
				adapter.setCard(mlist);
			}
			// With 3 pages, pages 1 and 2 keep both directions, and on page 3 only pull-down stays
			// enabled.
			if (indexPage != page_total && !stores.isEmpty()) {
				pull_to_refresh.setMode(Mode.BOTH);
			}else{
				pull_to_refresh.setMode(Mode.PULL_FROM_START);
			}
			// Moves the selection to the count of rows held before this page, e.g. 10 after a
			// second page of 10 arrives.
			mlistview.setSelection(mlist.size() - stores.size());
		} else if (mlist == null || mlist.isEmpty()) {// 下一页为空时保留已显示的数据
			adapter = new SpecialBuyAdapter(SpecialBuyActivity.this, null);
			pull_to_refresh.setMode(Mode.PULL_FROM_START);
			mlistview.setAdapter(adapter);
		}
	}
	
	public void sendLoadBusiness(boolean isLoad){
		// Without a connection, the list is dropped and an empty adapter shown; indexPage is left
		// unchanged and no request is sent.
		if (!NetworkUtil.CheckNet(this)) {
			pull_to_refresh.onRefreshComplete();
			mlist = null;
			if (adapter == null) {
				adapter = new SpecialBuyAdapter(this,
						null);
				mlistview.setAdapter(adapter);
			} else {
				adapter.setCard(null);
			}
		}else if (isLoad) {
			// Advanced before the request; the error callback steps it back if the page fails.
			indexPage++;
			doHomeStore(indexPage);
		} else {
			indexPage = 1;
			doHomeStore(indexPage);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZSBStoreApplication.mactivity.remove(this);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Clearing first makes page 1 replace the old rows instead of being appended to them;
		// adapter is non-null here because mlist only gains items alongside the adapter.
		if (mlist != null && !mlist.isEmpty()) { mlist.clear(); adapter.notifyDataSetChanged(); }
		sendLoadBusiness(false);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		sendLoadBusiness(true);
	}

	@Override
	public void onClick(View v) {
	}
}
