// A stand-in for com.umeng.socialize (UMShareAPI), which can't be had here; see README.md.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * 第三方授权：账号取自设置文件 umeng.properties（目录由 stubs.dir 指定），
 * 键为 平台名小写.字段，如 qq.openid、weixin.screen_name、sina.id；
 * 该平台没有账号时回调 onCancel。回调在主线程。
 */
public class UMShareAPI {
	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_GET_PROFILE = 1;

	private static UMShareAPI instance;

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	/**
	 * 授权并取用户资料
	 */
	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		authorize(platform, ACTION_GET_PROFILE, listener);
	}

	/**
	 * 授权
	 */
	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		authorize(platform, ACTION_AUTHORIZE, listener);
	}

	/**
	 * 授权不经过其他界面，这里无事可做
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void authorize(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
		final Map<String, String> account = readAccount(platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (account.isEmpty()) {
					listener.onCancel(platform, action);
				} else {
					listener.onComplete(platform, action, account);
				}
			}
		});
	}

	// 读出该平台的账号，没有设置文件或没有该平台时为空
	private Map<String, String> readAccount(SHARE_MEDIA platform) {
		Map<String, String> account = new HashMap<String, String>();
		File file = new File(System.getProperty("stubs.dir", "stubs"), "umeng.properties");
		Properties props = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
			props.load(in);
		} catch (IOException e) {
			return account;
		}
		String prefix = platform.name().toLowerCase(Locale.ROOT) + ".";
		for (String key : props.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				account.put(key.substring(prefix.length()), props.getProperty(key));
			}
		}
		return account;
	}
}
