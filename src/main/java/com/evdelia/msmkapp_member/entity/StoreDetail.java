/*
 * Carries the full detail of one merchant: profile fields, coordinates as doubles, collect_state,
 * phone numbers, a list of comments and a list of marketing statements, each element an inner
 * class defined here. Getters hand back the very list instances held, and setters replace them, so
 * a caller that edits a returned list edits this object. All three types implement Serializable,
 * so writing a StoreDetail also writes its lists and their elements, provided the list
 * implementation itself is serializable.
 */
package com.evdelia.msmkapp_member.entity;

import java.io.Serializable;
import java.util.List;

public class StoreDetail implements Serializable {
	/**
	 * Null until setComments is called, so a store with no comment data yields null rather than an
	 * empty list, and callers must check before iterating.
	 */
	private List<Comments> comments;
	private String logo;
	private String merchant_name;
	private List<Marketing_statements> marketing_statements;
	private String merchant_address;
	private String merchant_des_pic;
	private String merchant_des;
	/**
	 * Doubles default to 0.0, so unset coordinates read as latitude 0 and longitude 0. That is a
	 * real position and cannot be told apart from missing data.
	 */
	private double longitude;
	private String category_id;
	private String contact_phone;
	private double latitude;
	private String merchant_id;
	private String collect_state;
	private String landline_phone;
	
	/**
	 * Set separately and not computed from the comments list. For example, a list of 10 loaded
	 * comments can sit beside a totalCount of 250.
	 */
	private int totalCount;
	private int commentCount;
	
	
	
	public String getCollect_state() {
		return collect_state;
	}
	public void setCollect_state(String collect_state) {
		this.collect_state = collect_state;
	}
	public List<Comments> getComments() {
		return comments;
	}
	public void setComments(List<Comments> comments) {
		this.comments = comments;
	}
	public List<Marketing_statements> getMarketing_statements() {
		return marketing_statements;
	}
	public void setMarketing_statements(
			List<Marketing_statements> marketing_statements) {
		this.marketing_statements = marketing_statements;
	}
	public String getLandline_phone() {
		return landline_phone;
	}
	public void setLandline_phone(String landline_phone) {
		this.landline_phone = landline_phone;
	}
	public String getCategory_id() {
		return category_id;
	}
	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
	public String getContact_phone() {
		return contact_phone;
	}
	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getMerchant_name() {
		return merchant_name;
	}
	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}
	public String getMerchant_id() {
		return merchant_id;
	}
	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}
	public String getMerchant_address() {
		return merchant_address;
	}
	public void setMerchant_address(String merchant_address) {
		this.merchant_address = merchant_address;
	}
	public String getMerchant_des() {
		return merchant_des;
	}
	public void setMerchant_des(String merchant_des) {
		this.merchant_des = merchant_des;
	}
	public String getMerchant_des_pic() {
		return merchant_des_pic;
	}
	public void setMerchant_des_pic(String merchant_des_pic) {
		this.merchant_des_pic = merchant_des_pic;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
	/**
	 * A non-static inner class, so each Comments instance holds a hidden reference to the
	 * StoreDetail that created it and must be built as outer.new Comments(). Serializing one
	 * therefore also writes that enclosing StoreDetail.
	 */
	public class Comments implements Serializable{
		/**
		 * A fixed id keeps the serialized form stable when the class changes in compatible ways.
		 * The outer class declares no such id.
		 */
		private static final long serialVersionUID = 3393504828857931910L;
		private String comment_content;
		private String head_icon;
		private String member_id;
		/**
		 * An int that reads 0 when never set, so a missing score looks the same as a score of
		 * zero.
		 */
		private int score;
		private String comment_time;
		/**
		 * A single String, so if it holds several picture links, splitting them is up to callers.
		 */
		private String pic_urls;
		/**
		 * Stored per comment and independent of the outer merchant_id, and nothing checks that the
		 * two match.
		 */
		private String merchant_id;
		private String comment_id;
		private String member_name;
		
		public String getComment_content() {
			return comment_content;
		}
		public void setComment_content(String comment_content) {
			this.comment_content = comment_content;
		}
		public String getHead_icon() {
			return head_icon;
		}
		public void setHead_icon(String head_icon) {
			this.head_icon = head_icon;
		}
		public String getMember_id() {
			return member_id;
		}
		public void setMember_id(String member_id) {
			this.member_id = member_id;
		}
		public int getScore() {
			return score;
		}
		public void setScore(int score) {
			this.score = score;
		}
		public String getComment_time() {
			return comment_time;
		}
		public void setComment_time(String comment_time) {
			this.comment_time = comment_time;
		}
		public String getPic_urls() {
			return pic_urls;
		}
		public void setPic_urls(String pic_urls) {
			this.pic_urls = pic_urls;
		}
		public String getMerchant_id() {
			return merchant_id;
		}
		public void setMerchant_id(String merchant_id) {
			this.merchant_id = merchant_id;
		}
		public String getComment_id() {
			return comment_id;
		}
		public void setComment_id(String comment_id) {
			this.comment_id = comment_id;
		}
		public String getMember_name() {
			return member_name;
		}
		public void setMember_name(String member_name) {
			this.member_name = member_name;
		}
		
		
	}
	
	/**
	 * Also a non-static inner class, so it too carries a reference to its enclosing StoreDetail
	 * and is created through an outer instance.
	 */
	public class Marketing_statements implements Serializable{
		private static final long serialVersionUID = 3393504828857931911L;
		private String thumbnail;
		private String marketing_title;
		private String marketing_des;
		private String marketing_id;
		private String url_participate;
		private String marketing_template_id;
		private String template_title;
		
		public String getMarketing_title() {
			return marketing_title;
		}
		public void setMarketing_title(String marketing_title) {
			this.marketing_title = marketing_title;
		}
		public String getThumbnail() {
			return thumbnail;
		}
		public void setThumbnail(String thumbnail) {
			this.thumbnail = thumbnail;
		}
		public String getMarketing_des() {
			return marketing_des;
		}
		public void setMarketing_des(String marketing_des) {
			this.marketing_des = marketing_des;
		}
		public String getUrl_participate() {
			return url_participate;
		}
		public void setUrl_participate(String url_participate) {
			this.url_participate = url_participate;
		}
		public String getMarketing_template_id() {
			return marketing_template_id;
		}
		public void setMarketing_template_id(String marketing_template_id) {
			this.marketing_template_id = marketing_template_id;
		}
		public String getTemplate_title() {
			return template_title;
		}
		public void setTemplate_title(String template_title) {
			this.template_title = template_title;
		}
		public String getMarketing_id() {
			return marketing_id;
		}
		public void setMarketing_id(String marketing_id) {
			this.marketing_id = marketing_id;
		}
	}
}
