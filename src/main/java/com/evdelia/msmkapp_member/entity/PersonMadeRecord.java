/*
 * Groups the values of one record: its ids and template, the merchant behind it, its state and
 * creation time, several link strings and three int quantities. It is filled and read only through
 * paired getters and setters that store values unchanged. It does not implement Serializable, so
 * Java serialization of it throws NotSerializableException.
 */
package com.evdelia.msmkapp_member.entity;

public class PersonMadeRecord {
	private String url;
	private String demand_id;
	private String url_confrm;
	private String template_id;
	private String url_grab;
	/**
	 * grab_count, amount and total_amount are ints that default to 0. Nothing relates amount to
	 * total_amount, so any rule such as amount not exceeding total_amount must be checked by
	 * callers.
	 */
	private int grab_count;
	private int amount;
	private int total_amount;
	/**
	 * State is free text with no set of allowed values enforced here, so callers must agree on the
	 * strings they compare against.
	 */
	private String state;
	/**
	 * Like url, url_confrm, url_grab and url_order, this link is stored without any format check,
	 * and an unset link reads null.
	 */
	private String url_after_login;
	
	private String merchant_id;
	private String template_title;
	private String merchant_name;
	private String url_order;
	
	
	private String create_time;
	private String category_name;
	
	
	
	public int getGrab_count() {
		return grab_count;
	}
	public void setGrab_count(int grab_count) {
		this.grab_count = grab_count;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public int getTotal_amount() {
		return total_amount;
	}
	public void setTotal_amount(int total_amount) {
		this.total_amount = total_amount;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	
	public String getUrl_order() {
		return url_order;
	}
	public void setUrl_order(String url_order) {
		this.url_order = url_order;
	}
	public String getMerchant_name() {
		return merchant_name;
	}
	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}
	public String getTemplate_title() {
		return template_title;
	}
	public void setTemplate_title(String template_title) {
		this.template_title = template_title;
	}
	public String getMerchant_id() {
		return merchant_id;
	}
	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getDemand_id() {
		return demand_id;
	}
	public void setDemand_id(String demand_id) {
		this.demand_id = demand_id;
	}
	public String getUrl_confrm() {
		return url_confrm;
	}
	public void setUrl_confrm(String url_confrm) {
		this.url_confrm = url_confrm;
	}
	public String getTemplate_id() {
		return template_id;
	}
	public void setTemplate_id(String template_id) {
		this.template_id = template_id;
	}
	public String getUrl_grab() {
		return url_grab;
	}
	public void setUrl_grab(String url_grab) {
		this.url_grab = url_grab;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getUrl_after_login() {
		return url_after_login;
	}
	public void setUrl_after_login(String url_after_login) {
		this.url_after_login = url_after_login;
	}
	
	
	
}
