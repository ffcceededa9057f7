/*
 * Shows the detail screen for one merchant. It reads the merchant name and id from the launching
 * intent, asks the server for the merchant detail with Volley, and when the reply arrives fills in
 * the header, star rating, banner pager, activity list and latest comment. storeDetail is null
 * until a reply with result_code 1 arrives, so the collect, map, address and phone actions all
 * check it first. A Handler moves the banner forward on a timer until onDestroy stops it. One
 * onClick method serves the toolbar, the address, map and phone buttons, and the buttons of the
 * share dialog.
 */
package com.evdelia.msmkapp_member.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.adapter.StoreDetailActiveAdapter;
import com.evdelia.msmkapp_member.entity.StoreDetail;
import com.evdelia.msmkapp_member.entity.StoreDetail.Comments;
import com.evdelia.msmkapp_member.entity.StoreDetail.Marketing_statements;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds itself to the application's shared activity list when created and removes itself when
 * destroyed; it is also the click listener for the toolbar, the address, the map, the phone button
 * and the share dialog.
 */
public class StoreActivity extends BaseActivity implements View.OnClickListener {
    private ImageView action_add_collect; // 收藏
    private ImageView action_share; // 分享
    private ImageView include_action_back; // 返回
    private ViewPager mViewpager; // banner

    /**
     * Taken from the "id" extra and sent to the server as merchant_id.
     */
    private String store_id; // 商家id
    /**
     * Taken from the "name" extra; it is the title only until initData replaces it with the
     * merchant name from the server.
     */
    private String name;
    /**
     * Created once in onCreate and reused for the notice that no contact number exists.
     */
    private Dialog dialogs; // 提示框
    /**
     * Read from the reply with optInt, so a missing field counts as 0; when it is above 0 the
     * activity list is parsed and shown.
     */
    private int totalCount; // 活动数
    /**
     * When it is above 0 the comments array is parsed; otherwise the comment block is hidden and
     * the empty-state text is shown.
     */
    private int commentCount; // 评论数
    /**
     * Defaults to 0 when the field is missing; initData fills one star for each whole point.
     */
    private double score; // 评分
    /**
     * Comma-separated picture list from the merchant; index i is the image for page i of mviews.
     */
    private String[] pics; // banner图

    private TextView title; // 标题
    private TextView addr; // 地址
    private TextView store_star_count; // 评分
    private TextView store_introduce;
    private ImageView mapIcon; // 地图
    private ImageView telIcon; // 电话
    /**
     * One inflated page per entry of pics, in the same order; its size is the modulus for the
     * banner wrap-around.
     */
    private List<View> mviews; // banner集合
    /**
     * Stays null until a reply with result_code 1 arrives; click handlers check it before they use
     * it.
     */
    private StoreDetail storeDetail; // 实体
    /**
     * Holds up to two non-empty numbers, the contact phone first and then the landline, so index 0
     * is always the first number to show.
     */
    private List<String> phones; // 电话
    /**
     * Handles message 1, which moves the banner one page and then posts itself again.
     */
    private Handler mHandler; // 定时器
    private TextView text_no_comment, text_no_active;
    private TextView see_more_active;
    private RelativeLayout layout_comment;

    /**
     * Five star views for the single comment shown on this screen.
     */
    private ImageView comment_star[];
    private ListView mlistview_active;
    private Dialog phone_dialog;
    private Dialog share_dialog;

    /**
     * Filled only when commentCount is above 0; only its first element is displayed.
     */
    private List<Comments> commentses;
    /**
     * Five star views for the store rating; they are filled from the left by initData.
     */
    private ImageView[] stars;
    /**
     * Stays null when totalCount is 0; it is passed both to the list adapter and to
     * MoreActiveActivity.
     */
    private List<Marketing_statements> marketing_statements;

    /**
     * Turns the share SDK result into a toast; WEIXIN_FAVORITE is reported as a collect rather
     * than a share.
     */
    private UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (share_media.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(StoreActivity.this,
                        share_media + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(StoreActivity.this,
                        share_media + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(StoreActivity.this,
                    share_media + " 分享失败啦", Toast.LENGTH_SHORT).show();
            // The throwable is logged only when it is present; the toast is shown either way.
            if (throwable != null) {
                Log.e("log", "throw:" + throwable.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(StoreActivity.this,
                    share_media + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // Registered in the application-wide list; onDestroy takes it out again.
        ZSBStoreApplication.mactivity.add(this);
        dialogs = new Dialog(this, R.style.MyDialogStyle);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        store_id = intent.getStringExtra("id");
        // The request is only queued here. Volley delivers replies on the main thread, so the
        // listener cannot run until onCreate returns, and by then setView has bound the views and
        // mHandler exists.
        doStoreDetail();

        setView();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        int totalcount = mviews.size();
                        int currentItem = mViewpager.getCurrentItem();// 获取当前ViewPager所在的位置
                        // Wraps around to the first page. For example, with 3 pages and the
                        // current page at 2, (2 + 1) % 3 = 0.
                        int toItem = (currentItem + 1) % totalcount;
                        mViewpager.setCurrentItem(toItem, true);// 修改ViewPager正在展示的
                        // item的index,并且是带有滚动动画效果
                        sendEmptyMessageDelayed(1, 4000);// 4s后又发出一个要切换的消息

                        break;

                    default:
                        break;
                }

            }
        };

    }

    /**
     * Shows only the first parsed comment; it is called only when commentses is not empty, so
     * get(0) has an element.
     */
    public void setCommnet() {
        layout_comment.setVisibility(View.VISIBLE);
        text_no_comment.setVisibility(View.GONE);
        ImageView image_logo = (ImageView) findViewById(R.id.image_logo);
        ImageView comment_image = (ImageView) findViewById(R.id.comment_image);
        TextView active_name = (TextView) findViewById(R.id.active_name);
        TextView comment_time = (TextView) findViewById(R.id.comment_time);
        TextView comment_content = (TextView) findViewById(R.id.comment_content);
        TextView see_more_comment = (TextView) findViewById(R.id.see_more_comment);

        Comments item = commentses.get(0);
        Glide.with(this).load(item.getHead_icon()).placeholder(R.drawable.image_defaulticon).into(image_logo);
        active_name.setText(item.getMember_name() + "");
        comment_time.setText(item.getComment_time() + "");
        comment_content
                .setText(Html.fromHtml("<font color=#7c80f9 >评论内容:</font>"
                        + item.getComment_content()));
        // Both an empty string and null hide the picture. Otherwise only the first URL of the
        // comma-separated list is loaded; "a.jpg,b.jpg" loads "a.jpg".
        if ("".equals(item.getPic_urls()) || item.getPic_urls() == null) {
            comment_image.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(item.getPic_urls().split(",")[0]).placeholder(R.drawable.image_loading2).into(comment_image);
        }
        comment_star = new ImageView[5];
        comment_star[0] = (ImageView) findViewById(R.id.comment_star_first);
        comment_star[1] = (ImageView) findViewById(R.id.comment_star_second);
        comment_star[2] = (ImageView) findViewById(R.id.comment_star_third);
        comment_star[3] = (ImageView) findViewById(R.id.comment_star_fourth);
        comment_star[4] = (ImageView) findViewById(R.id.comment_star_fifth);

        // Fills the first score stars; a score of 3 sets indices 0 to 2, and the others keep the
        // image from the layout.
        int count = item.getScore();
        for (int i = 0; i < count; i++) {
            comment_star[i].setImageResource(R.drawable.b_qx2_blod);
        }

        // Opens the full comment page in WebActivity; the member id, merchant id and transfer flag
        // are added to the query string by HttpConnUtil.getUrl.
        see_more_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> parmaters = new HashMap<String, String>();
                Intent intent = new Intent(StoreActivity.this, WebActivity.class);
                parmaters.put("memberId", ZSBStoreApplication.USER.getMember_id());
                parmaters.put("merchantId", storeDetail.getMerchant_id());
                parmaters.put("transfer", "Android");
                String url = "http://www.store-app.example/CEndForBrowser/loginregister/shop-remarks.html"
                        + HttpConnUtil.getUrl(parmaters);
                intent.putExtra("url", url);
                intent.putExtra("title", "更多评论");
                startActivity(intent);

            }
        });
    }

    /**
     * Binds the views and registers the click listeners, and creates the empty phones and mviews
     * lists that the reply handler and initData fill later.
     */
    public void setView() {
        phones = new ArrayList<String>();
        mviews = new ArrayList<View>();
        stars = new ImageView[5];
        stars[0] = (ImageView) findViewById(R.id.item_store_star_first);
        stars[1] = (ImageView) findViewById(R.id.item_store_star_second);
        stars[2] = (ImageView) findViewById(R.id.item_store_star_third);
        stars[3] = (ImageView) findViewById(R.id.item_store_star_fourth);
        stars[4] = (ImageView) findViewById(R.id.item_store_star_fifth);

        action_add_collect = (ImageView) findViewById(R.id.action_add_collect);
        action_share = (ImageView) findViewById(R.id.action_share);
        include_action_back = (ImageView) findViewById(R.id.include_action_back);
        layout_comment = (RelativeLayout) findViewById(R.id.layout_comment);
        text_no_comment = (TextView) findViewById(R.id.text_no_comment);

        title = (TextView) findViewById(R.id.store_title);
        // Shows the name passed in the intent until the server reply supplies the merchant name.
        title.setText(name);
        addr = (TextView) findViewById(R.id.store_addr);
        store_star_count = (TextView) findViewById(R.id.store_star_count);
        store_introduce = (TextView) findViewById(R.id.text_store_introdution);
        mapIcon = (ImageView) findViewById(R.id.store_map);
        telIcon = (ImageView) findViewById(R.id.store_tel_btn);
        mViewpager = (ViewPager) findViewById(R.id.store_img);
        mlistview_active = (ListView) findViewById(R.id.mlistview_active);
        see_more_active = (TextView) findViewById(R.id.see_more_active);
        text_no_active = (TextView) findViewById(R.id.text_no_active);

        action_add_collect.setOnClickListener(this);
        action_share.setOnClickListener(this);
        include_action_back.setOnClickListener(this);
        mapIcon.setOnClickListener(this);
        telIcon.setOnClickListener(this);
        // The address text goes to the same onClick case as the map icon.
        addr.setOnClickListener(this);

        // Opening an activity needs a logged-in user; the page URL is the row's participation URL
        // plus the marketing id, member id, token and transfer flag.
        mlistview_active.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                if (ZSBStoreApplication.USER == null) {
                    showToast(StoreActivity.this, "请登录后操作");
                } else {
                    Intent intent = new Intent(StoreActivity.this, WebActivity.class);
                    Marketing_statements item = marketing_statements
                            .get(position);
                    Map<String, String> params = new HashMap<>();
                    params.put("marketing_id", item.getMarketing_id());
                    params.put("memberId", ZSBStoreApplication.USER.getMember_id());
                    params.put("token", ZSBStoreApplication.USER.getToken());
                    params.put("transfer", "Android");
                    String url = item.getUrl_participate() + HttpConnUtil.getUrl(params);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "活动详情");
                    startActivity(intent);
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZSBStoreApplication.mactivity.remove(this);
        // Removes the pending message 1; without this the banner loop would keep posting itself
        // after the screen is gone.
        mHandler.removeMessages(1);

    }

    @Override
    public void onClick(View view) {
        // The share_* cases come from the share dialog's buttons, which showShareDialog points at
        // this listener.
        switch (view.getId()) {
            case R.id.include_action_back:
                finish();
                break;
            case R.id.action_share:
                showShareDialog();
                break;
            case R.id.action_add_collect:
                doCollect();
                break;
            case R.id.store_map:
            case R.id.store_addr:
                // The map screen gets the whole StoreDetail as the "store" extra, so it waits
                // until the detail has loaded.
                if (storeDetail == null) {
                    showToast(this, "正在获取商家信息，请稍后...");
                    return;
                }
                Intent intent = new Intent(this, MapNewActivity.class);
                intent.putExtra("store", storeDetail);
                startActivity(intent);
                break;
            case R.id.store_tel_btn:
                if (storeDetail == null) {
                    showToast(this, "正在获取商家信息");
                    return;
                }
                // If no number was stored, a one-button notice is shown; otherwise the number
                // chooser opens.
                if (phones.isEmpty()) {
                    showCommonSuccessDialog(dialogs, "该商家未添加联系方式",
                            "我知道了", new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    dialogs.dismiss();
                                }
                            });
                } else {
                    showDialog();
                }
                break;
            // Each share button closes the dialog and starts a share on its platform; cancel only
            // closes the dialog.
            case R.id.share_weixin:
                share_dialog.dismiss();
                doShare(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_pyq:
                doShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                share_dialog.dismiss();
                break;
            case R.id.share_sina:
                doShare(SHARE_MEDIA.SINA);
                share_dialog.dismiss();
                break;
            case R.id.share_qq:
                doShare(SHARE_MEDIA.QQ);
                share_dialog.dismiss();
                break;
            case R.id.share_qzone:
                doShare(SHARE_MEDIA.QZONE);
                share_dialog.dismiss();
                break;
            case R.id.share_cancle:
                share_dialog.dismiss();
                break;
            default:
                break;

        }
    }

    /**
     * Shares a fixed title, text and target link on the given platform; umShareListener reports
     * the outcome.
     */
    public void doShare(SHARE_MEDIA share_media) {

        new ShareAction(this).setPlatform(share_media)
                .withTitle("\u7f8e\u5546\u7f8e\u5ba2")
                .withText("\u201c\u7f8e\u5546\u7f8e\u5ba2\u201d\u79c9\u627f\u5546\u6237\u3001\u6d88\u8d39\u8005\u81f3\u4e0a\u7684\u4ef7\u503c\u89c2\uff0c\u5728\u4e1a\u5185\u7387\u5148\u4e3a\u5546\u6237\u63d0\u4f9b\u201c\u8425\u9500\u6a21\u677f\u201d\uff0c\u4e3a\u6d88\u8d39\u8005\u63d0\u4f9b\u201c\u79c1\u4eba\u8ba2\u5236\u201d\u7684\u4e00\u4e2a\u5e73\u53f0\u3002\u201c\u79c1\u4eba\u8ba2\u5236\u201d\u6309\u9700\u6c42\u5b9a\u5236\uff0c\u6ee1\u8db3\u6d88\u8d39\u8005\u4e2a\u6027\u5316\u5dee\u5f02\u5316\u7684\u9700\u6c42\uff0c\u9700\u6c42\u53d1\u5e03\u540e\uff0c\u7f8e\u5546\u7f8e\u5ba2\u4e3a\u6d88\u8d39\u8005\u5339\u914d\u613f\u610f\u4e3a\u5176\u670d\u52a1\u7684\u5546\u5bb6\u3002")
                .withTargetUrl("http://www.store-app.example/CEndForBrowser/")
                .setCallback(umShareListener).share();

    }

    /**
     * Shows a progress indicator and sends member_id only when a logged-in user has one;
     * merchant_id is always sent.
     */
    public void doStoreDetail() {
        showPro(this, false);
        Map<String, String> parmaters = new HashMap<String, String>();
        if(ZSBStoreApplication.USER!=null&&ZSBStoreApplication.USER.getMember_id()!=null){
            parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());
        }
        parmaters.put("merchant_id", store_id);
        String url = "http://www.store-app.example/serviceForApps/member/memberUtil/requestMerchantDetail"
                + HttpConnUtil.getUrl(parmaters);
        Log.e("log", url);
        JsonObjectRequest storeDetailRequest = new JsonObjectRequest(
                Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                stopPro();
                try {
                    // getInt and getString throw JSONException when the field is missing. That
                    // skips the rest of this handler, and the exception is only printed.
                    int result_code = response.getInt("result_code");
                    String result_info = response.getString("result_info");
                    totalCount = response.optInt("totalCount");
                    commentCount = response.optInt("commentCount");
                    score = response.optDouble("score", 0);

                    // Each element of the marketing_statements array is turned into a
                    // Marketing_statements object by Gson, one at a time.
                    if (totalCount > 0) {
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        JsonArray Jarray = parser
                                .parse(response
                                        .getString("marketing_statements"))
                                .getAsJsonArray();
                        marketing_statements = new ArrayList<Marketing_statements>();
                        Marketing_statements cse = null;
                        for (JsonElement obj : Jarray) {
                            cse = gson.fromJson(obj,
                                    Marketing_statements.class);
                            marketing_statements.add(cse);
                        }
                    }
                    // Comments are parsed and the comment block is switched on or off before
                    // result_code is checked, so this part runs even when the merchant lookup
                    // fails.
                    if (commentCount > 0) {
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        JsonArray Jarray = parser.parse(response.getString("comments")).getAsJsonArray();
                        commentses = new ArrayList<Comments>();
                        Comments cse = null;
                        for (JsonElement obj : Jarray) {
                            cse = gson.fromJson(obj, Comments.class);
                            commentses.add(cse);
                        }
                        if (!commentses.isEmpty()) {
                            setCommnet();
                        }
                    } else {
                        layout_comment.setVisibility(View.GONE);
                        text_no_comment.setVisibility(View.VISIBLE);
                    }

                    // Only result_code 1 parses the merchant and calls initData; any other code
                    // shows the server's result_info as a toast.
                    if (result_code == 1) {
                        Gson gson = new Gson();
                        storeDetail = gson.fromJson(response.getString("merchant"), StoreDetail.class);
                        // Each number is added only when it is not the empty string, contact phone
                        // first; this order decides which number goes in the chooser's first slot.
                        if (!"".equals(storeDetail.getContact_phone())) {
                            phones.add(storeDetail.getContact_phone());
                        }
                        if (!"".equals(storeDetail.getLandline_phone())) {
                            phones.add(storeDetail.getLandline_phone());
                        }

                        initData();
                    } else {
                        showToast(StoreActivity.this, "" + result_info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only the progress indicator is removed; the user sees no
                // message.
                stopPro();
            }
        });

        // HttpConnUtil builds the retry policy with a 15-second timeout.
        storeDetailRequest.setRetryPolicy(HttpConnUtil
                .getVolleyRetryPolicy(15 * 1000));
        ZSBStoreApplication.REQUEST_QUEUE.add(storeDetailRequest);
    }

    /**
     * Needs a logged-in user and a loaded detail; the member id, merchant id and token go into the
     * query string.
     */
    public void doCollect() {
        if (ZSBStoreApplication.USER == null) {
            showToast(this, "请登录后操作");
            return;
        }
        if (storeDetail == null) {
            showToast(this, "正在获取商家信息");
            return;
        }
        Map<String, String> parmaters = new HashMap<String, String>();
        parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());
        parmaters.put("merchant_id", storeDetail.getMerchant_id());
        parmaters.put("token", ZSBStoreApplication.USER.getToken());
        String url = "http://www.store-app.example/serviceForApps/member/memberUtil/merchantCollect"
                + HttpConnUtil.getUrl(parmaters);
        JsonObjectRequest collectRequest = new JsonObjectRequest(Method.POST, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A null reply and any exception raised while reading the reply both show the
                    // string resource for a network error.
                    if (response == null) {
                        showToast(StoreActivity.this, getResources().getString(R.string.network_error_null));
                    } else {
                        int status = response.getInt("result_code");
                        String result_info = response.getString("result_info");
                        // result_info is shown whatever the status; the local state changes only
                        // when the status is 1.
                        showToast(StoreActivity.this, result_info);
                        if (status == 1) {
                            // Flips the local state: "00" becomes "01" with the filled icon, and
                            // any other value becomes "00" with the outline icon.
                            if ("00".equals(storeDetail.getCollect_state())) {
                                storeDetail.setCollect_state("01");
                                action_add_collect
                                        .setImageResource(R.drawable.b_collect_suc2);

                            } else {
                                storeDetail.setCollect_state("00");
                                action_add_collect
                                        .setImageResource(R.drawable.b_collect2);
                            }
                        }
                    }

                } catch (Exception e) {
                    showToast(StoreActivity.this, getResources().getString(R.string.network_error_null));
                    return;
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(StoreActivity.this, "请求错误");
            }
        }){
            // Returns the same parameter map that was added to the URL.
            @Override
            protected Map<String, String> getParams() {
                return parmaters;
            }
        };
        // Uses the same 15-second retry policy as the detail request.
        collectRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15*1000));
        ZSBStoreApplication.REQUEST_QUEUE.add(collectRequest);
    }

    /**
     * Runs only after a successful reply, when storeDetail is set and the counts and lists from
     * the same reply are in place.
     */
    public void initData() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The cast drops the fraction, so a score of 4.7 fills 4 stars while the label below shows
        // "4.7分".
        int count = (int) score;
        for (int i = 0; i < count; i++) {
            stars[i].setImageResource(R.drawable.b_qx2_blod);
        }
        addr.setText(storeDetail.getMerchant_address());
        title.setText(storeDetail.getMerchant_name());
        // The introduction text from the layout stays when the merchant description is empty.
        if (!"".equals(storeDetail.getMerchant_des()))
            store_introduce.setText(storeDetail.getMerchant_des());
        store_star_count.setText(score + "分");

        // 有轮播图！
        if (!"".equals(storeDetail.getMerchant_des_pic())
                && storeDetail.getMerchant_des_pic() != null) {
            // Splits the comma-separated list; each entry becomes one banner page.
            pics = storeDetail.getMerchant_des_pic().split(",");
        }
        View view;
        if (pics != null && pics.length > 0) {
            for (int i = 0; i < pics.length; i++) {
                view = inflater.inflate(R.layout.viewpager_imageview, null);
                mviews.add(view);
            }
            MyPagerAdapter pagerAdapter = new MyPagerAdapter();
            mViewpager.setAdapter(pagerAdapter);
            // The first move happens after 2 seconds; after that the handler moves the banner
            // every 4 seconds.
            mHandler.sendEmptyMessageDelayed(1, 2000);
        }
        if (totalCount > 0) {
            ViewGroup.LayoutParams params = mlistview_active.getLayoutParams();
            StoreDetailActiveAdapter activeAdapter = new StoreDetailActiveAdapter(this, marketing_statements);
            // The first row is measured with unspecified size specs (0, 0) and its height is used
            // for every row.
            View listItem = activeAdapter.getView(0, null, mlistview_active);
            listItem.measure(0, 0);
            int height = listItem.getMeasuredHeight();
            // Shows at most five rows. With 3 activities and rows of 120 px the list is 360 px
            // tall; with 8 it is 600 px and "see more" appears.
            if (totalCount <= 5) {
                params.height = totalCount * height;
            } else {
                see_more_active.setVisibility(View.VISIBLE);
                params.height = height * 5;
            }
            mlistview_active.setLayoutParams(params);
            text_no_active.setVisibility(View.GONE);
            mlistview_active.setAdapter(activeAdapter);
        }
        see_more_active.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StoreActivity.this,
                        MoreActiveActivity.class);
                // Passes the whole parsed list to MoreActiveActivity.
                intent.putExtra("list", (Serializable) marketing_statements);
                startActivity(intent);

            }
        });
        // Only "01" switches the icon to the filled one; otherwise the layout's default icon
        // stays.
        if ("01".equals(storeDetail.getCollect_state())) {
            action_add_collect.setImageResource(R.drawable.b_collect_suc2);
        }

    }

    /**
     * Called only when phones is not empty, so phones.get(0) exists. A new bottom-sheet dialog is
     * built on every call.
     */
    private void showDialog() {
        phone_dialog = new Dialog(this, R.style.MyDialogStyle);
        // 加载布局
        phone_dialog.setContentView(R.layout.select_phone);
        Window window = phone_dialog.getWindow();
        phone_dialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
        window.setGravity(Gravity.BOTTOM);
        TextView selete_one = (TextView) phone_dialog
                .findViewById(R.id.selete_one);
        TextView selete_two = (TextView) phone_dialog
                .findViewById(R.id.selete_two);
        TextView selete_cancel = (TextView) phone_dialog
                .findViewById(R.id.selete_cancel);

        selete_one.setText(phones.get(0));
        // With a single number the second slot is disabled and keeps the text from its layout.
        if (phones.size() > 1) {
            selete_two.setText(phones.get(1));
        } else {
            selete_two.setEnabled(false);
        }

        // 设置监听
        selete_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent inten = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + selete_one.getText().toString()));
                inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(inten);
                phone_dialog.dismiss();
            }
        });

        selete_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent inten = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + selete_two.getText().toString()));
                inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(inten);
                phone_dialog.dismiss();
            }
        });
        selete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                phone_dialog.dismiss();
            }
        });
        phone_dialog.show();
    }

    /**
     * Builds a new full-width dialog at the bottom of the screen on each call. The shared onClick
     * dismisses whatever share_dialog points to, so this field must hold the dialog that is on
     * screen.
     */
    private void showShareDialog() {
        share_dialog = new Dialog(this, R.style.MyDialogStyle);
        share_dialog.setContentView(R.layout.dialog_share);
        Window window = share_dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);

        share_dialog.setCanceledOnTouchOutside(true);
        window.setGravity(Gravity.BOTTOM);

        LinearLayout share_weixin = (LinearLayout) share_dialog
                .findViewById(R.id.share_weixin);
        LinearLayout share_pyq = (LinearLayout) share_dialog
                .findViewById(R.id.share_pyq);
        LinearLayout share_sina = (LinearLayout) share_dialog
                .findViewById(R.id.share_sina);
        LinearLayout share_qq = (LinearLayout) share_dialog
                .findViewById(R.id.share_qq);
        LinearLayout share_qzone = (LinearLayout) share_dialog
                .findViewById(R.id.share_qzone);
        LinearLayout share_cancle = (LinearLayout) share_dialog
                .findViewById(R.id.share_cancle);
        share_weixin.setOnClickListener(this);
        share_pyq.setOnClickListener(this);
        share_sina.setOnClickListener(this);
        share_qq.setOnClickListener(this);
        share_qzone.setOnClickListener(this);
        share_cancle.setOnClickListener(this);
        share_dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to UMShareAPI so the share SDK can finish a share that this activity
        // started.
        UMShareAPI.get(getApplicationContext()).onActivityResult(requestCode,
                resultCode, data);
        Log.e("result", "onActivityResult");
    }

    /**
     * The page views already exist in mviews. Each time a page is attached, its image is loaded
     * from pics at the same index, and destroyItem detaches that same view so it can be attached
     * again later.
     */
    public class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mviews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so a page matches its key only when
            // they are the same object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mviews.get(position);
            ImageView image = (ImageView) view.findViewById(R.id.mimageview);
            // Loads the picture again each time the page is attached, with a placeholder shown
            // until it arrives.
            Glide.with(StoreActivity.this).load(pics[position]).placeholder(R.drawable.image_loading2).into(image);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the stored view by position; the views in mviews are kept.
            container.removeView(mviews.get(position));
        }

    }
}
