// A stand-in for com.amap.api.services (AMap route search), which can't be had here; see README.md.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * 一条路线：用时（秒）和沿途的点
 */
public class Path {
	private long duration;
	private List<LatLonPoint> polyline;

	Path(long duration, List<LatLonPoint> polyline) {
		this.duration = duration;
		this.polyline = polyline;
	}

	public long getDuration() {
		return duration;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}
}
