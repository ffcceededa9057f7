/*
 * A GridView that measures itself tall enough to show every row, so it can sit inside a scrolling
 * list item without scrolling on its own.
 */
package com.evdelia.msmkapp_member.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌在列表项里的GridView，显示全部行，不滚动
 */
public class ActiveGridView extends GridView {

	public ActiveGridView(Context context) {
		super(context);
	}

	public ActiveGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActiveGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is AT_MOST with a very large size, so GridView sums all its rows. The
		// shift by 2 is needed because MeasureSpec keeps the mode in the top two bits, so the size
		// must fit in 30 bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
