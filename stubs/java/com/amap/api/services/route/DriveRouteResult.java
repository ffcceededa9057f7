// A stand-in for com.amap.api.services (AMap route search), which can't be had here; see README.md.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * 驾车路线规划结果
 */
public class DriveRouteResult extends RouteResult {
	private List<DrivePath> paths;

	DriveRouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<DrivePath> paths) {
		super(startPos, targetPos);
		this.paths = paths;
	}

	public List<DrivePath> getPaths() {
		return paths;
	}
}
