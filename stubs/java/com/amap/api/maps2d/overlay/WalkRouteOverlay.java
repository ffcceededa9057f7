// A stand-in for the AMap route overlays (com.amap.api.maps2d.overlay, never part of a served jar); see README.md.
package com.amap.api.maps2d.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

/**
 * 步行路线图层
 */
public class WalkRouteOverlay extends RouteOverlay {

	public WalkRouteOverlay(Context context, AMap aMap, WalkPath path, LatLonPoint start, LatLonPoint target) {
		super(aMap, path, start, target, Color.MAGENTA);
	}
}
