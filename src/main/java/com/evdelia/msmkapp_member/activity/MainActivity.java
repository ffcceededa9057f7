/*
 * Runs the main tab screen. It swaps the home, category and personal fragments inside one
 * container, takes a single location fix, fetches merchant categories and, for a stored user, asks
 * the server whether the account is logged in on another device. onCreate builds the tabs before
 * it starts location and the requests, so the home fragment already exists when the location
 * callback passes a new city to it. A successful fix writes latitude, longitude, city code and the
 * chosen city into static fields of the application class, where the map screen reads them. The
 * category list is cached in a field and handed to the category fragment only when that fragment
 * is first created.
 */
package com.evdelia.msmkapp_member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationClientOption.AMapLocationProtocol;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.entity.Classify;
import com.evdelia.msmkapp_member.fragment.HomeFragment;
import com.evdelia.msmkapp_member.fragment.MineFragment;
import com.evdelia.msmkapp_member.fragment.OrderFragment;
import com.evdelia.msmkapp_member.fragment.StoreFragment;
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

/**
 * 主界面
 * 
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in initLocation, which onCreate always runs, so onPause can stop it without a null
	 * check.
	 */
	public AMapLocationClient mLocationClient = null;
	
	private AMapLocation location;
	private RadioButton text_tabbar_home, text_tabbar_store, text_tabbar_mine,
			text_tabbar_order;
	private HomeFragment homeFragment;
	private StoreFragment storeFragment;
	private MineFragment mineFragment;
	private OrderFragment morderFragment;
	private FragmentManager manager;
	/**
	 * Null until the category request succeeds. It is read only when the category fragment is
	 * first built, so a response that arrives after that point does not reach the fragment.
	 */
	private List<Classify> classifies;

	/**
	 * Empty until a successful fix supplies the located city name. Only its first two characters
	 * are kept as the chosen city.
	 */
	private String city = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Adds this screen to the application's activity list. onDestroy removes it, so the two
		// calls must stay paired.
		ZSBStoreApplication.mactivity.add(this);

		// 默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Must run before initLocation, because it creates the home fragment that the location
		// callback later calls changeCity on.
		initview();
		initLocation();
		doStorClassify();
		// The progress indicator shown here is dismissed by either callback of the category
		// request.
		showPro(this,false);
		
		//验证此账号是否已在其它设备上登陆
		if(ZSBStoreApplication.USER!=null && 
				ZSBStoreApplication.USER.getRegisterId()!=null &&
				!"".equals(ZSBStoreApplication.USER.getRegisterId()))
			doCheckLogin();
	}

	private void initview() {
		text_tabbar_home = (RadioButton) findViewById(R.id.text_tabbar_home);
		text_tabbar_store = (RadioButton) findViewById(R.id.text_tabbar_store);
		text_tabbar_mine = (RadioButton) findViewById(R.id.text_tabbar_mine);
		
		text_tabbar_home.setOnClickListener(this);
		text_tabbar_store.setOnClickListener(this);
		text_tabbar_mine.setOnClickListener(this);
		manager = getSupportFragmentManager();
		// Shows the home fragment at once. The setChecked call below only updates the radio state,
		// because setChecked does not fire the click listener.
		setTabSelection(0);
		
		text_tabbar_home.setChecked(true);
	}
	
	private void locationCity(){
		// The second check is needed because contains("") is always true. A saved city that is a
		// substring of the located name suppresses the dialog, so saved "上海" with located "上海市"
		// shows nothing.
		if (!city.contains(ZSBStoreApplication.CITY)||
				"".equals(ZSBStoreApplication.CITY)) {
			dialogShow(R.layout.dialog_white, "提示:", " 是否切换到定位城市:"+ city,true,
					new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((ZSBStoreApplication) getApplication())
					.getSharedPreferences().edit().putString("city", city.substring(0, 2)).commit();
					// Uses the same two-character prefix that was written to preferences, so the
					// saved value, the static field and the home fragment agree.
					ZSBStoreApplication.CITY = city.substring(0, 2);
					homeFragment.changeCity(city.substring(0, 2));
					dialog.dismiss();
				}
			}, null);
		}
	}
	
    private void initLocation(){
		//初始化client
		mLocationClient = new AMapLocationClient(getApplicationContext());
		//设置定位参数
		mLocationClient.setLocationOption(getDefaultOption());
		// 设置定位监听
		mLocationClient.setLocationListener(new AMapLocationListener() {
			
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				location=aMapLocation;
				//定位失败时不覆盖已保存的经纬度
				if (aMapLocation.getErrorCode() != 0)
					return;
				//保存经纬度
				ZSBStoreApplication.geoLat = aMapLocation.getLatitude();
				ZSBStoreApplication.geoLng  = aMapLocation.getLongitude();
				// Overwritten only after a fix that reported no error, so a failed fix keeps the
				// previous city.
				city = aMapLocation.getCity();
				ZSBStoreApplication.cityCode = aMapLocation.getCityCode();
				
				// getCity can be null or empty even on success, so the switch dialog is considered
				// only when a name came back.
				if (city!=null && !"".equals(city)) {
					locationCity();
				}
			}
		});
		// Because of the once-location option, this produces a single fix rather than a periodic
		// stream.
		mLocationClient.startLocation();
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		mLocationClient.stopLocation();
	}
    
    /**
	 * 默认的定位参数
	 * 
	 */
	private AMapLocationClientOption getDefaultOption(){
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
		mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
		mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
		mOption.setInterval(60000);//可选，设置定位间隔。默认为60秒
		mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
		mOption.setOnceLocation(true);//可选，设置是否单次定位。默认是false
		mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
		AMapLocationClientOption.setLocationProtocol(AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
		return mOption;
	}

	@Override
	public void onClick(View view) {
		// The personal tab uses index 3, not 2, to match the case labels in setTabSelection.
		switch (view.getId()) {
		case R.id.text_tabbar_home: // 主页
			setTabSelection(0);
			break;
		case R.id.text_tabbar_store: // 分类
			setTabSelection(1);
			break;
		case R.id.text_tabbar_mine: // 我的
			setTabSelection(3);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZSBStoreApplication.mactivity.remove(this);
	}

	/**
	 * Uses one transaction that hides every fragment created so far, then adds the chosen fragment
	 * on first use or shows it afterwards. Each fragment is therefore created once and keeps its
	 * state while hidden. An index with no case leaves every fragment hidden.
	 */
	private void setTabSelection(int index) {
		FragmentTransaction transaction = manager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0: // 主页
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				transaction.add(R.id.mfragment_layout, homeFragment,
						"homeFragment");
			} else {
				transaction.show(homeFragment);
			}
			break;
		case 1: // 分类
			if (storeFragment == null) {
				storeFragment = new StoreFragment();
				// Passes null rather than an empty list when categories have not arrived or came
				// back empty.
				if (classifies != null && !classifies.isEmpty()) {
					storeFragment.setList(classifies);
				}else {
					storeFragment.setList(null);
				}
				transaction.add(R.id.mfragment_layout, storeFragment,
						"storeFragment");
			} else {
				transaction.show(storeFragment);
			}
			break;
		case 3: // 我的
			if (mineFragment == null) {
				mineFragment = new MineFragment();
				transaction.add(R.id.mfragment_layout, mineFragment,
						"mineFragment");
			} else {
				transaction.show(mineFragment);
			}
			break;
		}
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (storeFragment != null) {
			transaction.hide(storeFragment);
		}
		if (mineFragment != null) {
			transaction.hide(mineFragment);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards a result to the fragment that uses that request code: 10001 goes to the
		// personal fragment and 10002 to the home fragment. Other codes are ignored.
		if (requestCode == 10001) {
			mineFragment.onActivityResult(requestCode, resultCode, data);
		}else if (requestCode == 10002) {
			homeFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 获取商户分类
	 */
	public void doStorClassify() {
		String url = "http://api.shop-service.example/serviceForApps/"
				+ "member/memberBaseInfo/memberQueryConfig";
		JsonObjectRequest classifyRequest = new JsonObjectRequest(Method.GET,
				url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						stopPro();
						try {
							// Only result_code 1 builds the list; any other code leaves classifies
							// as it was. merchant_category arrives as a JSON array in string form,
							// so Gson parses it again and maps each element to a Classify.
							if (response.getInt("result_code") == 1) {
								Gson gson = new Gson();
								JsonParser parser = new JsonParser();
								JsonArray Jarray = parser
										.parse(response.getString("merchant_category")).getAsJsonArray();
								classifies = new ArrayList<Classify>();
								for (JsonElement obj : Jarray) {
									Classify cse = gson.fromJson(obj,
											Classify.class);
									classifies.add(cse);
								}
							}
						} catch (JSONException e) {
							// A missing key or a wrong value type ends here and leaves classifies
							// unchanged.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(MainActivity.this, getResources().getString(R.string.network_error_null));
						stopPro();
					}
				});
		classifyRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
		// Goes through the application-wide Volley queue, which delivers the callbacks on the main
		// thread.
		ZSBStoreApplication.REQUEST_QUEUE.add(classifyRequest);
	}
	
	/**
	 * 检测是否已在其它设备上登陆
	 */
	public void doCheckLogin() {
		// The same map feeds both the query string and getParams, so both ids are sent in the URL
		// and in the POST parameters.
		Map<String, String> parmaters = new HashMap<String, String>();
		parmaters.put("member_id",ZSBStoreApplication.USER.getMember_id());
		parmaters.put("registration_id",ZSBStoreApplication.USER.getRegisterId());

		 String url = "https://api.shop-service.example/serviceForApps/" +
		 "member/login/memberLoginState" +
		 HttpConnUtil.getUrl(parmaters);
		JsonObjectRequest loginStateRequest = new JsonObjectRequest(Method.POST,url,null,
				new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						if (response == null)
							showToast(MainActivity.this,getResources().getString(R.string.network_error_null));
						else if (response.getInt("result_code") == 1) {
							String login_state = response.getString("login_state");
							// Any state other than "00" means the account is logged in elsewhere.
							// The in-memory user is dropped and the saved preferences are cleared.
							if (!"00".equals(login_state)) {
								ZSBStoreApplication.USER=null;
								clearSharedPreferences();
							}
						}
					} catch (Exception e) {
						// Missing keys and other parse failures are reported with the same network
						// message as a null response.
						showToast(MainActivity.this,getResources().getString(R.string.network_error_null));
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					showToast(MainActivity.this,"请求错误");
				}

			}) {
			@Override
			protected Map<String, String> getParams() {
				return parmaters;
			}
		};
		loginStateRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(loginStateRequest);
	}
}
