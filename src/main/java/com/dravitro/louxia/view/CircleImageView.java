/*
 * Clips the ImageView's normal drawing to a centred circle whose diameter is the shorter side. The
 * path is rebuilt on each draw, so size changes need no extra handling.
 */
package com.dravitro.louxia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn clipped to the largest circle centred in the view
 * (used for the user's portrait).
 */
public class CircleImageView extends ImageView {

	/**
	 * Reused across draws so onDraw allocates nothing.
	 */
	private final Path clip = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		clip.reset();
		// Example: a 200×100 view gives a circle at (100,50) with radius 50.
		clip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// save and restoreToCount limit the clip to this view's own drawing.
		int saved = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
