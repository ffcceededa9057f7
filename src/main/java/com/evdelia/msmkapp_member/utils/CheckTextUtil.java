package com.evdelia.msmkapp_member.utils;

import java.util.regex.Pattern;

/**
 * 输入校验工具
 */
public class CheckTextUtil {

	// 11位手机号，1开头
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 手机号是否合法
	 * @return true 合法
	 */
	public static boolean checkPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	/**
	 * 密码是否不合法（少于6位）
	 * @return true 不合法
	 */
	public static boolean checkPassword(String password) {
		return password == null || password.length() < 6;
	}
}
