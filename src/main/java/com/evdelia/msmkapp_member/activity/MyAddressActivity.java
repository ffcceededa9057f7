/*
 * Shows the signed-in member's saved addresses in a list and lets the member add a new one.
 * onCreate binds the views, registers the activity in ZSBStoreApplication.mactivity and calls
 * doAddressList. doAddressList sends a GET request built from the member id and token and fills
 * mlistview from the reply. Tapping add_address starts AddAddressActivity for result with request
 * code 10001, and onActivityResult reloads the list only when that request comes back with
 * RESULT_OK.
 */
package com.evdelia.msmkapp_member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.adapter.MyAddressAdapter;
import com.evdelia.msmkapp_member.entity.Address;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressActivity extends BaseActivity implements OnClickListener{
	private TextView include_action_title;
	private ListView mlistview;
	/**
	 * Replaced by a new instance on every reply to doAddressList instead of being updated in
	 * place.
	 */
	private MyAddressAdapter adapter;
	private TextView add_address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_address);
		initview();
		// Added here and removed in onDestroy, so the shared list holds this activity only while
		// it exists.
		ZSBStoreApplication.mactivity.add(this);
		doAddressList();
		
	}

	private void initview() {
		include_action_title=(TextView) findViewById(R.id.include_action_title);
		include_action_title.setText("我的地址");
		mlistview=(ListView) findViewById(R.id.pull_to_refresh);
		
		add_address=(TextView) findViewById(R.id.add_address);
		add_address.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_address:
			Intent intent=new Intent(this,AddAddressActivity.class);
			// The extra type=1 goes to AddAddressActivity, and request code 10001 is what
			// onActivityResult checks before reloading.
			intent.putExtra("type", 1);
			startActivityForResult(intent,10001);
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK&&requestCode==10001) {
			doAddressList();
		}
	}
	public void doAddressList(){
		// The progress indicator shown here is closed by stopPro in both the success and the error
		// listener.
		showPro(this, false);
		final Map<String,String> parmaters=new HashMap<String, String>();
		parmaters.put("member_id",ZSBStoreApplication.USER.getMember_id() );
		parmaters.put("token", ZSBStoreApplication.USER.getToken());
		
		String address_url="http://www.app-host.example/serviceForApps/member/memberBaseInfo/requestMemberAddress" + HttpConnUtil.getUrl(parmaters);
		JsonObjectRequest addressRequest=new JsonObjectRequest(Method.GET,address_url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				stopPro();
				try {
					int result_code = response.getInt("result_code");
					String result_info = response.getString("result_info");
					// Only result_code 1 counts as success; any other code empties the list
					// through an adapter built on null and shows the server's result_info.
					if (result_code==1) {
						Gson gson = new Gson();
						JsonParser parser = new JsonParser();
						// The addresses field is read as a string, re-parsed with Gson, and each
						// element is mapped to an Address in reply order.
						JsonArray Jarray = parser.parse(response.getString("addresses")).getAsJsonArray();
						List<Address> packets=new ArrayList<Address>();
						for (JsonElement jsonElement : Jarray) {
							Address cse = gson.fromJson(jsonElement, Address.class);
							packets.add(cse);
						}
						adapter = new MyAddressAdapter(MyAddressActivity.this, packets);
						mlistview.setAdapter(adapter);
					}else{
						adapter = new MyAddressAdapter(MyAddressActivity.this, null);
						mlistview.setAdapter(adapter);
						showToast(MyAddressActivity.this, result_info);
					}
					
				} catch (JSONException e) {
					// A reply missing result_code, result_info or addresses ends here with only a
					// stack trace, and the previous list stays on screen.
					e.printStackTrace();
				}	
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopPro();
				showToast(MyAddressActivity.this, getResources().getString(R.string.network_error_null));
			}
		});
		addressRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(addressRequest);
	}
}
