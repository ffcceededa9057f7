/*
 * Builds the store's home screen: an outer list whose header holds a slideshow, a short list of
 * marketing items and shortcut buttons, and whose footer shows a text blurb. onCreateView wires
 * these views, then starts two Volley GET requests. One fills the header's marketing list and the
 * footer text; the other fills the outer list with merchant entries and falls back to an empty
 * adapter on failure. Most clicks first check the static user in ZSBStoreApplication, then open
 * either the login dialog or another activity, often a WebActivity whose URL carries the member id
 * and token as query parameters. A Timer, started only when there are more than three marketing
 * items, scrolls the inner list every three seconds until onDestroy cancels it.
 */
package com.evdelia.msmkapp_member.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.activity.CityPickerActivity;
import com.evdelia.msmkapp_member.activity.LoginActivity;
import com.evdelia.msmkapp_member.activity.MainActivity;
import com.evdelia.msmkapp_member.activity.MarketActiveActivity;
import com.evdelia.msmkapp_member.activity.MipcaActivityCapture;
import com.evdelia.msmkapp_member.activity.PersonMadeActivity;
import com.evdelia.msmkapp_member.activity.SpecialBuyActivity;
import com.evdelia.msmkapp_member.activity.WebActivity;
import com.evdelia.msmkapp_member.activity.ZSBStoreApplication;
import com.evdelia.msmkapp_member.adapter.ActiveAdapter;
import com.evdelia.msmkapp_member.adapter.GrabOrderAdapter;
import com.evdelia.msmkapp_member.entity.ActiveItem;
import com.evdelia.msmkapp_member.entity.ActiveStore;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;
import com.evdelia.msmkapp_member.view.SlideShowView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个Fragment是网店的首页
 *
 * @remark 数据是从服务器拿到的，点击最新活动会跳转到相对应的Web网址。
 */


public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Title-bar label that shows the city; tapping it opens the picker, and onActivityResult or
     * changeCity rewrite its text.
     */
    private TextView include_action_back;
    /**
     * Title-bar icon that launches the capture activity; the scanned string comes back through
     * onActivityResult.
     */
    private ImageView include_action_btn;




    /**
     * mlistview is the outer list that owns the header and footer and shows merchants; mlistview2
     * sits inside the header and shows marketing items, with its height set by hand to at most
     * three rows.
     */
    private ListView mlistview, mlistview2;
    private View header, footer;
    private ActiveAdapter activeAdapter;
    private ImageButton  manjian, btn_buy_group, btn_prize, diangou, imagebutton_one_prize;
    /**
     * Footer text from the latest home response, kept in a field after the callback ends.
     */
    private String instering;
    private TextView text_home_fun;
    /**
     * Marketing items from the latest home response; item clicks and the scroll task both index
     * into it by position, so it is replaced as a whole on each response.
     */
    private List<ActiveItem> acvites;
    private GrabOrderAdapter adapter;


    /**
     * A single dialog is reused for every login prompt; it is created here so it exists before any
     * click can reach showlogindialog.
     */
    private Dialog login_dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        login_dialog=new Dialog(getContext(),R.style.MyDialogStyle);

        mlistview = (ListView) view.findViewById(R.id.pull_to_refresh);
        // Header and footer are inflated without a parent and attached here, before the merchant
        // adapter arrives later from a network callback.
        header = inflater.inflate(R.layout.layout_header, null);
        slideShowView = (SlideShowView) header.findViewById(R.id.slideshowView);
        mlistview.addHeaderView(header);
        footer = inflater.inflate(R.layout.layout_footer, null);
        mlistview.addFooterView(footer);
        // The inner list lives inside the header, so it scrolls with the outer list and its height
        // is fixed in setActiveList rather than by content.
        mlistview2 = (ListView) header.findViewById(R.id.mlistview);
        text_home_fun = (TextView) footer.findViewById(R.id.text_home_fun);
        imagebutton_one_prize = (ImageButton) header.findViewById(R.id.duojiang);
        imagebutton_one_prize.setOnClickListener(this);
        manjian = (ImageButton) header.findViewById(R.id.manjian);
        manjian.setOnClickListener(this);
        btn_buy_group = (ImageButton) header.findViewById(R.id.btn_buy_group);
        btn_buy_group.setOnClickListener(this);
        btn_prize = (ImageButton) header.findViewById(R.id.btn_prize);
        btn_prize.setOnClickListener(this);
        diangou = (ImageButton) header.findViewById(R.id.diangou);
        diangou.setOnClickListener(this);
        include_action_back = (TextView) view.findViewById(R.id.include_action_back);
        include_action_back.setOnClickListener(this);
        include_action_btn = (ImageView) view.findViewById(R.id.include_action_btn);
        include_action_btn.setOnClickListener(this);
        // An empty city string shows a placeholder label instead of a blank title.
        if("".equals(ZSBStoreApplication.CITY)){
            include_action_back.setText("未知");
        }else{
            include_action_back.setText(ZSBStoreApplication.CITY);
        }




        // Both requests go to the shared queue and their callbacks may arrive in either order;
        // each one updates different views, so the order does not matter.
        doHomeMessage();
        doHomeActiveMessage();

        // No header is added to the inner list, so position indexes acvites directly. Without a
        // user only a toast is shown; with one, the member id, token and the item's marketing_id
        // go through HttpConnUtil.getUrl and the result is appended to the detail page address.
        mlistview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ZSBStoreApplication.USER == null) {
                    showToast("请登录后操作");
                } else {
                    Map<String, String> parmaters = new HashMap<>();
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    parmaters.put("memberId", ZSBStoreApplication.USER.getMember_id());
                    parmaters.put("token", ZSBStoreApplication.USER.getToken());
                    parmaters.put("marketing_id", acvites.get(position).getMarketing_id());
                    String url = "http://www.store.example/CEndForBrowser/loginregister/shop-one.html" + HttpConnUtil.getUrl(parmaters);

                    intent.putExtra("url", url);
                    intent.putExtra("title", "活动详情");
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * Only relabels the title; neither list is reloaded for the new city.
     */
    public void changeCity(String city){
        include_action_back.setText(city);
    }

    /**
     * Cancels the scroll timer so no further ticks post to the list, and releases the slideshow
     * bitmaps; timer stays null when the marketing list never exceeded three items.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        slideShowView.destoryBitmaps();
    }


    /**
     * 显示短暂时间的消息
     *
     * @param msg
     */
    public void showToast(String msg) {
        // Callbacks can arrive after the fragment is detached or while its activity is closing; in
        // that case the toast is skipped.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        // The city label and the capture icon share request code 10002, so onActivityResult tells
        // them apart only by result code. Every other button needs a logged-in user and otherwise
        // shows the login dialog.
        switch (view.getId()) {
            case R.id.include_action_back:
                Intent intent = new Intent(getContext(), CityPickerActivity.class);
                startActivityForResult(intent, 10002);
                break;
            case R.id.include_action_btn:
                Intent intent2 = new Intent(getContext(), MipcaActivityCapture.class);
                startActivityForResult(intent2, 10002);
                break;
            case R.id.diangou:
                if(ZSBStoreApplication.USER==null){
                    showlogindialog();
                }else{
                        Map<String, String> parmaters = new HashMap<>();
                        Intent intent_shequn = new Intent(getContext(), WebActivity.class);
                        parmaters.put("memberId", ZSBStoreApplication.USER.getMember_id());
                        parmaters.put("token",ZSBStoreApplication.USER.getToken());
                        // This path and the duojiang path add transfer=Android alongside the
                        // member id and token; only this path also sets the isShequn extra to
                        // true.
                        parmaters.put("transfer", "Android");
                        String url = "http://www.store.example/CEndForBrowser/community/societys.html"+ HttpConnUtil.getUrl(parmaters);
                        intent_shequn.putExtra("isShequn",true);
                        intent_shequn.putExtra("url",url);
                        intent_shequn.putExtra("title","社群");
                        startActivity(intent_shequn);


                }
                break;
            case R.id.manjian:
                if(ZSBStoreApplication.USER==null){
                    showlogindialog();
                }else{
                        Intent intent_pro=new Intent(getContext(),MarketActiveActivity.class);
                        startActivity(intent_pro);

                }
                break;
            case R.id.btn_prize:
                if(ZSBStoreApplication.USER==null){
                    showlogindialog();
                }else{
                    Intent intent_pro=new Intent(getContext(),SpecialBuyActivity.class);
                    startActivity(intent_pro);

                }
                break;
            case R.id.duojiang:
                if(ZSBStoreApplication.USER==null){
                    showlogindialog();
                }else{
                    Map<String, String> parmaters = new HashMap<>();
                    Intent intent_hongbao = new Intent(getContext(), WebActivity.class);
                    parmaters.put("memberId", ZSBStoreApplication.USER.getMember_id());
                    parmaters.put("token",ZSBStoreApplication.USER.getToken());
                    parmaters.put("transfer", "Android");
                    String urls = "http://www.store.example/CEndForBrowser/bonus/redbags.html"+ HttpConnUtil.getUrl(parmaters);
                    intent_hongbao.putExtra("url",urls);
                    intent_hongbao.putExtra("title","抢红包");
                    startActivity(intent_hongbao);

                }
                break;
            case R.id.btn_buy_group:
                if(ZSBStoreApplication.USER==null){
                    showlogindialog();
                }else{
                    Intent intent_pro=new Intent(getContext(),PersonMadeActivity.class);
                    startActivity(intent_pro);

                }
                break;
            default:
                break;
        }
    }

    /**
     * Casts the host to MainActivity, so the fragment works only inside that activity; the confirm
     * listener opens the login screen and then dismisses the shared dialog.
     */
    public void showlogindialog(){
        ((MainActivity)getContext()).showNoLoginDialog(login_dialog, "请登录后操作", "暂不登录", "立即登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
                login_dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 10003 carries picked_city from the picker. Result 10086 carries a result string
        // from the capture screen, and it is opened in WebActivity only when isWebUrl accepts it;
        // other strings are silently ignored.
        if (requestCode == 10002 && resultCode == 10003){
            include_action_back.setText(data.getStringExtra("picked_city"));
        }else if (requestCode == 10002 && resultCode == 10086){
            String urlStr=data.getExtras().getString("result");
            if(urlStr==null){
                showToast("该链接有误！");
            }else{
                if(isWebUrl(urlStr)){
                    Intent intent_two=new Intent(getContext(),WebActivity.class);
                    intent_two.putExtra("url",urlStr);
                    startActivity(intent_two);
                }
            }
        }
    }


    private static boolean isWebUrl(String urlStr) {
        Uri uri = Uri.parse(urlStr.trim());
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && uri.getHost() != null && uri.getHost().length() > 0;
    }

    /**
     * On result_code 1, reads the marketing_statements field as text, parses it as a JSON array
     * and maps each element to an ActiveItem with Gson. It then puts interesting.content in the
     * footer and passes the items to setActiveList. Any other code leaves the views as they are,
     * and JSON errors are only logged.
     */
    public void doHomeMessage() {
        String url = "http://www.store.example/serviceForApps/member/memberBaseInfo/memberInfo";
        JsonObjectRequest homeRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The fragment may have left the screen while the request was in flight; touching
                // views or the context then would act on a detached fragment.
                if (!isAdded()) return;   // 页面已离开
                try {
                    if (response.getInt("result_code") == 1) {
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        JsonArray Jarray = parser.parse(response.getString("marketing_statements")).getAsJsonArray();
                        acvites = new ArrayList<ActiveItem>();
                        for (JsonElement obj : Jarray) {
                            ActiveItem cse = gson.fromJson(obj, ActiveItem.class);
                            acvites.add(cse);
                        }
                        JSONObject object = response.getJSONObject("interesting");
                        instering = object.getString("content");
                        text_home_fun.setText(instering);
                        setActiveList(acvites);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;   // 页面已离开
                showToast(getContext().getResources().getString(R.string.network_error_null));
            }
        });
        // The 15000 ms timeout is passed to the app's shared retry-policy builder.
        homeRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
        ZSBStoreApplication.REQUEST_QUEUE.add(homeRequest);
    }

    /**
     * 将最新活动的数据显示在主界面上
     *
     * @param acvites 最新活动的数据集合
     */

    public void setActiveList(List<ActiveItem> acvites) {

        // All rows are assumed to be as tall as the first one, which is measured with unspecified
        // specs because measure(0, 0) gives both dimensions mode UNSPECIFIED. Example: a 40 px row
        // with 2 items gives 80 px, and with 5 items gives 120 px and starts the timer.
        if (acvites.size() > 0) {
            ViewGroup.LayoutParams params = mlistview2.getLayoutParams();
            adapter = new GrabOrderAdapter(getContext(), acvites);
            View listItem = adapter.getView(0, null, mlistview2);
            listItem.measure(0, 0);
            int heigh = listItem.getMeasuredHeight();
            if (acvites.size() <= 3) {
                params.height = acvites.size() * heigh;
            } else {
                params.height = heigh * 3;
                // The first tick fires immediately (delay 0), then every 3000 ms.
                TimerTask task = new SynchroTimerTask();
                timer = new Timer();
                timer.schedule(task, 0, 3000);
            }
            mlistview2.setLayoutParams(params);
            mlistview2.setAdapter(adapter);


        } else {
            // An empty list hides the inner list completely instead of leaving a zero-height gap.
            mlistview2.setVisibility(View.GONE);
        }

    }

    /**
     * 网络请求得到商户活动的列表数据，
     * 存在一个集合中，用于listView适配数据
     */

    public void doHomeActiveMessage() {
        // On result_code 1 the merchants text is parsed into ActiveStore objects for the outer
        // list. Every failure (another code, a JSON error or a network error) installs the
        // fallback adapter, so the outer list always gets an adapter once the request ends.
        String url = "http://www.store.example/serviceForApps/member/memberBaseInfo/memberGetMarketingStatement";
        JsonObjectRequest activeRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;   // 页面已离开
                try {
                    if (response.getInt("result_code") == 1) {
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        JsonArray Jarray = parser.parse(response.getString("merchants")).getAsJsonArray();
                        List<ActiveStore> packets = new ArrayList<ActiveStore>();
                        for (JsonElement obj : Jarray) {
                            ActiveStore cse = gson.fromJson(obj, ActiveStore.class);
                            packets.add(cse);
                        }
                        activeAdapter = new ActiveAdapter(getContext(), packets);
                        mlistview.setAdapter(activeAdapter);
                    } else {
                        setAdapter();
                    }

                } catch (JSONException e) {
                    setAdapter();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;   // 页面已离开
                showToast(getContext().getResources().getString(R.string.network_error_null));
                setAdapter();
            }
        });
        activeRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
        ZSBStoreApplication.REQUEST_QUEUE.add(activeRequest);
    }

    private void setAdapter() {
        // Passes null as the list, so the fallback adapter receives no merchant data at all.
        activeAdapter = new ActiveAdapter(getContext(), null);
        mlistview.setAdapter(activeAdapter);
    }

    /**
     * Index of the row the auto-scroll is treated as showing; it is read and written only inside
     * runnables posted to the main thread.
     */
    private int scrollPosition = 0;

    /**
     * Runs on the Timer's own thread and only posts work to mlistview2, so all list changes happen
     * on the main thread.
     */
    public class SynchroTimerTask extends TimerTask {

        @Override
        public void run() {
            // 定时器线程不能动界面，交给主线程
            mlistview2.post(new Runnable() {
                @Override
                public void run() {
                    // Each tick moves on by one row. When the index reaches the item count, it
                    // wraps to 0 and scrolls smoothly back to the top; otherwise the list scrolls
                    // down 120 px over 1000 ms. Example with 5 items: the ticks at 0, 3, 6 and 9
                    // seconds set the index to 1 through 4 and scroll down, and the tick at 12
                    // seconds wraps it to 0 and returns to the top.
                    scrollPosition++;
                    if (scrollPosition >= acvites.size()) {
                        scrollPosition=0;
                        mlistview2.smoothScrollToPosition(scrollPosition);
                    } else {
                        mlistview2.smoothScrollBy(120, 1000);
                    }
                }
            });
        }
    }

    /**
     * Found in the header during onCreateView; onDestroy releases its bitmaps.
     */
    private SlideShowView slideShowView;
    /**
     * Stays null until setActiveList sees more than three items.
     */
    private Timer timer;

}
