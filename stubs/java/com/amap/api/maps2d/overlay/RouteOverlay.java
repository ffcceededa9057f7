// A stand-in for the AMap route overlays (com.amap.api.maps2d.overlay, never part of a served jar); see README.md.
package com.amap.api.maps2d.overlay;


import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上画一条路线：起点、终点标记和沿途的线
 */
public class RouteOverlay {
	private AMap aMap;
	private LatLng start;
	private LatLng target;
	private List<LatLng> points = new ArrayList<LatLng>();
	private int color;

	private Marker startMarker, targetMarker;
	private Polyline polyline;

	RouteOverlay(AMap aMap, Path path, LatLonPoint start, LatLonPoint target, int color) {
		this.aMap = aMap;
		this.start = toLatLng(start);
		this.target = toLatLng(target);
		this.color = color;
		for (LatLonPoint p : path.getPolyline()) {
			points.add(toLatLng(p));
		}
	}

	/**
	 * 把路线画到地图上
	 */
	public void addToMap() {
		startMarker = aMap.addMarker(new MarkerOptions().position(start).title("起点")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
		targetMarker = aMap.addMarker(new MarkerOptions().position(target).title("终点")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		polyline = aMap.addPolyline(new PolylineOptions().addAll(points).color(color).width(12));
	}

	/**
	 * 去掉画过的路线
	 */
	public void removeFromMap() {
		if (startMarker != null) {
			startMarker.remove();
			startMarker = null;
		}
		if (targetMarker != null) {
			targetMarker.remove();
			targetMarker = null;
		}
		if (polyline != null) {
			polyline.remove();
			polyline = null;
		}
	}

	/**
	 * 移动镜头，让整条路线都在屏幕里
	 */
	public void zoomToSpan() {
		LatLngBounds.Builder builder = LatLngBounds.builder();
		builder.include(start);
		builder.include(target);
		for (LatLng p : points) {
			builder.include(p);
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
	}

	private static LatLng toLatLng(LatLonPoint p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}
}
