// A stand-in for com.amap.api.services (AMap route search), which can't be had here; see README.md.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * 步行路线规划结果
 */
public class WalkRouteResult extends RouteResult {
	private List<WalkPath> paths;

	WalkRouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<WalkPath> paths) {
		super(startPos, targetPos);
		this.paths = paths;
	}

	public List<WalkPath> getPaths() {
		return paths;
	}
}
