// A stand-in for com.amap.api.location (AMap location SDK), which can't be had here; see README.md.
package com.amap.api.location;

import android.location.Location;

/**
 * 定位结果：经纬度、城市、城市区号；错误码 0 为定位成功
 */
public class AMapLocation extends Location {
	private String city = "";
	private String cityCode = "";
	private int errorCode;

	AMapLocation(int errorCode) {
		super("lbs");
		this.errorCode = errorCode;
	}

	AMapLocation(double latitude, double longitude, String city, String cityCode) {
		super("lbs");
		setLatitude(latitude);
		setLongitude(longitude);
		setTime(System.currentTimeMillis());
		this.city = city;
		this.cityCode = cityCode;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
