/*
 * Carries one comment as ten String values: who wrote it, with which icon and nickname, its text
 * and time, and, for a reply, the user, icon, nickname and comment it answers. Each field has a
 * plain getter and setter, and nothing in the class ties the reply fields to one another or to the
 * comment's own id.
 */
package com.evdelia.msmkapp_member.entity;

import java.io.Serializable;

/**
 * Every field is a String, so the whole object is serializable as is. With no declared
 * serialVersionUID, changing the set of fields breaks reading older serialized copies.
 */
public class DtComment implements Serializable {

	private String comment_id;
	private String comment_nickname;
	private String comment_maker;
	private String comment_head_icon;
	private String reply_to_user_id;
	private String reply_to_head_icon;
	private String reply_to_nickname;
	/**
	 * Kept as text, so no date parsing happens here, and comparing two values with compareTo
	 * orders them character by character rather than as times.
	 */
	private String create_time;
	private String reply_to_comment_id;
	private String content;
	
	
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getReply_to_nickname() {
		return reply_to_nickname;
	}
	public void setReply_to_nickname(String reply_to_nickname) {
		this.reply_to_nickname = reply_to_nickname;
	}
	public String getComment_id() {
		return comment_id;
	}
	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}
	public String getComment_nickname() {
		return comment_nickname;
	}
	public void setComment_nickname(String comment_nickname) {
		this.comment_nickname = comment_nickname;
	}
	public String getComment_maker() {
		return comment_maker;
	}
	public void setComment_maker(String comment_maker) {
		this.comment_maker = comment_maker;
	}
	public String getReply_to_head_icon() {
		return reply_to_head_icon;
	}
	public void setReply_to_head_icon(String reply_to_head_icon) {
		this.reply_to_head_icon = reply_to_head_icon;
	}
	public String getReply_to_user_id() {
		return reply_to_user_id;
	}
	public void setReply_to_user_id(String reply_to_user_id) {
		this.reply_to_user_id = reply_to_user_id;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getReply_to_comment_id() {
		return reply_to_comment_id;
	}
	public void setReply_to_comment_id(String reply_to_comment_id) {
		this.reply_to_comment_id = reply_to_comment_id;
	}
	public String getComment_head_icon() {
		return comment_head_icon;
	}
	public void setComment_head_icon(String comment_head_icon) {
		this.comment_head_icon = comment_head_icon;
	}
	
	
	
}
