// A stand-in for com.bigkoo.pickerview (OptionsPickerView), which can't be had here; see README.md.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * 三级联动选择器：对话框里三列列表（一级、二级、三级），点“确定”回报三列的选中位置
 */
public class OptionsPickerView<T> {
	private Context context;
	// 调用方的二、三级可能是 List<String>，这里只当作列表读
	private List<?> options1Items, options2Items, options3Items;
	private int option1, option2, option3;
	private OnOptionsSelectListener listener;

	private Dialog dialog;
	private ListView list1, list2, list3;

	public OptionsPickerView(Context context) {
		this.context = context;
	}

	/**
	 * 设置三级数据；本替身只做联动（二级随一级、三级随二级）
	 */
	public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
			ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
		this.options1Items = options1Items;
		this.options2Items = options2Items;
		this.options3Items = options3Items;
	}

	/**
	 * 列表不循环滚动，此设置不起作用
	 */
	public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
	}

	public void setSelectOptions(int option1, int option2, int option3) {
		this.option1 = option1;
		this.option2 = option2;
		this.option3 = option3;
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		if (dialog == null) {
			createDialog();
		}
		fill();
		dialog.show();
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void createDialog() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		// 顶部：取消 / 确定
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		TextView cancel = button("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		View space = new View(context);
		TextView submit = button("确定");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onOptionsSelect(option1, option2, option3);
				}
			}
		});
		bar.addView(cancel);
		bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
		bar.addView(submit);
		root.addView(bar);

		LinearLayout lists = new LinearLayout(context);
		lists.setOrientation(LinearLayout.HORIZONTAL);
		list1 = list(lists);
		list2 = list(lists);
		list3 = list(lists);
		root.addView(lists, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(240)));

		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				option1 = position;
				option2 = 0;
				option3 = 0;
				fill();
			}
		});
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				option2 = position;
				option3 = 0;
				fill();
			}
		});
		list3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				option3 = position;
			}
		});
		dialog.setContentView(root);
	}

	// 按当前选中位置填三列
	private void fill() {
		List<?> l1 = options1Items;
		option1 = fit(option1, l1);
		List<?> l2 = l1 == null || options2Items == null || option1 >= options2Items.size()
				? null : (List<?>) options2Items.get(option1);
		option2 = fit(option2, l2);
		List<?> l3 = null;
		if (l2 != null && options3Items != null && option1 < options3Items.size()) {
			List<?> l3s = (List<?>) options3Items.get(option1);
			l3 = option2 < l3s.size() ? (List<?>) l3s.get(option2) : null;
		}
		option3 = fit(option3, l3);
		showList(list1, l1, option1);
		showList(list2, l2, option2);
		showList(list3, l3, option3);
	}

	private int fit(int option, List<?> items) {
		return items == null || option >= items.size() || option < 0 ? 0 : option;
	}

	private void showList(ListView list, List<?> items, int selected) {
		List<String> texts = new ArrayList<String>();
		if (items != null) {
			for (Object item : items) {
				texts.add(item instanceof IPickerViewData
						? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
			}
		}
		list.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, texts));
		if (!texts.isEmpty()) {
			list.setItemChecked(selected, true);
			list.setSelection(selected);
		}
	}

	private ListView list(LinearLayout parent) {
		ListView list = new ListView(context);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		parent.addView(list, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return list;
	}

	private TextView button(String text) {
		TextView t = new TextView(context);
		t.setText(text);
		t.setTextColor(Color.BLACK);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		t.setGravity(Gravity.CENTER);
		t.setPadding(dp(16), dp(10), dp(16), dp(10));
		return t;
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * 点“确定”时回报三列的选中位置
	 */
	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}
}
