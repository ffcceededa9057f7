/*
 * One named entry for a picker-view column, where the picker shows the stored name as the row
 * text.
 */
package com.evdelia.msmkapp_member.utils;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * 省份，地址选择器第一列的一项
 */
public class ProvinceBean implements IPickerViewData {

	private String name;

	public ProvinceBean(String name) {
		this.name = name;
	}

	@Override
	public String getPickerViewText() {
		return name;
	}
}
