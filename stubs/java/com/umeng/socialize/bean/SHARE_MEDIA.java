// A stand-in for com.umeng.socialize (SHARE_MEDIA), which can't be had here; see README.md.
package com.umeng.socialize.bean;

/**
 * 登录、分享的平台
 */
public enum SHARE_MEDIA {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, SINA
}
