/*
 * First step of password recovery: the user enters a phone number, asks the server to text a
 * verification code, then types that code to move on to UpdatePasswordActivity. A tap on get_code
 * checks the number and starts a 60-second countdown, which runs through runnable and handler on
 * the UI thread. The same tap sends a Volley GET whose successful reply stores phone_code in code.
 * A tap on next_step compares code with the strToMD5 value of the typed code. A RESULT_OK from the
 * next screen closes this one.
 */
package com.evdelia.msmkapp_member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.evdelia.msmkapp_member.utils.MD5Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码第1步
 *
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
	private TextView textview_title;
	private Button next_step;
	private EditText edittext_code;    // 获取的短信验证码
	private EditText login_account2;
	private TextView get_code;
	/**
	 * Set only by a reply with result_code 1. Until then it stays null, so next_step always
	 * reports a wrong code.
	 */
	private String code;     // 服务器返回的验证码
	/**
	 * Seconds left on the resend countdown. runnable decrements it, and handler case 2 resets it
	 * to 60.
	 */
	private int countdown = 60;

	private Handler handler;
	private Runnable runnable;
    private TextView forgetpwd_step;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetwd);
		// Registered in the application's shared activity list; onDestroy removes it again.
		ZSBStoreApplication.mactivity.add(this);
		initview();
		// Each run sends the current countdown to handler and then decrements it, so the label
		// shows 60, 59, ... 0. Once arg1 0 has been sent, countdown is -1, so rescheduling stops
		// and message 2 restores the button. The runnable is only posted after a click, by which
		// time handler below has been assigned.
		runnable = new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				message.arg1 = countdown--;
				handler.sendMessage(message);
				if (countdown >= 0) {
					handler.postDelayed(this, 1000);
				} else {
					handler.removeCallbacks(this);
					handler.sendEmptyMessage(2);
				}
			}
		};
		// Created on the main thread, so messages from runnable update views on the UI thread.
		// Message 1 shows the seconds left; message 2 resets the counter, makes the label
		// clickable again and restores its text.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					get_code.setText("重新获取:(" + msg.arg1 + ")");
					break;
				case 2:
					countdown = 60;
					handler.removeCallbacks(runnable);
					get_code.setClickable(true);
					get_code.setText(getResources().getText(
							R.string.get_message_code));
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZSBStoreApplication.mactivity.remove(this);
		// Stops the posted runnable from rescheduling itself every second after the activity is
		// gone.
		handler.removeCallbacks(runnable);// 停止倒计时
	}

	private void initview() {
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("忘记密码 ");
		next_step = (Button) findViewById(R.id.next_step);
		next_step.setOnClickListener(this);
		login_account2 = (EditText) findViewById(R.id.login_account2);
		edittext_code = (EditText) findViewById(R.id.edittext_code);
		get_code = (TextView) findViewById(R.id.get_code);
		get_code.setOnClickListener(this);
		forgetpwd_step = (TextView) findViewById(R.id.forgetpwd_step);
		forgetpwd_step.setText(Html.fromHtml("<font color=#7c80f9 >手机验证></font>输入新密码>修改成功"));

	}

	public void onClick(View v) {
		// Spaces are stripped, so a number typed with separators can still pass the empty and
		// checkPhone tests.
		String account = login_account2.getText().toString()  // 手机号
				.replace(" ", "");
		switch (v.getId()) {
		case R.id.get_code:  // 重新获取
			if ("".equals(account)) {  // 手机号为空
				showToast(this, "请输入手机号码");
			} else {
				if(CheckTextUtil.checkPhone(account)){
					// Stays unclickable until handler message 2, so no second request can start
					// during the countdown.
					get_code.setClickable(false);
					handler.post(runnable);            // 开始60秒倒计时
					doSendSmss(account,"");          // 请求发送短信验证码
				}else{
					showToast(this, "手机号输入有误");
				}
			}
			break;
		case R.id.next_step:  // 下一步
			String code_get = edittext_code.getText().toString()
					.replace(" ", "");
			if ("".equals(account)) {
				showToast(this, "请输入手机号码");
			} else {
				if(CheckTextUtil.checkPhone(account)){
					if ("".equals(code_get)) {
						showToast(this, "请输入验证码");
					} else {
						// The stored value is compared with the strToMD5 result of the typed code,
						// not with the code itself. Before any successful send, code is null and
						// this branch is skipped.
						if(code != null && !"".equals(code)
								&& code.equals(MD5Utils.strToMD5(code_get))){ // 验证码正确
							Intent intent = new Intent(ForgetPasswordActivity.this,
									UpdatePasswordActivity.class);
							intent.putExtra("phone", account);
							// onActivityResult matches request code 10000 and closes this screen
							// on RESULT_OK.
							startActivityForResult(intent, 10000);
						}else{         //验证码错误
							showToast(this, "验证码错误");
						}
					}
				}else{
					showToast(this, "手机号输入有误");
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10000:
			if (resultCode == RESULT_OK) { // 修改密码成功后关闭本页面
				ForgetPasswordActivity.this.finish();
			}
			break;
		}
	}


	/**
	 *  请求服务器发送短信验证码
	 * @param number，手机号
	 * @param type,默认“”
	 */
	public void doSendSmss(String number, String type) {

		Map<String, String> parmaters = new HashMap<>();
		parmaters.put("mobile", number);
		parmaters.put("type", type);
		String url = "http://www.app-service.example/serviceForApps/member/memberUtil/memberSendSm"
				+ HttpConnUtil.getUrl(parmaters);
		// Drops the last character of the URL built with getUrl's output.
		url = url.substring(0, url.length() - 1);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response == null) {
							showToast(ForgetPasswordActivity.this, getResources().getString(R.string.network_error_null));
						} else {
							Log.e("log", "memberSendSm result_code: " + response.optInt("result_code"));
							try {
								// getInt throws if result_code is absent, and the catch handles
								// that. Codes other than 0 and 1 show no toast.
								int result_code = response.getInt("result_code");
								if (result_code == 1) {
									showToast(ForgetPasswordActivity.this, "发送成功");
									// Kept for the next_step comparison; a later successful send
									// overwrites it.
									code = response.getString("phone_code");
								} else if (result_code == 0) {
									showToast(ForgetPasswordActivity.this, "发送失败");
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		request.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(request);
	}
}
