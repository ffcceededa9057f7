/*
 * Shows a paged list of activities for the template title passed in the "name" extra, and opens
 * the tapped one in WebActivity with member credentials added to its URL. onCreate loads page 1
 * through doHomeStore. Pulling down resets to page 1, and pulling up asks for the next page. Each
 * server reply goes to loadMyOrder, which adds the new rows to mlist. It also enables pull-up only
 * while more pages remain. indexPage is shared state: it is moved forward before a request and
 * moved back when the request fails.
 */
package com.evdelia.msmkapp_member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.adapter.GrabOrderAdapter;
import com.evdelia.msmkapp_member.entity.ActiveItem;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;
import com.evdelia.msmkapp_member.utils.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SeeMoreActiveActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {
	private TextView include_action_title;
	private PullToRefreshListView pull_to_refresh;
	private ListView mlistview;
	/**
	 * Rows loaded so far, across all pages. Once the first page arrives, the adapter holds this
	 * same list, and it is set to null when there is no network.
	 */
	private List<ActiveItem> mlist;//列表
	private GrabOrderAdapter adapter;
	/**
	 * Page size, sent as "count" and used to work out the total page count.
	 */
	private int rows=10;
	/**
	 * Page currently requested or shown, starting at 1. sendLoadBusiness changes it before calling
	 * doHomeStore.
	 */
	private int indexPage = 1;//第几页
	private String name="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		// Read before initview, because it is used both as the screen title and as the
		// "template_title" filter in each request.
		name=getIntent().getStringExtra("name");
		initview();
		init();
		ZSBStoreApplication.mactivity.add(this);
		// First load. Later pages come only from the pull-to-refresh callbacks.
		doHomeStore(indexPage);
	}

	private void initview() {
		include_action_title=(TextView) findViewById(R.id.include_action_title);
		include_action_title.setText(name);
		
		pull_to_refresh=(PullToRefreshListView) findViewById(R.id.pull_to_refresh);
		// BOTH allows pull-down refresh and pull-up paging at once. loadMyOrder narrows this to
		// PULL_FROM_START once the last page is shown.
		pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
		mlistview = pull_to_refresh.getRefreshableView();
		pull_to_refresh.setOnRefreshListener(this);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> parmaters = new HashMap<String, String>();
				Intent  intent=new Intent(SeeMoreActiveActivity.this,WebActivity.class);
				parmaters.put("memberId", ZSBStoreApplication.USER.getMember_id());//用户id
				parmaters.put("token", ZSBStoreApplication.USER.getToken());//token
				// Data rows are taken as position minus one, so tapping position 3 opens
				// mlist.get(2).
				parmaters.put("marketing_id", mlist.get(position-1).getMarketing_id());
				parmaters.put("transfer", "Android");
				// The query string built from the map is appended to the item's own participate
				// URL.
				String url =mlist.get(position-1).getUrl_participate()+HttpConnUtil.getUrl(parmaters);
				intent.putExtra("url", url);
				intent.putExtra("title", "活动详情");
				startActivity(intent);
			}
		});
		
	}

	private void init() {
		// The time is formatted once here, so the "last updated" text shows when the screen was
		// set up, not the time of each refresh.
		String label = DateUtils.formatDateTime(SeeMoreActiveActivity.this, System.currentTimeMillis()
				,DateUtils.FORMAT_SHOW_TIME |DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		// (true, false) picks the pull-down layout only. The (false, true) call below picks the
		// pull-up layout.
		ILoadingLayout startLabels = pull_to_refresh.getLoadingLayoutProxy(true, false);
		// 设置下拉刷新文本
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
		startLabels.setLastUpdatedLabel("上次更新:"+label);
		// 上拉加载样式设置
		ILoadingLayout endLabels = pull_to_refresh.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Requests one page of activities. The success path hands the parsed rows to loadMyOrder. The
	 * failure path moves indexPage back so the next pull-up asks for the same page again.
	 */
	public void doHomeStore(int page) {
		showPro(SeeMoreActiveActivity.this, false);// 显示请稍等
		Map<String, String> parmaters = new HashMap<String, String>();
		parmaters.put("merchant_name", "");
		parmaters.put("template_title", name);
		parmaters.put("page", "" + page);
		parmaters.put("count", "" + rows);
		// 拼接网络URL
		String url = "http://api.member-service.example/serviceForApps/member/memberBaseInfo/memberMartetingStatement"
				+ HttpConnUtil.getUrl(parmaters);
		JsonObjectRequest storeRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						stopPro();// 取消请稍等
						try {
							int result_code = response.getInt("result_code");
							String result_info = response.getString("result_info");

							// Only result_code 1 counts as success. Any other code keeps the rows
							// already shown, turns off pull-up and shows the server's result_info.
							if (result_code == 1) {
								int total = response.getInt("totalCount");
								Gson gson = new Gson();
								JsonParser parser = new JsonParser();
								// 获取rows数组
								JsonArray Jarray = parser.parse(response.getString("rows")).getAsJsonArray();
								List<ActiveItem> packets = new ArrayList<ActiveItem>();
								for (JsonElement storejson : Jarray) {
									ActiveItem cse = gson.fromJson(storejson, ActiveItem.class);
									packets.add(cse);
								}
								// Rounds up. For example, totalCount 25 with rows 10 gives (25 +
								// 9) / 10 = 3 pages.
								int total_page = (total + rows - 1) / rows;
								loadMyOrder(total_page, packets);
							}else{
								 loadMyOrder(1, null);
								 showToast(SeeMoreActiveActivity.this, result_info);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						stopPro();// 取消请稍等
						pull_to_refresh.onRefreshComplete();
						// For example, if a pull-up moved indexPage to 3 and page 3 fails,
						// indexPage goes back to 2.
						indexPage = page - 1;// 没取到这一页，页号退回
						showToast(SeeMoreActiveActivity.this, getResources().getString(R.string.network_error_null));
					}
				});
		storeRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(storeRequest);
	}

	/**
	 * Ends the refresh animation and merges one page into the list. A null or empty page keeps the
	 * current rows and allows only pull-down.
	 */
	public void loadMyOrder(int page_total, List<ActiveItem> stores) {
		pull_to_refresh.onRefreshComplete();
		if (stores == null || stores.isEmpty()) {
			// A new adapter is built over the existing mlist, which may be null or already cleared
			// by a pull-down.
			adapter = new GrabOrderAdapter(this, mlist);// 下一页为空时保留已显示的数据
			pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mlistview.setAdapter(adapter);
		} else {
			pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
			if (mlist != null) {
				mlist.addAll(stores);
			} else {
				// mlist and the first adapter share this same list object, so later addAll calls
				// also change what the adapter holds.
				mlist = stores;
			}
			// 第一次不为空控制
			if (adapter == null) {
				// 第一次
				adapter = new GrabOrderAdapter(this, stores);
				mlistview.setAdapter(adapter);
			} else {
				// 更新列表
				adapter.setStores(mlist);
			}
			// Pull-up stays enabled only while the current page is below the total. For example,
			// indexPage 3 of 3 allows pull-down only.
			if ((indexPage == page_total) || stores.isEmpty()) {
				// 最后一页
				pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
			}

			// Scrolls to the first new row. For example, with 10 old rows plus 10 new ones, the
			// selection is 20 - 10 = 10.
			mlistview.setSelection(mlist.size() - stores.size());
		}
	}
	
	/*
	 * isLoad true:加载下一页 false:刷新第一页
	 */
	public void sendLoadBusiness(boolean isLoad) {
		// Without a network, the list is emptied instead of making a request, and indexPage is
		// left unchanged.
		if (!NetworkUtil.CheckNet(this)) {
			pull_to_refresh.onRefreshComplete();
			mlist = null;
			if (adapter == null) {
				// 第一次
				adapter = new GrabOrderAdapter(this, null);
				mlistview.setAdapter(adapter);
			} else {
				// 更新列表
				adapter.setStores(null);
			}
		} else {
			if (isLoad) {
				// 下一页
				indexPage += 1;
				doHomeStore(indexPage);
			} else {
				// 刷新
				indexPage = 1;
				doHomeStore(indexPage);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZSBStoreApplication.mactivity.remove(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Rows are cleared before the request, so page 1 is added to an empty list rather than
		// after the old rows.
		if(mlist != null && !mlist.isEmpty()){
			mlist.clear();
			adapter.notifyDataSetChanged();
		}
		sendLoadBusiness(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		sendLoadBusiness(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
 		default:
			break;
		}
	}

}
