/*
 * Holds one activity entry as seven String properties. Each property is set and read through a
 * matching getter and setter that do no checks or conversion, so every value is kept exactly as
 * given and reads null until it is set.
 */
package com.evdelia.msmkapp_member.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialized form's identity is computed from the class
 * shape. Adding, removing or retyping a field makes earlier serialized instances unreadable.
 */
public class ActiveItem implements Serializable{
	private String logo;
	private String template_title;
	private String marketing_id;
	private String marketing_title;
	private String merchant_id;
	private String merchant_name;
	private String url_participate;
	
	public String getUrl_participate() {
		return url_participate;
	}
	public void setUrl_participate(String url_participate) {
		this.url_participate = url_participate;
	}
	public String getMerchant_name() {
		return merchant_name;
	}
	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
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
	public String getMarketing_title() {
		return marketing_title;
	}
	public void setMarketing_title(String marketing_title) {
		this.marketing_title = marketing_title;
	}
	public String getMerchant_id() {
		return merchant_id;
	}
	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}
	
}
