/*
 * Final step of the forgot-password flow, where the user types a new password twice for the phone
 * number passed in the "phone" extra. The finish button checks that both fields are filled and
 * equal. doUpdatePassword then sends the mobile number and the password run through
 * MD5Utils.strToMD5 in a POST. On result_code 1 the activity returns RESULT_OK and closes;
 * otherwise it stays open with the server's message shown.
 */
package com.evdelia.msmkapp_member.activity;

import android.os.Bundle;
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
import com.evdelia.msmkapp_member.utils.HttpConnUtil;
import com.evdelia.msmkapp_member.utils.MD5Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

	private TextView forgetpwd_step;
	private TextView textview_title;
	private Button finish;
	private EditText password_one;
	private EditText password_two;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		initview();
		phone = getIntent().getStringExtra("phone");
		ZSBStoreApplication.mactivity.add(this);
	}

	private void initview() {
		forgetpwd_step = (TextView) findViewById(R.id.forgetpwd_step);
		// Marks the middle of the three steps in the highlight colour.
		forgetpwd_step.setText(Html.fromHtml("手机验证><font color=#7c80f9 >输入新密码></font>修改成功"));
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("忘记密码");
		password_one = (EditText) findViewById(R.id.password_one);
		password_two = (EditText) findViewById(R.id.password_two);
		finish = (Button) findViewById(R.id.finish);
		finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.finish:
				String password1 = password_one.getText().toString();
				String password2 = password_two.getText().toString();
				// Emptiness is checked first, so two empty fields show the enter-password prompt
				// rather than the mismatch one.
				if (!"".equals(password1) && !"".equals(password2)) {
					if (password1.equals(password2)) {
						// 修改密码
						doUpdatePassword(phone, password1);
					} else {
						showToast(this, "两次输入密码不一致!");
					}
				} else {
					showToast(this, "请输入新密码");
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
	}

	public void doUpdatePassword(String number, String password) {
		showPro(this, false);
		Map<String, String> parmaters = new HashMap<String, String>();
		parmaters.put("mobile", number);
		parmaters.put("password", MD5Utils.strToMD5(password));
		// The parameters go into the query string here and are also returned from getParams below.
		String url = "http://www.shop-app.example/serviceForApps/member/memberUtil/memberForgetPassword" + HttpConnUtil.getUrl(parmaters);
		JsonObjectRequest updetepasswordRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				stopPro();
				try {
					if (response == null) {
						showToast(UpdatePasswordActivity.this, getResources().getString(R.string.network_error_null));
					} else {
						Log.e("log", response.toString());
						int status = response.getInt("result_code");
						String result_info = response.getString("result_info");
						// result_info is shown for success and failure alike.
						showToast(UpdatePasswordActivity.this, result_info);
						if (status == 1) {
							setResult(RESULT_OK);
							finish();
						}
					}
				} catch (Exception e) {
					stopPro();
					showToast(UpdatePasswordActivity.this, getResources().getString(R.string.network_error_null));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				stopPro();
				showToast(UpdatePasswordActivity.this, "请求错误");
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				return parmaters;
			}
		};
		updetepasswordRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(updetepasswordRequest);

	}

}
