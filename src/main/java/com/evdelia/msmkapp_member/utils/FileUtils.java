/*
 * Reports whether external storage is mounted by comparing the platform's current storage state
 * with the mounted constant.
 */
package com.evdelia.msmkapp_member.utils;

import android.os.Environment;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 是否有SD卡
	 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
