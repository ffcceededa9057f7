/*
 * Holds a merchant's listing data: name, logo, thumbnail, description, description picture,
 * address, category, two phone numbers and a position. Every value, latitude and longitude
 * included, is a String that its setter stores unchanged. In StoreDetail the coordinates are
 * doubles instead.
 */
package com.evdelia.msmkapp_member.entity;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, adding or retyping a field changes the computed id and breaks
 * reading earlier serialized stores.
 */
public class Store implements Serializable{
	private String logo;
	private String merchant_name;
	private String merchant_id;
	/**
	 * Kept as text, so code that works with the position must parse it first. Double.parseDouble
	 * throws NumberFormatException on non-numeric text and NullPointerException when the value was
	 * never set.
	 */
	private String latitude;
	/**
	 * contact_phone and landline_phone are independent fields, and either may be null while the
	 * other is filled.
	 */
	private String contact_phone;
	private String bd_thumbnail;
	private String longitude;
	private String category_id;
	private String merchant_address;
	private String merchant_des_pic;
	private String merchant_des;
	private String landline_phone;
	
	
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

	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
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
	public String getBd_thumbnail() {
		return bd_thumbnail;
	}
	public void setBd_thumbnail(String bd_thumbnail) {
		this.bd_thumbnail = bd_thumbnail;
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
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
