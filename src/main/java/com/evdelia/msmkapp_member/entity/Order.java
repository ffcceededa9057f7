package com.evdelia.msmkapp_member.entity;

/**
 * 订单（订单列表、参加的活动）
 */
public class Order {

	private String order_id; // 订单号
	private String url; // 订单详情网址
	private String merchant_name; // 商家名
	private String creat_time; // 下单时间
	private double amount; // 金额
	private String logo; // 商家图标
	private String order_state; // 00未支付 01已支付
	private String state; // 00待确认
	private String is_comment; // 1已评价
	private String merchant_id; // 商家id

	public String getOrder_id() {
		return order_id;
	}

	public String getUrl() {
		return url;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public String getCreat_time() {
		return creat_time;
	}

	public double getAmount() {
		return amount;
	}

	public String getLogo() {
		return logo;
	}

	public String getOrder_state() {
		return order_state;
	}

	public String getState() {
		return state;
	}

	public String getIs_comment() {
		return is_comment;
	}

	public String getMerchant_id() {
		return merchant_id;
	}
}
