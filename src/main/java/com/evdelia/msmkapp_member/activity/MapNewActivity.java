/*
 * Shows a map route from the saved position to a store passed in the intent, lets the user choose
 * driving, transit or walking, and can hand off to an installed navigation app. The map pulls
 * positions from this activity through activate and deactivate, and each successful fix is
 * forwarded to the map's listener. Route searches start from the coordinates saved in static
 * application fields, not from this screen's own fixes, and end at the store's coordinates.
 * routeType decides which asynchronous search setRoute starts. The matching callback clears the
 * map, draws the first path, puts that path's duration in minutes on its mode's button and blanks
 * the other buttons.
 */
package com.evdelia.msmkapp_member.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.entity.Point;
import com.evdelia.msmkapp_member.entity.StoreDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 新地图
 *
 */
public class MapNewActivity extends BaseActivity implements LocationSource,AMapLocationListener
,RouteSearch.OnRouteSearchListener,AMap.OnMapLoadedListener{

	private MapView mapView;
	private ImageView back;
	private TextView navi,textview_title;
	private AMap aMap;
	/**
	 * Set in init from the installed package list. hasGaode controls whether the navigation button
	 * is shown and whether doBtn hands off to the navigation app.
	 */
	private boolean hasBaidu,hasGaode;
	private RadioGroup mRadioGroup;
    private RadioButton drivingBtn,transitBtn,walkBtn;
	/**
	 * Non-null only between activate and deactivate, so fixes that arrive outside that window are
	 * dropped.
	 */
	private com.amap.api.maps2d.LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate and destroyed in deactivate, so activating again after a
	 * deactivate builds a new client.
	 */
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	private DriveRouteResult mDriveRouteResult;
	private WalkRouteResult mWalkRouteResult;
	private BusRouteResult mBusRouteResult;
	private StoreDetail store;
	
	/**
	 * Created in init, which registers this activity for its callbacks, the three route-searched
	 * methods below.
	 */
	private RouteSearch mSearch;
	// 0 驾车，1 公交，2 步行
	private int routeType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_map);
		
		// setRoute and doBtn both read this store's latitude and longitude, so the intent must
		// carry the store extra.
		store = (StoreDetail)getIntent().getSerializableExtra("store");
		
		setView();
		// The MapView must receive onCreate before init calls getMap on it.
		mapView.onCreate(savedInstanceState);
		init();
	}
	
	private void setView(){
		textview_title =(TextView)findViewById(R.id.include_action_title);
		textview_title.setText("导航");
		mapView = (MapView)findViewById(R.id.map_map);
		back = (ImageView)findViewById(R.id.map_back);
		navi = (TextView)findViewById(R.id.map_navi);
		mRadioGroup = (RadioGroup) findViewById(R.id.map_btn_group);
		drivingBtn = (RadioButton) findViewById(R.id.map_btn_driving);
		transitBtn = (RadioButton) findViewById(R.id.map_btn_transit);
		walkBtn = (RadioButton) findViewById(R.id.map_btn_walk);
	}
	
	/**
	 * Collects the names of all installed packages and checks whether the given one is among them.
	 * A null list from the package manager yields false.
	 */
	private boolean isAvilible(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);
	}

	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationRotateAngle(180);

		aMap.setLocationSource(this);// 设置定位监听
		UiSettings mUiSettings = aMap.getUiSettings();
		mUiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		mUiSettings.setScaleControlsEnabled(true);// 设置比例尺控件是否显示
		mUiSettings.setZoomControlsEnabled(false);// 设置默认缩放按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	}

	// 根据路径判断本地是否有已安装应用文件
	private boolean isInstallByread(String packageName) {
		return new File(getFilesDir().getPath() + packageName).exists();
	}

	private void init() {
		// Only the first init on this instance fetches and configures the map.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		if (isAvilible(this, "com.baidu.BaiduMap"))
			hasBaidu = true;
		if (isAvilible(this, "com.autonavi.minimap"))
			hasGaode = true;
		if (hasGaode)
			navi.setVisibility(View.VISIBLE);

		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
        mSearch = new RouteSearch(this);
        mSearch.setRouteSearchListener(this);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Attached before the initial check below, so that check fires this listener and starts
		// the first route search.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				switch (id) {
				case R.id.map_btn_driving:
					routeType = 0;
					break;
				case R.id.map_btn_transit:
					routeType = 1;
					break;
				case R.id.map_btn_walk:
					routeType = 2;
					break;
				}
			    setRoute();
			}
		});
		
		// routeType still holds its default of 0 here, so driving is the mode checked at start.
		if(routeType == 2)
			mRadioGroup.check(R.id.map_btn_walk);
		else
			mRadioGroup.check(R.id.map_btn_driving);
	}
	
	private void setRoute(){
		// The start point is whatever fix the application fields last saved. If no fix succeeded,
		// they keep their previous values.
		LatLonPoint stLatLng = new LatLonPoint(
				ZSBStoreApplication.geoLat, 
				ZSBStoreApplication.geoLng);
		LatLonPoint enLatLng = new LatLonPoint(
				store.getLatitude(), 
				store.getLongitude());
		// A routeType outside 0 to 2 starts no search and leaves the map unchanged.
		switch (routeType) {
		case 0:
			RouteSearch.DriveRouteQuery driveQuery = new RouteSearch.DriveRouteQuery(new RouteSearch.FromAndTo(
                    stLatLng, enLatLng), 0, null,
                    null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            mSearch.calculateDriveRouteAsyn(driveQuery);// 异步路径规划驾车模式查询
			break;
		case 1:
			RouteSearch.BusRouteQuery busQuery = new RouteSearch.BusRouteQuery(new RouteSearch.FromAndTo(
					stLatLng, enLatLng), 3, ZSBStoreApplication.cityCode, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
            mSearch.calculateBusRouteAsyn(busQuery);// 异步路径规划公交模式查询
			break;
		case 2:
			RouteSearch.WalkRouteQuery walkQuery = new RouteSearch.WalkRouteQuery(new RouteSearch.FromAndTo(
                    stLatLng, enLatLng), 0);
			mSearch.calculateWalkRouteAsyn(walkQuery);// 异步路径规划步行模式查询
			break;

		default:
			break;
		}
	}
	
	public void doBtn(View v) {

		// Each mode button sets routeType and searches directly. The navigation button hands off
		// only when the navigation app was found in init.
		switch (v.getId()) {
		case R.id.map_navi:
			if (hasGaode) {
				Point point = new Point(store.getLatitude(),
						store.getLongitude());
				// Builds the navigation app's URI with the store's coordinates as the destination.
				// setPackage limits the intent to that app.
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("androidamap://navi?"
								+ "sourceApplication=美商美客"
								+ "&lat="
								+ point.getLatitude()
								+ "&lon="
								+ point.getLongitude()
								+ "&dev=0"));
				intent.setPackage("com.autonavi.minimap");
				startActivity(intent);
			} else {
				showToast(this, "没有监测到其他地图");
			}
			break;
		case R.id.map_btn_driving:
			routeType = 0;
			setRoute();
			break;
		case R.id.map_btn_transit:
			routeType = 1;
			setRoute();
			break;
		case R.id.map_btn_walk:
			routeType = 2;
			setRoute();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and destroys the location client before the map view is destroyed.
		deactivate();
		mapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Every resume reruns the current mode's search, so coming back to this screen redraws the
		// route from the latest saved start point.
		setRoute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			// Only fixes with error code 0 reach the map's listener; failed fixes are dropped.
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);
			}
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The options are built only together with a new client but are applied again on every
		// activate before location starts.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this.getApplicationContext());
			locationOption = new AMapLocationClientOption();
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			locationClient.setLocationListener(this);
			locationOption.setNeedAddress(true);
		}
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}

	@Override
	public void deactivate() {
		// Clearing the listener first stops any late fix from being forwarded while the client
		// shuts down.
		mListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	@Override
	public void onMapLoaded() {
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		// Only code 0 counts as success; any other code shows a network-error toast. A successful
		// search with no paths shows the no-result toast instead.
		if (rCode == 0) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                mBusRouteResult = result;
                BusPath busPath = mBusRouteResult.getPaths()
                        .get(0);
                // Each search draws on the same map, so clearing it first removes the previous
                // mode's route.
                aMap.clear();// 清理地图上的所有覆盖物
                BusRouteOverlay routeOverlay = new BusRouteOverlay(
                		this, aMap, busPath,
                        mBusRouteResult.getStartPos(),
                        mBusRouteResult.getTargetPos());
                routeOverlay.removeFromMap();
                routeOverlay.addToMap();
                // zoomToSpan moves the camera so the whole drawn path is in view.
                routeOverlay.zoomToSpan();
                
                drivingBtn.setText("");
                // The duration is in seconds and is rounded up to whole minutes, so 125 s gives
                // ceil(2.08) = 3 minutes.
                transitBtn.setText("约"+(int)Math.ceil(busPath.getDuration()/60.0)+"分钟");
                walkBtn.setText("");
            } else {
            	showToast(this, "抱歉，未找到结果");
            }
        } else {
            showToast(this, "抱歉，网络错误");
        }
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		if (rCode == 0) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                mDriveRouteResult = result;
                DrivePath drivePath = mDriveRouteResult.getPaths()
                        .get(0);
                aMap.clear();// 清理地图上的所有覆盖物
                DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                		this, aMap, drivePath,
                        mDriveRouteResult.getStartPos(),
                        mDriveRouteResult.getTargetPos());
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.addToMap();
                drivingRouteOverlay.zoomToSpan();
                
                // Same rounding as the transit case: 600 s gives exactly 10 minutes, and 601 s
                // gives 11.
                drivingBtn.setText("约"+(int)Math.ceil(drivePath.getDuration()/60.0)+"分钟");
                transitBtn.setText("");
                walkBtn.setText("");
            } else {
            	showToast(this, "抱歉，未找到结果");
            }
        } else {
            showToast(this, "抱歉，网络错误");
        }
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		if (rCode == 0) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                mWalkRouteResult = result;
                WalkPath walkPath = mWalkRouteResult.getPaths()
                        .get(0);
                aMap.clear();// 清理地图上的所有覆盖物
                WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
                		this, aMap, walkPath,
                        mWalkRouteResult.getStartPos(),
                        mWalkRouteResult.getTargetPos());
                walkRouteOverlay.removeFromMap();
                // If drawing fails, the screen shows a too-far message and calls finish. finish
                // does not return early, so the zoom and button updates below still run on this
                // call.
                try {
					walkRouteOverlay.addToMap();
				} catch (Exception e) {
					e.printStackTrace();
					showToast(this, "目标距离过远,无法规划路径..");
					finish();
				}
                walkRouteOverlay.zoomToSpan();
                
                drivingBtn.setText("");
                transitBtn.setText("");
                // The walking duration goes on the walk button, and the other two buttons are
                // blanked so that only the current mode shows a time.
                walkBtn.setText("约"+(int)Math.ceil(walkPath.getDuration()/60.0)+"分钟");
            } else {
            	showToast(this, "抱歉，未找到结果");
            }
        } else {
            showToast(this, "抱歉，网络错误");
        }
	}
}
