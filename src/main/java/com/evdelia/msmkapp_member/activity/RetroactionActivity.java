/*
 * Collects feedback text and an optional contact entry and posts them to the server for the
 * logged-in member, using the member id of the application's current user. The submit button in
 * the title bar runs the check, then doComment builds the request and shows a progress dialog that
 * every response path closes. A reply with result_code 1 closes the screen; other codes leave it
 * open with the server's message shown.
 */
package com.evdelia.msmkapp_member.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
 * 留言
 */
public class RetroactionActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView textview_title,include_action_btn;
	private EditText login_account,contact_way;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retroaction);
		initview();
		ZSBStoreApplication.mactivity.add(this);
	}

	private void initview() {
		textview_title = (TextView)findViewById(R.id.include_action_title);
		textview_title.setText("意见反馈");
		include_action_btn = (TextView)findViewById(R.id.include_action_btn);
		include_action_btn.setText("提交");
		include_action_btn.setOnClickListener(this);
		include_action_btn.setVisibility(View.VISIBLE);
		
		login_account = (EditText)findViewById(R.id.login_account);
		contact_way = (EditText)findViewById(R.id.contact_way);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZSBStoreApplication.mactivity.remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_action_btn://提交
			// Every space is removed from both fields; empty feedback stops here with a prompt,
			// while an empty contact is allowed.
			String content = login_account.getText().toString().replace(" ", "");
			String contact = contact_way.getText().toString().replace(" ", "");
			if ("".equals(content)) {
				showToast(this,"写点东西吧~~");
				return;
			}
			doComment(content,contact);
			break;
		default:
			break;
		}
	}
	
	//提交数据到服务器
	public void doComment(String content, String contact){
		showPro(this,false);
		Map<String, String> parmaters = new HashMap<String, String>();
		// ZSBStoreApplication.USER must be set here, because its member id is read.
		parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());
		parmaters.put("feedback_content", content);  
		// The contact is added only when it is non-empty, under the key shown.
		if (!"".equals(contact)) {
			parmaters.put("new_password", contact);
		}
		// The same map is appended to the URL query and also returned from getParams below.
		String url =   "http://www.member-service.example/serviceForApps/merchant/merchantBaseInfo/merchantSuggestionFeedback"+HttpConnUtil.getUrl(parmaters);
		Log.e("log","url="+url);
		JsonObjectRequest feedbackRequest = new JsonObjectRequest(Request.Method.POST, url, null,   
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				stopPro();
				try {
					if(response == null){
						showToast(RetroactionActivity.this,getResources().getString(R.string.network_error_null));
					} else {
						Log.e("log",response.toString());
						// result_info is shown for every status; a missing key or any other
						// exception goes to the catch, which shows the generic network error
						// instead.
						int status = response.getInt("result_code");
						String msg = response.getString("result_info");
						showToast(RetroactionActivity.this,msg);
						if(status == 1){
							finish();
						}
					}
				} catch (Exception e) {
					showToast(RetroactionActivity.this,getResources().getString(R.string.network_error_null));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopPro();
				// A failed request closes the dialog and shows a fixed error toast.
				showToast(RetroactionActivity.this,"请求错误");
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return parmaters;
			}
		};
		feedbackRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15*1000));
		ZSBStoreApplication.REQUEST_QUEUE.add(feedbackRequest);
	}
	
}
