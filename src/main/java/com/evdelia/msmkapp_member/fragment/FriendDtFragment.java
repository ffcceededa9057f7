/*
 * Shows a paged feed of posts in a pull-to-refresh list, fetching ten rows per page over HTTP with
 * Volley and rendering them through a FriendsCircleAdapter. Pulling down resets to page one and
 * clears the rows, pulling up asks for the next page, and each parsed response goes to
 * loadMyOrder, which appends rows, sets the adapter and allows only pull-down once the last page
 * is reached. The floating button opens the publish screen, and a matching result reloads page
 * one; deleting a post through the adapter callback also reloads page one. indexPage, mlist and
 * adapter are state shared by these paths, and the host activity must be a FriendCircleActivity
 * because every fetch casts it to show and hide progress.
 */
package com.evdelia.msmkapp_member.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member._interface.SayAdapterInterface;
import com.evdelia.msmkapp_member.activity.DynamicDetailActivity;
import com.evdelia.msmkapp_member.activity.FriendCircleActivity;
import com.evdelia.msmkapp_member.activity.PublishActivity;
import com.evdelia.msmkapp_member.activity.ZSBStoreApplication;
import com.evdelia.msmkapp_member.adapter.FriendsCircleAdapter;
import com.evdelia.msmkapp_member.entity.FirendCircle;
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

/**
 * 朋友圈
 */
public class FriendDtFragment extends Fragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView pull_to_refresh;
    private ListView mlistview;
    private ImageView image_delete;

    /*初始加载为第一页*/
    private int indexPage =1;
    /**
     * Page size, sent as the count parameter and used to turn the server's totalCount into a page
     * count.
     */
    private int rows=10;

    private FriendsCircleAdapter adapter;
    /**
     * Rows gathered across pages; null until the first non-empty page arrives or after an offline
     * refresh, and the item click indexes into it.
     */
    private List<FirendCircle> mlist;
    /**
     * Passed to each adapter this fragment creates; only deleteMySay does anything, forwarding the
     * post id to doDeleteDynamic.
     */
    private SayAdapterInterface sayAdapterInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_friend_dt, container, false);

        image_delete=(ImageView)view.findViewById(R.id.image_delete);
        image_delete.setOnClickListener(this);

        pull_to_refresh=(PullToRefreshListView)view.findViewById(R.id.pull_to_refresh);
        pull_to_refresh.setOnRefreshListener(this);
        // BOTH enables pull-down (reload) and pull-up (next page); loadMyOrder later narrows this
        // to PULL_FROM_START when no further page exists.
        pull_to_refresh.setMode(Mode.BOTH);
        mlistview=pull_to_refresh.getRefreshableView();
        init();

        /*请求朋友圈数据*/
        doFriendCircleList(indexPage);

        /**刷新数据接口*/
        sayAdapterInterface=new SayAdapterInterface() {
            @Override
            public void deleteComment(int msgId, int commentListPosition) {
            }

            @Override
            public void doComment(String comment, int dynamicId) {
            }

            @Override
            public void doLike(int type, int dynamicId) {
            }

            @Override
            public void deleteMySay(String id) {
                /*请求删除数据接口*/
                doDeleteDynamic(id);
            }
        };

        mlistview.setOnScrollListener(new AbsListView.OnScrollListener(){

            // Hides the publish button while a finger drags the list and slides it back once
            // scrolling stops; a fling leaves it as it was.
            public void onScrollStateChanged(AbsListView view, int scrollState){
                switch (scrollState){
                    case SCROLL_STATE_IDLE: // 空闲状态
                        image_delete.startAnimation(TranslateAnimationIn());
                        image_delete.setVisibility(View.VISIBLE);
                        break;
                    case SCROLL_STATE_FLING: // 当用户由于之前划动屏幕并抬起手指，滑动器还在继续滑动
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:// 接触滑动屏幕,手指握住触摸屏幕时
                        image_delete.startAnimation(TranslateAnimationOut());
                        image_delete.setVisibility(View.GONE);
                        break;
                }

            }
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount){

            }
        });
        /**listViews条目点击*/
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Log.e("log","setOnItemClickListener");
                Intent intent=new Intent(getContext(),DynamicDetailActivity.class);

                // Clicked positions are one ahead of mlist because of the header row in front of
                // the data, so one is subtracted; the post goes to the detail screen under the key
                // "item".
                intent.putExtra("item"/*要传递的数据的名称*/,mlist.get(position-1));

                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Skips the toast when the fragment is detached or its activity is finishing, since network
     * callbacks can arrive after the user leaves.
     */
    public  void showToast(String msg) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.image_delete:
                Intent  intent=new Intent(getContext(),PublishActivity.class);
                // Request code 10001 is matched in onActivityResult, where a result code of 10002
                // reloads page one.
                startActivityForResult(intent, 10001);
                break;
            default:
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down discards the loaded rows and fetches page one again.
        sendLoadBusiness(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up advances indexPage before fetching; a failed request rolls the page number back
        // in the error listener.
        sendLoadBusiness(true);
    }

    private void init() {
        String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        ILoadingLayout startLabels = pull_to_refresh.getLoadingLayoutProxy(
                true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时


        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
        // The timestamp is taken once, at creation, so later loads do not change this text; the
        // bottom indicator gets no such label.
        startLabels.setLastUpdatedLabel("上次更新:" + label);
        ILoadingLayout endLabels = pull_to_refresh.getLoadingLayoutProxy(false, true);

        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

    }

    /**
     * 加载朋友圈数据Fragment页面
     */
    public void loadMyOrder(int page_total,List<FirendCircle> circles) {

        // Runs only on a successful fetch, with the page count derived from totalCount and the
        // rows just parsed; the indicator is closed first whatever the data holds.
        pull_to_refresh.onRefreshComplete();
        if (circles != null&&!circles.isEmpty()) {
            pull_to_refresh.setMode(Mode.BOTH);
            // After a pull-down mlist is emptied but kept, so page one is appended to it; when
            // mlist is null the parsed list itself becomes mlist.
            if (mlist != null) {
                mlist.addAll(circles);
            } else {
                mlist = circles;
            }
            // When mlist was null just before, circles is the same object now held in mlist, so
            // the first adapter and mlist share one list; later pages pass the whole accumulated
            // mlist.
            if (adapter == null) {
                adapter = new FriendsCircleAdapter(getContext(), circles);
                mlistview.setAdapter(adapter);

                //设置刷新一条朋友圈接口数据
                adapter.setSayAdapterInterface(sayAdapterInterface);
            } else {
                adapter.setFriendsCircle(mlist);
            }
            // Pull-up stays on only while the current page is not the last: totalCount 25 gives 3
            // pages, so after page 3 only pull-down remains.
            if(indexPage !=page_total&&!circles.isEmpty())
            {
                pull_to_refresh.setMode(Mode.BOTH);
            }else{
                pull_to_refresh.setMode(Mode.PULL_FROM_START);
            }
            // Scrolls to the first newly added row: after page 2 of ten rows mlist holds 20 items
            // and the selection is 20 - 10 = 10; on page one it is 0.
            mlistview.setSelection(mlist.size()-circles.size());
        } else {
            // An empty or null page replaces the adapter with one holding no data and turns off
            // pull-up, even if earlier pages were shown.
            adapter = new FriendsCircleAdapter(getContext(), null);
            adapter.setSayAdapterInterface(sayAdapterInterface);
            mlistview.setAdapter(adapter);
            pull_to_refresh.setMode(Mode.PULL_FROM_START);
        }

    }


    /**加载数据方法*/
    public void sendLoadBusiness(boolean isLoad) {
        // Offline, no request is made: mlist becomes null, the adapter shows nothing, the
        // indicator closes and indexPage keeps its value.
        if (!NetworkUtil.CheckNet(getContext())) {

            mlist = null;
            if (adapter == null) {
                adapter = new FriendsCircleAdapter(getContext(), null);
                adapter.setSayAdapterInterface(sayAdapterInterface);
                mlistview.setAdapter(adapter);
            } else {
                adapter.setFriendsCircle(null);
            }
            pull_to_refresh.onRefreshComplete();   // 无网也收起刷新
            return;
        }
        else{
            if (isLoad) {/**加载数据*/
                indexPage++;
                doFriendCircleList(indexPage);
            } else {

                // mlist is cleared in place rather than dropped, so loadMyOrder appends page one
                // to the same list the adapter may already hold.
                if(mlist!=null&&!mlist.isEmpty()) {
                    mlist.clear();
                }
                indexPage = 1;
                doFriendCircleList(indexPage);

            }
        }
    }

    /**
     * 加载朋友圈请求接口
     */
    public void doFriendCircleList(int page){

        ((FriendCircleActivity)getContext()).showPro(getContext(),true);

        Map<String, String> parmaters = new HashMap<String, String>();
        parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());
        parmaters.put("page", page+"");
        parmaters.put("count",rows+"");
        // HttpConnUtil.getUrl appends the parameters to the endpoint, and the request is a GET
        // with no body.
        String url = "http://www.member-service.example/serviceForApps/member/memberDynamic/requestDynamicList"+ HttpConnUtil.getUrl(parmaters);
        JsonObjectRequest circleListRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;   // 页面已离开
                try {
                    // Only result_code 1 updates the list; any other code, like a JSONException,
                    // falls through to closing the indicator and progress dialog, leaving rows and
                    // indexPage unchanged.
                    int status = response.getInt("result_code");
                    if (status == 1) {
                        int total=response.getInt("totalCount");

                        Gson gson = new Gson();
                        JsonParser parser=new JsonParser();

                        // rows is read back as a string and parsed into a Gson JsonArray so each
                        // element can be mapped onto a FirendCircle.
                        JsonArray Jarray = parser.parse(response.getString("rows")).getAsJsonArray();

                        List<FirendCircle> packets = new ArrayList<FirendCircle>();

                        for(JsonElement obj:Jarray){

                            FirendCircle cse = gson.fromJson( obj , FirendCircle.class);

                            packets.add(cse);

                        }
                        // Ceiling division: totalCount 25 with rows 10 gives (25 + 9) / 10 = 3
                        // pages, and a totalCount of 0 gives 0 pages.
                        int total_page=(total+rows-1)/rows;
                        loadMyOrder(total_page, packets);

                        ((FriendCircleActivity)getContext()).stopPro();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 失败或解析出错也收起刷新和进度框
                pull_to_refresh.onRefreshComplete();
                ((FriendCircleActivity)getContext()).stopPro();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;   // 页面已离开
                showToast(getResources().getString(R.string.network_error_null));
                pull_to_refresh.onRefreshComplete();
                // A failed pull-up for page 3 sets indexPage back to 2, so the next pull-up asks
                // for page 3 again; a failed first load leaves 0 and the next pull-up requests
                // page 1.
                indexPage = page - 1;// 没取到这一页，页号退回
                ((FriendCircleActivity)getContext()).stopPro();
            }
        });
        // Both requests in this fragment use the same HttpConnUtil retry policy and go on the
        // application-wide queue held by ZSBStoreApplication.
        circleListRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000)); 
        ZSBStoreApplication.REQUEST_QUEUE.add(circleListRequest);
    }


    /**
     * 删除一条朋友圈
     */
    public void doDeleteDynamic(final String id) {

        // The member id, token and post id are put in the query string and also returned from
        // getParams below.
        final Map<String, String> parmaters = new HashMap<String, String>();
        parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());
        parmaters.put("token", ZSBStoreApplication.USER.getToken());
        parmaters.put("dynamic_state_id", id);
        String url = "http://www.member-service.example/serviceForApps/member/memberDynamic/deleteMyDynamicState"+ HttpConnUtil.getUrl(parmaters);
        JsonObjectRequest deleteRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;   // 页面已离开
                try {
                    if (response == null) {
                        showToast(getContext().getResources().getString(R.string.network_error_null));
                    } else {
                        int status = response.getInt("result_code");
                        String result_info = response.getString("result_info");
                        showToast(result_info);
                        // result_info is shown whatever the status; only status 1 reloads page
                        // one, so the removed post leaves the list and paging starts over.
                        if (status == 1) {
                            sendLoadBusiness(false);
                        }
                    }
                } catch (Exception e) {
                    showToast(getContext().getResources().getString(R.string.network_error_null));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("请求错误");
            }
        }){
            @Override
            protected Map<String,String> getParams() {
                return parmaters;
            }
        };
        deleteRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
        ZSBStoreApplication.REQUEST_QUEUE.add(deleteRequest);
    }

    /*
 * 按钮隐藏的时候用*/
    public Animation TranslateAnimationOut() {

        // Slides the button 130 pixels to the right over 260 ms; the caller sets it to GONE right
        // after starting the animation.
        Animation myAnimation_Translate = new TranslateAnimation(0.0f, 130, 0.0f, 0.0f);
        myAnimation_Translate.setDuration(260);
        return myAnimation_Translate;
    }

    /*
 * 按钮出现的时候用*/
    public Animation TranslateAnimationIn() {

        // Mirror of TranslateAnimationOut: starts 130 pixels to the right and slides back to its
        // laid-out spot in 260 ms.
        Animation myAnimation_Translate = new TranslateAnimation(130, 0.0f, 0.0f, 0.0f);
        myAnimation_Translate.setDuration(260);
        return myAnimation_Translate;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10001:
                // Any other result code from the publish screen leaves the list unchanged.
                if(resultCode==10002) {
                    /*重新加载第一页*/
                    sendLoadBusiness(false);
                }
                break;
        }
    }
}
