package com.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture with rounded corners that can show an upload's progress: the part not yet sent is
 * shaded from the top.
 */
public class CircleImageView extends ImageView {
	private final Path clip = new Path();
	private final Paint shade = new Paint();
	private float radiusX;
	private float radiusY;
	private float percent;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shade.setColor(0x99000000);
	}

	/** Corner radii in dp. */
	public void setRound(int radiusX, int radiusY) {
		float density = getResources().getDisplayMetrics().density;
		this.radiusX = radiusX * density;
		this.radiusY = radiusY * density;
		invalidate();
	}

	/** Progress from 0 to 1. */
	public void setPercent(float percent) {
		this.percent = percent;
		invalidate();
	}

	/** Ends the progress display. */
	public void clear() {
		setPercent(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radiusX, radiusY, Path.Direction.CW);
		canvas.clipPath(clip);
		super.onDraw(canvas);
		if (percent > 0) {
			canvas.drawRect(0, 0, getWidth(), getHeight() * (1 - percent), shade);
		}
	}
}
