// A stand-in for cn.jpush.android.api (JPush), which can't be had here; see README.md.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 推送注册：本安装首次取时生成一个 id，存在应用的 SharedPreferences 里，以后都取这一个
 */
public class JPushInterface {
	private static final String PREFS = "jpush";
	private static final String KEY = "registration_id";

	/**
	 * This stub makes the id locally on the first call; real JPush gets it from its server after
	 * registering.
	 */
	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY, id).commit();
		}
		return id;
	}
}
