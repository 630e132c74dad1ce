/*
 * Clips the image to a rounded rectangle whose corner radius is half the shorter side, so a square
 * view draws as a circle and a wider one as a pill shape.
 */
package com.norsaza.luckmomdoctor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：按控件短边的一半为半径裁剪，正方形时即为圆形头像。
 */
public class RoundCornerImageView extends ImageView {
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundCornerImageView(Context context) {
		super(context);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A 200x120 view gives a radius of 60, so both short ends become full semicircles.
		float lFltRadius = Math.min(getWidth(), getHeight()) / 2f;
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, lFltRadius, lFltRadius, Path.Direction.CW);
		// The clip covers only the image drawing between save and restore, so it does not stay on
		// the canvas afterwards.
		int lIntSave = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(lIntSave);
	}
}
