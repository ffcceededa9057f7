/*
 * Shows the member's orders as a paged pull-to-refresh list, optionally filtered by a start and
 * end date, and opens a web page for a tapped order. Creation requests page 1 with empty dates.
 * doOrderList sends a GET through the shared Volley queue, and its response hands the parsed page
 * to loadMyOrder, which appends the rows and turns off pull-up on the last page. Pull-down
 * restarts at page 1, pull-up asks for the next page, and a completed date pair restarts at page
 * 1. indexPage, mlist, startTime and endTime are shared by all these paths, so each request
 * carries the dates last stored.
 */
package com.evdelia.msmkapp_member.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.adapter.OrderAdapter;
import com.evdelia.msmkapp_member.entity.Order;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;
import com.evdelia.msmkapp_member.utils.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的订单
 * */
public class OrderActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2, View.OnClickListener {
	/**
	 * Accumulates every page loaded since the last reset; on the first load it is the same list
	 * object passed to the adapter's constructor.
	 */
	private List<Order> mlist;
	/**
	 * Page most recently requested; reset to 1 by refresh and by a new date pair, and moved back
	 * by one when a request fails.
	 */
	private int indexPage = 1;// 当前页码
	private int rows = 10;// 每页条数
	private OrderAdapter adapter;
	private PullToRefreshListView pull_to_refresh;
	private ListView mlistview;
	private DatePicker picker;
	/**
	 * Set once its side has been picked and never cleared, so after both dates exist every later
	 * pick reloads at once.
	 */
	private boolean start;
	private boolean end;
	/**
	 * false sends the next picked date to start_time, true to end_time.
	 */
	private boolean startOrEnd;// 起止
	private TextView start_time;
	private TextView end_time;
	private Dialog dialog;
	private SimpleDateFormat sdf;
	/**
	 * Stays empty until both dates are picked and is sent as-is, so early requests carry empty
	 * start_time and end_time values.
	 */
	private String startTime = "";
	private String endTime = "";
	private TextView include_action_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_order);
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		initview();
		init();
		ZSBStoreApplication.mactivity.add(this);
	}

	private void initview() {
		include_action_title = (TextView) findViewById(R.id.include_action_title);
		include_action_title.setText("订单");
		pull_to_refresh = (PullToRefreshListView) findViewById(R.id.pull_to_refresh);
		mlistview = pull_to_refresh.getRefreshableView();
		pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
		pull_to_refresh.setOnRefreshListener(this);
		start_time = (TextView) findViewById(R.id.start_time);
		start_time.setOnClickListener(this);
		end_time = (TextView) findViewById(R.id.end_time);
		end_time.setOnClickListener(this);
		// The first page is requested here, before init() sets the pull labels.
		doOrderList(1, startTime, endTime);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// List positions run one ahead of mlist indexes, so position 1 maps to
				// mlist.get(0); position 0 and rows past the loaded data do nothing.
				if (mlist == null || position < 1 || position > mlist.size()) return; // 点到无数据行
				Map<String, String> parmaters = new HashMap<String, String>();
				parmaters.put("order_id", mlist.get(position - 1).getOrder_id());
				parmaters.put("transfer","Android");
				Intent intent = new Intent(OrderActivity.this,WebActivity.class);
				// The detail URL is the order's own url followed by what HttpConnUtil.getUrl
				// builds from order_id and transfer.
				intent.putExtra("url", mlist.get(position - 1).getUrl()
						+ HttpConnUtil.getUrl(parmaters));
				intent.putExtra("title", "订单详情");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// sendLoadBusiness(false) clears the loaded rows and restarts at page 1.
		sendLoadBusiness(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		sendLoadBusiness(true);
	}

	@Override
	public void onClick(View v) {
		// Both date fields open the same picker; startOrEnd tells the shared listener which field
		// gets the date.
		switch (v.getId()) {
		case R.id.start_time:
			startOrEnd = false;
			initDate();
			break;
		case R.id.end_time:
			startOrEnd = true;
			initDate();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZSBStoreApplication.mactivity.remove(this);
	}

	private void init() {
		// The last-updated text is set once, here, and only on the pull-down header; later loads
		// do not change it.
		String label = DateUtils.formatDateTime(this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		ILoadingLayout startLabels = pull_to_refresh.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
		startLabels.setLastUpdatedLabel("上次更新:" + label);
		ILoadingLayout endLabels = pull_to_refresh.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}

	/**
	 * Each tap builds a new picker and dialog, opened on the current year and month from
	 * HttpConnUtil.
	 */
	public void initDate() {
		picker = new DatePicker(OrderActivity.this);
		picker.setDate(Integer.parseInt(HttpConnUtil.getYear()),
				Integer.parseInt(HttpConnUtil.getMonth()));
		picker.setMode(DPMode.SINGLE);
		picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
			@Override
			public void onDatePicked(String date) {
				if (!startOrEnd) {
					start = true;
					start_time.setText(date);
				} else {
					end = true;
					end_time.setText(date);
				}
				// dialog is assigned below before show(), so it exists by the time any date can be
				// picked.
				dialog.dismiss();
				// Runs only after each side has been picked at least once; a single pick just
				// updates its text.
				if (start && end) {
					startTime = start_time.getText().toString();
					endTime = end_time.getText().toString();
					try {
						Date datestart = sdf.parse(startTime);
						Date dateend = sdf.parse(endTime);
						// When the end precedes the start the texts are swapped, so the request
						// goes out with the earlier date as start_time.
						if (dateend.before(datestart)) {
							start_time.setText(endTime);
							end_time.setText(startTime);
							// 交换后的起止时间也用于后续翻页
							startTime = start_time.getText().toString();
							endTime = end_time.getText().toString();
							indexPage = 1;
							doOrderList(indexPage, startTime, endTime);
						} else {
							indexPage = 1;
							doOrderList(indexPage, startTime, endTime);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// This clearing runs after the request is queued but before its response can
					// be handled on the main thread, so the new page 1 lands in an empty list.
					if (mlist != null && !mlist.isEmpty()) {
						mlist.removeAll(mlist);
					}
				}

			}
		});
		dialog = new Dialog(OrderActivity.this);
		dialog.setTitle("请选择时间");
		dialog.show();
		dialog.setContentView(picker);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 10003 for request 10001 reloads from page 1; any other result is ignored.
		if (requestCode == 10001) {
			if (resultCode == 10003) {
				sendLoadBusiness(false);
			}
		}

	}

	public void loadMyOrder(int page_total, List<Order> stores) {
		pull_to_refresh.onRefreshComplete();
		if (stores != null && !stores.isEmpty()) {
			pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
			if (mlist != null) {
				mlist.addAll(stores);
			} else {
				mlist = stores;
			}
			if (adapter == null) {
				adapter = new OrderAdapter(this, stores);
				mlistview.setAdapter(adapter);
			} else {
				adapter.setCard(mlist);
			}
			// On the last page pull-up is turned off. For example, 25 orders make 3 pages, so
			// after page 3 only pull-down remains.
			if (indexPage == page_total || stores.isEmpty()) {
				pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// Scrolls to the first new row: holding 20 rows after appending 10 selects row 10.
			mlistview.setSelection(mlist.size() - stores.size());
		} else if (indexPage > 1) {
			// 下一页为空时保留已加载的订单
			pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			// An empty or failed first page gets an adapter with no data and allows only
			// pull-down.
			adapter = new OrderAdapter(this, null);
			mlistview.setAdapter(adapter);
			pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	public void sendLoadBusiness(boolean isLoad) {
		// Without a connection the rows are dropped and the adapter emptied, and indexPage is left
		// unchanged.
		if (!NetworkUtil.CheckNet(this)) {
			mlist = null;
			if (adapter == null) {
				adapter = new OrderAdapter(this, null);
				mlistview.setAdapter(adapter);
			} else {
				adapter.setCard(null);
			}
			pull_to_refresh.onRefreshComplete();
		} else {
			if (isLoad) {
				indexPage++;
				doOrderList(indexPage, startTime, endTime);
			} else {
				if (mlist != null && !mlist.isEmpty()) {
					mlist.clear();
				}
				indexPage = 1;
				doOrderList(indexPage, startTime, endTime);
			}
		}
	}

	/**
	 * The parameters shadow the fields of the same names. page is final so the error listener can
	 * roll back to it.
	 */
	public void doOrderList(final int page, String startTime, String endTime) {
		showPro(this, false);
		Map<String, String> parmaters = new HashMap<String, String>();
		parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());
		parmaters.put("token", ZSBStoreApplication.USER.getToken());
		parmaters.put("start_time", startTime);
		parmaters.put("end_time", endTime);
		parmaters.put("count", rows + "");
		parmaters.put("page", page + "");
		parmaters.put("type", "all");
		String url = "http://api.member-app.example/serviceForApps/member/memberOrder/requestOrderList"
				+ HttpConnUtil.getUrl(parmaters);
		JsonObjectRequest orderRequest = new JsonObjectRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Progress closes before parsing, so it closes even if parsing throws.
						stopPro();
						try {
							int result_code = response.getInt("result_code");
							String result_info = response
									.getString("result_info");
							if (result_code == 1) {
								int total = response.getInt("totalCount");
								Gson gson = new Gson();
								JsonParser parser = new JsonParser();
								// "rows" is read as a string, reparsed into a Gson array, and each
								// element is mapped to an Order.
								JsonArray Jarray = parser.parse(
										response.getString("rows"))
										.getAsJsonArray();
								List<Order> packets = new ArrayList<Order>();
								for (JsonElement element : Jarray) {
									Order cse = gson
											.fromJson(element, Order.class);
									packets.add(cse);
								}
								// Ceiling division: totalCount 25 with rows 10 gives (10+25-1)/10
								// = 3, and totalCount 0 gives 0.
								int total_page = (rows + total - 1) / rows;
								loadMyOrder(total_page, packets);
							} else {
								// A code other than 1 takes the empty-page path, which keeps
								// loaded rows past page 1 and empties the list on page 1, before
								// result_info is shown.
								loadMyOrder(1, null);
								showToast(OrderActivity.this, result_info);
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
						// The next pull-up asks for the failed page again: a failed page 3 leaves
						// 2, and a failed page 1 leaves 0.
						indexPage = page - 1;// 没取到这一页，页号退回
					}
				});
		orderRequest.setRetryPolicy(HttpConnUtil
				.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(orderRequest);
	}
}
