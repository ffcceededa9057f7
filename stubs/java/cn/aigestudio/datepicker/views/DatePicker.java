// A stand-in for cn.aigestudio.datepicker (DatePicker), which can't be had here; see README.md.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import cn.aigestudio.datepicker.cons.DPMode;

/**
 * 日期选择：显示一个月的日期格子，点某一天即回报 "yyyy-M-d"；月份两侧可翻到上月、下月
 */
public class DatePicker extends LinearLayout {
	private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

	private int year, month;
	private DPMode mode = DPMode.SINGLE;
	private OnDatePickedListener listener;

	public DatePicker(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		build();
	}

	/**
	 * 设置显示的年月，month 为 1..12
	 */
	public void setDate(int year, int month) {
		this.year = year;
		this.month = month;
		build();
	}

	public void setMode(DPMode mode) {
		this.mode = mode;
	}

	public void setOnDatePickedListener(OnDatePickedListener listener) {
		this.listener = listener;
	}

	// 重建月份标题和日期格子
	private void build() {
		removeAllViews();
		LinearLayout head = new LinearLayout(getContext());
		head.setOrientation(HORIZONTAL);
		TextView prev = cell("‹", true);
		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (--month < 1) {
					month = 12;
					year--;
				}
				build();
			}
		});
		TextView title = cell(year + "年" + month + "月", false);
		title.setLayoutParams(new LayoutParams(dp(40) * 5, dp(40)));
		TextView next = cell("›", true);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (++month > 12) {
					month = 1;
					year++;
				}
				build();
			}
		});
		head.addView(prev);
		head.addView(title);
		head.addView(next);
		addView(head);

		LinearLayout row = newRow();
		for (String w : WEEK) {
			TextView t = cell(w, false);
			t.setTextColor(Color.GRAY);
			row.addView(t);
		}

		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		int blank = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		row = newRow();
		for (int i = 0; i < blank; i++) {
			row.addView(cell("", false));
		}
		for (int day = 1; day <= days; day++) {
			if (row.getChildCount() == WEEK.length) {
				row = newRow();
			}
			final String date = year + "-" + month + "-" + day;
			TextView t = cell(String.valueOf(day), true);
			t.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mode == DPMode.SINGLE && listener != null) {
						listener.onDatePicked(date);
					}
				}
			});
			row.addView(t);
		}
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		addView(row);
		return row;
	}

	private TextView cell(String text, boolean clickable) {
		TextView t = new TextView(getContext());
		t.setLayoutParams(new LayoutParams(dp(40), dp(40)));
		t.setGravity(Gravity.CENTER);
		t.setText(text);
		t.setTextColor(Color.BLACK);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		t.setClickable(clickable);
		return t;
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				getResources().getDisplayMetrics());
	}

	/**
	 * 选中日期的回调，date 形如 "2017-3-8"
	 */
	public interface OnDatePickedListener {
		void onDatePicked(String date);
	}
}
