/*
 * Caches screen height and density from the display metrics so other code can convert dp to
 * pixels. init must run first, because the fields are only filled there.
 */
package com.evdelia.msmkapp_member.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与dp换算
 */
public class LocalDisplay {

	/**
	 * Stays 0 until init runs.
	 */
	public static int SCREEN_HEIGHT_PIXELS;
	private static float SCREEN_DENSITY;

	/**
	 * 读取屏幕参数，在Application中调用
	 */
	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		SCREEN_HEIGHT_PIXELS = dm.heightPixels;
		SCREEN_DENSITY = dm.density;
	}

	public static int dp2px(float dp) {
		// The +0.5 before truncation rounds to nearest. For example, 10dp at density 2.75 gives
		// 27.5 + 0.5, which becomes 28. Before init the density is 0, so every result is 0.
		return (int) (dp * SCREEN_DENSITY + 0.5f);
	}
}
