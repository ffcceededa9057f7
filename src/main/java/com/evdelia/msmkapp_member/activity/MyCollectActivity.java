/*
 * Shows the member's collected merchants in a pull-to-refresh list, fetched page by page with rows
 * entries per page. indexPage holds the page last asked for: pull-down resets it to 1 and clears
 * mlist, pull-up increments it, and both go through sendLoadBusiness to doCollectStore. Each
 * successful reply is turned into Store objects and passed to loadMyOrder. loadMyOrder appends
 * them to mlist, updates the adapter and keeps pull-up enabled only while more pages remain. A
 * failed request steps indexPage back, so the next pull-up asks for the same page again. Tapping a
 * row opens StoreActivity for that merchant.
 */
package com.evdelia.msmkapp_member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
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
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏夹
 */
public class MyCollectActivity extends BaseActivity implements OnRefreshListener2{
	private PullToRefreshListView pull_to_refresh;
	private TextView include_action_title;
	private int indexPage=1;
	private int rows=10;
	private ListView mlistview;
	private StoreAdapter adapter;
	/**
	 * Holds every merchant loaded so far; it is null until the first non-empty page and after a
	 * load attempt without network.
	 */
	private List<Store> mlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_collect);
		initview();
		init();
		ZSBStoreApplication.mactivity.add(this);
		doCollectStore(indexPage);
	}
	private void initview() {
		include_action_title=(TextView) findViewById(R.id.include_action_title);
		include_action_title.setText("收藏夹");
		
		pull_to_refresh=(PullToRefreshListView) findViewById(R.id.pull_to_refresh);
		mlistview = pull_to_refresh.getRefreshableView();
		pull_to_refresh.setMode(Mode.BOTH);   //上拉和下拉刷新数据
		pull_to_refresh.setOnRefreshListener(this);
		mlistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of mlist indexes, so position 1 is mlist.get(0);
				// position 0 and positions past the end of the list are ignored.
				if (mlist == null || position < 1 || position > mlist.size()) return; // 点到无数据行
				Intent intent = new Intent(MyCollectActivity.this, StoreActivity.class);
				intent.putExtra("name", mlist.get(position - 1).getMerchant_name());
				intent.putExtra("id", mlist.get(position - 1).getMerchant_id());
				startActivity(intent);
			}
		});
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Clearing rather than nulling keeps the list object, so loadMyOrder appends page 1 into
		// it and hands it to the existing adapter.
		if (mlist!=null&&!mlist.isEmpty()) {
			mlist.clear();
		}
		sendLoadBusiness(false);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		sendLoadBusiness(true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZSBStoreApplication.mactivity.remove(this);
	}
	private void init() {
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		ILoadingLayout startLabels = pull_to_refresh.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
		startLabels.setLastUpdatedLabel("上次更新:" + label);

		ILoadingLayout endLabels = pull_to_refresh.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}
	public void loadMyOrder(int page_total,List<Store> stores) {
		pull_to_refresh.onRefreshComplete();
		if (stores!=null&&!stores.isEmpty()) {
			pull_to_refresh.setMode(Mode.BOTH);
			// On the first non-empty page mlist becomes the same object as stores, and the new
			// adapter is built on that same list.
			if (mlist != null) {
				mlist.addAll(stores);
			} else {
				mlist = stores;
			}
			if (adapter == null) {
				adapter = new StoreAdapter(this, stores);
				mlistview.setAdapter(adapter);
			} else {
				adapter.setCard(mlist);
			}
			// Pull-up stays enabled while indexPage differs from the page count; with 25 merchants
			// and 10 rows page_total is 3, so after page 3 only pull-down remains.
			if (indexPage!=page_total&&!stores.isEmpty()) {
				pull_to_refresh.setMode(Mode.BOTH);
			}else{
				pull_to_refresh.setMode(Mode.PULL_FROM_START);
			}
			// Scrolls to the first row of the newly added page: after a second page of 10 on top
			// of 10, mlist holds 20 and the selection goes to 10.
			mlistview.setSelection(mlist.size()-stores.size());
		} else if (indexPage > 1) {
			// 下一页为空时保留已显示的商家
			pull_to_refresh.setMode(Mode.PULL_FROM_START);
		} else {
			// An empty first page shows an adapter built on null and turns pull-up off.
			adapter = new StoreAdapter(this, null);
			mlistview.setAdapter(adapter);
			pull_to_refresh.setMode(Mode.PULL_FROM_START);
		}
	}
	public void sendLoadBusiness(boolean isLoad) {
		// Without network no request is sent: the list is emptied, indexPage is left as it is and
		// the refresh spinner is stopped.
		if (!NetworkUtil.CheckNet(this)) {
			mlist = null;
			if (adapter == null) {
				adapter = new StoreAdapter(this, null);
				mlistview.setAdapter(adapter);
			} else {
				adapter.setCard(null);
			}
			pull_to_refresh.onRefreshComplete();
		} else {
			if (isLoad) {
				indexPage++;
				doCollectStore(indexPage);
			} else {
				indexPage = 1;
				doCollectStore(indexPage);
			}
		}
	}
	
	
	public void doCollectStore(int page){
		showPro(this, false);
		final Map<String,String> parmaters=new HashMap<String, String>();
		parmaters.put("member_id",ZSBStoreApplication.USER.getMember_id() );
		parmaters.put("page", page+"");
		parmaters.put("count", rows+"");
		
		String collect_store_url="http://www.app-host.example/serviceForApps/member/memberUtil/requestMerchantCollect" + HttpConnUtil.getUrl(parmaters);
		JsonObjectRequest collectStoreRequest=new JsonObjectRequest(Method.GET,collect_store_url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				stopPro();
				// Finishing the refresh here, as well as in loadMyOrder, covers replies whose
				// result_code is not 1, because those skip loadMyOrder entirely.
				pull_to_refresh.onRefreshComplete();
				try {
					if (response.getInt("result_code")==1) {
						int total=response.getInt("totalCount");
						Gson gson = new Gson();
						JsonParser parser = new JsonParser();
						JsonArray Jarray = parser.parse(response.getString("rows")).getAsJsonArray();
						List<Store> packets=new ArrayList<Store>();
						for (JsonElement jsonElement : Jarray) {
							Store cse = gson.fromJson(jsonElement, Store.class);
							packets.add(cse);
						}
						// Ceiling division: totalCount 25 with rows 10 gives (25+9)/10 = 3 pages,
						// and totalCount 0 gives 0.
						int total_page=(total+rows-1)/rows;
						loadMyOrder(total_page,packets);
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
				// If page 3 fails, indexPage becomes 2, so the next pull-up asks for page 3 again;
				// a failed page 1 leaves 0, and pull-up then requests page 1.
				indexPage = page - 1;// 没取到这一页，页号退回
				showToast(MyCollectActivity.this, getResources().getString(R.string.network_error_null));
			}
		});
		collectStoreRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(collectStoreRequest);
	}
}
