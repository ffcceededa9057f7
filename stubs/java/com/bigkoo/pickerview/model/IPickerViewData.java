// A stand-in for com.bigkoo.pickerview (IPickerViewData), which can't be had here; see README.md.
package com.bigkoo.pickerview.model;

/**
 * 选择器里显示的条目：显示 getPickerViewText() 的文字
 */
public interface IPickerViewData {
	String getPickerViewText();
}
