// A stand-in for cn.aigestudio.datepicker (DPMode), which can't be had here; see README.md.
package cn.aigestudio.datepicker.cons;

/**
 * 日期选择模式（本替身只有单选）
 */
public enum DPMode {
	SINGLE
}
