/*
 * setProgress stores the value and asks for a redraw; onDraw then paints a full grey track and,
 * over it, a coloured arc sized from that value, both with the stroke the constructor derived from
 * the requested size.
 */
package com.telvitor.ble_bracelet_04.oad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The firmware update's progress: a ring whose arc covers progress percent of the circle.
 */
public class CircularProgressView extends View {

	private final int mWidth;
	private final int mHeight;
	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress;

	public CircularProgressView(Context context, int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
		// One sixteenth of the shorter side, e.g. 160 by 200 gives a 10 px stroke.
		float stroke = Math.min(width, height) / 16f;
		mTrackPaint.setStyle(Paint.Style.STROKE);
		mTrackPaint.setStrokeWidth(stroke);
		mTrackPaint.setColor(Color.LTGRAY);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(stroke);
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressPaint.setColor(Color.rgb(0x2e, 0xa0, 0xe6));
	}

	/**
	 * @param progress 0..100
	 */
	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A stroke is centred on its path, so subtracting its width keeps it inside the view: 160
		// px wide with stroke 10 gives radius 75.
		float radius = (Math.min(getWidth(), getHeight()) - mTrackPaint.getStrokeWidth()) / 2f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
		// Starts at the top (-90 degrees) and sweeps clockwise; progress 25 gives 90 degrees, and
		// nothing clamps values outside 0..100.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mProgressPaint);
	}
}
