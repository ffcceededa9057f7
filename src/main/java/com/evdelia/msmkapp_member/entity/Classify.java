package com.evdelia.msmkapp_member.entity;

/**
 * 商家分类
 */
public class Classify {

	private String category_name; // 分类名
	private String icon; // 图标

	public String getCategory_name() {
		return category_name;
	}

	public String getIcon() {
		return icon;
	}
}
