// A stand-in for com.amap.api.services (AMap route search), which can't be had here; see README.md.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * 驾车路线
 */
public class DrivePath extends Path {

	DrivePath(long duration, List<LatLonPoint> polyline) {
		super(duration, polyline);
	}
}
