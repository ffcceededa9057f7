package com.evdelia.msmkapp_member.activity;

import android.os.Bundle;
import android.view.View;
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

/**
 * 发布朋友圈动态
 *
 * @remark 发布成功后返回结果码10002，朋友圈重新加载第一页。
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener {

	private TextView textview_title, include_action_btn;
	private EditText publish_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		initview();
		ZSBStoreApplication.mactivity.add(this);
	}

	private void initview() {
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("发布动态");
		include_action_btn = (TextView) findViewById(R.id.include_action_btn);
		include_action_btn.setText("发布");
		include_action_btn.setOnClickListener(this);
		include_action_btn.setVisibility(View.VISIBLE);

		publish_content = (EditText) findViewById(R.id.publish_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_action_btn://发布
			String content = publish_content.getText().toString().trim();
			if ("".equals(content)) {
				showToast(this, "写点东西吧~~");
				return;
			}
			doPublish(content);
			break;
		default:
			break;
		}
	}

	//发布到服务器
	public void doPublish(String content) {
		showPro(this, false);
		Map<String, String> parmaters = new HashMap<String, String>();
		parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());
		parmaters.put("token", ZSBStoreApplication.USER.getToken());
		parmaters.put("content", content);
		String url = "http://www.member-service.example/serviceForApps/member/memberDynamic/publishDynamicState" + HttpConnUtil.getUrl(parmaters);
		JsonObjectRequest publishRequest = new JsonObjectRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				stopPro();
				try {
					if (response == null) {
						showToast(PublishActivity.this, getResources().getString(R.string.network_error_null));
					} else {
						int status = response.getInt("result_code");
						if (status == 1) {
							setResult(10002);
							finish();
						} else {
							showToast(PublishActivity.this, response.getString("result_info"));
						}
					}
				} catch (Exception e) {
					showToast(PublishActivity.this, getResources().getString(R.string.network_error_null));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopPro();
				showToast(PublishActivity.this, "请求错误");
			}
		});
		publishRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(publishRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZSBStoreApplication.mactivity.remove(this);
	}
}
