/*
 * Fetches the custom-order template categories and templates in one GET request, groups each
 * template under the category with the same template_category_id, and shows the grouped categories
 * in a list. The header button opens the record screen. onCreate builds the views before it starts
 * the request, so mlistview is already set when the response callback gives it an adapter. The
 * activity adds itself to the application's shared activity list.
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
import com.evdelia.msmkapp_member.adapter.PersonMadeAdapter;
import com.evdelia.msmkapp_member.entity.PersonMadeOne;
import com.evdelia.msmkapp_member.entity.PersonMadeTwo;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私人订制列表
 */
public class PersonMadeActivity extends BaseActivity implements OnClickListener {

	private TextView include_action_title, include_action_btn;
	private PersonMadeAdapter adapter;
	private ListView mlistview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_made_list);

		initview();

		ZSBStoreApplication.mactivity.add(this);

		// Runs only after initview, because the response callback writes to mlistview and the data
		// request needs no other setup.
		doDemandList();
	}

	private void initview() {

		include_action_title = (TextView) findViewById(R.id.include_action_title);
		include_action_title.setText("私人订制");
		
		mlistview = (ListView) findViewById(R.id.pull_to_refresh);

		include_action_btn = (TextView) findViewById(R.id.include_action_btn);
		include_action_btn.setVisibility(View.VISIBLE);
		include_action_btn.setText("订制记录");
		include_action_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 加载订制模板分类及模板数据
	 */
	public void doDemandList() {
		// The progress indicator is hidden by stopPro as the first step of both the success and
		// error callbacks, so it is gone even when JSON parsing later throws.
		showPro(this, false);

		String url = "http://www.shop-service.example/serviceForApps/member/memberUtil/requestDemandList";

		final JsonObjectRequest personListRequest = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						stopPro();

						try {
							// A result_code of 1 means success. Any other value shows result_info
							// as a toast and leaves the list untouched. A missing key throws
							// JSONException, which is only printed.
							int result_code = response.getInt("result_code");
							String result_info = response.getString("result_info");
							if (result_code == 1) {
								Gson gson = new Gson();
								JsonParser parser = new JsonParser();
								
								// The category array is read as a string field and parsed again
								// with Gson's JsonParser, then each element is mapped to
								// PersonMadeOne.
								JsonArray Jarray = parser.parse(response.getString("demandTemplateCategory")).getAsJsonArray();   
								
								List<PersonMadeOne> list_one=new ArrayList<PersonMadeOne>();
								for(JsonElement element : Jarray){  
									PersonMadeOne cse = gson.fromJson(element, PersonMadeOne.class);   
								     list_one.add(cse);  
								} 
								
								JsonArray Jarray1 = parser.parse(response.getString("demandTemplate")).getAsJsonArray();   
								
								List<PersonMadeTwo> list_two=new ArrayList<PersonMadeTwo>();
								for(JsonElement element : Jarray1){  
									PersonMadeTwo cse = gson.fromJson(element, PersonMadeTwo.class);   
								     list_two.add(cse);  
								} 
								
								/**
								 *将数据合并
								 */
								for(int i=0;i<list_one.size();i++){
									// Each category is compared against every template: 3
									// categories and 10 templates take 30 comparisons. A template
									// whose category id matches no category is dropped. A category
									// with no match gets an empty list, not null.
									List<PersonMadeTwo> list=new ArrayList<PersonMadeTwo>();
									for(int j=0;j<list_two.size();j++){
										if(list_one.get(i).getTemplate_category_id().equals(list_two.get(j).getTemplate_category_id())){
											list.add(list_two.get(j));
										}
									}
									list_one.get(i).setList(list);
								}
								
								// Each successful load builds a fresh adapter over the grouped
								// categories instead of refreshing an existing one.
								adapter = new PersonMadeAdapter(PersonMadeActivity.this, list_one);
								mlistview.setAdapter(adapter);
							} else {
								showToast(PersonMadeActivity.this, result_info);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopPro();
						// Every Volley failure, such as a timeout, no connection or an HTTP error
						// status, shows the same network error string.
						showToast(PersonMadeActivity.this, getResources().getString(R.string.network_error_null));
					}
				});
		// A 15000 ms timeout is passed to the shared retry-policy helper, and the request runs on
		// the application-wide queue.
		personListRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(personListRequest);
	}

	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.include_action_btn://订制记录
			// Only the header button is handled. It opens the record screen with no extras.
			Intent intent = new Intent(PersonMadeActivity.this, PersonMadeRecordActivity.class);
			startActivity(intent);

			break;

		default:
			break;
		}
	}
}
