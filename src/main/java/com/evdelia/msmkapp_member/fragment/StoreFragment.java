/*
 * Shows a paged merchant list with pull-to-refresh, plus a list header holding a two-page grid of
 * categories that filters the list. Each fetch goes through doHomeStore. It sends a GET request
 * with the city, the page number, the page size and the current category. The response is parsed
 * with Gson into Store objects and passed to loadMyOrder. loadMyOrder appends them to mlist,
 * updates the adapter and decides whether pull-up may load another page. The paging and filter
 * state is shared by the pull handlers, the category taps and the network callbacks: indexPage,
 * info and mlist. The grid cells read classifies, so setList must supply the categories before the
 * pager builds its pages.
 */
package com.evdelia.msmkapp_member.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.activity.StoreActivity;
import com.evdelia.msmkapp_member.activity.StoreSearchActivity;
import com.evdelia.msmkapp_member.activity.ZSBStoreApplication;
import com.evdelia.msmkapp_member.adapter.StoreAdapter;
import com.evdelia.msmkapp_member.entity.Classify;
import com.evdelia.msmkapp_member.entity.Store;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreFragment extends Fragment implements OnRefreshListener2, OnClickListener{
    private StoreAdapter adapter;
    /**
     * Holds every store loaded so far across pages. It is cleared on pull-down or a category tap,
     * and set to null when the device is offline.
     */
    private List<Store> mlist;
    private ListView mlistview;
    private View header;
    private PullToRefreshListView pull_to_refresh ;
    private List<View> mviews;
    private ViewPager mviewpager;
    private ImageView image_bar_right;
    /**
     * One-based page counter. Pull-up advances it, pull-down or a category tap resets it to 1, and
     * a failed request rolls it back.
     */
    private int indexPage=1;
    /**
     * Page size. It is sent as count and is also the divisor for the total-page calculation.
     */
    private int rows=10;
    private TextView include_action_title;
    /**
     * Category filter sent as category_id. It stays empty until a grid cell is tapped, and then
     * holds that category's name.
     */
    private String info="";
    private List<Classify> classifies;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store,container,false);
        mviews=new ArrayList<View>();
        pull_to_refresh=(PullToRefreshListView)view.findViewById(R.id.pull_to_refresh);
        image_bar_right=(ImageView)view.findViewById(R.id.image_bar_right);
        include_action_title=(TextView)view.findViewById(R.id.include_action_title);
        include_action_title.setText("商家");
        image_bar_right.setOnClickListener(this);
        mlistview=pull_to_refresh.getRefreshableView();
        header=inflater.inflate(R.layout.fragment_store_header, null);
        mlistview.addHeaderView(header);
        mviewpager=(ViewPager)header.findViewById(R.id.mviewpager);
        // BOTH enables pull-down for a fresh first page and pull-up for the next page. loadMyOrder
        // narrows this to pull-down only when no more pages remain.
        pull_to_refresh.setMode(Mode.BOTH);
        pull_to_refresh.setOnRefreshListener(this);
        // setview issues the first page request, and init only sets the pull labels, so the order
        // between them does not affect the data.
        setview();
        init();
        mlistview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are skipped as non-store rows, so position 2 maps to mlist
                // index 0.
                if(position>1){
                    Intent intent=new Intent(getContext(), StoreActivity.class);
                    intent.putExtra("name", mlist.get(position-2).getMerchant_name());
                    intent.putExtra("id", mlist.get(position-2).getMerchant_id());
                    startActivity(intent);
                }

            }
        });
        return view;
    }

    private void setview() {
        doHomeStore(indexPage);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Both pager pages use the same grid layout. Page 0 shows the first eight categories and
        // page 1 shows the rest.
        View view1=inflater.inflate(R.layout.item_gridview1, null);
        View view2=inflater.inflate(R.layout.item_gridview1, null);
        mviews.add(view1);
        mviews.add(view2);
        mviewpager.setAdapter(new MyViewpagerAdapter());
    }



    /**
     * Serves the two fixed views in mviews. The same View instances are added and removed rather
     * than rebuilt.
     */
    private class MyViewpagerAdapter extends PagerAdapter{


        @Override
        public int getCount() {
            return mviews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view==object ;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View view=mviews.get(position);
            GridView mgridview = (GridView)view.findViewById(R.id.mgridview_one);
            // Page 0 always has eight cells. Page 1 gets size minus eight: for example, 13
            // categories give 5 cells showing indices 8 to 12. With no categories loaded, page 1
            // gets no adapter and stays empty.
            if(position==0){
                mgridview.setAdapter(new GridAdapter(8,1));
            }else{
                if(classifies!=null&&classifies.size()>0){
                    mgridview.setAdapter(new GridAdapter(classifies.size()-8,2));
                }

            }

            mgridview.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int positions,
                        long id) {
                    // A tap starts a fresh filtered listing: page 1, the new category name and an
                    // empty mlist. The response is then appended onto that cleared list.
                    indexPage=1;
                    if(position==0){
                        info=classifies.get(positions).getCategory_name();
                    }else{
                        // The offset of eight matches the one GridAdapter applies on the second
                        // page, so the tapped cell and the chosen category agree.
                        info=classifies.get(positions+8).getCategory_name();
                    }
                    if(mlist!=null&&!mlist.isEmpty()){
                        mlist.clear();
                    }
                    doHomeStore(indexPage);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removes the stored view for this position, the same object that instantiateItem
            // added.
            container.removeView(mviews.get(position));
        }
    }
    /** 标题gridview */
    private class GridAdapter extends BaseAdapter{
        /**
         * size is the number of cells shown. type 1 reads classifies from index 0, and any other
         * type reads from index 8.
         */
        private int size;
        private int type;
        public GridAdapter(int size,int type) {
            super();
            this.size = size;
            this.type=type;
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new cell and loads the category icon with Glide, ignoring
            // convertView.
            View view=LayoutInflater.from(getContext()).inflate(R.layout.item_gridview, null);
            ImageView mimageview=(ImageView)view.findViewById(R.id.miamgeview);
            TextView textView=(TextView)view.findViewById(R.id.title);
            if(type==1){
                Glide.with(getContext()).load(classifies.get(position).getIcon()).into(mimageview);
                textView.setText(classifies.get(position).getCategory_name());
            }else{
                Glide.with(getContext()).load(classifies.get(position+8).getIcon()).into(mimageview);
                textView.setText(classifies.get(position+8).getCategory_name());
            }
            return view;
        }

    }
    /**
     * Keeps the caller's list reference. The grid reads it only when cells are drawn or tapped.
     */
    public void setList(List<Classify> classifies){
        this.classifies=classifies;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void showToast(String message) {
        // The toast is skipped when the fragment has no activity or the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing())
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Clearing first means the page-1 result replaces the old rows instead of being appended
        // to them.
        if(mlist!=null&&!mlist.isEmpty()){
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
        switch (v.getId()) {
            case R.id.image_bar_right:
                Intent intent=new Intent(getContext(),StoreSearchActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    private void init() {
        // The time is formatted once here, so the "last updated" label shows when the fragment was
        // set up, not when it last refreshed.
        String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

        // The arguments (true, false) select the pull-down header labels, and the later (false,
        // true) select the pull-up footer labels.
        ILoadingLayout startLabels = pull_to_refresh.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");
        startLabels.setLastUpdatedLabel("上次更新:"+label);
        ILoadingLayout endLabels = pull_to_refresh.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

    }

    /**
     * Called with one parsed page. It stops the refresh indicator, merges the page into mlist and
     * sets the pull mode from page_total.
     */
    public void loadMyOrder(int page_total, List<Store> packets) {
        pull_to_refresh.onRefreshComplete();
        if (packets == null || packets.isEmpty()) {
            // An empty or missing page turns off pull-up. Only when no rows are loaded is the
            // adapter replaced with an empty one; a later empty page keeps the rows already shown.
            if (mlist == null || mlist.isEmpty()) {
                adapter = new StoreAdapter(this.getContext(), null);
                mlistview.setAdapter(adapter);
            }
            pull_to_refresh.setMode(Mode.PULL_FROM_START);
        } else {
            pull_to_refresh.setMode(Mode.BOTH);
            // On the first page, mlist becomes the packets list itself, and the new adapter is
            // built on that same list. Later pages are appended to it and passed again through
            // setCard.
            if(mlist!=null){
                mlist.addAll(packets);
            }else{
                mlist=packets;
            }
            if (adapter == null) {
                adapter = new StoreAdapter(this.getContext(), packets);
                mlistview.setAdapter(adapter);
            } else {

                adapter.setCard(mlist);

            }
            // More pages remain while indexPage differs from page_total. For example, with 25
            // stores and 10 rows per page, page_total is 3, so reaching page 3 disables pull-up.
            if ((indexPage != page_total && !packets.isEmpty())) {
                pull_to_refresh.setMode(Mode.BOTH);
            } else {
                pull_to_refresh.setMode(Mode.PULL_FROM_START);
            }
            // Scrolls to the first newly added row. For example, after a second page of 10 is
            // added, mlist holds 20 rows and the selection is 10.
            mlistview.setSelection(mlist.size()-packets.size());
        }
    }

    public void sendLoadBusiness(boolean isLoad) {
        // When offline, no request is made and indexPage is left unchanged. The list is emptied
        // and the indicator stopped, so the user sees an empty list rather than stale rows.
        if (!NetworkUtil.CheckNet(getContext())) {
            mlist = null;
            if (adapter == null) {
                adapter = new StoreAdapter(getContext(), null);
                mlistview.setAdapter(adapter);
            } else {
                adapter.setCard(null);
            }
            pull_to_refresh.onRefreshComplete();
        } else {
            if (isLoad) {
                // The page counter moves forward before the request and moves back if the request
                // fails.
                indexPage++;
                doHomeStore(indexPage);
            } else {
                indexPage = 1;
                doHomeStore(indexPage);
            }
        }

    }

    /**
     * 获取商家列表
     * @param page
     */
    public void doHomeStore(int page) {
        // The query carries the city from the application, the page number, the page size as
        // count, and the category filter, which is empty when unfiltered.
        Map<String, String> parmaters = new HashMap<String, String>();
        parmaters.put("city", ZSBStoreApplication.CITY);
        parmaters.put("page", "" + page);
        parmaters.put("count", "" + rows);
        parmaters.put("category_id", info);
        // HttpConnUtil.getUrl turns the parameter map into the query part appended to the
        // endpoint.
        final String url = "http://www.store-service.example/serviceForApps/member/memberUtil/requestMerchantList"
                + HttpConnUtil.getUrl(parmaters);
        JsonObjectRequest storeRequest=new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // getInt and getString throw JSONException when a field is missing or
                            // the wrong type. That skips loadMyOrder but still reaches the
                            // onRefreshComplete call below.
                            int result_code = jsonObject.getInt("result_code");
                            // Only result_code 1 is handled. Any other code leaves the list
                            // unchanged; the refresh indicator is stopped below.
                            if (result_code == 1) {
                                int total = jsonObject.getInt("totalCount");
                                String rowsJson = jsonObject.getString("rows");
                                Gson gson=new Gson();
                                JsonParser parser = new JsonParser();
                                //Json的解析类对象
                                JsonArray Jarray = parser.parse(rowsJson).getAsJsonArray();
                                List<Store> packets=new ArrayList<Store>();
                                for(JsonElement obj:Jarray){
                                    //使用GSON，直接转成Bean对象
                                    Store store=gson.fromJson(obj, Store.class);
                                    packets.add(store);
                                }
                                // Ceiling division over the total count. For example, 25 gives
                                // (10+25-1)/10 = 3, 20 gives 29/10 = 2, and 0 gives 0.
                                int total_page=(rows+total-1)/rows;
                                loadMyOrder(total_page, packets);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after any result code or parse failure, so the indicator stops even
                        // when loadMyOrder was not called.
                        pull_to_refresh.onRefreshComplete();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // getContext() is null once the fragment is detached, so an error arriving
                        // after that is dropped.
                        if (!isAdded()) return;
                        showToast(getContext().getResources().getString(R.string.network_error_null));
                        pull_to_refresh.onRefreshComplete();
                        // For example, a failed pull-up for page 3 sets indexPage back to 2, so
                        // the next pull-up asks for page 3 again. A failed page 1 sets it to 0.
                        indexPage = page - 1;// 没取到这一页，页号退回
                    }
                });
        // Gives the request a 15000 ms timeout through the shared retry-policy helper.
        storeRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
        // Queued on the application-wide Volley queue, which delivers both callbacks on the main
        // thread, so they can touch the views directly.
        ZSBStoreApplication.REQUEST_QUEUE.add(storeRequest);
    }

}
