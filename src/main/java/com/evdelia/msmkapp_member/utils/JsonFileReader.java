/*
 * Reads a whole file from the app's assets into a UTF-8 string, returning an empty string and
 * printing the trace if opening or reading fails.
 */
package com.evdelia.msmkapp_member.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取assets中的json文件
 */
public class JsonFileReader {

	/**
	 * assets中文件的文本内容，读取失败返回空串
	 */
	public static String getJson(Context context, String fileName) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			InputStream is = context.getAssets().open(fileName);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			is.close();
			// The bytes are decoded only after the whole file is read, so a multi-byte character
			// split across two 4096-byte reads stays intact.
			return baos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
