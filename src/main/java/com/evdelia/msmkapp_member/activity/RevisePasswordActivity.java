/*
 * Changes the logged-in member's password: the confirm button checks the three password fields
 * and, if they pass, sends the old and new passwords as MD5 hashes with the member id and token of
 * the application's current user. On result_code 1 the stored user is cleared, RESULT_OK goes back
 * to the caller, and the login screen opens so the member signs in again. A progress dialog is
 * shown for the request and closed on every response path.
 */
package com.evdelia.msmkapp_member.activity;

import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONObject;

/**
 * 修改密码
 */
public class RevisePasswordActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView textview_title;
	private EditText oldPwdET, newPwdET, checkPwdET;
	private Button sure;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revisepwd);
		initview();
		ZSBStoreApplication.mactivity.add(this);
	}
	
	//初始化
	private void initview(){
		textview_title = (TextView)findViewById(R.id.include_action_title);
		textview_title.setText("修改密码");
		oldPwdET = (EditText) findViewById(R.id.update_old_pwd);
		newPwdET = (EditText) findViewById(R.id.update_new_pwd);
		checkPwdET = (EditText) findViewById(R.id.update_new_pwd2);
		sure = (Button)findViewById(R.id.sure);
		sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			String strNewPwd = newPwdET.getText().toString();
			String strCkPwd = checkPwdET.getText().toString();
			String strOldPwd = oldPwdET.getText().toString();
			// A true result from checkPassword is treated as a rejection; the fields are checked
			// in the order old, new, confirm, and only then compared, so a short field is reported
			// before a mismatch.
			if(CheckTextUtil.checkPassword(strOldPwd)){
				showToast(this, "原始密码不能低于6位");
			} else if (CheckTextUtil.checkPassword(strNewPwd)){
				showToast(this, "新密码不能低于6位");
			} else if(CheckTextUtil.checkPassword(strCkPwd)){
				showToast(this, "密码不能低于6位");
			} else if (!strNewPwd.equals(strCkPwd)) {
				showToast(this, "两次输入密码不一致!");
			} else {
				doRevisePassword(strOldPwd, strNewPwd);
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
	
	//提交数据到服务器
	public void doRevisePassword(String oldpassword, String password){
		showPro(this,false);
		Map<String, String> parmaters = new HashMap<String, String>();
		parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());
		parmaters.put("token", ZSBStoreApplication.USER.getToken());
		parmaters.put("type", "xgmm");
		// Both passwords are hashed before they go into the map, so only their hashes reach the
		// URL query and getParams.
		parmaters.put("old_password", MD5Utils.strToMD5(oldpassword));  
		parmaters.put("new_password", MD5Utils.strToMD5(password));
		String url =   "http://www.member-service.example/serviceForApps/member/memberBaseInfo/modifyMemberInfo"+HttpConnUtil.getUrl(parmaters);
		JsonObjectRequest revisepasswordRequest = new JsonObjectRequest(Request.Method.POST, url, null,   
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				stopPro();
				try {
					if(response == null){
						showToast(RevisePasswordActivity.this,getResources().getString(R.string.network_error_null));
					} else {
						Log.e("log",response.toString());
						int status = response.getInt("result_code");
						// result_info is shown whatever the status.
						String msg = response.getString("result_info");
						showToast(RevisePasswordActivity.this,msg);
						if(status == 1){
							// Clearing USER logs the member out locally; finish comes before
							// startActivity, which still opens the login screen because finish
							// only marks the activity as finishing.
							ZSBStoreApplication.USER = null;
							setResult(RESULT_OK);
							finish();
							Intent intent = new Intent(RevisePasswordActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}
				} catch (Exception e) {
					stopPro();
					showToast(RevisePasswordActivity.this,getResources().getString(R.string.network_error_null));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request closes the dialog and shows a fixed error toast.
				stopPro();
				showToast(RevisePasswordActivity.this,"请求错误");
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return parmaters;
			}
		};
		revisepasswordRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15*1000));
		ZSBStoreApplication.REQUEST_QUEUE.add(revisepasswordRequest);
	}
	
}
