package com.evdelia.msmkapp_member.entity;

/**
 * 系统消息
 */
public class Message {

	private String title; // 标题
	private String content; // 内容

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
