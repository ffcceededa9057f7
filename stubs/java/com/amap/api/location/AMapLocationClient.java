// A stand-in for com.amap.api.location (AMap location SDK), which can't be had here; see README.md.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * 定位：startLocation 后在主线程回报一次位置，位置取自设置文件 location.properties
 * （目录由 stubs.dir 指定；键 latitude、longitude、city、city_code）；没有该文件时回报错误码
 */
public class AMapLocationClient {
	// 取不到位置时的错误码
	private static final int ERROR_NO_FIX = 12;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onLocationChanged(readLocation());
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	/**
	 * The option is dropped in this stub, unlike the AMap SDK, which applies it, so mode, interval
	 * and once-location settings there change how fixes are taken and how often.
	 */
	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stopLocation() {
		handler.removeCallbacks(report);
	}

	public void onDestroy() {
		handler.removeCallbacks(report);
		listener = null;
	}

	private static AMapLocation readLocation() {
		File file = new File(System.getProperty("stubs.dir", "stubs"), "location.properties");
		Properties props = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
			props.load(in);
			return new AMapLocation(Double.parseDouble(props.getProperty("latitude")),
					Double.parseDouble(props.getProperty("longitude")),
					props.getProperty("city", ""), props.getProperty("city_code", ""));
		} catch (IOException e) {
			return new AMapLocation(ERROR_NO_FIX);
		}
	}
}
