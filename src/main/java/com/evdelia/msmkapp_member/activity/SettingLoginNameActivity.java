/*
 * Sets the member's login alias. It mirrors the email screen but sends type "xgdlbm" with a
 * login_alias field. The current alias is shown as the hint when it is not the empty string. The
 * submit button is enabled only while text is entered. On result_code 1 the alias is stored in the
 * in-memory USER and in shared preferences. The screen then finishes with RESULT_OK.
 */
package com.evdelia.msmkapp_member.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.evdelia.msmkapp_member.utils.HttpConnUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingLoginNameActivity extends BaseActivity implements View.OnClickListener {
	private TextView textview_title;
	private EditText login_account2;// 别名输入框
	private Button register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_name);
		initview();
		ZSBStoreApplication.mactivity.add(this);
	}

	private void initview() {
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("设置登录别名");
		login_account2 = (EditText) findViewById(R.id.login_account2);
		// USER must be non-null here, because initview reads the alias before any login check. A
		// null alias passes this test and is set as the hint.
		if (!"".equals(ZSBStoreApplication.USER.getLogin_alias())) {
			login_account2.setHint(ZSBStoreApplication.USER.getLogin_alias());
		} else {
			login_account2.setHint("请输入别名");
		}
		register = (Button) findViewById(R.id.register);
		register.setOnClickListener(this);
		
		login_account2.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = s.toString();
				// An empty field makes the button grey and unclickable. Any text turns it back on.
				if (TextUtils.isEmpty(keyword)) {
					register.setClickable(false);
					register.setBackgroundResource(R.drawable.circle_button_shape_gray);
				} else {
					register.setClickable(true);
					register.setBackgroundResource(R.drawable.circle_button_shape);
				}
			}

		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZSBStoreApplication.mactivity.remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:
			String name = login_account2.getText().toString();
			doUpdateLoginName(name);
			break;
		default:
			break;
		}
	}

	/**
	 * Needs a non-null USER for member_id and token. name is final because the success listener
	 * stores it.
	 */
	public void doUpdateLoginName(final String name) {

		final Map<String, String> parmaters = new HashMap<String, String>();
		parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());// 用户id
		parmaters.put("token", ZSBStoreApplication.USER.getToken());// 用户token
		parmaters.put("type", "xgdlbm");// 修改登录别名
		parmaters.put("login_alias", name);// 登录别名
		// 拼接网络URL
		String url = "http://api.member-service.example/serviceForApps/member/memberBaseInfo/modifyMemberInfo"
				+ HttpConnUtil.getUrl(parmaters);
		// Writes the entered alias to the error log at each submit.
		Log.e("log", "name="+name);
		JsonObjectRequest updateRequest = new JsonObjectRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response == null) {
								showToast(SettingLoginNameActivity.this,
										getResources().getString(R.string.network_error_null));
							} else {
								int status = response.getInt("result_code");
								String result_info = response.getString("result_info");
								// result_info is shown whether or not the change succeeded.
								showToast(SettingLoginNameActivity.this, result_info);
								
								if (status == 1) {
									setResult(RESULT_OK);
									// Memory and preferences are both updated, so the alias holds
									// for this session and across restarts.
									ZSBStoreApplication.USER.setLogin_alias(name);
									((ZSBStoreApplication) getApplication()).getSharedPreferences().edit()
											.putString("login_alias", name)
											.commit();
									finish();
								}

							}
						} catch (Exception e) {
							showToast(SettingLoginNameActivity.this,
									getResources().getString(R.string.network_error_null));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(SettingLoginNameActivity.this, "请求错误");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Returns the same map that was already encoded into the URL.
				return parmaters;
			}
		};
		updateRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(updateRequest);
	}

}
