/*
 * Lets a signed-in member replace the phone number bound to the account. Tapping the get-code view
 * checks the typed number, calls doSendSms and starts runnable. That runnable reposts itself every
 * second and sends handler messages that show the seconds left and then make the view clickable
 * again. Tapping the submit button checks the number and code before doUpdateMobile posts the
 * change. On result_code 1 the new number goes into ZSBStoreApplication.USER and the app's
 * SharedPreferences, and the screen finishes with RESULT_OK.
 */
package com.evdelia.msmkapp_member.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.utils.CheckTextUtil;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;
import com.evdelia.msmkapp_member.utils.MD5Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/****************
 * 更换绑定手机号
 * 获取验证码后提交新手机号
 ****************/
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private TextView textview_title;
    private EditText login_account2,edittext_code;
    private TextView get_code;
    private Button login;
    /**
     * Seconds left in the resend countdown; runnable reads it and then decrements it, and message
     * 2 resets it to 60 for the next request.
     */
    private int countdown = 60;
    private Handler handler;
    private Runnable runnable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        setView();

        // Each run sends the current value as arg1 and then decrements it, so from 60 the label
        // shows 60, 59 … 0 over 61 ticks; once countdown reaches -1 it stops reposting and sends
        // message 2.
        runnable = new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what =1;//msg.arg1是倒计时剩余秒数
                msg.arg1 = countdown--;
                handler.sendMessage(msg);
                if (countdown >= 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    handler.removeCallbacks(this);
                    handler.sendEmptyMessage(2);
                }
            }
        };
        // Built in onCreate on the main thread, so handleMessage runs where get_code may be
        // changed; runnable only uses handler once a click starts it, and by then this field is
        // set.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: //开启倒计时
                        get_code.setText("重新获取"+":("+msg.arg1+")");
                        break;
                    case 2://关闭倒计时
                        countdown =60;
                        handler.removeCallbacks(runnable);
                        // Makes the get-code view clickable again; onClick turned that off when
                        // the countdown began.
                        get_code.setClickable(true);
                        get_code.setText(getResources().getText(R.string.get_message_code));
                        break;
                    default:
                        break;
                }
            }
        };

    }
    public void setView(){
        textview_title=(TextView)findViewById(R.id.include_action_title);
        textview_title.setText("换绑手机号");
        login=(Button)findViewById(R.id.login);
        login.setOnClickListener(this);
        login_account2=(EditText)findViewById(R.id.login_account2);
        edittext_code=(EditText)findViewById(R.id.edittext_code);
        get_code=(TextView)findViewById(R.id.get_code);
        get_code.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, a running countdown would keep reposting and updating get_code after the
        // activity is destroyed.
        handler.removeCallbacks(runnable);// 停止倒计时
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.get_code:
                String phone_code=login_account2.getText().toString().replace(" ","");
                if("".equals(phone_code)){
                    showToast(this, "请输入您的手机号码");
                } else if (!CheckTextUtil.checkPhone(phone_code)) {
                    showToast(this, "手机号码输入有误,请重新输入!");
                }else {
                    doSendSms(phone_code,"");
                    // The view stays unclickable until message 2 arrives, so repeated taps cannot
                    // request more codes during the countdown.
                    get_code.setClickable(false);
                    // post runs the first tick at once, so the label changes right away instead of
                    // after one second.
                    handler.post(runnable);
                }
                break;
            case R.id.login:
                String phone2=login_account2.getText().toString().replace(" ","");
                String code=edittext_code.getText().toString().replace(" ","");
                if("".equals(phone2)){
                    showToast(this, "请输入您的手机号码");
                }else if (!CheckTextUtil.checkPhone(phone2)) {
                    showToast(this, "手机号码输入,请重新输入!");
                }else if("".equals(code)){
                    showToast(this, "请输入验证码");
                }else if(!"".equals(BaseActivity.code) && !BaseActivity.code.equalsIgnoreCase(MD5Utils.strToMD5(code))){
                    showToast(this, "验证码输入有误");
                }else {
                    doUpdateMobile(phone2);
                }
                break;
        }
    }

    /**
     * 根据用户提供信息修改用户手机号用于登录
     *  type:xgsjh修改手机号
     */
    public void doUpdateMobile(final String mobile){
        showPro(this, false);
        Map<String, String> parmaters = new HashMap<>();
        parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());
        parmaters.put("token", ZSBStoreApplication.USER.getToken());
        parmaters.put("type", "xgsjh");
        parmaters.put("mobile", mobile);
        // The parameter map is appended to the URL through HttpConnUtil.getUrl, and getParams
        // below returns the same map.
        String url = "http://www.member-service.example/serviceForApps/member/memberBaseInfo/modifyMemberInfo"
                + HttpConnUtil.getUrl(parmaters);

        JsonObjectRequest updateRequest = new JsonObjectRequest(Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        stopPro();
                        try {

                            if (response == null) {
                                showToast(BindPhoneActivity.this,getResources().getString(R.string.network_error_null));
                            } else {
                                // result_info is shown whatever the status, so the server's
                                // message appears on failure too; only result_code 1 changes any
                                // state.
                                int status = response.getInt("result_code");
                                String result_info = response.getString("result_info");
                                showToast(BindPhoneActivity.this, result_info);
                                if (status == 1) {
                                    setResult(RESULT_OK);
                                    ZSBStoreApplication.USER.setMobile(mobile);
                                    // Storing the number keeps the saved copy in step with
                                    // ZSBStoreApplication.USER; commit writes synchronously before
                                    // finish() closes the screen.
                                    SharedPreferences sp = ((ZSBStoreApplication) getApplication()).getSharedPreferences();
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("mobile", mobile);
                                    editor.commit();
                                    finish();
                                }

                            }

                        } catch (Exception e) {
                            stopPro();
                            showToast(BindPhoneActivity.this,getResources().getString(R.string.network_error_null));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopPro();
                        showToast(BindPhoneActivity.this,"请求错误");
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                return parmaters;
            }

        };
        // 15 * 1000 = 15000 is passed to HttpConnUtil.getVolleyRetryPolicy, and the request joins
        // the application-wide REQUEST_QUEUE.
        updateRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15 * 1000));
        ZSBStoreApplication.REQUEST_QUEUE.add(updateRequest);

    }
}
