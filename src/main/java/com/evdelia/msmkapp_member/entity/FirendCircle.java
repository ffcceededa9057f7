/*
 * Holds one posted status with its text, image, owner details, time, counts and two flags. Values
 * go in and out through plain getters and setters that store them unchanged. The three counts are
 * ints while is_praise and is_collect are Strings, so callers read and compare the two kinds
 * differently.
 */
package com.evdelia.msmkapp_member.entity;

import java.io.Serializable;

public class FirendCircle implements Serializable {
	/**
	 dynamic_state_des: 动态描述
	 dynamic_state_owner：用户ID
	 create_time：用户发布时间
	 owner_icon：用户的头像
	 owner_name：用户的昵称
	 praise_count：用户点赞数
	 comment_count：用户评论数
	 collect_count：用户收藏数
	 dynamic_state_id：用户发布ID
	 is_praise：是否点赞
	 is_collect：是否收藏
	 dynamic_state_image：用户发布的图片
	 */
	private String dynamic_state_des;    
	private String create_time;
	private String owner_name;
	/**
	 * An int that starts at 0, so a post whose count was never set reads as zero praises rather
	 * than unknown. The setter also accepts negative values unchanged.
	 */
	private int praise_count;
	private String dynamic_state_owner;
	private String owner_icon;
	private String dynamic_state_id;
	/**
	 * A String, not a boolean, so testing the flag means comparing this text with the producer's
	 * values. A null here matches none of those values.
	 */
	private String is_praise;
	private int comment_count;
	private String is_collect;
	/**
	 * A single String, so if it ever carries several images, splitting them is left to callers
	 * because nothing here does it.
	 */
	private String dynamic_state_image;
	
	
	private int collect_count;
	

	
	
	public int getComment_count() {
		return comment_count;
	}
	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
	public String getIs_collect() {
		return is_collect;
	}
	public void setIs_collect(String is_collect) {
		this.is_collect = is_collect;
	}
	public String getDynamic_state_des() {
		return dynamic_state_des;
	}
	public void setDynamic_state_des(String dynamic_state_des) {
		this.dynamic_state_des = dynamic_state_des;
	}
	public String getOwner_name() {
		return owner_name;
	}
	public void setOwner_name(String owner_name) {
		this.owner_name = owner_name;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getDynamic_state_owner() {
		return dynamic_state_owner;
	}
	public void setDynamic_state_owner(String dynamic_state_owner) {
		this.dynamic_state_owner = dynamic_state_owner;
	}
	public String getOwner_icon() {
		return owner_icon;
	}
	public void setOwner_icon(String owner_icon) {
		this.owner_icon = owner_icon;
	}
	public int getPraise_count() {
		return praise_count;
	}
	public void setPraise_count(int praise_count) {
		this.praise_count = praise_count;
	}
	public String getDynamic_state_id() {
		return dynamic_state_id;
	}
	public void setDynamic_state_id(String dynamic_state_id) {
		this.dynamic_state_id = dynamic_state_id;
	}
	public String getIs_praise() {
		return is_praise;
	}
	public void setIs_praise(String is_praise) {
		this.is_praise = is_praise;
	}
	public String getDynamic_state_image() {
		return dynamic_state_image;
	}
	public void setDynamic_state_image(String dynamic_state_image) {
		this.dynamic_state_image = dynamic_state_image;
	}
	public int getCollect_count() {
		return collect_count;
	}
	public void setCollect_count(int collect_count) {
		this.collect_count = collect_count;
	}
}
