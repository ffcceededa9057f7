package com.evdelia.msmkapp_member.entity;

/**
 * 余额明细
 */
public class Banalce {

	private String trade_type; // 充值、消费、红包
	private String merchant_name; // 商家名
	private double amount; // 变动金额
	private double balance; // 变动后余额
	private String create_time; // 时间

	public String getTrade_type() {
		return trade_type;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public double getAmount() {
		return amount;
	}

	public double getBalance() {
		return balance;
	}

	public String getCreate_time() {
		return create_time;
	}
}
