// A stand-in for com.umeng.socialize (ShareAction), which can't be had here; see README.md.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享：没有第三方客户端可交，share() 在主线程回报 onResult
 */
public class ShareAction {
	private SHARE_MEDIA platform;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	// 标题、正文、链接没有第三方客户端可交，不保留

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public void share() {
		final SHARE_MEDIA platform = this.platform;
		final UMShareListener callback = this.callback;
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(platform);
			}
		});
	}
}
