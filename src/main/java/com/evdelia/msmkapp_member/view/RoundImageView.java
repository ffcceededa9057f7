/*
 * An ImageView that clips its drawing to a rounded rectangle covering the whole view.
 */
package com.evdelia.msmkapp_member.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundImageView extends ImageView {

	private final Path path = new Path();
	private final RectF rect = new RectF();
	// 圆角半径
	private float radius;

	public RoundImageView(Context context) {
		// Both shorter constructors chain to the three-argument one, so the radius is always set.
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The radius is 6dp converted to pixels. At density 3 it is 18px.
		radius = 6 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null) {
			return;
		}
		// The path and rect are rebuilt from the current size on every draw, so a resize needs no
		// extra handling. save and restoreToCount keep the clip from affecting drawing after
		// onDraw.
		path.reset();
		rect.set(0, 0, getWidth(), getHeight());
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
