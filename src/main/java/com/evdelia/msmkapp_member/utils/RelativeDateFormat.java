/*
 * Formats how long ago a date was as a Chinese phrase, choosing the first elapsed-time bucket the
 * difference falls under.
 */
package com.evdelia.msmkapp_member.utils;

import java.util.Date;

/**
 * 相对时间：刚刚、n分钟前、n小时前、昨天、n天前、n个月前、n年前
 */
public class RelativeDateFormat {

	private static final long ONE_MINUTE = 60000L;
	private static final long ONE_HOUR = 3600000L;
	private static final long ONE_DAY = 86400000L;

	public static String format(Date date) {
		// A date in the future gives a negative delta, which falls into the first branch. A null
		// date throws here.
		long delta = new Date().getTime() - date.getTime();
		if (delta < ONE_MINUTE) {
			return "刚刚";
		}
		if (delta < ONE_HOUR) {
			return delta / ONE_MINUTE + "分钟前";
		}
		if (delta < ONE_DAY) {
			return delta / ONE_HOUR + "小时前";
		}
		// "Yesterday" means 24 to 48 hours elapsed, not the previous calendar day.
		if (delta < 2 * ONE_DAY) {
			return "昨天";
		}
		if (delta < 30 * ONE_DAY) {
			return delta / ONE_DAY + "天前";
		}
		if (delta < 365 * ONE_DAY) {
			// A month counts as 30 days and a year as 365. For example, 45 days gives 1个月前 and 400
			// days gives 1年前.
			return delta / (30 * ONE_DAY) + "个月前";
		}
		return delta / (365 * ONE_DAY) + "年前";
	}
}
