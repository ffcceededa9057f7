/*
 * A dialog whose only content is an indeterminate spinning ProgressBar, built through the static
 * factory with the app's dialog style.
 */
package com.evdelia.msmkapp_member.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.evdelia.msmkapp_member.R;

/**
 * 请稍等对话框：一个转圈的进度条
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 创建对话框
	 * @param cancelable 是否能取消
	 */
	public static CustomProgressDialog createDialog(Context context, boolean cancelable) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.MyDialogStyle);
		// The bar is created with the dialog's own themed context, so it takes its look from
		// MyDialogStyle.
		ProgressBar progressBar = new ProgressBar(dialog.getContext());
		dialog.setContentView(progressBar);
		dialog.setCancelable(cancelable);
		// A touch outside never closes it. Whether the back key closes it depends only on
		// cancelable.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
