package com.evdelia.msmkapp_member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.utils.JsonFileReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市
 *
 * @remark 城市列表来自assets/province_data.json，选中后返回首页（结果码10003）。
 */
public class CityPickerActivity extends BaseActivity {

	private TextView textview_title;
	private ListView city_list;
	private List<String> cities = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_picker);
		initview();
		ZSBStoreApplication.mactivity.add(this);
	}

	private void initview() {
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("选择城市");
		parseJson(JsonFileReader.getJson(this, "province_data.json"));

		city_list = (ListView) findViewById(R.id.city_list);
		city_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//与定位切换城市一致，只保存前两个字
				String city = cities.get(position).substring(0, 2);
				ZSBStoreApplication.CITY = city;
				((ZSBStoreApplication) getApplication()).getSharedPreferences()
						.edit().putString("city", city).commit();
				Intent intent = new Intent();
				intent.putExtra("picked_city", city);
				setResult(10003, intent);
				finish();
			}
		});
	}

	//取出所有省份下的城市
	private void parseJson(String json) {
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONArray cityJsonArray = jsonArray.getJSONObject(i).optJSONArray("city");
				for (int j = 0; j < cityJsonArray.length(); j++) {
					JSONObject cityJsonObject = cityJsonArray.getJSONObject(j);
					cities.add(cityJsonObject.getString("name"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZSBStoreApplication.mactivity.remove(this);
	}
}
