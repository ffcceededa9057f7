/*
 * Runs the login screen, which offers three ways in: password login, SMS-code login, and
 * third-party authorization through UMShareAPI for QQ, WeChat and Weibo. The `type` field records
 * which way is active. The two tab views set it to 1 or 2, and the social buttons set it to 3–5
 * before authorizing. The authorization callback then stores the returned map in `mMap` and calls
 * `doLogin`, which builds the request parameters from `type`. On result code 1, the response's
 * member JSON becomes the application-wide `USER` and is written to shared preferences. A Handler
 * and a self-reposting Runnable drive a 60-second countdown on the get-code view.
 */
package com.evdelia.msmkapp_member.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.entity.User;
import com.evdelia.msmkapp_member.utils.CheckTextUtil;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;
import com.evdelia.msmkapp_member.utils.MD5Utils;
import com.google.gson.Gson;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	// 控件
	private Button login; // 登录按钮
	private TextView ask_for_check_in;// 注册
	private TextView password_login, message_login, get_code;
	private LinearLayout linearLayout1, linearLayout2;
	private EditText login_account, login_password, login_account2,
			edittext_code;
	private Dialog dialogs;
	private TextView login_forgetPassword;

	private LinearLayout login_qq, login_wexin, login_sina;

	private String password;
	private String phone;
	private boolean isexit;
	/**
	 * Seconds left on the SMS countdown; the runnable reads and then decrements it, and message 2
	 * resets it to 60.
	 */
	private int countdown = 60;
	/**
	 * Login mode: 1 password, 2 SMS, 3 QQ, 4 WeChat, 5 Weibo; it picks both the branch in the
	 * login click and the parameter set in doLogin.
	 */
	private int type = 1;
	private Handler handler;
	private Runnable runnable;
	/**
	 * Sent as registration_id with each login and saved under the preference key "id" on success.
	 */
	private String id;// 推送ID
	private UMShareAPI mShareAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		dialogs = new Dialog(this, R.style.MyDialogStyle);
		// 获取推送id
		id = JPushInterface.getRegistrationID(getApplicationContext());
		// The registration ID is copied onto an already-loaded user and persisted only when both
		// the user and a non-empty ID exist.
		if (ZSBStoreApplication.USER != null) {
			if (id != null && !"".equals(id)) {
				ZSBStoreApplication.USER.setRegisterId(id);
				ZSBStoreApplication app = (ZSBStoreApplication) getApplication();
				app.getSharedPreferences().edit().putString("id", id).commit();
			}
		}
		mShareAPI = UMShareAPI.get(this);
		setView();
		// 验证码计时器
		runnable = new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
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
		// Created on the UI thread, so messages update views there; the runnable refers to it only
		// when run, and it is first run after this assignment.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				switch (msg.what) {
				case 1:
					get_code.setText("重新获取:(" + msg.arg1 + ")");
					break;
				// Restores the get-code view and removes any pending repost so a later tap starts
				// a fresh count.
				case 2:
					countdown = 60;
					handler.removeCallbacks(runnable);
					get_code.setClickable(true);
					get_code.setText(getResources().getText(
							R.string.get_message_code));
					break;

				default:
					break;
				}
			}

		};
		// 获取intent
		Intent intent = getIntent();
		// When true, the stored session is dropped here, and a later successful login starts
		// MainActivity instead of finishing.
		isexit = intent.getBooleanExtra("isExit", false);
		if (isexit) {
			ZSBStoreApplication.USER = null;
			clearSharedPreferences();
			showCommonSuccessDialog(dialogs, "该账号已在其它地方登录", "确定",
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							exit();
							dialogs.dismiss();
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding results to UMShareAPI is how third-party authorization reaches
		// umAuthListener.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}

	public void setView() {
		password_login = (TextView) findViewById(R.id.password_login);
		password_login.setOnClickListener(this);
		message_login = (TextView) findViewById(R.id.message_login);
		message_login.setOnClickListener(this);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		ask_for_check_in = (TextView) findViewById(R.id.ask_for_check_in);
		ask_for_check_in.setOnClickListener(this);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		login_password = (EditText) findViewById(R.id.login_password);
		login_account = (EditText) findViewById(R.id.login_account);
		login_account2 = (EditText) findViewById(R.id.login_account2);
		edittext_code = (EditText) findViewById(R.id.edittext_code);
		get_code = (TextView) findViewById(R.id.get_code);
		get_code.setOnClickListener(this);

		login_forgetPassword = (TextView) findViewById(R.id.login_forgetPassword);
		login_forgetPassword.setOnClickListener(this);

		login_qq = (LinearLayout) findViewById(R.id.login_qq);
		login_wexin = (LinearLayout) findViewById(R.id.login_wexin);
		login_sina = (LinearLayout) findViewById(R.id.login_sina);

		login_qq.setOnClickListener(this);
		login_wexin.setOnClickListener(this);
		login_sina.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the runnable from reposting after the activity is gone.
		handler.removeCallbacks(runnable);// 停止倒计时
	}

	@Override
	public void onClick(View v) {
		SHARE_MEDIA platform = null;
		switch (v.getId()) {
		case R.id.get_code:// 获取验证码
			// All spaces are stripped before the empty check and the phone check.
			String phone_code = login_account2.getText().toString()
					.replace(" ", "");
			if ("".equals(phone_code)) {
				showToast(this, "请输入您的手机号码");
				return;
			}
			if (CheckTextUtil.checkPhone(phone_code)) {
				// The SMS request is sent with purpose "sms_login", then the view is disabled and
				// the countdown started at once via post.
				doSendSms(phone_code, "sms_login");
				get_code.setClickable(false);
				handler.post(runnable);
			} else {
				showToast(this, "手机号码输入,请重新输入!");
				return;
			}

			break;
		case R.id.login:// 登录
			// For types 3–5 neither branch matches, so the login button does nothing while a
			// social mode is set.
			if (type == 1) {
				phone = login_account.getText().toString().replace(" ", "");
				password = login_password.getText().toString().replace(" ", "");
				if ("".equals(phone) || "".equals(password)) {
					showToast(this, "请输入用户名或者密码!");
					return;
				}
				if (CheckTextUtil.checkPhone(phone)) {
					doLogin(phone, password);
				} else {
					showToast(this, "账户有误,请重新输入!");
					return;
				}
			} else if (type == 2) {
				// This local shadows the phone field, so SMS mode leaves the field unchanged.
				String phone = login_account2.getText().toString()
						.replace(" ", "");
				String code = edittext_code.getText().toString().replace(" ", "");
				if ("".equals(phone)) {
					showToast(this, "请输入您的手机号码");
					return;
				}
				if (CheckTextUtil.checkPhone(phone)) {
					if ("".equals(code)) {
						showToast(this, "请输入验证码");
						return;
					}
					// The code travels in the password argument; doLogin sends it as sms_code
					// without hashing.
					doLogin(phone, code);
				} else {
					showToast(this, "手机号码输入,请重新输入!");
					return;
				}
			}

			break;
		case R.id.password_login:
			// The two tab cases swap highlight colours and which input panel is visible.
			type = 1;
			password_login
					.setBackgroundResource(R.drawable.cancle_dialog_edittext_blue);
			message_login
					.setBackgroundResource(R.drawable.cancle_dialog_edittext_white);
			password_login.setTextColor(Color.parseColor("#ffffff"));
			message_login.setTextColor(Color.parseColor("#7c80f9"));
			linearLayout1.setVisibility(View.VISIBLE);
			linearLayout2.setVisibility(View.GONE);
			break;
		case R.id.message_login:
			type = 2;
			password_login
					.setBackgroundResource(R.drawable.cancle_dialog_edittext_white);
			message_login
					.setBackgroundResource(R.drawable.cancle_dialog_edittext_blue);
			password_login.setTextColor(Color.parseColor("#7c80f9"));
			message_login.setTextColor(Color.parseColor("#ffffff"));
			linearLayout1.setVisibility(View.GONE);
			linearLayout2.setVisibility(View.VISIBLE);
			break;

		case R.id.login_forgetPassword:
			Intent intent1 = new Intent(this, ForgetPasswordActivity.class);
			startActivity(intent1);
			break;
		case R.id.ask_for_check_in:
			Intent intent2 = new Intent(this, RegisterActivity.class);
			startActivity(intent2);
			break;

		// type is set before the request so onComplete and doLogin take the social branch.
		case R.id.login_qq:
			platform = SHARE_MEDIA.QQ;
			type = 3;
			mShareAPI.getPlatformInfo(this, platform, umAuthListener);
			break;
		case R.id.login_wexin:
			type = 4;
			platform = SHARE_MEDIA.WEIXIN;
			mShareAPI.getPlatformInfo(this, platform, umAuthListener);
			break;
		case R.id.login_sina:
			type = 5;
			 platform = SHARE_MEDIA.SINA;
			 // Weibo goes through doOauthVerify while QQ and WeChat use getPlatformInfo, and
			 // onComplete reads "id" rather than "openid" for it.
			 mShareAPI.doOauthVerify(this, platform, umAuthListener);
			break;

		default:
			break;
		}
	}

	/**
	 * 登录方法
	 */
	public void doLogin(String number, String password) {
		// Progress is shown here and stopped on every response and error path.
		showPro(this, true);
		Map<String, String> parmaters = new HashMap<String, String>();
		parmaters.put("login_client", "Android");
		parmaters.put("registration_id", id);
		parmaters.put("login_mode", "0");
		// Exactly one of these blocks runs per call; for types 3–5 the arguments are ignored and
		// values come from mMap, which onComplete must have set first.
		if (type == 1) {
			parmaters.put("login_type", "normal");
			parmaters.put("account", number);
			// Password mode sends an MD5 digest from MD5Utils, not the typed text.
			parmaters.put("password", MD5Utils.strToMD5(password));
		}
		if (type == 2) {
			parmaters.put("login_type", "sms");
			parmaters.put("account", number);
			parmaters.put("sms_code", password);
		} 
		if(type == 3){
			parmaters.put("login_type", "QQ");
			parmaters.put("nick_name", mMap.get("screen_name"));
			parmaters.put("head_icon", mMap.get("profile_image_url"));
			parmaters.put("usid", mMap.get("openid"));
		}
		if(type == 4){
			parmaters.put("login_type", "wechat");
			parmaters.put("nick_name", mMap.get("screen_name"));
			parmaters.put("head_icon", mMap.get("profile_image_url"));
			parmaters.put("usid", mMap.get("openid"));
		}if(type == 5){
			parmaters.put("login_type", "weibo");
			parmaters.put("nick_name", mMap.get("screen_name"));
			parmaters.put("head_icon", mMap.get("profile_image_url"));
			// Weibo's user id comes from the "id" key, the other platforms from "openid".
			parmaters.put("usid", mMap.get("id"));
		}
		parmaters.put("x_coordinate", String.valueOf(ZSBStoreApplication.geoLng));
		parmaters.put("y_coordinate", String.valueOf(ZSBStoreApplication.geoLat));
		
		// The parameters are appended to the URL by HttpConnUtil.getUrl and also returned from
		// getParams; no JSON body is sent.
		String url = "http://www.shop-service.example/serviceForApps/member/login/memberLogin" + HttpConnUtil.getUrl(parmaters);
		JsonObjectRequest userArrayRequest = new JsonObjectRequest(Request.Method.POST,
				url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						stopPro();
						try {
							// A null response is reported as a network error.
							if (response == null) {
								showToast(LoginActivity.this,
										getResources().getString(
												R.string.network_error_null));
							} else {
								int status = response.getInt("result_code");
								String result_info = response
										.getString("result_info");
								// The server's message is shown whether or not the login
								// succeeded.
								showToast(LoginActivity.this, result_info);
								// On success, the member JSON is parsed with Gson, the separate
								// token is attached, and the user becomes the global USER before
								// being persisted.
								if (status == 1) { // 登录成功
									Gson gson = new Gson();
									User user = gson.fromJson(
											response.getString("member"),
											User.class);
									String token = response.getString("token");
									user.setToken(token);
									ZSBStoreApplication.USER = user;
									// 保存用户信息
									SharedPreferences.Editor editor = ((ZSBStoreApplication) getApplication())
											.getSharedPreferences().edit();
									editor.putString("member_id",
											user.getMember_id());
									editor.putString("login_alias",
											user.getLogin_alias());
									editor.putString("wechat_uid",
											user.getWechat_uid());
									editor.putString("gender", user.getGender());
									editor.putString("signature",
											user.getSignature());
									editor.putString("nick_name",
											user.getNick_name());
									editor.putString("mobile",
											user.getMobile());
									editor.putString("head_icon",
											user.getHead_icon());
									editor.putString("microblog_uid",
											user.getMicroblog_uid());
									editor.putString("email", user.getEmail());
									editor.putInt("age", user.getAge());
									editor.putString("token", user.getToken());
									editor.putString("qq_uid", user.getQq_uid());
									editor.putString("id", id);
									editor.commit();
									// Result code 10000 tells the calling activity the login
									// succeeded.
									setResult(10000);
									// After a forced logout, this screen is probably not on top of
									// the main screen, so MainActivity is started; otherwise
									// finishing returns to the caller.
									if(isexit){
										Intent intent = new Intent(LoginActivity.this,MainActivity.class);
										startActivity(intent);
									}else{
										finish();
									}
									

								}
							}
						} catch (Exception e) {
							stopPro();
							showToast(LoginActivity.this,
									getResources().getString(
											R.string.network_error_null));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopPro();
						showToast(LoginActivity.this, "请求错误");
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				return parmaters;
			}
		};
		userArrayRequest.setRetryPolicy(HttpConnUtil
				.getVolleyRetryPolicy(15000));
		// Queued on the application-wide Volley queue, which delivers the listeners on the main
		// thread.
		ZSBStoreApplication.REQUEST_QUEUE.add(userArrayRequest);
	}

	/**
	 * Holds the profile map from the last successful authorization; doLogin reads it for types
	 * 3–5.
	 */
	private Map<String, String> mMap;
	// 授权回调
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			Toast.makeText(getApplicationContext(), "授权成功",
					Toast.LENGTH_SHORT).show();
			// Because && binds tighter than ||, type 3 proceeds without checking openid, while
			// type 4 needs a non-empty openid and type 5 a non-empty id.
			if(type == 5 && !"".equals(data.get("id"))){
				mMap = data;
				doLogin("", "");
			}else if(type == 3 || type == 4 && !"".equals(data.get("openid"))){
				mMap = data;
				doLogin("", "");
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			// Failure and cancel only show a toast; type keeps its social value until a tab is
			// tapped.
			Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT)
					.show();
		}
	};

}
