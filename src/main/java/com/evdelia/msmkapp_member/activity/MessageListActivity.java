/*
 * Shows the member's system messages as a paged list with pull-down refresh and pull-up load-more.
 * doMessageList requests one page for the logged-in member and maps the rows to Message objects.
 * It hands them to loadMyOrder, which appends them to mlist and turns pull-up off once the last
 * page is reached. The pull callbacks go through sendLoadBusiness, which checks connectivity and
 * moves indexPage before requesting. A failed request moves indexPage back so the same page is
 * tried again.
 */
package com.evdelia.msmkapp_member.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.adapter.MessageListAdapter;
import com.evdelia.msmkapp_member.entity.Message;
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

public class MessageListActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

    private ListView mlistview;
    private PullToRefreshListView pull_to_refresh;
    private MessageListAdapter adapter;
    /**
     * Messages gathered across pages; null before the first non-empty page and after an offline
     * load attempt.
     */
    private List<Message> mlist;
    /**
     * One-based number of the page last requested.
     */
    private int  indexPage = 1;
    /**
     * Page size, sent as count and used to compute the page total.
     */
    private int rows = 10;
    private TextView include_action_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initview();
        init();
        ZSBStoreApplication.mactivity.add(this);
        // First load, made once the views and labels are set up, starting at page 1.
        doMessageList(indexPage);
    }

    private void initview() {
        include_action_title = (TextView) findViewById(R.id.include_action_title);
        include_action_title.setText("我的消息");
        pull_to_refresh = (PullToRefreshListView) findViewById(R.id.pull_to_refresh);
        mlistview = pull_to_refresh.getRefreshableView();
        // Both directions are enabled at start; loadMyOrder limits it to pull-down on the last
        // page.
        pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
        pull_to_refresh.setOnRefreshListener(this);


    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        // Clears the loaded messages so page 1 replaces them rather than being appended.
        if (mlist != null && !mlist.isEmpty())
            mlist.clear();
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


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZSBStoreApplication.mactivity.remove(this);
    }

    private void init() {
        // Computed once, so the header's last-updated label shows when the screen opened.
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_ABBREV_ALL);

        ILoadingLayout startLabels = pull_to_refresh
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");
        startLabels.setLastUpdatedLabel("上次更新:" + label);

        ILoadingLayout endLabels = pull_to_refresh
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");
    }


    public void loadMyOrder(int page_total, List<Message> stores) {

        // Ends the running refresh animation before the list is updated, whatever the result.
        pull_to_refresh.onRefreshComplete();
        if (stores != null && !stores.isEmpty()) {
            pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
            if (mlist != null) {
                mlist.addAll(stores);
            } else {
                mlist = stores;
            }
            if (adapter == null) {
                adapter = new MessageListAdapter(this, stores);
                mlistview.setAdapter(adapter);
            } else {
                // Later loads hand the adapter the full list gathered so far; the first load
                // builds it from that page alone.
                adapter.setCard(mlist);
            }

            // Pull-up stays only while pages remain: totalCount 23 with rows 10 makes 3 pages, so
            // after page 3 only pull-down is left.
            if (indexPage != page_total && !stores.isEmpty()) {
                pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // Positions the list where the new page begins, e.g. 20 - 10 = 10 after a second page
            // of 10.
            mlistview.setSelection(mlist.size() - stores.size());
        } else if (indexPage > 1) {
            // 下一页为空时保留已加载的消息
            pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            // An empty first page or a failed result puts a fresh adapter with no data in place of
            // the list.
            adapter = new MessageListAdapter(this, null);
            mlistview.setAdapter(adapter);
            pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    public void sendLoadBusiness(boolean isLoad) {
        // Offline, nothing is requested: the list is dropped, the adapter emptied and the refresh
        // finished, with indexPage unchanged.
        if (!(NetworkUtil.CheckNet(this))) {
            mlist = null;
            if (adapter == null) {
                adapter = new MessageListAdapter(this, null);
                mlistview.setAdapter(adapter);
            } else
                adapter.setCard(null);
            pull_to_refresh.onRefreshComplete();

        } else {
            if (isLoad) {
                indexPage++;
                doMessageList(indexPage);
            } else {
                indexPage = 1;
                doMessageList(indexPage);
            }

        }
    }
    /**
     * 系统消息列表
     */
    public void doMessageList(int page) {
        showPro(this, false);
        Map<String, String> parmaters = new HashMap<>();
        // The member id is read from ZSBStoreApplication.USER, so a user must be set before this
        // screen loads.
        parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());
        parmaters.put("page", "" + page);
        parmaters.put("count", "" + rows);
        String url = "http://www.member-service.example/serviceForApps/merchant/merchantUtil/requestSystemMessage"
                + HttpConnUtil.getUrl(parmaters);
        JsonObjectRequest messageRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @SuppressWarnings("static-access")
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
                                JsonArray Jarray = parser.parse(response.getString("rows"))
                                        .getAsJsonArray();
                                List<Message> packets = new ArrayList<>();
                                for (JsonElement obj : Jarray) {
                                    Message cse = gson.fromJson(obj, Message.class);
                                    packets.add(cse);
                                }

                                // Ceiling division; totalCount 0 yields 0 pages.
                                int total_page = (total + rows - 1) / rows;

                                loadMyOrder(total_page, packets);
                            } else {

                                // A non-success result code is handled like an empty page, with
                                // the server's result_info shown as a toast.
                                loadMyOrder(1, null);

                                showToast(MessageListActivity.this, result_info);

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
                // A failed page 1 leaves indexPage at 0, and the next pull-up raises it back to 1.
                indexPage = page - 1;// 没取到这一页，页号退回
                showToast(MessageListActivity.this, getResources().getString(
                        R.string.network_error_null));


            }
        });

        messageRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
        // Goes onto the shared application queue; Volley runs both listeners on the main thread.
        ZSBStoreApplication.REQUEST_QUEUE.add(messageRequest);
    }
}
