/*
 * A view that draws a grey ring with an arc over it, running clockwise from the top in proportion
 * to progress/max. Setters store values and request a redraw, and onDraw derives all geometry from
 * the current size.
 */
package com.evdelia.msmkapp_member.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.evdelia.msmkapp_member.R;

/**
 * 圆环进度条
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/**
	 * Kept above zero by setMax, so the division in onDraw is never by zero.
	 */
	private int max = 100;
	private int progress;
	// 圆环宽度
	private float ringWidth;
	private int ringColor, progressColor;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The ring stroke is 3dp in pixels, and both colours come from app colour resources.
		ringWidth = 3 * context.getResources().getDisplayMetrics().density;
		ringColor = ContextCompat.getColor(context, R.color.line_gray);
		progressColor = ContextCompat.getColor(context, R.color.main_color);
	}

	public void setMax(int max) {
		// Values of zero or below are ignored, but a redraw is still requested.
		if (max > 0) {
			this.max = max;
		}
		postInvalidate();
	}

	public void setProgress(int progress) {
		// Clamped into 0..max against the max at the time of the call. postInvalidate lets this be
		// called from any thread.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius is pulled in by half the stroke so the ring stays inside the view. A 100×100
		// view with a 9px ring gives 50 − 4.5 = 45.5. Views too small for the ring draw nothing.
		float radius = Math.min(cx, cy) - ringWidth / 2;
		if (radius <= 0) {
			return;
		}
		// 底环
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(ringColor);
		canvas.drawCircle(cx, cy, radius, paint);
		// 进度弧
		paint.setColor(progressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// −90° starts the arc at 12 o'clock. 360f makes the product a float, so progress 25 of 100
		// sweeps exactly 90°.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
	}
}
