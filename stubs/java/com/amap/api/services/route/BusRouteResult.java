// A stand-in for com.amap.api.services (AMap route search), which can't be had here; see README.md.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * 公交路线规划结果
 */
public class BusRouteResult extends RouteResult {
	private List<BusPath> paths;

	BusRouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<BusPath> paths) {
		super(startPos, targetPos);
		this.paths = paths;
	}

	public List<BusPath> getPaths() {
		return paths;
	}
}
