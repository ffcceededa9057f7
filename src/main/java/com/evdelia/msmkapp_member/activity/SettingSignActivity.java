/*
 * Lets the signed-in member edit their personal signature. The field shows the saved signature as
 * a hint. As text changes, a counter shows 200 minus the current length and the submit button is
 * greyed out when the field is emptied. A click posts the text, with member id and token, to the
 * member-info endpoint. On result_code 1 the signature goes into the in-memory user and shared
 * preferences, RESULT_OK is set and the activity finishes; other codes only toast the server's
 * message.
 */
package com.evdelia.msmkapp_member.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingSignActivity extends BaseActivity implements View.OnClickListener {
	
	private Button register;
	private EditText login_account2;
	private TextView textview_title,text_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_sign);
		initview();
		// Registered in the shared activity list here and removed in onDestroy, so the list holds
		// it only while it exists.
		ZSBStoreApplication.mactivity.add(this);
	}
	
	private void initview() {
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("个性签名");
		
		login_account2 = (EditText) findViewById(R.id.login_account2);
		// A null signature is also unequal to "", so it reaches this branch and the hint ends up
		// empty.
		if (!"".equals(ZSBStoreApplication.USER.getSignature())) {
			login_account2.setHint(ZSBStoreApplication.USER.getSignature());
		}else{
			login_account2.setHint("请输入个性签名");
		}
		text_number = (TextView) findViewById(R.id.text_number);
		register = (Button) findViewById(R.id.register);
		register.setOnClickListener(this);
		login_account2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String keyword = s.toString();
				// Clearing the field disables and greys the button; the counter is not touched in
				// this branch, so it keeps the last count shown.
				if(TextUtils.isEmpty(keyword)){
					register.setClickable(false);
					register.setBackgroundResource(R.drawable.circle_button_shape_gray);
				}else{
					register.setClickable(true);
					register.setBackgroundResource(R.drawable.circle_button_shape);
					// Remaining characters from a budget of 200, e.g. 35 typed characters give
					// "当前可输入165字".
					int number = 200 - s.toString().length();
					text_number.setText("当前可输入" + number + "字");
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
			// Sent exactly as typed, with no trimming.
			String signature = login_account2.getText().toString();
			doUpdateSignature(signature);
			break;
		default:
			break;
		}
	}
	
	public void doUpdateSignature(final String signature) {
		// One map feeds both the query string built by HttpConnUtil.getUrl and the getParams
		// override.
		Map<String, String> parmaters = new HashMap<String, String>();
		parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());
		parmaters.put("token", ZSBStoreApplication.USER.getToken());
		// "xggxqm" picks the signature change at the endpoint the nickname screen uses with
		// "xgnc".
		parmaters.put("type", "xggxqm");
		parmaters.put("signature", signature);

		String url = "http://www.shop-service.example/serviceForApps/member/memberBaseInfo/modifyMemberInfo"
				+ HttpConnUtil.getUrl(parmaters);
		JsonObjectRequest updateRequest = new JsonObjectRequest(Method.POST,
				url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (null == response) {
								showToast(SettingSignActivity.this,
										getResources().getString(
												R.string.network_error_null));
							} else {
								// getInt and getString throw when a key is absent; the catch maps
								// that to the generic network-error toast.
								int status = response.getInt("result_code");
								String result_info = response
										.getString("result_info");
								showToast(SettingSignActivity.this,
										result_info);
								if (status == 1) {
									// setResult comes before finish so the caller sees RESULT_OK,
									// and the local copies change only after the server reports
									// success.
									SettingSignActivity.this.setResult(RESULT_OK);
									ZSBStoreApplication.USER.setSignature(signature);
									((ZSBStoreApplication)getApplication()).getSharedPreferences().edit().putString("signature", signature).commit();
									finish();
								} 
							}
						} catch (Exception e) {
							showToast(SettingSignActivity.this, getResources().getString(
									R.string.network_error_null));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Reached on any Volley failure in place of onResponse, so nothing is
						// saved and the screen stays open.
						showToast(SettingSignActivity.this, "请求错误");
					}
				}) {
			
			@Override
			protected Map<String, String> getParams() {
				return parmaters;
			}

			
		};

		// The retry policy comes from HttpConnUtil with the value 15000.
		updateRequest.setRetryPolicy(HttpConnUtil
				.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(updateRequest);
	}
}
