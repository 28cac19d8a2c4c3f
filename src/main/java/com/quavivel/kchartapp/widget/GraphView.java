/*
 * Draws an int series as dots over a translucent filled area above an L-shaped axis, scaled to the
 * size taken from the measure specs. Callers set values, maxValue and the bottom label count
 * before the first draw. onDraw reads these through the get*Position helpers, which map an index
 * and its value to pixels inside a margin of dotSize. drawDots paints the dots and also rebuilds
 * the fill path that fillArea paints, so it must run before fillArea. The increasing flag switches
 * the y mapping between a zero-based scale with 0 at the bottom and a one-based scale with 1 at
 * the top.
 */
package com.quavivel.kchartapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class GraphView extends View {
	private final int DEFAULT_AXIS_COLOR = 0xff333333;
	private final int DEFAULT_DOT_COLOR = 0xffff5078;
	private final int DEFAULT_LINE_COLOR = 0xffff5078;
	private final int DEFAULT_FILL_COLOR = 0x77ff5078;
	private int axisColor, dotColor, lineColor, fillColor;
	// === values ===//
	private boolean increasing = true;
	private int maxValue;
	private int bottomLabelsAmount;
	private int[] values;
	private boolean test = false;

	// === draw components ===//
	private Paint axisPaint = new Paint();
	private Paint dotPaint = new Paint();
	private Paint linePaint = new Paint();
	private Paint fillPaint = new Paint();
	private Path linePath = new Path();
	private Path fillPath = new Path();

	// === measures ===//
	private float dotSize = 2.5f;
	private float width, height;

	private Context mContext;

	public GraphView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		axisColor = DEFAULT_AXIS_COLOR;
		dotColor = DEFAULT_DOT_COLOR;
		lineColor = DEFAULT_LINE_COLOR;
		fillColor = DEFAULT_FILL_COLOR;
		preparePaints();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
	}

	@Override
	public void onDraw(Canvas canvas) {
		drawBaseLine(canvas);
		drawDots(canvas);
		if (test) {
			drawDevidingLines(canvas);
		}
		drawDots(canvas);

		fillArea(canvas);


		setDrawingCacheEnabled(true);
	}

	private void preparePaints() {
		axisPaint.setAntiAlias(true);
		axisPaint.setColor(axisColor);
		axisPaint.setStrokeWidth(1f);
		axisPaint.setStrokeCap(Paint.Cap.ROUND);
		dotPaint.setAntiAlias(true);
		dotPaint.setColor(dotColor);
		dotPaint.setStyle(Paint.Style.FILL);
		linePaint.setAntiAlias(true);
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(dotSize);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStyle(Paint.Style.STROKE);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(fillColor);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	private void drawBaseLine(Canvas canvas) {
		canvas.drawLine(dotSize, dotSize, dotSize, getGraphHeight(), axisPaint);
		canvas.drawLine(dotSize, getGraphHeight() - 1, getGraphWidth(), getGraphHeight() - 1,
				axisPaint);
	}

	// === values ===//
	public float getXGapSize() {
		// Spreads the label count across the width so the first point sits at dotSize and the last
		// at getGraphWidth(); e.g. width 300 gives 297.5 - 2.5 = 295, and 6 labels give 59 px per
		// gap. Needs at least two labels.
		return (getGraphWidth() - dotSize) / (bottomLabelsAmount - 1);
	}

	/**
	 * Increasing uses maxValue gaps for values 0..maxValue; otherwise maxValue - 1 gaps for values
	 * 1..maxValue. With height 200 (graph height 197.5) and maxValue 5, the gaps are 195 / 5 = 39
	 * and 195 / 4 = 48.75 px.
	 */
	public float getYGapSize() {
		if (isIncreasing())
			return (getGraphHeight() - dotSize) / maxValue;
		else
			return (getGraphHeight() - dotSize) / (maxValue - 1);
	}

	public float getXPosition(int position) {
		float xPosition = getXGapSize() * position + dotSize;

		return xPosition;
	}

	/**
	 * Increasing: value 5 of max 5 lands at 197.5 - 39 * 5 = 2.5, the top margin, and 0 lands on
	 * the bottom. Otherwise value 1 lands at dotSize and value 5 at 2.5 + 48.75 * 4 = 197.5.
	 */
	public float getYPosition(int position) {
		float yPosition;
		if (isIncreasing())
			yPosition = getGraphHeight() - getYGapSize() * values[position];
		else
			yPosition = dotSize + getYGapSize() * (values[position] - 1);

		return yPosition;
	}

	private void drawDots(Canvas canvas) {
		int i;
		// Both paths are rebuilt from the bottom-left corner on every call, so the fill is closed
		// against the x-axis and holds no earlier outline.
		linePath.reset();
		fillPath.reset();
		linePath.moveTo(dotSize, getGraphHeight() - 1);
		fillPath.moveTo(dotSize, getGraphHeight() - 1);
		// Runs only as far as both the label count and values reach, so extra values are ignored
		// and an empty array plots nothing.
		for (i = 0; i < bottomLabelsAmount; i++) {
			if (values.length == 0)
				break;
			canvas.drawCircle(getXPosition(i), getYPosition(i), dotSize, dotPaint);

			fillPath.lineTo(getXPosition(i), getYPosition(i));
			if (i == 0)
				linePath.moveTo(getXPosition(i), getYPosition(i));
			else
				linePath.lineTo(getXPosition(i), getYPosition(i));

			if (i + 1 >= values.length)
				break;
			
		}

		// i is now the last plotted index after a break, or the label count if the loop ran out;
		// the fill drops to the x-axis at that x to close its area.
		linePath.moveTo(getXPosition(i), getGraphHeight() - 1);
		fillPath.lineTo(getXPosition(i), getGraphHeight() - 1);
	}

	private void drawLines(Canvas canvas) {
		canvas.drawPath(linePath, linePaint);
	}

	private void fillArea(Canvas canvas) {
		canvas.drawPath(fillPath, fillPaint);
	}

	public boolean isIncreasing() {
		return increasing;
	}

	public void setIncreasing(boolean increasing) {
		this.increasing = increasing;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public int getBottomLabelsCount() {
		return bottomLabelsAmount;
	}

	public void setBottomLabelsCount(int bottomLabelsAmount) {
		this.bottomLabelsAmount = bottomLabelsAmount;
	}

	public void setValues(int[] values) {
		this.values = values;
	}

	private void drawDevidingLines(Canvas canvas) {
		int lineCount = 4;
		for (int i = 0; i < lineCount; i++) {
			// Places lines at 0, 1/4, 2/4 and 3/4 of the span below the top margin; the x-axis
			// covers the bottom.
			float tmpHeight = (getGraphHeight() - dotSize) * i / lineCount + dotSize;
			canvas.drawLine(0.0f, tmpHeight, getGraphWidth(), tmpHeight, axisPaint);
		}
	}

	private float getGraphWidth() {
		// Keeps a dotSize margin on the right and bottom, so a dot of radius 2.5 at the last x,
		// width - 2.5, still ends at the view edge.
		return width - dotSize;
	}

	private float getGraphHeight() {
		return height - dotSize;
	}
}
