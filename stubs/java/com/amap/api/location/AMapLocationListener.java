// A stand-in for com.amap.api.location (AMap location SDK), which can't be had here; see README.md.
package com.amap.api.location;

/**
 * 定位结果的回调
 */
public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
