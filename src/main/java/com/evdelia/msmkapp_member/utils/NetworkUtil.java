/*
 * Reports whether the device has an active, connected network, using the connectivity service.
 */
package com.evdelia.msmkapp_member.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetworkUtil {

	/**
	 * 是否有可用的网络
	 */
	public static boolean CheckNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service is treated as offline.
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, which also gives false.
		return info != null && info.isConnected();
	}
}
