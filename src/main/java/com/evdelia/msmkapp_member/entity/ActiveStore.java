package com.evdelia.msmkapp_member.entity;

/**
 * 首页活动种类（一种活动模板）
 */
public class ActiveStore {

	private String template_title; // 活动种类名
	private String template_des; // 说明
	private String thumbnail; // 图标

	public String getTemplate_title() {
		return template_title;
	}

	public String getTemplate_des() {
		return template_des;
	}

	public String getThumbnail() {
		return thumbnail;
	}
}
