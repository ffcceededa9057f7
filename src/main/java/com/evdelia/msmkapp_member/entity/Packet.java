package com.evdelia.msmkapp_member.entity;

/**
 * 红包记录
 */
public class Packet {

	private String merchant_name; // 商家名
	private double receive_amount; // 红包金额
	private String receive_time; // 领取时间
	private String bonus_type; // 01消费 02商家 03会员 04营销 05社群

	public String getMerchant_name() {
		return merchant_name;
	}

	public double getReceive_amount() {
		return receive_amount;
	}

	public String getReceive_time() {
		return receive_time;
	}

	public String getBonus_type() {
		return bonus_type;
	}
}
