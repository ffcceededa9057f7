/*
 * A ViewPager that catches IllegalArgumentException thrown during touch handling, prints it, and
 * carries on instead of crashing.
 */
package com.evdelia.msmkapp_member.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览用的ViewPager，屏蔽PhotoView缩放时抛出的IllegalArgumentException
 */
public class ViewPagerFixed extends ViewPager {

	public ViewPagerFixed(Context context) {
		super(context);
	}

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		// After a caught exception the event is reported as not handled.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		// After a caught exception the pager does not intercept the gesture, so the child keeps
		// receiving it.
		return false;
	}
}
