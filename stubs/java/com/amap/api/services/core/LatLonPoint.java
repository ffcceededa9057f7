// A stand-in for com.amap.api.services (AMap route search), which can't be had here; see README.md.
package com.amap.api.services.core;

/**
 * 经纬度点
 */
public class LatLonPoint {
	private double latitude;
	private double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
