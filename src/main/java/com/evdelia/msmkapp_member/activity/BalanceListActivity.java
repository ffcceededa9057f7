/*
 * Shows a member's balance history as a paged pull-to-refresh list, optionally filtered by a start
 * and end date picked in a dialog. doBalanceList sends a GET request with the member id, token,
 * page, page size and date range. Its Volley callback parses the rows and the total count and
 * passes them to loadMyOrder, which appends to mlist, updates the adapter and turns pull-up paging
 * off at the last page. Pull-down and a completed date range restart at page 1, while pull-up
 * advances indexPage. indexPage, mlist and the adapter are shared across these callbacks, and a
 * failed request steps indexPage back.
 */
package com.evdelia.msmkapp_member.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.adapter.BalanceListAdapter;
import com.evdelia.msmkapp_member.entity.Banalce;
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

/**
 * Adds itself to ZSBStoreApplication.mactivity in onCreate and removes itself in onDestroy, so the
 * base class's exit() can finish it.
 */
public class BalanceListActivity extends BaseActivity  implements PullToRefreshBase.OnRefreshListener2,View.OnClickListener {
	private TextView include_action_title;
	private PullToRefreshListView pull_to_refresh;
	private ListView mlistview;
    private BalanceListAdapter adapter;
    /**
     * 1-based number of the last requested page; pull-down and date changes reset it to 1, pull-up
     * advances it, and a network error steps it back.
     */
    private int indexPage = 1;
	/**
	 * Page size, sent as count and used to work out the total number of pages.
	 */
	private int rows = 10;
	/**
	 * Records accumulated across loaded pages; null until the first non-empty page arrives, and
	 * set back to null by an offline refresh.
	 */
	private List<Banalce> mlist;
	private DatePicker picker;
	private Dialog dialog ;
	private TextView start_time;
	private TextView end_time;
	private SimpleDateFormat sdf;
	/**
	 * Each flag is set once its date has been picked and is never cleared, so after both are
	 * chosen every later pick sends a new query.
	 */
	private boolean start;
	private boolean end;
	/**
	 * false while picking the start date, true for the end date; read by the picker callback.
	 */
	private boolean startOrEnd;
	/**
	 * Empty strings mean the initial and refresh requests carry no date filter.
	 */
	private String startTime = "";
	private String endTime = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banalce_list);
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		initview();
		init();
		ZSBStoreApplication.mactivity.add(this);
	}
	
	private void initview(){
		include_action_title = (TextView) findViewById(R.id.include_action_title);
		include_action_title.setText("订单");
		//ListView初始化
		View footer = LayoutInflater.from(this).inflate(R.layout.layout_balance_list_footer, null);
		pull_to_refresh = (PullToRefreshListView) findViewById(R.id.pull_to_refresh);
		mlistview = pull_to_refresh.getRefreshableView();
		mlistview.addFooterView(footer);
		// BOTH enables pull-down refresh and pull-up paging; loadMyOrder narrows this to
		// PULL_FROM_START once the last page is reached.
		pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
		pull_to_refresh.setOnRefreshListener(this);
		
		start_time = (TextView) findViewById(R.id.start_time);
		start_time.setOnClickListener(this);
		end_time = (TextView) findViewById(R.id.end_time);
		end_time.setOnClickListener(this);
		
		//消费列表数据
		doBalanceList(1, startTime, endTime);
	}
	
	/*下拉刷新*/
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Emptied so that the page-1 response replaces the list rather than extending it.
		if(mlist != null && !mlist.isEmpty()){
			mlist.clear();
		}	
		sendLoadBusiness(false);
	}
	/*上拉加载*/
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		sendLoadBusiness(true);
	}
	
	/**
	 * 发送网络请求。
	 * @param isLoad是否分页加载,true:加载下一页，false:获取最新的first.
	 */
	public void sendLoadBusiness(boolean isLoad) {
		//无网络时清空列表
		if(!NetworkUtil.CheckNet(this)){
			mlist = null;
			if(adapter == null){
				adapter = new BalanceListAdapter(this, null);				
				mlistview.setAdapter(adapter);
			}else{
				adapter.setCard(null);
			}
			pull_to_refresh.onRefreshComplete();
		}else{
			if(isLoad) {
				// The page advances before the request is sent; if the request fails,
				// onErrorResponse sets it to page - 1, e.g. a failed page 3 leaves indexPage at 2.
				indexPage++;
				doBalanceList(indexPage,startTime,endTime);
			} else {
				indexPage = 1;
				doBalanceList(indexPage, startTime, endTime);
			}
		}
	}
	@Override
	public void onClick(View v) {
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
	
	/**
	 * 初始化更新信息。
	 */
	private void init() {
		// 设置更新提示信息
		String label = DateUtils.formatDateTime(this,System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		ILoadingLayout startLabels = pull_to_refresh.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
		startLabels.setLastUpdatedLabel("上次更新:" + label);
 
		ILoadingLayout endLabels = pull_to_refresh.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
	}
	
	public void initDate(){
		picker = new DatePicker(this);
		picker.setDate(Integer.parseInt(HttpConnUtil.getYear()), Integer.parseInt(HttpConnUtil.getMonth()));
		picker.setMode(DPMode.SINGLE);
		picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
			@Override
			public void onDatePicked(String date) {
				if (startOrEnd == false) {
					start = true;
					start_time.setText(date);
				} else {
					end = true;
					end_time.setText(date);
				}
				// dialog is created below before the picker can fire, so it is set by the time
				// this runs.
				dialog.dismiss();

				// A query runs only once both ends have been chosen; picking just a start date
				// only updates its label.
				if (start && end) {
					startTime = start_time.getText().toString();
					endTime = end_time.getText().toString();

					try {
						Date datestart = sdf.parse(startTime);
						Date dateend = sdf.parse(endTime);
						// A reversed range is swapped in both the labels and the fields before
						// querying, so the earlier date is always sent as start_time.
						if (dateend.before(datestart)) {
							// 开始时间晚于结束时间交换时间，调换赋值
							start_time.setText(endTime);
							end_time.setText(startTime);
							startTime = start_time.getText().toString();
							endTime = end_time.getText().toString();
							indexPage = 1;
							doBalanceList(indexPage, startTime, endTime);
						} else {
							indexPage = 1;
							doBalanceList(indexPage, startTime, endTime);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					// Runs right after the request is queued; Volley delivers the response later
					// on the main thread, so the new page-1 rows are not appended to the previous
					// range's records.
					if(mlist != null && !mlist.isEmpty()){
						mlist.removeAll(mlist);
					}
				}
			}
		});
		dialog = new Dialog(this);
		dialog.setTitle("请选择时间");
		dialog.show();
		dialog.setContentView(picker);
	}
	
	/**
     * 数据刷新。
     * @param page_total  总页数.
     * @param stores  为空时，显示空列表。
     */
    public void loadMyOrder(int page_total, List<Banalce> stores) {
		// The refresh animation is ended first, whatever the result.
		pull_to_refresh.onRefreshComplete();
		if (stores != null &&!stores.isEmpty()) {
			pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
			// Later pages are appended; on the first non-empty load mlist takes the stores list
			// itself, and later pages extend that same list.
			if(mlist != null){
				mlist.addAll(stores);
			}else{
				mlist = stores;
			}
			if(adapter == null){
				adapter = new BalanceListAdapter(this, stores);
				mlistview.setAdapter(adapter);
			}else{
				adapter.setCard(mlist);
			}					
			// Pull-up stays enabled until the current page equals the total page count; e.g. 25
			// records at 10 per page gives 3 pages, so after page 3 only pull-down remains.
			if(indexPage!= page_total && !stores.isEmpty() ){
				pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
			}else{
				pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			//解决每次叠加都是从第0子项开始，使加载的数据从用户上次加载的数据的快要看完的位置开始
			mlistview.setSelection(mlist.size()-stores.size());
		} else if (indexPage > 1) {
			// 下一页为空时保留已加载的记录
			pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {		
            // An empty first page, or a failed result on page 1, replaces the adapter with an
            // empty one.
            adapter = new BalanceListAdapter(this, null);
			mlistview.setAdapter(adapter);
			pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);	
		}
	}
    
    /**
	 * 消费记录数据。
	 * @param page第几页
	 */
	public void doBalanceList(int page,String startTime,String endTime) {
		// stopPro dismisses this in both the success and the error callback.
		showPro(this, true);
		Map<String, String> parmaters = new HashMap<>();
		parmaters.put("member_id",ZSBStoreApplication.USER.getMember_id());
		parmaters.put("token", ZSBStoreApplication.USER.getToken());
		parmaters.put("page", page + "");
		parmaters.put("count", rows + "");
		parmaters.put("start_time", startTime);
		parmaters.put("end_time", endTime);
		String url = "http://www.app-host.example/serviceForApps/member/memberUtil/memberRequestBalanceHis" + HttpConnUtil.getUrl(parmaters);
		JsonObjectRequest balanceRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						stopPro();
						try {
							int result_code = response.getInt("result_code");
							String result_info = response.getString("result_info");
							// Any result_code other than 1 shows result_info and goes through
							// loadMyOrder's empty-result path.
							if (result_code == 1) {
								int total = response.getInt("totalCount");
								Gson gson = new Gson();
								JsonParser parser = new JsonParser();
								// rows is read as a string and parsed again with Gson, so that
								// each element maps onto Banalce.
								JsonArray Jarray = parser.parse(response.getString("rows")).getAsJsonArray();
								List<Banalce> packets = new ArrayList<Banalce>();
								for (JsonElement element : Jarray) {
									Banalce cse = gson.fromJson(element, Banalce.class);
									packets.add(cse);
								}
								//总页数
								int total_page = (rows + total - 1) / rows;
								loadMyOrder(total_page, packets);
							} else {
								loadMyOrder(1, null);
								showToast(BalanceListActivity.this, result_info);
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
						// A failed page 1 leaves indexPage at 0, so the next pull-up asks for page
						// 1 again.
						indexPage = page - 1;// 没取到这一页，页号退回
						showToast(BalanceListActivity.this,getResources().getString(R.string.network_error_null));
					}
				});
		balanceRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(balanceRequest);
	}
}
