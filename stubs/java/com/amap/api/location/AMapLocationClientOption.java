// A stand-in for com.amap.api.location (AMap location SDK), which can't be had here; see README.md.
package com.amap.api.location;

/**
 * 定位参数；本替身每次 startLocation 回报一次设置文件里的位置，这些参数都不起作用
 */
public class AMapLocationClientOption {

	public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
		return this;
	}

	public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
		return this;
	}

	public AMapLocationClientOption setHttpTimeOut(long httpTimeOut) {
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		return this;
	}

	public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) {
		return this;
	}

	public static void setLocationProtocol(AMapLocationProtocol locationProtocol) {
	}

	/**
	 * 定位模式
	 */
	public enum AMapLocationMode {
		/**
		 * Only Hight_Accuracy exists in this stub; the AMap SDK also has Battery_Saving and
		 * Device_Sensors.
		 */
		Hight_Accuracy
	}

	/**
	 * 定位请求的协议
	 */
	public enum AMapLocationProtocol {
		HTTP
	}
}
