/*
 * Shows one friend-circle post, received as the Serializable extra "item", as a list header above
 * a pull-to-refresh list of its comments. The comments are fetched one page at a time. onCreate
 * builds the views, sets the refresh labels and requests page 1; pulling down clears the shown
 * comments and reloads page 1, and pulling up asks for the next page. doDtCommentList turns each
 * response into DtComment objects and passes them, with the page count, to loadMyOrder.
 * loadMyOrder appends them and turns pull-up off on the last page. These steps share indexPage,
 * mlist and adapter, and a failed request steps indexPage back.
 */
package com.evdelia.msmkapp_member.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member._interface.SayAdapterInterface;
import com.evdelia.msmkapp_member.adapter.DtCommentAdapter;
import com.evdelia.msmkapp_member.adapter.FriendsCircleAdapter;
import com.evdelia.msmkapp_member.entity.DtComment;
import com.evdelia.msmkapp_member.entity.FirendCircle;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;
import com.evdelia.msmkapp_member.utils.NetworkUtil;
import com.evdelia.msmkapp_member.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/************************
 * 动态评论详情
 *************************/
public class DynamicDetailActivity extends BaseActivity implements OnRefreshListener2{
    private PullToRefreshListView pull_to_refresh;
    private DtCommentAdapter adapter;
    private ListView mlistview;
    private TextView include_action_title;
    private List<DtComment> mlist;
    private View  header;
    private FirendCircle item;
    /**
     * 1-based number of the page last requested; sendLoadBusiness moves it forward or resets it,
     * and the error listener rolls it back.
     */
    private int indexPage = 1;
    /**
     * Also the divisor that turns totalCount into a page count in doDtCommentList.
     */
    private int rows = 10;//每页显示条数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);

        initview();
        init();
        // Added to the application's mactivity list here and removed again in onDestroy.
        ZSBStoreApplication.mactivity.add(this);
        doDtCommentList(indexPage);
    }

    private void initview(){
        LayoutInflater inflater = LayoutInflater.from(this);
        item = (FirendCircle) getIntent().getSerializableExtra("item");
        include_action_title = (TextView) findViewById(R.id.include_action_title);
        include_action_title.setText("动态详情");

        pull_to_refresh = (PullToRefreshListView) findViewById(R.id.pull_to_refresh);

        mlistview = pull_to_refresh.getRefreshableView();// 获取list

        pull_to_refresh.setMode(Mode.BOTH);
        pull_to_refresh.setOnRefreshListener(this);

        // The header is added before any adapter is set on mlistview, which older Android ListView
        // versions require; the header layout's own action bar is hidden.
        header = inflater.inflate(R.layout.activity_more_active, null);
        mlistview.addHeaderView(header);
        RelativeLayout actionbar_layout = (RelativeLayout) header.findViewById(R.id.include_actionbar);
        actionbar_layout.setVisibility(View.GONE);
        ListView headerListview = (ListView) header.findViewById(R.id.mlistview);
        List<FirendCircle> list = new ArrayList<FirendCircle>();
        list.add(item);
        // The header's inner list holds only the one post passed in; of the adapter callbacks,
        // only deleting the post does anything here, through circleAdapter.doCollect with 3.
        final FriendsCircleAdapter circleAdapter = new FriendsCircleAdapter(this, list);
        circleAdapter.setSayAdapterInterface(new SayAdapterInterface() {
            @Override
            public void doLike(int i, int id) {
            }

            @Override
            public void doComment(String content, int id) {
            }

            @Override
            public void deleteComment(int i, int j) {
            }

            @Override
            public void deleteMySay(String id) {
                /*请求删除数据接口*/
                circleAdapter.doCollect(id, 3);
            }
        });
        headerListview.setAdapter(circleAdapter);

        mlistview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The shown comments are cleared and the adapter notified first, so the old rows disappear
        // before page 1 is reloaded into the same mlist.
        if (mlist != null && !mlist.isEmpty()) {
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
    protected void onDestroy() {
        super.onDestroy();
        ZSBStoreApplication.mactivity.remove(this);
    }

    private void init() {
        // Formatted once when the screen opens, so the top label keeps that time rather than the
        // time of each refresh; the bottom loader gets no last-updated label.
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // 顶部刷新label
        ILoadingLayout startLabels = pull_to_refresh.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
        startLabels.setLastUpdatedLabel("上次更新:" + label);

        // 底部刷新label
        ILoadingLayout endLabels = pull_to_refresh.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

    }

    /**
     * 显示加载信息
     */
    public void loadMyOrder(int page_total, List<DtComment> stores) {
        // Called first so the refresh spinner stops on every outcome, including an empty page.
        pull_to_refresh.onRefreshComplete();
        if (stores != null && !stores.isEmpty()) {
            pull_to_refresh.setMode(Mode.BOTH);
            // For the first page loaded, mlist becomes the returned list itself; later pages are
            // appended to it.
            if (mlist != null) {
                mlist.addAll(stores);
            } else {
                mlist = stores;
            }
            if (adapter == null) {
                adapter = new DtCommentAdapter(this,stores);
                mlistview.setAdapter(adapter);
            } else {
                adapter.setStores(mlist);
            }
            // Pull-up stays on until the last page: with totalCount 25, total_page is 3, so once
            // page 3 is shown only pull-down remains.
            if (indexPage != page_total && !stores.isEmpty()) {
                pull_to_refresh.setMode(Mode.BOTH);
            } else {
                pull_to_refresh.setMode(Mode.PULL_FROM_START);
            }
            // Selects position mlist.size() - stores.size(), the number of rows before this page;
            // e.g. 20 rows after adding 10 gives 10, so the list jumps back to where the new page
            // begins.
            mlistview.setSelection(mlist.size() - stores.size());
        }else if (mlist == null || mlist.isEmpty()) {//下一页为空时保留已显示的数据
            adapter = new DtCommentAdapter(this, null);
            mlistview.setAdapter(adapter);
            pull_to_refresh.setMode(Mode.PULL_FROM_START);
        }
    }

    public void sendLoadBusiness(boolean isLoad) {
        // Without a network no page is requested; mlist is dropped and the adapter emptied, and
        // the adapter is created first if no page has loaded yet.
        if (!NetworkUtil.CheckNet(this)) {
            pull_to_refresh.onRefreshComplete();
            mlist = null;
            if (adapter == null) {
                adapter = new DtCommentAdapter(this, null);
                mlistview.setAdapter(adapter);
            } else {
                adapter.setStores(null);
            }
        }else {

            // Pull-up asks for the next page and pull-down restarts at page 1; if the request
            // fails, the error listener undoes the increment.
            if (isLoad) {
                indexPage++;
                doDtCommentList(indexPage);
            } else {
                indexPage = 1;
                doDtCommentList(indexPage);
            }
        }
    }

    /**
     * 查看当前动态的评论
     */
    public void doDtCommentList(int page) {
        showPro(this, false);
        Map<String, String> parmaters = new HashMap<String, String>();
        // count sends rows, so each request asks for 10 comments of this post.
        parmaters.put("dynamic_state_id", item.getDynamic_state_id());
        parmaters.put("page", ""+page);
        parmaters.put("count", ""+rows);

        String url = "http://www.member-service.example/serviceForApps/member/memberDynamic/requestDynamicStateComment"
                + HttpConnUtil.getUrl(parmaters);
        Log.e("log", "url=" + url);
        JsonObjectRequest commentListRequest = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                stopPro();
                try {
                    int status = response.getInt("result_code");
                    if (status ==1) {
                        int total = response.getInt("totalCount");
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        // rows is read as a string, parsed again with Gson's JsonParser into an
                        // array, and each element becomes a DtComment through gson.fromJson.
                        JsonArray Jarray = parser.parse(response.getString("rows")).getAsJsonArray();
                        List<DtComment> packets = new ArrayList<DtComment>();
                        for (JsonElement obj : Jarray) {
                            //加载的每一条数据
                            DtComment cse = gson.fromJson(obj, DtComment.class);
                            packets.add(cse);
                        }
                        // Ceiling division: totalCount 25 with rows 10 gives (25 + 9) / 10 = 3
                        // pages, and totalCount 0 gives 0.
                        int total_page = (total + rows - 1) / rows;
                        loadMyOrder(total_page, packets);
                    } else {
                        // Any result_code other than 1 goes to loadMyOrder with no data, which
                        // changes the list only when nothing is shown yet.
                        loadMyOrder(1, null);
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged; the progress indicator was already closed
                    // at the top of onResponse.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopPro();
                pull_to_refresh.onRefreshComplete();
                // If page 3 fails, indexPage returns to 2, so the next pull-up asks for page 3
                // again; a failed page 1 leaves 0, and the next pull-up asks for page 1.
                indexPage = page - 1;//没取到这一页，页号退回
                showToast(DynamicDetailActivity.this,getResources().getString(R.string.network_error_null));
            }
        });
        commentListRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15 * 1000));
        ZSBStoreApplication.REQUEST_QUEUE.add(commentListRequest);
    }


    /**
     * Adapter over a list of image address strings; Glide loads each one into the RoundImageView
     * of an item_one_imageview_friendcircle row.
     */
    private class MyGridAdapter extends BaseAdapter {
        private ArrayList<String> list;
        public MyGridAdapter(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered; the image is loaded again
            // on every call, so a reused row shows the picture for its current position.
            if (convertView == null) {
                convertView = LayoutInflater.from(DynamicDetailActivity.this).inflate(R.layout.item_one_imageview_friendcircle, parent, false);
            }
            RoundImageView image = (RoundImageView)convertView.findViewById(R.id.iv_oneimage);
            Glide.with(DynamicDetailActivity.this).load(list.get(position)).into(image);
            return convertView;
        }
    }
}
