package com.evdelia.msmkapp_member.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class Bimp {

	/**
	 * 把图片保存为JPG文件
	 */
	public static void saveBitmapToJPG(Bitmap bitmap, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("图片压缩失败");
			}
			out.flush();
		} finally {
			out.close();
		}
	}
}
