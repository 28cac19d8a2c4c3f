/*
 * ImageView drawn through its own Matrix. onMeasure fits and centres the drawable and resets the
 * zoom. onTouchEvent passes every event to a ScaleGestureDetector, whose ScaleListener zooms
 * around the fingers; otherwise a one-finger move pans the image. Both paths end in fixTrans,
 * which clamps the translation, updates the edge flags and applies the matrix. saveScale is the
 * zoom relative to the fitted size, and fixTrans multiplies the fitted size by it to get the drawn
 * size.
 */
package com.quavivel.kchartapp.ui.touchgallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image into the view, zooms it with two fingers (from 1 up to the maximum
 * zoom) and pans it with one finger while zoomed. onLeftSide and onRightSide tell a pager whether
 * the image shows its left or right edge.
 */
public class TouchImageView extends ImageView {

	/** True when the left edge of the image is inside the view. */
	public boolean onLeftSide = true;
	/** True when the right edge of the image is inside the view. */
	public boolean onRightSide = true;

	private Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the fitted image, kept between 1 and maxScale by ScaleListener; 1 is the
	 * fitted, unzoomed image.
	 */
	private float saveScale = 1f;
	/**
	 * Upper zoom limit. A new value from setMaxZoom takes effect at the next scale step, which
	 * also pulls a larger current zoom down to it.
	 */
	private float maxScale = 3f;
	// Size of the view and of the drawable the last fit was made for, and the fitted image size.
	private int viewWidth, viewHeight, drawableWidth, drawableHeight;
	private float fitWidth, fitHeight;
	/**
	 * Last finger position; each pan step moves the image by the difference from it.
	 */
	private PointF last = new PointF();
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The MATRIX scale type makes the view draw with the matrix that fixTrans sets, instead of
		// scaling the image itself.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	public void setMaxZoom(float x) {
		maxScale = x;
	}

	/**
	 * True while the image is not zoomed, so a pager may take every swipe.
	 */
	public boolean pagerCanScroll() {
		// The exact comparison works because the lower clamp and onMeasure both assign exactly 1f.
		// A zoom that ends slightly above 1 still counts as zoomed.
		return saveScale == 1f;
	}

	/**
	 * Fits the image, centred, whenever the view or the drawable changes size. This resets the
	 * zoom.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable d = getDrawable();
		// With no drawable, or one without an intrinsic size, there is nothing to fit, and the
		// previous fit and matrix stay.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;
		// If the view and the drawable still have the sizes of the last fit, the user's zoom and
		// pan are kept, since measure runs many times.
		if (viewWidth == getMeasuredWidth() && viewHeight == getMeasuredHeight()
				&& drawableWidth == d.getIntrinsicWidth() && drawableHeight == d.getIntrinsicHeight())
			return;
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		drawableWidth = d.getIntrinsicWidth();
		drawableHeight = d.getIntrinsicHeight();

		// The smaller ratio makes the whole image fit. For example, a 1000x500 drawable in a
		// 500x500 view gives 0.5: a 500x250 image, centred by fixTrans with 125 pixels above and
		// below.
		float scale = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
		fitWidth = scale * drawableWidth;
		fitHeight = scale * drawableHeight;
		saveScale = 1f;
		// setScale replaces the whole matrix, which drops any earlier translation and zoom.
		matrix.setScale(scale, scale);
		fixTrans();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, pan events included, so it can start a pinch as
		// soon as a second finger lands.
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The drag goes on from the finger that stays down.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(index), event.getY(index));
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning pauses while a pinch is in progress, and it follows the first pointer's
			// position.
			if (!mScaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				last.set(event.getX(), event.getY());
				fixTrans();
			}
			break;
		}
		// Every event is consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * Keeps the image over the view: centred along a side where it is smaller than the view,
	 * otherwise with no gap at either edge. Then updates the side flags and the image matrix.
	 */
	private void fixTrans() {
		float[] m = new float[9];
		matrix.getValues(m);
		// Drawn size of the image; for example, a fitWidth of 500 at saveScale 2 gives 1000.
		float width = fitWidth * saveScale;
		float height = fitHeight * saveScale;
		float transX = fixedTrans(m[Matrix.MTRANS_X], viewWidth, width);
		float transY = fixedTrans(m[Matrix.MTRANS_Y], viewHeight, height);
		matrix.postTranslate(transX - m[Matrix.MTRANS_X], transY - m[Matrix.MTRANS_Y]);
		// One pixel of slack absorbs float rounding, so an image clamped to an edge still reports
		// that edge as shown.
		onLeftSide = transX >= -1;
		// For example, with a view of 500, a width of 1000 and a transX of -500, the sum is 500,
		// which is at most 501, so the right edge counts as shown.
		onRightSide = transX + width <= viewWidth + 1;
		setImageMatrix(matrix);
	}

	/**
	 * Translation for one axis. With a view of 500 and content of 1000, trans is clamped to
	 * between -500 and 0, so 30 becomes 0 and -700 becomes -500. Content of 400 always gives 50.
	 */
	private static float fixedTrans(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize)
			return (viewSize - contentSize) / 2;
		return Math.min(0, Math.max(viewSize - contentSize, trans));
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float factor = detector.getScaleFactor();
			float origScale = saveScale;
			// The pinch factor multiplies the current zoom. When the result would pass a limit,
			// the factor is recomputed so that saveScale lands exactly on the limit. For example,
			// saveScale 2.5 with factor 1.4 would give 3.5, so it becomes 3 with factor 1.2.
			saveScale *= factor;
			if (saveScale > maxScale) {
				saveScale = maxScale;
				factor = maxScale / origScale;
			} else if (saveScale < 1f) {
				saveScale = 1f;
				factor = 1f / origScale;
			}
			// Scaling about the focus point keeps the spot under the fingers in place before
			// fixTrans clamps the result.
			matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			fixTrans();
			return true;
		}
	}
}
