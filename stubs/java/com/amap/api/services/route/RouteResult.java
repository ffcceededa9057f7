// A stand-in for com.amap.api.services (AMap route search), which can't be had here; see README.md.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

/**
 * 路线规划结果：起点和终点
 */
public class RouteResult {
	private LatLonPoint startPos;
	private LatLonPoint targetPos;

	RouteResult(LatLonPoint startPos, LatLonPoint targetPos) {
		this.startPos = startPos;
		this.targetPos = targetPos;
	}

	public LatLonPoint getStartPos() {
		return startPos;
	}

	public LatLonPoint getTargetPos() {
		return targetPos;
	}
}
