/*
 * Shows the member's custom-order records in pages, with filters for category, state and a date
 * range. A filter change reloads from page 1, a pull-up appends the next page, and a pull-down
 * reloads page 1. Every load goes through doRecordList, whose response feeds loadMyOrder.
 * loadMyOrder merges the rows into mlist and the adapter and sets the pull modes from the page
 * count. The filter strings, indexPage and mlist are shared state, changed by the spinners, the
 * date dialog and the refresh callbacks before each request. Tapping a record builds a URL
 * carrying the user's id and token and opens it in WebActivity.
 */
package com.evdelia.msmkapp_member.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.adapter.PersonRecordAdapter;
import com.evdelia.msmkapp_member.entity.PersonMadeRecord;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;
import com.evdelia.msmkapp_member.utils.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

/**
 * 私人订制记录
 */
public class PersonMadeRecordActivity extends BaseActivity implements OnRefreshListener2<ListView>, OnClickListener {

	/** 下拉刷新的列表布局 **/
	private PullToRefreshListView pull_to_refresh;
	private TextView include_action_title, start_time, end_time;
	/** 分类、状态选项及对应的状态值 **/
	private String[] classify, state, state_member;
	/** 数据列表 **/
	private ListView mlistview;

	private Spinner spinner_classify, spinner_state;

	private DatePicker picker;
	private Dialog dialog;
	/**
	 * start and end record whether each date has been picked at least once. startOrEnd tells the
	 * picker callback which field the next pick fills: false for start, true for end.
	 */
	private boolean start, end, startOrEnd;

	/**
	 * Holds the rows collected across pages. It starts null, and the first non-empty page's list
	 * becomes mlist itself.
	 */
	private List<PersonMadeRecord> mlist;
	private PersonRecordAdapter adapter;
	private SimpleDateFormat sdf;
	/**
	 * 参数
	 **/
	private int indexPage = 1, rows = 10;
	/**
	 * indexPage is 1-based and rows is the page size of 10. An empty string means no filter and is
	 * still sent as an empty query value.
	 */
	private String startTime = "", endTime = "", classifyStr = "", stateStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_made_record);

		// Used only to compare the two picked dates. Text that does not parse in yyyy-MM-dd skips
		// the reload.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		initview();
		init();
		ZSBStoreApplication.mactivity.add(this);
	}

	private void initview() {

		classify = new String[] { "全部", "餐饮美食", "教育培训", "休闲娱乐", "地方特产", "运动健身", "技术服务", "时尚丽人", "酒店住房", "生活服务", "海外代购",
				"咨询服务" };
		state = new String[] { "全部", "待发布", "已发布/待确认", "已确认", "已过期" };
		// Holds the server code for the state label at the same index, so position 2 sends "02".
		// Index 0 maps to an empty string, meaning no state filter.
		state_member=new String[]{"","00","02","11","03"};

		spinner_classify = (Spinner) findViewById(R.id.spinner_classify);
		spinner_state = (Spinner) findViewById(R.id.spinner_state);

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, classify);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_classify.setAdapter(adapter1);

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, state);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_state.setAdapter(adapter2);

		include_action_title = (TextView) findViewById(R.id.include_action_title);
		include_action_title.setText("订制记录");
		pull_to_refresh = (PullToRefreshListView) findViewById(R.id.pull_to_refresh);
		mlistview = pull_to_refresh.getRefreshableView();
		// BOTH enables pull-down refresh and pull-up paging until loadMyOrder narrows it.
		pull_to_refresh.setMode(Mode.BOTH);
		pull_to_refresh.setOnRefreshListener(this);

		start_time = (TextView) findViewById(R.id.start_time);
		start_time.setOnClickListener(this);
		end_time = (TextView) findViewById(R.id.end_time);
		end_time.setOnClickListener(this);

		// The first load uses the empty filters and runs before the spinner listeners are
		// attached.
		doRecordList(indexPage, startTime, endTime, classifyStr, stateStr);
		
		// Each spinner is selected at position 0. The listeners below treat the first position-0
		// callback as startup and skip reloading, using isClassfy and isState.
		spinner_classify.setSelection(0,true); 
        spinner_state.setSelection(0,true);

		spinner_classify.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// The first time position 0 arrives, only the flag is set. Every later call resets
				// to page 1, clears mlist and reloads, and that includes a later position-0 pick.
				// If a non-zero position comes first, the flag stays false, so a later position 0
				// is still skipped once.
				if(position == 0 && !isClassfy){
					isClassfy = true;
				}else{
					indexPage = 1;
					if (mlist != null && !mlist.isEmpty()) {
						mlist.clear();
					}
					// The all option clears the category filter. Any other label is sent as-is as
					// category_name.
					if ("全部".equals(classify[position])) {
						classifyStr = "";
					} else {
						classifyStr = classify[position];
					}
					doRecordList(indexPage, startTime, endTime, classifyStr, stateStr);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spinner_state.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Uses the same one-time skip of the first position-0 callback as the category
				// spinner, tracked by isState.
				if(position == 0 && !isState){
					isState = true;
				}else{
					indexPage = 1;
					if (mlist != null && !mlist.isEmpty()) {
						mlist.clear();
					}
					if ("全部".equals(state[position])) {
						stateStr = "";
					} else {
						// Sends the code at the same index, so the label at position 3 sends "11".
						stateStr = state_member[position];
					}
					doRecordList(indexPage, startTime, endTime, classifyStr, stateStr);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		mlistview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	// List positions are shifted by one: position 1 maps to mlist index 0. Positions
            	// outside 1..mlist.size() are ignored.
            	if (mlist == null || position < 1 || position > mlist.size()) return; // 点到无数据行
            	PersonMadeRecord item=mlist.get(position-1);
            	String url;
        		Map<String, String> parmaters = new HashMap<String, String>();
        		Intent intent=new Intent(PersonMadeRecordActivity.this,WebActivity.class);
        		parmaters.put("memberId", ZSBStoreApplication.USER.getMember_id());
        		parmaters.put("token", ZSBStoreApplication.USER.getToken());
        		parmaters.put("transfer", "Android");
            	// State "00" opens the record's after-login page with templateId. Every other
            	// state opens its confirm page with the demand id under the key DemendId.
            	if("00".equals(item.getState())){
            		parmaters.put("templateId", item.getTemplate_id());
            		url = item.getUrl_after_login() + HttpConnUtil.getUrl(parmaters);
            	}else{
            		parmaters.put("DemendId", item.getDemand_id());
            		url = item.getUrl_confrm() + HttpConnUtil.getUrl(parmaters);
            	}
            	// The web screen gets the full URL, a fixed title and the merchant id under "id".
            	intent.putExtra("url", url);
            	intent.putExtra("title", "需求详情");
            	intent.putExtra("id", item.getMerchant_id());
            	startActivity(intent);
            }
        });
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Rows are cleared first so the page-1 response replaces the list instead of appending to
		// it.
		if (mlist != null && !mlist.isEmpty()) {
			mlist.clear();
		}
		sendLoadBusiness(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up asks for the next page, and sendLoadBusiness increments indexPage.
		sendLoadBusiness(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_time:
			// false sends the next picked date to the start field.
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
		// Leaves the shared activity list that onCreate joined.
		ZSBStoreApplication.mactivity.remove(this);
	}

	private void init() {
		// The last-updated text shows the time init ran, formatted with abbreviated date and time.
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		// (true, false) selects the top pull-down labels and (false, true) selects the bottom
		// pull-up labels.
		ILoadingLayout startLabels = pull_to_refresh.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
		startLabels.setLastUpdatedLabel("上次更新:" + label);

		ILoadingLayout endLabels = pull_to_refresh.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}

	public void initDate() {
		picker = new DatePicker(this);
		// The picker opens on the current year and month, read as strings from HttpConnUtil and
		// parsed to ints.
		picker.setDate(Integer.parseInt(HttpConnUtil.getYear()), Integer.parseInt(HttpConnUtil.getMonth()));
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
				dialog.dismiss();

				// No query runs until both dates have been picked once, and after that every pick
				// reloads page 1. If the end date is before the start date, the two are swapped
				// both on screen and in the query fields.
				if (start && end) {
					startTime = start_time.getText().toString();
					endTime = end_time.getText().toString();
					try {
						Date datestart = sdf.parse(startTime);
						Date dateend = sdf.parse(endTime);
						if (dateend.before(datestart)) {
							start_time.setText(endTime);
							end_time.setText(startTime);
							// 保持查询字段与显示的时间一致，供后续刷新分页使用
							String swap = startTime;
							startTime = endTime;
							endTime = swap;
							indexPage = 1;
							doRecordList(indexPage, startTime, endTime, classifyStr, stateStr);
						} else {
							indexPage = 1;
							doRecordList(indexPage, startTime, endTime, classifyStr, stateStr);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// This runs after the request is queued but before its response arrives,
					// because Volley delivers responses later on the main thread. Rows from the
					// new query therefore start from an empty list.
					if (mlist != null && !mlist.isEmpty()) {
						mlist.removeAll(mlist);
					}
				}
			}
		});

		// A new picker and dialog are built for each click. The dialog field holds the latest one
		// so the pick callback can dismiss it.
		dialog = new Dialog(this);
		dialog.setTitle("请选择时间");
		dialog.show();
		dialog.setContentView(picker);
	}

	public void loadMyOrder(int page_total, List<PersonMadeRecord> stores) {
		// The refresh indicator stops whatever the result.
		pull_to_refresh.onRefreshComplete();
		if (stores != null && !stores.isEmpty()) {
			pull_to_refresh.setMode(Mode.BOTH);
			// Later pages are appended to mlist. The first non-empty page becomes mlist and is
			// also the list the new adapter shows.
			if (mlist != null) {
				mlist.addAll(stores);
			} else {
				mlist = stores;
			}
			if (adapter == null) {
				adapter = new PersonRecordAdapter(PersonMadeRecordActivity.this, stores);
				mlistview.setAdapter(adapter);
			} else {
				adapter.setCard(mlist);
			}

			// Pull-up is switched off on the last page. A totalCount of 25 with rows 10 gives 3
			// pages, so after page 3 only pull-down remains.
			if (indexPage == page_total || stores.isEmpty()) {
				pull_to_refresh.setMode(Mode.PULL_FROM_START);
			} else {
				pull_to_refresh.setMode(Mode.BOTH);
			}

			// Scrolls to the first new row: with 10 old rows and 10 new ones, position 10.
			mlistview.setSelection(mlist.size() - stores.size());
		} else if (indexPage > 1) {
			// 下一页为空时保留已加载的记录
			pull_to_refresh.setMode(Mode.PULL_FROM_START);
		} else {
			// An empty first page shows an adapter with a null list and switches pull-up off.
			adapter = new PersonRecordAdapter(PersonMadeRecordActivity.this, null);
			mlistview.setAdapter(adapter);
			pull_to_refresh.setMode(Mode.PULL_FROM_START);
		}
	}

	public void sendLoadBusiness(boolean isLoad) {
		// Without a network, mlist is dropped, the adapter is cleared and the refresh ends. No
		// request is sent and indexPage is unchanged.
		if (!NetworkUtil.CheckNet(PersonMadeRecordActivity.this)) {

			mlist = null;
			if (adapter == null) {
				adapter = new PersonRecordAdapter(PersonMadeRecordActivity.this, null);
				mlistview.setAdapter(adapter);
			} else {
				adapter.setCard(null);
			}
			pull_to_refresh.onRefreshComplete();

		} else {
			if (isLoad) {
				indexPage++;
				doRecordList(indexPage, startTime, endTime, classifyStr, stateStr);
			} else {
				indexPage = 1;
				doRecordList(indexPage, startTime, endTime, classifyStr, stateStr);
			}
		}
	}

	/**
	 * All parameters travel in the query string. name is the category label and state is the
	 * server state code.
	 */
	public void doRecordList(int page, String startTime, String endTime, String name,String state) {
		showPro(this, false);

		Map<String, String> parmaters = new HashMap<String, String>();
		parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());
		parmaters.put("token", ZSBStoreApplication.USER.getToken());
		parmaters.put("page", page + "");
		parmaters.put("count", rows + "");
		parmaters.put("start_time", startTime);
		parmaters.put("end_time", endTime);
		parmaters.put("category_name", name);
		parmaters.put("state", state);
		String url = "http://www.shop-service.example/serviceForApps/member/memberOrder/requestDSOrderList"
				+ HttpConnUtil.getUrl(parmaters);

		final JsonObjectRequest recordListRequest = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						stopPro();

						try {
							int result_code = response.getInt("result_code");
							String result_info = response.getString("result_info");
							if (result_code == 1) {
								int total = response.getInt("totalCount");
								Gson gson = new Gson();
								JsonParser parser = new JsonParser();
								
								JsonArray Jarray = parser.parse(response.getString("rows")).getAsJsonArray();   
								
								List<PersonMadeRecord> packets=new ArrayList<PersonMadeRecord>();
								for(JsonElement element : Jarray){  
									PersonMadeRecord cse = gson.fromJson(element, PersonMadeRecord.class);   
								     packets.add(cse);  
								} 

								// Rounds up: a totalCount of 21 with rows 10 gives (21 + 9) / 10 =
								// 3 pages, and a totalCount of 0 gives 0.
								int total_page = (total + rows - 1) / rows;
								loadMyOrder(total_page, packets);
							} else {
								// A non-success result is handled as an empty page with page_total
								// 1. Rows already loaded stay when indexPage is above 1.
								loadMyOrder(1, null);
								showToast(PersonMadeRecordActivity.this, result_info);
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
						// Rolls the page back so the next pull-up requests the same page again: a
						// failed page 3 sets indexPage to 2. A failed page 1 sets it to 0, and the
						// next pull-up then asks for page 1.
						indexPage = page - 1;// 没取到这一页，页号退回
						showToast(PersonMadeRecordActivity.this, getResources().getString(R.string.network_error_null));
					}
				});

		// The 15000 ms timeout goes to the shared retry-policy helper.
		recordListRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(recordListRequest);
	}

	/**
	 * These flags let the spinner listeners skip the first position-0 callback once.
	 */
	private boolean isClassfy = false;
	private boolean isState = false;
}
