package com.evdelia.msmkapp_member.entity;

/**
 * 收货地址
 */
public class Address {

	private int id;
	private String contact_name; // 联系人
	private String contact_mobile; // 电话
	private String contact_address; // 地址

	public int getId() {
		return id;
	}

	public String getContact_name() {
		return contact_name;
	}

	public String getContact_mobile() {
		return contact_mobile;
	}

	public String getContact_address() {
		return contact_address;
	}
}
