/*
 * Settings screen. It offers password change, cache size and clearing, an about page, a feedback
 * page, and logout. Login state is read from ZSBStoreApplication.USER, and a null USER means not
 * logged in. That null check hides the logout row and sends password change to LoginActivity.
 * Logout first deletes the cached avatar file. doExit then calls the server, and only after any
 * non-null reply does it clear USER and the saved preferences, set a result and close.
 */
package com.evdelia.msmkapp_member.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.utils.DataCleanManager;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private TextView textview_title;
	private TextView revise_password;// 修改密码
	private TextView cache_data;// 缓冲数据
	private TextView about;// 关于
	private RelativeLayout layout_clean_cache;// 清除缓存布局
	/**
	 * One dialog instance is created in onCreate and reused for both the clear-cache and the
	 * logout confirmation.
	 */
	private Dialog dialog;
	private TextView yijian_fankui;
	private TextView exit_login;// 退出登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ZSBStoreApplication.mactivity.add(this);
		initview();
		dialog = new Dialog(this, R.style.MyDialogStyle);

		// Visibility is set once, at creation, so doExit is reachable only while USER was non-null
		// when the screen opened.
		if (ZSBStoreApplication.USER == null) {
			exit_login.setVisibility(View.GONE);
		} else {
			exit_login.setVisibility(View.VISIBLE);
		}

	}

	private void initview() {
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("设置");

		revise_password = (TextView) findViewById(R.id.revise_password);
		revise_password.setOnClickListener(this);
		exit_login = (TextView) findViewById(R.id.exit_login);
		exit_login.setOnClickListener(this);

		layout_clean_cache = (RelativeLayout) findViewById(R.id.layout_clean_cache);
		layout_clean_cache.setOnClickListener(this);
		cache_data = (TextView) findViewById(R.id.cache_data);
		// 调用方法，获取缓存
		try {
			String size = DataCleanManager.getCacheSize(getCacheDir());
			// The two trailing spaces are padding. The clear-cache check strips spaces before
			// comparing.
			cache_data.setText(size + "  ");
		} catch (Exception e) {
			e.printStackTrace();
		}

		about = (TextView) findViewById(R.id.about);
		about.setOnClickListener(this);
		yijian_fankui = (TextView) findViewById(R.id.yijian_fankui);
		yijian_fankui.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.revise_password:
			if (ZSBStoreApplication.USER == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, RevisePasswordActivity.class);
				// Request code 10002 ties this to onActivityResult, which closes this screen too
				// when the password screen returns RESULT_OK.
				startActivityForResult(intent, 10002);
			}
			break;

		case R.id.layout_clean_cache:
			// 清除缓存
			if ("0.0Byte".equals(cache_data.getText().toString().replace(" ", ""))) {
				showToast(this, "暂无缓存");
			} else {
				showCommonDialog(dialog, "清除缓存", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						DataCleanManager.cleanInternalCache(SettingActivity.this);
						// The label is set directly instead of being measured again.
						cache_data.setText("0.0Byte  ");
					}
				});
			}

			break;

		case R.id.about:// 关于
			Intent intent1 = new Intent(this, AboutActivity.class);
			startActivity(intent1);
			break;
		case R.id.yijian_fankui:
			// 意见反馈
			Intent intent2 = new Intent(this, RetroactionActivity.class);
			startActivity(intent2);
			break;
		case R.id.exit_login:
			showCommonDialog(dialog, "是否退出登录", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The local avatar copy is deleted before the server call, so it is gone even
					// if the logout request fails.
					File file= new File(getFilesDir(), "avatar.jpg");
					file.delete();
					doExit();
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZSBStoreApplication.mactivity.remove(this);
	}

	/**
	 * Needs a non-null USER for member_id. The session is cleared only inside the success
	 * listener.
	 */
	public void doExit() {
		Map<String, String> parmaters = new HashMap<String, String>();
		parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());// 用户id
		// 拼接网络URL
		String url = "http://api.member-service.example/serviceForApps/member/login/memberLogout" + HttpConnUtil.getUrl(parmaters);
		// Drops the last character of the assembled URL, that is, the final character
		// HttpConnUtil.getUrl produced.
		url = url.substring(0, url.length() - 1);
		JsonObjectRequest logoutRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response == null) {
							showToast(SettingActivity.this,
									getResources().getString(R.string.network_error_null));
						} else {
							// Any non-null reply clears the session, whatever result_code it
							// carries.
							ZSBStoreApplication.USER = null;
							clearSharedPreferences();
							setResult(10002);
							finish();
							try {
								response.getInt("result_code");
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
		logoutRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(logoutRequest);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==10002&&resultCode==RESULT_OK){
			finish();
		}
	}
}
