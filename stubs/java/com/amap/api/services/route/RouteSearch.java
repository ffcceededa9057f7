// A stand-in for com.amap.api.services (AMap route search), which can't be had here; see README.md.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 路线规划：按两点间的球面距离和每种方式的速度（驾车 40、公交 20、步行 5 公里每小时）
 * 算出一条两点直连的路线，在主线程回调，rCode 0 为成功
 */
public class RouteSearch {
	private static final double EARTH_RADIUS = 6371000;
	private static final double DRIVE_KMH = 40;
	private static final double BUS_KMH = 20;
	private static final double WALK_KMH = 5;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		final FromAndTo ft = query.getFromAndTo();
		final DrivePath path = new DrivePath(duration(ft, DRIVE_KMH), line(ft));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onDriveRouteSearched(new DriveRouteResult(ft.getFrom(), ft.getTo(),
							Collections.singletonList(path)), 0);
				}
			}
		});
	}

	public void calculateBusRouteAsyn(BusRouteQuery query) {
		final FromAndTo ft = query.getFromAndTo();
		final BusPath path = new BusPath(duration(ft, BUS_KMH), line(ft));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onBusRouteSearched(new BusRouteResult(ft.getFrom(), ft.getTo(),
							Collections.singletonList(path)), 0);
				}
			}
		});
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		final FromAndTo ft = query.getFromAndTo();
		final WalkPath path = new WalkPath(duration(ft, WALK_KMH), line(ft));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onWalkRouteSearched(new WalkRouteResult(ft.getFrom(), ft.getTo(),
							Collections.singletonList(path)), 0);
				}
			}
		});
	}

	// 两点间的球面距离（米）
	private static float distance(FromAndTo ft) {
		double lat1 = Math.toRadians(ft.getFrom().getLatitude());
		double lat2 = Math.toRadians(ft.getTo().getLatitude());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(ft.getTo().getLongitude() - ft.getFrom().getLongitude());
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a))));
	}

	// 按速度（公里每小时）算用时（秒）
	private static long duration(FromAndTo ft, double kmh) {
		return Math.round(distance(ft) / (kmh * 1000 / 3600));
	}

	private static List<LatLonPoint> line(FromAndTo ft) {
		return Arrays.asList(ft.getFrom(), ft.getTo());
	}

	/**
	 * 起点和终点
	 */
	public static class FromAndTo {
		private LatLonPoint from;
		private LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}

		public LatLonPoint getFrom() {
			return from;
		}

		public LatLonPoint getTo() {
			return to;
		}
	}

	/**
	 * 驾车查询：模式、途经点、避让区域、避让道路在本替身里不起作用
	 */
	public static class DriveRouteQuery {
		private FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}

		public FromAndTo getFromAndTo() {
			return fromAndTo;
		}
	}

	/**
	 * 公交查询：模式、城市、夜班车在本替身里不起作用
	 */
	public static class BusRouteQuery {
		private FromAndTo fromAndTo;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightflag) {
			this.fromAndTo = fromAndTo;
		}

		public FromAndTo getFromAndTo() {
			return fromAndTo;
		}
	}

	/**
	 * 步行查询：模式在本替身里不起作用
	 */
	public static class WalkRouteQuery {
		private FromAndTo fromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}

		public FromAndTo getFromAndTo() {
			return fromAndTo;
		}
	}

	/**
	 * 路线规划的回调，rCode 0 为成功
	 */
	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}
}
