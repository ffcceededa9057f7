/*
 * Lets a new member register by phone: a tap on the code link checks the number, starts a
 * 60-second countdown on that link and asks for an SMS code, while a tap on the register button
 * checks every field and sends the account to the server. The countdown is a Runnable that reposts
 * itself each second through a Handler, and the Handler alone changes the link's text and
 * clickability. Both share secondsLeft, and the activity removes any pending tick on destroy.
 */
package com.evdelia.msmkapp_member.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView textview_title,get_code;
	private EditText login_account2,edittext_code,password_one,password_two;
	private Button register;
	/**
	 * Seconds shown on the code link; the runnable decrements it and message 2 resets it to 60.
	 */
	private int secondsLeft=60;
	private Runnable runnable;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ZSBStoreApplication.mactivity.add(this);
		initview();
		// Each run sends the current value and then decrements it, so from 60 the link shows 60,
		// 59 … 0. The run that sends 0 leaves secondsLeft at -1, stops reposting and sends message
		// 2.
		runnable = new Runnable() { // 每秒执行,倒计时
            public void run() {
            	Message msg = new Message();
            	msg.what = 1;
            	msg.arg1 = secondsLeft--;
            	handler.sendMessage(msg);
            	if (secondsLeft>=0) {
            		handler.postDelayed(this,1000);
				} else {
					handler.removeCallbacks(this);
					handler.sendEmptyMessage(2);
				}
            }
        };
	    // Built on the main thread in onCreate, before any click can post the runnable: what 1
	    // shows the seconds left, and what 2 makes the link usable again.
	    handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					get_code.setText("重新获取:("+msg.arg1+")");
					break;
				case 2:
					secondsLeft = 60;
					handler.removeCallbacks(runnable);
					get_code.setClickable(true);
					get_code.setText(getResources().getText(R.string.get_message_code));
					break;
				default:
					break;
				}
	    	}
	    };
	}
	
	//初始化
	private void initview(){
		textview_title = (TextView)findViewById(R.id.include_action_title);
		textview_title.setText("注册");
		login_account2 = (EditText)findViewById(R.id.login_account2);
		edittext_code = (EditText)findViewById(R.id.edittext_code);
		password_one = (EditText)findViewById(R.id.password_one);
		password_two = (EditText)findViewById(R.id.password_two);
		register = (Button)findViewById(R.id.register);
		register.setOnClickListener(this);
		get_code = (TextView)findViewById(R.id.get_code);
		get_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code:
			// Spaces are stripped before the check, and the link stays unclickable until message
			// 2, so taps during the countdown cannot start a second one.
			String phone = login_account2.getText().toString().replace(" ", "");
			if ("".equals(phone)) {
				showToast(this,"请输入手机号码");
			} else if(!CheckTextUtil.checkPhone(phone)) {
				showToast(this,"手机号输入有误");
			} else {
				get_code.setClickable(false);
				handler.post(runnable);
				doSendSms(phone,"");
			}
			break;
		case R.id.register:
			String phone2 = login_account2.getText().toString();
			String code = edittext_code.getText().toString();
			String one = password_one.getText().toString();
			String two = password_two.getText().toString();
			// Empty fields are checked before phone format and password match, so the first
			// missing field is reported on its own.
			if ("".equals(phone2)) {
				showToast(this,"请输入手机号码");
			} else if ("".equals(code)) {
				showToast(this,"请输入验证码");
			} else if ("".equals(one) || "".equals(two)) {
				showToast(this,"请输入密码");
			} else if (!CheckTextUtil.checkPhone(phone2)) {
				showToast(this,"手机号输入有误");
			} else if (!one.equals(two)) {
				showToast(this,"两次密码输入不一致");
			} else {
				doRegister(phone2,code,one);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZSBStoreApplication.mactivity.remove(this);
		// Drops any queued tick so the runnable stops posting after the activity is gone.
		handler.removeCallbacks(runnable);// 停止倒计时
	}
	
	public void doRegister(String phone2, String code, String password){
		 showPro(this,false);
		 Map<String, String> parmaters = new HashMap<String, String>();
		 parmaters.put("mobile", phone2);
		 parmaters.put("sms_code", code);  
		 parmaters.put("login_password", password);
		 // The application's current longitude and latitude are sent as the x and y coordinates.
		 parmaters.put("x_coordinate", String.valueOf(ZSBStoreApplication.geoLng));
		 parmaters.put("y_coordinate", String.valueOf(ZSBStoreApplication.geoLat));
		 String url =   "http://www.member-service.example/serviceForApps/member/memberUtil/memberRegister"+HttpConnUtil.getUrl(parmaters);
		 url = url.substring(0, url.length()-1);
		 JsonObjectRequest registerRequest = new JsonObjectRequest(Request.Method.GET, url, null, 
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				stopPro();
				if(response == null){
					showToast(RegisterActivity.this,getResources().getString(R.string.network_error_null));
				} else {
					Log.e("log",response.toString());
					try {
						// Only result_code 1 (finish) and 0 (failure toast) are handled; other
						// codes show nothing, and a missing key is only logged.
						int status = response.getInt("result_code");
						if (status==1) {
							showToast(RegisterActivity.this,"注册成功");
							finish();
						}else if (status==0){
							showToast(RegisterActivity.this,"注册失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures only close the progress dialog, with no message.
				stopPro();
			}
		});
		registerRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15*1000));
		ZSBStoreApplication.REQUEST_QUEUE.add(registerRequest);
	 }
	
}
