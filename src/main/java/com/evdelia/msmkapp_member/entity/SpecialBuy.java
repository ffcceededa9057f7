package com.evdelia.msmkapp_member.entity;

/**
 * 特购商品
 */
public class SpecialBuy {

	private String product_detail_url; // 详情网址
	private String product_pic; // 图片
	private String product_name; // 名称
	private String product_ad; // 广告语

	public String getProduct_detail_url() {
		return product_detail_url;
	}

	public String getProduct_pic() {
		return product_pic;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getProduct_ad() {
		return product_ad;
	}
}
