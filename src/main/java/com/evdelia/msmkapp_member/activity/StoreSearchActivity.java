/*
 * Searches stores by name page by page and keeps a short search history. Each edit of the search
 * box strips spaces, resets to page 1, clears the shown list and calls doHomeStore. That request's
 * reply is dropped if the query has changed in the meantime; accepted pages go to loadMyOrder,
 * which appends to mlist and switches the pull mode once the last page is reached. Pull-up asks
 * sendLoadBusiness for the next page, and pull-down clears the list and reloads page 1. Store
 * names opened from the list are prepended to a comma-separated "history" preference, which
 * onResume splits into strhistory for the history grid, whose taps refill the search box.
 */
package com.evdelia.msmkapp_member.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.adapter.StoreAdapter;
import com.evdelia.msmkapp_member.entity.Store;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;
import com.evdelia.msmkapp_member.utils.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家搜索
 * 
 */
public class StoreSearchActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {
	private ImageView clearBtn;
	private PullToRefreshListView pull_to_refresh;
	private EditText et_search;
	private StoreAdapter adapter;
	private GridView mgridview;
	private List<Store> mlist;
	private String searchName;
	private ListView mlistview;
	/**
	 * Page size, sent as "count" and used to derive the page total.
	 */
	private int rows = 10;
	/**
	 * Starts at 1; it is raised before a next-page request and lowered again if that request
	 * fails.
	 */
	private int indexPage = 1;// 当前页号
	private SharedPreferences sp;
	private String history;
	/**
	 * History entries split from the preference at the last onResume; stays null while no history
	 * is stored.
	 */
	private String strhistory[];
	private TextView search_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_search);
		initview();
		// Registered here and removed again in onDestroy.
		ZSBStoreApplication.mactivity.add(this);
	}

	private void initview() {
		search_result = (TextView) findViewById(R.id.search_result);
		sp = ((ZSBStoreApplication) this.getApplication()).getSharedPreferences();
		mgridview = (GridView) findViewById(R.id.mgridview);
		pull_to_refresh = (PullToRefreshListView) findViewById(R.id.pull_to_refresh);
		// Only pull-up is enabled at first, so the first gesture loads more rows rather than
		// refreshing.
		pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mlistview = pull_to_refresh.getRefreshableView();
		pull_to_refresh.setOnRefreshListener(this);
		clearBtn = (ImageView) findViewById(R.id.iv_search_clear);
		clearBtn.setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(StoreSearchActivity.this, StoreActivity.class);
				// The click position is one ahead of mlist, so row 1 maps to mlist index 0.
				intent.putExtra("name", mlist.get(position - 1).getMerchant_name());
				intent.putExtra("id", mlist.get(position - 1).getMerchant_id());
				String mechant_name = mlist.get(position - 1).getMerchant_name();
				if (!"".equals(mechant_name)) {
					// A name already found anywhere in the stored string is not added again.
					if (!history.contains(mechant_name)) {
						if (strhistory != null) {
							if (strhistory.length >= 5) {
								// 达到5个的时候,去掉最后一个,新添加的放在最前
								history = history.substring(0, history.lastIndexOf(","));
							}
						}
						// The newest name goes first: with five stored entries "a,b,c,d,e" the
						// tail is cut to "a,b,c,d", and clicking f stores "f,a,b,c,d". The count
						// comes from strhistory as read at the last onResume.
						sp.edit().putString("history", mechant_name + "," + history).commit();
					}
				}

				startActivity(intent);
			}
		});
		mgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Setting the text fires afterTextChanged, so a history tap starts a fresh search.
				et_search.setText(strhistory[position]);
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// All spaces are removed, so "a b" and "ab" search the same; an empty result still
				// sends a request with an empty name.
				searchName = s.toString().replace(" ", "");
				indexPage = 1;
				if (TextUtils.isEmpty(searchName)) {
					clearBtn.setVisibility(View.GONE);
					// mlist is null until the first page arrives, so it is checked before
					// clearing.
					if (mlist != null && !mlist.isEmpty()) {
						mlist.clear();
						adapter.notifyDataSetChanged();
					}
					doHomeStore(indexPage, searchName);
				} else {
					clearBtn.setVisibility(View.VISIBLE);
					if (mlist != null && !mlist.isEmpty()) {
						mlist.clear();
						adapter.notifyDataSetChanged();
					}
					doHomeStore(indexPage, searchName);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();// 获取历史
		// Re-read on every resume so names saved when opening a store show up on return; when the
		// preference is empty, no grid adapter is set.
		history = sp.getString("history", "");
		if (!"".equals(history)) {
			strhistory = history.split(",");
			mgridview.setAdapter(new MyGridAdapter());
		}
	}

	private class MyGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Relies on strhistory being set, which onResume does before attaching this adapter.
			return strhistory.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(StoreSearchActivity.this).inflate(R.layout.item_historey_store, parent, false);
			}
			TextView text_history = (TextView) convertView.findViewById(R.id.text_history);
			// 设置历史数据显示
			text_history.setText(strhistory[position]);
			return convertView;
		}

	}

	/**
	 * 请求商家列表
	 * 
	 * @param page
	 * @param storename
	 */
	public void doHomeStore(int page, String storename) {
		showPro(this, false);
		Map<String, String> parmaters = new HashMap<String, String>();
		// Each call builds its own query from the given page and name; storename is kept so the
		// reply can be compared with searchName.
		parmaters.put("merchant_name", storename);
		parmaters.put("city", ZSBStoreApplication.CITY);
		parmaters.put("page", page + "");
		parmaters.put("count", rows + "");
		String url = "http://www.shop-app.example/serviceForApps/member/memberUtil/requestMerchantList" + HttpConnUtil.getUrl(parmaters);
		JsonObjectRequest storeRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				stopPro();
				// 已不是当前搜索内容的结果，丢弃
				if (!TextUtils.equals(storename, searchName))
					return;
				try {
					if (response.getInt("result_code") == 1) {
						int total = response.getInt("totalCount");
						Gson gson = new Gson();
						JsonParser parser = new JsonParser();
						JsonArray Jarray = parser.parse(response.getString("rows")).getAsJsonArray();
						List<Store> packets = new ArrayList<Store>();

						for (JsonElement obj : Jarray) {
							Store cse = gson.fromJson(obj, Store.class);
							packets.add(cse);
						}
						// Ceiling division: with 10 rows, 23 results give (10+23-1)/10 = 3 pages,
						// 20 give 2 and 0 give 0.
						int total_page = (rows + total - 1) / rows;
						loadMyOrder(total_page, packets);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				stopPro();
				pull_to_refresh.onRefreshComplete();
				indexPage = page - 1;// 没取到这一页，页号退回
				showToast(StoreSearchActivity.this, getResources().getString(R.string.network_error_null));
			}
		});
		storeRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(storeRequest);
	}

	public void loadMyOrder(int page_total, List<Store> stores) {
		// Ends the pull animation whether or not the page had rows.
		pull_to_refresh.onRefreshComplete();
		if (stores != null && !stores.isEmpty()) {
			if (mlist != null) {
				mlist.addAll(stores);
			} else {
				// The first page's list becomes mlist itself and is also handed to the new
				// adapter; later pages are appended and pushed with setCard.
				mlist = stores;
			}
			if (adapter == null) {
				adapter = new StoreAdapter(this, stores);
				mlistview.setAdapter(adapter);
			} else {
				adapter.setCard(mlist);
			}
			// On the last page pull-up is switched off, and pull-down, which reloads from page 1,
			// is enabled instead.
			if (indexPage == page_total || stores.isEmpty()) {
				pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
			search_result.setText("搜索结果共" + mlist.size() + "家");
			// Scrolls to the first newly added row: 10 shown plus 10 new puts the selection at 10.
			mlistview.setSelection(mlist.size() - stores.size());
		} else if (mlist == null || mlist.isEmpty()) {// 下一页为空时保留已显示的数据
			// With nothing to show, an adapter with no data replaces the list.
			adapter = new StoreAdapter(this, null);
			mlistview.setAdapter(adapter);
		}

	}

	public void sendLoadBusiness(boolean isLoad) {
		// When offline, nothing is requested: the list is dropped and the adapter emptied, while
		// indexPage stays as it was.
		if (!NetworkUtil.CheckNet(StoreSearchActivity.this)) {
			pull_to_refresh.onRefreshComplete();
			mlist = null;
			if (adapter == null) {
				adapter = new StoreAdapter(this, null);
				mlistview.setAdapter(adapter);
			} else {
				adapter.setCard(null);
			}
			return;
		} else {
			if (isLoad) {
				indexPage = indexPage + 1;
				doHomeStore(indexPage, searchName);
			} else {
				// A refresh always restarts at page 1.
				indexPage = 1;
				doHomeStore(indexPage, searchName);
			}
		}
		return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZSBStoreApplication.mactivity.remove(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		if (mlist != null && !mlist.isEmpty()) {
			// The old rows are cleared before the reload so page 1 is not appended after them.
			mlist.clear();
			adapter.notifyDataSetChanged();
		}
		sendLoadBusiness(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		sendLoadBusiness(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_search_clear:
				// Clearing the text also runs afterTextChanged, which reloads with an empty name.
				et_search.setText("");
				clearBtn.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}
}
