package com.evdelia.msmkapp_member.entity;

/**
 * 经纬度坐标
 */
public class Point {

	private double latitude;
	private double longitude;

	public Point(double latitude, double longitude) {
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
