package com.evdelia.msmkapp_member.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evdelia.msmkapp_member.entity.User;
import com.evdelia.msmkapp_member.utils.FileUtils;
import com.evdelia.msmkapp_member.utils.LocalDisplay;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用入口，保存全局数据（登录用户、请求队列、城市、定位）
 */
public class ZSBStoreApplication extends Application {

	// 打开的页面
	public static List<Activity> mactivity = new ArrayList<Activity>();
	// 登录用户，未登录为null
	public static User USER;
	// Volley请求队列
	public static RequestQueue REQUEST_QUEUE;
	// 当前城市
	public static String CITY = "";
	// 定位经纬度
	public static double geoLat, geoLng;
	// 定位城市编码
	public static String cityCode;
	// 图片存放的文件夹
	public static File CODE_TEMP_FILE;
	// 版本名
	public static String versionName;
	// 线程池
	private static ExecutorService mThreadPool;

	private static final String PREFS_NAME = "zsb_store";

	@Override
	public void onCreate() {
		super.onCreate();
		REQUEST_QUEUE = Volley.newRequestQueue(this);
		mThreadPool = Executors.newFixedThreadPool(3);
		LocalDisplay.init(this);
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "";
		}
		// 有SD卡存在外部存储，否则存在应用文件夹
		if (FileUtils.hasSDCard()) {
			CODE_TEMP_FILE = new File(Environment.getExternalStorageDirectory(), "msmk/images");
		} else {
			CODE_TEMP_FILE = new File(getFilesDir(), "images");
		}
		if (!CODE_TEMP_FILE.exists()) {
			CODE_TEMP_FILE.mkdirs();
		}
		SharedPreferences sp = getSharedPreferences();
		CITY = sp.getString("city", "");
		// 恢复登录信息
		String member_id = sp.getString("member_id", null);
		if (member_id != null && !"".equals(member_id)) {
			User user = new User();
			user.setMember_id(member_id);
			user.setLogin_alias(sp.getString("login_alias", null));
			user.setWechat_uid(sp.getString("wechat_uid", null));
			user.setGender(sp.getString("gender", null));
			user.setSignature(sp.getString("signature", null));
			user.setNick_name(sp.getString("nick_name", null));
			user.setMobile(sp.getString("mobile", null));
			user.setHead_icon(sp.getString("head_icon", null));
			user.setMicroblog_uid(sp.getString("microblog_uid", null));
			user.setEmail(sp.getString("email", null));
			user.setAge(sp.getInt("age", 0));
			user.setToken(sp.getString("token", null));
			user.setQq_uid(sp.getString("qq_uid", null));
			user.setRegisterId(sp.getString("id", null));
			USER = user;
		}
	}

	/**
	 * 应用的SharedPreferences
	 */
	public SharedPreferences getSharedPreferences() {
		return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static ExecutorService getmThreadPool() {
		return mThreadPool;
	}
}
