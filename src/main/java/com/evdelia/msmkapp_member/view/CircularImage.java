/*
 * An ImageView that clips its drawing to the largest circle centred in the view, used for round
 * avatars.
 */
package com.evdelia.msmkapp_member.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）
 */
public class CircularImage extends ImageView {

	private final Path path = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no drawable, nothing is drawn by onDraw. The background is drawn before onDraw and
		// still appears.
		if (getDrawable() == null) {
			return;
		}
		// 按内切圆裁剪
		float w = getWidth();
		float h = getHeight();
		path.reset();
		// A 100×60 view, for example, gets a circle of radius 30 centred at (50, 30). The path is
		// a reused field, so no allocation happens per frame.
		path.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		// Restoring to the saved count removes the clip, so drawing after onDraw is not clipped.
		canvas.restoreToCount(save);
	}
}
