/*
 * Shows the member's orders of type martetingStatement as a paged pull-to-refresh list that can be
 * filtered by a start and end date, and whose rows can be opened or deleted. Every fetch goes
 * through doJoinActiveList, which sends a GET with the page, page size and date range. Its
 * response handler parses the rows into Order objects and hands them to loadMyOrder, which appends
 * them to mlist, refreshes the adapter and decides whether pulling up may load more. Pull-down
 * restarts at page one, pull-up advances indexPage, and choosing both dates restarts from page one
 * with the new range.
 */
package com.evdelia.msmkapp_member.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.evdelia.msmkapp_member.adapter.JoinActiveAdapter;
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

public class JoinActiveListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener{
    private TextView include_action_title;
    private PullToRefreshListView pull_to_refresh;
    private ListView mlistview;
    private JoinActiveAdapter adapter;
    private List<Order> mlist;
    /**
     * One-based page number of the last page requested; the error handler moves it back when a
     * request fails.
     */
    private int indexPage = 1;
    /**
     * Page size, sent as the count parameter and used to turn totalCount into a page count.
     */
    private int rows = 10;
    /**
     * Both range bounds stay empty strings, and are sent empty, until the user has picked a start
     * and an end date.
     */
    private String startTime = "";
    private String endTime = "";

    private TextView start_time;
    private TextView end_time;
    private DatePicker picker;
    private Dialog dialog;
    /**
     * Tells the shared picker callback which field to fill: false means start_time, true means
     * end_time.
     */
    private boolean startOrEnd;
    /**
     * Set once the matching date has been picked; the range query only runs after both are true.
     */
    private boolean start;
    private boolean end;
    private SimpleDateFormat sdf;
    private Dialog delete_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banalce_list);
        // Must match the text the date picker writes into the fields, because that text is parsed
        // back to compare the two dates.
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        delete_dialog = new Dialog(this, R.style.MyDialogStyle);
        initview();
        init();
        // Registers the activity in the application's shared list; onDestroy removes it again.
        ZSBStoreApplication.mactivity.add(this);
    }
    private void initview() {
         include_action_title = (TextView) findViewById(R.id.include_action_title);
         include_action_title.setText("参与活动");
        View footer = LayoutInflater.from(this).inflate(
                R.layout.layout_balance_list_footer, null);
        pull_to_refresh = (PullToRefreshListView) findViewById(R.id.pull_to_refresh);
        mlistview = pull_to_refresh.getRefreshableView();
        mlistview.addFooterView(footer);
        // BOTH allows pull-down to reload page one and pull-up to fetch the next page; loadMyOrder
        // narrows this to PULL_FROM_START when no more pages remain.
        pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
        pull_to_refresh.setOnRefreshListener(this);

        start_time = (TextView)findViewById(R.id.start_time);
        start_time.setOnClickListener(this);
        end_time = (TextView)findViewById(R.id.end_time);
        end_time.setOnClickListener(this);

        // The first load asks for page one with an empty date range.
        doJoinActiveList(1, startTime, endTime);
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mlist == null || position < 1 || position > mlist.size()) return; // 点到尾部或无数据行
                Intent intent = new Intent(JoinActiveListActivity.this, WebActivity.class);
                Map<String, String> parmaters = new HashMap<String, String>();
                // The clicked position is one ahead of the data index, so position 1 maps to mlist
                // index 0.
                parmaters.put("order_id", mlist.get(position-1).getOrder_id());
                parmaters.put("transfer", "Android");
                // The detail URL is the row's own url with order_id and transfer appended, and it
                // opens in WebActivity.
                String url = mlist.get(position-1).getUrl() + HttpConnUtil.getUrl(parmaters);
                intent.putExtra("url", url);
                intent.putExtra("title","订单详情");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Emptying the list first lets loadMyOrder's append rebuild it from page one instead of
        // adding to the old rows.
        if (mlist != null && !mlist.isEmpty()) {
            mlist.clear();
        }
        sendLoadBusiness(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        sendLoadBusiness(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.start_time:
                // Both fields share one picker callback, so this flag must be set before initDate
                // builds the picker.
                startOrEnd = false;
                initDate();
                break;
            case R.id.end_time:
                startOrEnd = true;
                initDate();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZSBStoreApplication.mactivity.remove(this);
    }
    private void init() {
        String label = DateUtils.formatDateTime(this,
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        ILoadingLayout startLabels = pull_to_refresh.getLoadingLayoutProxy(true,
                false);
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

    public void initDate(){
        picker = new DatePicker(this);
        // The picker opens on the current year and month as returned by HttpConnUtil, parsed to
        // ints.
        picker.setDate(Integer.parseInt(HttpConnUtil.getYear()), Integer.parseInt(HttpConnUtil.getMonth()));
        picker.setMode(DPMode.SINGLE);
        picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String date) {
                if(startOrEnd == false){
                    start = true;
                    start_time.setText(date);
                }else{
                    end = true;
                    end_time.setText(date);
                }
                dialog.dismiss();
                // Nothing is queried until both fields have been set at least once; after that,
                // every new pick reruns the query.
                if(start && end){
                    startTime = start_time.getText().toString();
                    endTime = end_time.getText().toString();
                    try {
                        Date datestart = sdf.parse(startTime);
                        Date dateend = sdf.parse(endTime);
                        // swap the two dates if the end lies before the start
                        if(dateend.before(datestart)){
                            // The field texts are swapped first and then read back, so the strings
                            // sent match what the user now sees.
                            start_time.setText(endTime);
                            end_time.setText(startTime);
                            startTime = start_time.getText().toString();
                            endTime = end_time.getText().toString();
                            // A new range always restarts paging at page one.
                            indexPage = 1;
                            doJoinActiveList(indexPage, startTime, endTime);
                        }else{
                            indexPage = 1;
                            doJoinActiveList(indexPage, startTime, endTime);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The request is asynchronous, so the list is emptied here before its response
                    // can call loadMyOrder and append the new rows.
                    if (mlist != null && !mlist.isEmpty()) {
                        mlist.removeAll(mlist);
                    }
                }
            }
        });
        dialog = new Dialog(this);
        dialog.setTitle("请选择时间");
        dialog.show();
        // The picker is set as the dialog content after show(); the callback closes this same
        // dialog through the dialog field.
        dialog.setContentView(picker);
    }
    public void loadMyOrder(int page_total, List<Order> stores){
        // Stops the pull spinner whatever the outcome.
        pull_to_refresh.onRefreshComplete();
        if (stores != null &&!stores.isEmpty()) {
            pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
            // mlist is null on the first load and after a failed network check, so the first page
            // is taken over directly instead of appended to.
            if (mlist != null) {
                mlist.addAll(stores);
            } else {
                mlist = stores;
            }
            // The adapter is built only once; later pages swap in the whole mlist through setCard.
            if (adapter == null){
                adapter = new JoinActiveAdapter(this, stores);
                mlistview.setAdapter(adapter);
            } else {
                adapter.setCard(mlist);
            }

            // Pull-up stays enabled until the current page equals the page count, so with 3 pages,
            // loading page 3 leaves only pull-down.
            if (indexPage != page_total && !stores.isEmpty()) {
                pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // Scrolls to the first newly added row, for example 10 old rows plus 10 new gives
            // position 10.
            mlistview.setSelection(mlist.size() - stores.size());
        } else if (indexPage > 1) {
            // 下一页为空时保留已加载的活动
            pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            // An empty first page, or a failed result code, gets a fresh adapter with no data so
            // the old rows disappear.
            adapter = new JoinActiveAdapter(this, null);
            mlistview.setAdapter(adapter);
            pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }
    public void sendLoadBusiness(boolean isLoad) {
        if (!NetworkUtil.CheckNet(this)) {

            // Without a network the list is wiped and the adapter is given null, so the screen
            // shows no rows until a later refresh succeeds.
            mlist = null;
            if (adapter == null) {
                adapter = new JoinActiveAdapter(this, null);
                mlistview.setAdapter(adapter);
            } else {
                adapter.setCard(null);
            }
            pull_to_refresh.onRefreshComplete();
            return;
        }
        if (isLoad) {
            // Pull-up asks for the next page, and pull-down resets to page one.
            indexPage += 1;
            doJoinActiveList(indexPage, startTime, endTime);
        } else {
            indexPage = 1;
            doJoinActiveList(indexPage, startTime, endTime);
        }
    }

    public void doJoinActiveList(int page, String startTime, String endTime){
        // The progress indicator is closed by stopPro in both the success and the error listener.
        showPro(this, false);
        Map<String, String> parmaters = new HashMap<String, String>();
        parmaters.put("member_id",ZSBStoreApplication.USER.getMember_id());
        parmaters.put("token",ZSBStoreApplication.USER.getToken());
        parmaters.put("page", "" + page);
        parmaters.put("count", "" + rows);
        parmaters.put("type","martetingStatement");
        parmaters.put("start_time", startTime);
        parmaters.put("end_time", endTime);
        // HttpConnUtil.getUrl turns the parameter map into the suffix appended to the list
        // endpoint.
        String url = "http://www.member-shop.example/serviceForApps/member/memberOrder/requestOrderList" + HttpConnUtil.getUrl(parmaters);
        JsonObjectRequest joinActiveRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                stopPro();
                try {
                    int result_code = response.getInt("result_code");
                    String result_info = response.getString("result_info");
                    // Only result_code 1 carries rows; any other code shows result_info and goes
                    // through the empty-first-page path of loadMyOrder.
                    if(result_code == 1){
                        int total = response.getInt("totalCount");
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        // The rows field is read as a string and reparsed with Gson, so each
                        // element maps straight onto Order.
                        JsonArray Jarray = parser.parse(response.getString("rows")).getAsJsonArray();
                        List<Order> packets = new ArrayList<Order>();
                        for (JsonElement obj : Jarray) {
                            Order cse = gson.fromJson(obj, Order.class);
                            packets.add(cse);
                        }
                        // number of pages, rounded up
                        int total_page = (rows + total - 1) / rows ;
                        // With rows 10 and totalCount 25 this gives 34 / 10 = 3 pages; totalCount
                        // 0 gives 0, but then packets is empty and the empty branch of loadMyOrder
                        // applies.
                        loadMyOrder(total_page, packets);
                    }else{
                        // A page count of 1 and null rows make loadMyOrder take its empty-result
                        // branch.
                        loadMyOrder(1, null);
                        showToast(JoinActiveListActivity.this, result_info);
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
                indexPage = page - 1;// 没取到这一页，页号退回
                showToast(JoinActiveListActivity.this, getResources().getString(R.string.network_error_null));
            }
        });
        // Both requests in this activity pass the same 15000 value to HttpConnUtil's retry policy.
        joinActiveRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
        ZSBStoreApplication.REQUEST_QUEUE.add(joinActiveRequest);
    }

    public void deleteDialog(final String orderid, final int position){
        // The confirm button first closes the dialog and then starts the delete request with the
        // same order id and list position.
        showCommonDialog(delete_dialog, "是否删除订单", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete_dialog.dismiss();
                doDeleteActive(orderid, position);
            }
        });
    }

    public void doDeleteActive(final String orderid, final int position){
        showPro(this, false);
        final Map<String, String> parmaters = new HashMap<String, String>();
        parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());
        parmaters.put("token", ZSBStoreApplication.USER.getToken());
        parmaters.put("order_id", orderid);
        String url = "http://www.member-shop.example/serviceForApps/member/memberOrder/deleteMSOrder" + HttpConnUtil.getUrl(parmaters);
        JsonObjectRequest deleteActiveRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                stopPro();
                try {
                    // A null body is reported with the same network-error text used by the list
                    // request.
                    if(response == null){
                        showToast(JoinActiveListActivity.this, getResources().getString(R.string.network_error_null));
                    } else{
                        Log.e("log", response.toString());
                        int status = response.getInt("result_code");
                        String result_info = response.getString("result_info");
                        // The server's result_info is shown whether or not the delete succeeded.
                        showToast(JoinActiveListActivity.this, result_info);
                        if(status == 1){
                            // position is an index into mlist, so the row removed locally is the
                            // one the dialog was opened for, provided the list has not changed
                            // since.
                            mlist.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }catch(Exception e){
                    showToast(JoinActiveListActivity.this, getResources().getString(R.string.network_error_null));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopPro();
                showToast(JoinActiveListActivity.this, "请求错误");
            }
        }){
            // The same map goes both into the URL and into the POST form body.
            @Override
            protected Map<String, String> getParams() {
                return parmaters;
            }
        };
        deleteActiveRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
        ZSBStoreApplication.REQUEST_QUEUE.add(deleteActiveRequest);
    }
}
