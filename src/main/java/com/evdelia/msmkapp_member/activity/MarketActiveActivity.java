/*
 * Shows a paged, searchable list of marketing activities fetched over Volley, and opens a chosen
 * one in WebActivity. doHomeStore requests one page for the current merchant-name filter and maps
 * the response to ActiveItem rows. It passes them to loadMyOrder, which appends them to mlist and
 * turns pull-up on or off depending on whether the last page is reached. Pull-down, pull-up, the
 * search box and the clear button all lead to doHomeStore, directly or through sendLoadBusiness,
 * and share indexPage, searchName and mlist. Responses whose filter no longer matches searchName
 * are dropped, so fast typing cannot mix results of older queries.
 */
package com.evdelia.msmkapp_member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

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

public class MarketActiveActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {


    private ListView mlistview;
    private PullToRefreshListView pull_to_refresh;
    private EditText et_search;
    private ImageView clearBtn;
    private GrabOrderAdapter adapter;
    /**
     * Rows gathered across loaded pages; null until the first non-empty page arrives, and set back
     * to null when a load is tried offline.
     */
    private List<ActiveItem> mlist;

    /**
     * Page size, sent as the count parameter and used to turn totalCount into a page count.
     */
    private int rows = 10;
    /**
     * One-based number of the page most recently requested; pull-up advances it and a failed
     * request steps it back.
     */
    private int indexPage = 1;
    /**
     * Current filter text with spaces removed; onResponse compares it with the request's text to
     * discard results of superseded searches.
     */
    private String searchName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_active);
        initview();
        init();
        // Registers this activity in the application-wide list; onDestroy removes it again.
        ZSBStoreApplication.mactivity.add(this);
        // Initial load: page 1 with an empty merchant name.
        doHomeStore(indexPage, searchName);
    }

    private void initview() {
        pull_to_refresh = (PullToRefreshListView) findViewById(R.id.pull_to_refresh);
        // BOTH enables pull-down refresh and pull-up load-more; loadMyOrder narrows it on the last
        // page.
        pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
        mlistview = pull_to_refresh.getRefreshableView();
        pull_to_refresh.setOnRefreshListener(this);
        clearBtn = (ImageView) findViewById(R.id.iv_search_clear);
        clearBtn.setOnClickListener(this);
        et_search = (EditText) findViewById(R.id.et_search);
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                             @Override
                                             public void onItemClick(AdapterView<?> parent, View view,
                                                                     int position, long id) {
                                                 Map<String, String> parmaters = new HashMap<>();
                                                 Intent intent = new Intent(MarketActiveActivity.this, WebActivity.class);


                                                 parmaters.put("memberId", ZSBStoreApplication.USER.getMember_id());
                                                 parmaters.put("token", ZSBStoreApplication.USER.getToken());
                                                 // The pull-to-refresh list puts a header row at
                                                 // position 0, so data rows are offset by one:
                                                 // position 3 maps to mlist index 2.
                                                 parmaters.put("marketing_id", mlist.get(position - 1).getMarketing_id());
                                                 parmaters.put("transfer", "Android");

                                                 // The item's participation URL with member id,
                                                 // token, activity id and platform appended as a
                                                 // query by HttpConnUtil.getUrl.
                                                 String url = mlist.get(position - 1).getUrl_participate() + HttpConnUtil.getUrl(parmaters);

                                                 intent.putExtra("url", url);
                                                 intent.putExtra("title", "活动详情");
                                                 startActivity(intent);


                                             }
                                         }
        );

        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts from page 1 with the space-stripped text, so "a b" and "ab"
                // send the same query.
                searchName = s.toString().replace(" ", "");
                indexPage = 1;

                // Both branches clear the shown rows and reload; they differ only in whether the
                // clear button is visible.
                if (TextUtils.isEmpty(searchName)) {
                    clearBtn.setVisibility(View.GONE);
                    // Old rows are cleared before the request so results for the new filter are
                    // not appended to those of the previous one.
                    if (mlist != null && !mlist.isEmpty()) {
                        mlist.clear();
                        adapter.notifyDataSetChanged();
                    }

                    doHomeStore(indexPage, searchName);

                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                    if (mlist != null && !mlist.isEmpty()) {
                        mlist.clear();
                        adapter.notifyDataSetChanged();
                    }

                    doHomeStore(indexPage, searchName);

                }

            }
        });


    }

    private void init() {

        // Timestamp taken once here, so the last-updated label shows when the screen was built.
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_ABBREV_ALL);

        // (true, false) selects the header layout used for pull-down; the (false, true) call below
        // selects the footer used for pull-up.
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

    @Override
    protected void onResume() {
        super.onResume();


    }


    /**
     * 加载营销活动列表（按商户名筛选）
     */

    public void doHomeStore(int page, String storename) {

        showPro(this, false);
        Map<String, String> parmaters = new HashMap<>();
        // merchant_name carries the search text; template_title is always sent empty.
        parmaters.put("merchant_name", storename);
        parmaters.put("template_title","");
        parmaters.put("page", "" + page);
        parmaters.put("count", "" + rows);

        String url = "http://www.member-service.example/serviceForApps/member/memberBaseInfo/memberMartetingStatement" + HttpConnUtil.getUrl(parmaters);

        JsonObjectRequest storeRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @SuppressWarnings("static-access")
                    @Override
                    public void onResponse(JSONObject response) {
                        // The progress dialog is dismissed before the staleness check, so a
                        // dropped response still closes it.
                        stopPro();
                        //已不是当前搜索内容的结果，丢弃
                        if (!TextUtils.equals(storename, searchName))
                            return;
                        try {
                            int result_code = response.getInt("result_code");
                            String result_info = response.getString("result_info");
                            if (result_code == 1) {

                                int total = response.getInt("totalCount");

                                Gson gson = new Gson();
                                JsonParser parser = new JsonParser();
                                // The rows array is read back as a string and parsed with Gson so
                                // each element maps straight onto ActiveItem.
                                JsonArray Jarray = parser.parse(response.getString("rows"))
                                        .getAsJsonArray();
                                List<ActiveItem> packets = new ArrayList<>();
                                for (JsonElement obj : Jarray) {
                                    ActiveItem cse = gson.fromJson(obj, ActiveItem.class);
                                    packets.add(cse);
                                }

                                // Ceiling division: totalCount 25 with rows 10 gives (25 + 9) / 10
                                // = 3 pages; totalCount 0 gives 0.
                                int total_page = (total + rows - 1) / rows;

                                loadMyOrder(total_page, packets);
                            } else {

                                // Non-success code: with null rows, loadMyOrder shows an empty
                                // list only if nothing is shown yet; the server's result_info
                                // appears as a toast.
                                loadMyOrder(1, null);

                                showToast(MarketActiveActivity.this, result_info);

                            }
                        } catch (JSONException e) {
                            // A missing or mistyped field ends here and the list is left as it
                            // was.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                stopPro();
                pull_to_refresh.onRefreshComplete();
                // Stepping back makes the next pull-up ask for the same page again: a failed page
                // 3 leaves indexPage 2, so pull-up requests 3 once more; a failed page 1 leaves 0,
                // which pull-up raises back to 1.
                indexPage = page - 1;//没取到这一页，页号退回
                showToast(MarketActiveActivity.this, getResources().getString(R.string.network_error_null));


            }
        });

        storeRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
        // Goes onto the shared application request queue; Volley delivers both listeners on the
        // main thread, so they can touch the views directly.
        ZSBStoreApplication.REQUEST_QUEUE.add(storeRequest);
    }


    /**
     * Merges a fetched page into the shown list; page_total decides whether pull-up stays
     * available.
     */
    public void loadMyOrder(int page_total, List<ActiveItem> stores) {
        pull_to_refresh.onRefreshComplete();
        if (stores != null && !stores.isEmpty()) {
            pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
            //判断是否有数据，上啦的时候并且追加到list当中，一在刷新的时候不追加adapter中原有的数据要清空。
            if (mlist != null) {
                // Later pages are appended; a pull-down or new search empties mlist first, so page
                // 1 then starts a fresh list.
                mlist.addAll(stores);
            } else {
                mlist = stores;
            }
            if (adapter == null) {

                // On first use the adapter is built from this page alone; later loads hand it the
                // whole mlist through setStores.
                adapter = new GrabOrderAdapter(this, stores);

                mlistview.setAdapter(adapter);
            } else {
                adapter.setStores(mlist);

            }

            // On the last page pull-up is switched off: with 3 pages in total, loading page 3
            // leaves only pull-down.
            if (indexPage != page_total && !stores.isEmpty()) {
                pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // Selects the position where the new rows begin: 10 rows already shown plus 10 added
            // gives 20 - 10 = 10; a first page gives 0.
            mlistview.setSelection(mlist.size() - stores.size());
        } else if (mlist == null || mlist.isEmpty()) {//下一页为空时保留已显示的数据

            adapter = new GrabOrderAdapter(this, null);
            pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mlistview.setAdapter(adapter);

        }
    }

    /**
     * Without a connection no request is made: the list is emptied, the refresh indicator stopped,
     * and indexPage left as it was.
     */
    public void sendLoadBusiness(boolean isLoad) {
        if (!NetworkUtil.CheckNet(this)) {
            pull_to_refresh.onRefreshComplete();
            mlist = null;
            if (adapter == null) {

                adapter = new GrabOrderAdapter(this, null);
                mlistview.setAdapter(adapter);
            } else
                adapter.setStores(null);

        } else {
            // Pull-up asks for the next page and pull-down restarts at page 1; both keep the
            // current search text.
            if (isLoad) {
                indexPage++;
                doHomeStore(indexPage, searchName);
            } else {
                indexPage = 1;

                doHomeStore(indexPage, searchName);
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


        // Rows are removed first so the reloaded first page is not appended after them.
        if (mlist != null && !mlist.isEmpty()) {
            mlist.clear();
            adapter.notifyDataSetChanged();
        }
        sendLoadBusiness(false);
    }

    @Override
    public void onPullUpToRefresh(
            PullToRefreshBase refreshView) {
        sendLoadBusiness(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_clear: // 删除内容
                // Emptying the text fires afterTextChanged, which resets to page 1 and reloads the
                // unfiltered list.
                et_search.setText("");
                clearBtn.setVisibility(View.GONE);

                break;

            default:
                break;
        }
    }
}
