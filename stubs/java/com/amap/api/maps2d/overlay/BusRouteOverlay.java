// A stand-in for the AMap route overlays (com.amap.api.maps2d.overlay, never part of a served jar); see README.md.
package com.amap.api.maps2d.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;

/**
 * 公交路线图层
 */
public class BusRouteOverlay extends RouteOverlay {

	public BusRouteOverlay(Context context, AMap aMap, BusPath path, LatLonPoint start, LatLonPoint target) {
		super(aMap, path, start, target, Color.GREEN);
	}
}
