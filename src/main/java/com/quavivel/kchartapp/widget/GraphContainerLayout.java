/*
 * Lays out a line graph with absolute positions: labels along the bottom, value labels down the
 * left side, and a GraphView in the padded area between them. Its size and paddings are captured
 * on the first onDraw, and that pass builds all children through init. The adapter must be set
 * before setValues or the first draw. The value labels are rounded to two leading digits and moved
 * up or down to match the rounded value, so each label sits at the height of the number it shows.
 */
package com.quavivel.kchartapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.util.CommonUtil;

public class GraphContainerLayout extends AbsoluteLayout {
	private Context mContext;
	private BaseLabelAdapter mAdapter;

	/**
	 * Shared with the adapter through setValues and read by every scale calculation.
	 */
	private int[] values;
	private GraphView graphView;
	/**
	 * Stays zero until the first onDraw, which reads the real size and then builds the children.
	 */
	private int width;
	private int height;
	private int leftPadding;
	private int bottomPadding;
	private int topPadding;
	private int rightPadding;
	private final int DEFAULT_BGCOLOR = 0x0fffffff;
	private final int DEFAULT_LEFT_PADDING_IN_DP = 35;
	private final int DEFAULT_BOTTOM_PADDING_IN_DP = 20;
	private final int DEFAULT_TOP_PADDING_IN_DP = 8;
	private final int DEFAULT_RIGHT_PADDING_IN_DP = 13;
	private final int DEFAULT_VALUE_LABEL_AMOUNT = 4;
	/**
	 * Inset in pixels that keeps the first and last points off the graph area's edges; every x and
	 * y mapping subtracts it.
	 */
	private float dotSize = 2.5f;
	private int valueLabelAmount;
	/**
	 * When true, init also adds debug markers at the graph's corners and at each data point.
	 */
	private boolean test = false;

	public GraphContainerLayout(Context context) {
		super(context);
		mContext = context;
	}

	public GraphContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * The bottom labels are added first, then the value labels, then any debug markers, and the
	 * graph last, so the graph is the topmost child. Without an adapter no child is added.
	 */
	public void init() {
		valueLabelAmount = DEFAULT_VALUE_LABEL_AMOUNT;

		if (mAdapter != null) {
			valueLabelAmount = mAdapter.getValueLabelsAmount();
			drawBottomLabels();
			drawValueLabels();

			if (test)
				drawTestLayout();
			drawGraph();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The layout is built once, at the first draw where both dimensions are still zero; later
		// size changes do not rebuild it.
		if (width == 0 && height == 0) {
			width = getWidth();
			height = getHeight();

			leftPadding = CommonUtil.toPixels(DEFAULT_LEFT_PADDING_IN_DP);
			bottomPadding = CommonUtil.toPixels(DEFAULT_BOTTOM_PADDING_IN_DP);
			topPadding = CommonUtil.toPixels(DEFAULT_TOP_PADDING_IN_DP);
			rightPadding = CommonUtil.toPixels(DEFAULT_RIGHT_PADDING_IN_DP);

			init();
		}
	}

	/**
	 * Nothing is drawn until values are set. In rank mode the labels show values counted down from
	 * the maximum rank.
	 */
	public void drawValueLabels() {
		if (values == null)
			return;

		for (int i = 0; i < valueLabelAmount; i++) {
			View v = null;
			if (mAdapter.getGraphType().equalsIgnoreCase("vote")) {
				// With a zero maximum only the top label is requested, because all the evenly
				// spaced values would be zero.
				if (mAdapter.getMaxValue(values) == 0) {
					if (mAdapter.getValueLabelsAmount() - 1 == i ) {
						v = mAdapter.getValueLabelsView(i, getResizedLabelValue(i));
					}
				} else {
					v = mAdapter.getValueLabelsView(i, getResizedLabelValue(i));
				}

			} else if (mAdapter.getGraphType().equalsIgnoreCase("rank")) {
				v = mAdapter.getValueLabelsView(i, getReversedLabelValue(i));
			}

			if (v != null) {
				int x = getValueLabelXPosition(v);
				int y = getValueLabelYPosition(i);
				AbsoluteLayout.LayoutParams absoluteParams = new AbsoluteLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						x, y);
				addView(v, absoluteParams);
			}
		}
	}

	/**
	 * One slot is asked for per bottom position; the adapter returns null to leave a slot empty.
	 */
	public void drawBottomLabels() {
		for (int i = 0; i < mAdapter.getBottomLabelsCount(); i++) {
			View v = mAdapter.getBottomLabelsView(i);
			if (v != null) {
				int x = getBottomLabelXPosition(i);
				int y = getBottomLabelYPosition(v);
				AbsoluteLayout.LayoutParams absoluteParams = new AbsoluteLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						x, y);
				addView(v, absoluteParams);
			}
		}
	}

	public int getBottomLabelXPosition(int position) {
		// This equals leftPadding + dotSize, the x of the first point.
		float leftXPosition = width - getGraphWidth() - rightPadding
				+ dotSize;
		// The count positions are spread over the graph width minus both dot insets, giving
		// count-1 gaps between them.
		float dotDivisionSpace = (getGraphWidth() - dotSize * 2)
				/ (((float) mAdapter.getBottomLabelsCount()) - 1);
		// The label is moved left by 5 dp so that its text starts just before its point.
		int x = (int) (leftXPosition + dotDivisionSpace * position - CommonUtil
				.toPixels(5));
		return x;
	}

	public int getBottomLabelYPosition(View v) {
		// The view is ignored; every bottom label gets the same y, the bottom edge of the graph
		// area inset by the dot size.
		int y = (int) (getGraphHeight() + topPadding - dotSize);
		return y;
	}

	public void setLabelAdapter(BaseLabelAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * Assumes a graph was already built, since graphView is assigned only in drawGraph.
	 */
	public void notifyDataSetChanged() {
		removeAllViews();
		init();
		graphView.invalidate();
	}

	/**
	 * The adapter must already be set, because the values are passed on to it.
	 */
	public void setValues(int[] values) {
		this.values = values;
		mAdapter.setValues(values);
	}

	/**
	 * Adds a 5 dp coloured square at (x, y), used as a debug marker.
	 */
	public void addTestLayout(int x, int y, int color) {
		LinearLayout l = new LinearLayout(mContext);

		l.setBackgroundColor(color);
		AbsoluteLayout.LayoutParams absoluteParams = new AbsoluteLayout.LayoutParams(
				CommonUtil.toPixels(5), CommonUtil.toPixels(5), x, y);
		addView(l, absoluteParams);
	}

	/**
	 * Adds a 10 sp text label at (x, y) for debugging; null text leaves it empty.
	 */
	public void addTestLabelLayout(int x, int y, int color, String text){
		TextView tv = new TextView(mContext);

		tv.setBackgroundColor(color);
		tv.setTextSize(10.0f);
		tv.setTextColor(Color.BLACK);
		if(!CommonUtil.checkNull(text))
			tv.setText(text);

		AbsoluteLayout.LayoutParams absoluteParams = new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, x, y);
		addView(tv, absoluteParams);
	}

	/**
	 * Mirrors the GraphView's point mapping in plain views, so that computed coordinates can be
	 * checked by eye.
	 */
	public void drawTestLayout(){
		// bottom start point
		float leftXPosition = width - getGraphWidth() - rightPadding
				+ dotSize;
		addTestLayout((int) leftXPosition, getBottomLabelYPosition(null),
				0xff192847);

		// top start point
		addTestLayout((int) leftXPosition, (int) (topPadding + dotSize),
				0x33ff0000);

		// bottom last point
		float dotDivisionSpace = (getGraphWidth() - dotSize * 2)
				/ (((float) mAdapter.getBottomLabelsCount()) - 1);
		// The last point is at gap index count-1, so with 25 labels that is 24 gaps from the left
		// point.
		int x = (int) (leftXPosition + dotDivisionSpace
				* (mAdapter.getBottomLabelsCount() - 1));
		addTestLayout(x, getBottomLabelYPosition(null), 0xffff0000);

		// draw other point

		// unit length
		float valueUnit = (getGraphHeight() - dotSize * 2)
				/ ((float) mAdapter.getMaxValue(values));
		int x2;
		int y2;
		String graphType = mAdapter.getGraphType();
		// Vote values rise from the bottom line, and rank values fall from the top padding, so
		// rank 1 sits near the top.
		for (int i = 0; i < values.length; i++) {
			x2 = (int) (leftXPosition + dotDivisionSpace * i);
			if (graphType.equalsIgnoreCase("vote")) {
				y2 = getBottomLabelYPosition(null)
						- (int) (values[i] * valueUnit);
			} else if (graphType.equalsIgnoreCase("rank")) {
				y2 = topPadding + (int) (values[i] * valueUnit);
			} else {
				y2 = 0;
			}
			addTestLabelLayout(x2, y2, 0xfffaed7d, values[i]+"");
		}
	}

	/**
	 * The GraphView gets the same bottom count and maximum the labels use, so its points line up
	 * with them.
	 */
	public void drawGraph() {
		graphView = new GraphView(mContext);
		if (graphView != null) {
			graphView.setBottomLabelsCount(mAdapter.getBottomLabelsCount());
			graphView.setMaxValue(mAdapter.getMaxValue(values));
			graphView.setValues(values);

			String graphType = mAdapter.getGraphType();
			// Rank graphs are drawn decreasing, so lower ranks sit higher; any other type keeps
			// the GraphView default.
			if (graphType.equalsIgnoreCase("rank")) {
				graphView.setIncreasing(false);
			} else if (graphType.equalsIgnoreCase("vote")) {
				graphView.setIncreasing(true);
			}

			// The graph fills the padded area, starting at (leftPadding, topPadding).
			AbsoluteLayout.LayoutParams absoluteParams = new AbsoluteLayout.LayoutParams(
					getGraphWidth(), getGraphHeight(), getGraphXPosition(),
					getGraphYPosition());
			addView(graphView, absoluteParams);

			graphView.invalidate();
		}
	}

	/**
	 * Every value label sits 3 px from the left; the 30 dp right-aligned text makes its text end
	 * near the graph.
	 */
	public int getValueLabelXPosition(View v) {
		int x = 3;
		return x;
	}

	public int getValueLabelYPosition(int position) {
		int y;
		// Despite its name, this is the bottom baseline; y decreases from here as the position
		// rises.
		float top = getGraphHeight() + topPadding - dotSize;
		// This float division needs valueLabelAmount above 1. With a graph height of 400 px and an
		// inset of 2.5 px the step is 395 / 4 = 98.75.
		float labelDivisionSpace = (getGraphHeight() - dotSize * 2)
				/ (valueLabelAmount - 1);
		int maxValue = mAdapter.getMaxValue(values);
		String graphType = mAdapter.getGraphType();
		// The 8 dp shift lifts each label so that its text is centred on its grid line instead of
		// hanging below it.
		int centerFixSize = CommonUtil.toPixels(8);
		if (graphType.equalsIgnoreCase("vote") && maxValue != 0) {
			float unit = (getGraphHeight() - dotSize * 2) / (float)maxValue;
			// The rounding offset, converted to pixels through unit, moves the label to the height
			// of its rounded value.
			y = (int) (top - position * labelDivisionSpace - getIncreasingResizeValue(position) * unit - centerFixSize);
		} else if (graphType.equalsIgnoreCase("rank") && maxValue != 0) {
			float unit = (getGraphHeight() - dotSize * 2) / (float)maxValue;
			y = (int) (top - position * labelDivisionSpace - getDecreasingResizeValue(position) * unit - centerFixSize);

		} else {
			// With a zero maximum no rounding offset applies, so the labels are evenly spaced.
			y = (int) (top - position * labelDivisionSpace - centerFixSize);
		}
		return y;
	}

	/**
	 * Area inside the left and right padding where the GraphView is placed.
	 */
	public int getGraphWidth() {
		return width - leftPadding - rightPadding;
	}

	/**
	 * Area inside the top and bottom padding where the GraphView is placed.
	 */
	public int getGraphHeight() {
		return height - bottomPadding - topPadding;
	}

	public int getGraphXPosition() {
		return leftPadding;
	}

	public int getGraphYPosition() {
		return topPadding;
	}

	// Offset that rounds a label value to its two leading digits
	public int getIncreasingResizeValue(int position) {
		if (position == mAdapter.getValueLabelsAmount() - 1)
			return 0;
		
		// The step divides by a fixed 4, not by the adapter's label count minus 1.
		int value = mAdapter.getMaxValue(values) / 4 * position;
		int newNum=0;
		int digit=getDigits(value);
		
		// Values up to two digits are left unchanged. A maximum of 1236 at position 1 gives 309,
		// which has three digits, so the rounding unit is 10; the remainder 9 is at least 5, so
		// the offset is +1 and the label becomes 310.
		if(digit>2){

			int roundingUnit=(int) Math.pow(10, digit-2);	

			int remainder=value%roundingUnit;
			if(remainder>=(roundingUnit/2)){
				newNum=roundingUnit-remainder;
			}else{
				newNum=remainder*(-1);
			}
		}

		return newNum;
	}

	/**
	 * Returns how much to subtract from a rank label's raw value; position 0 shows the maximum
	 * exactly.
	 */
	public int getDecreasingResizeValue(int position) {
		if (position == 0)
			return 0;
		int maxValue = mAdapter.getMaxValue(values);
		int value = maxValue - (maxValue / (mAdapter.getValueLabelsAmount() - 1)) * position;
		int newNum=0;
		int digit=getDigits(value);
		
		// The sign is flipped relative to the increasing case because the caller subtracts. A
		// maximum of 1237 at position 1 gives 928; the remainder 8 rounds up, the offset is -2,
		// and the label becomes 930.
		if(digit>2){

			int roundingUnit=(int) Math.pow(10, digit-2);	

			int remainder=value%roundingUnit;
			if(remainder>=(roundingUnit/2)){
				newNum=roundingUnit-remainder;
				newNum*=-1;
			}else{
				newNum=remainder;
			}
		}

		return newNum;
	}

	/**
	 * Evenly spaced raw value plus the rounding offset, so a maximum of 1236 at position 2 gives
	 * 618 + 2 = 620.
	 */
	public int getResizedLabelValue(int position) {
		return mAdapter.getMaxValue(values) / (mAdapter.getValueLabelsAmount() - 1) * position
				+ getIncreasingResizeValue(position);
	}
	
	/**
	 * Counts decimal digits by repeated division by 10, so 0 gives 1 and -123 gives 3.
	 */
	private int getDigits(int value){
		int digit=1;
		while (value/10!=0){
			digit++;
			value/=10;
		}
		return digit;
	}

	private int getReversedLabelValue(int position) {
		int value = 0;
		// The top label of a rank graph always reads 1, the best rank.
		if (position == mAdapter.getValueLabelsAmount() - 1) {
			return 1;
		}
		int maxValue = mAdapter.getMaxValue(values);
		// The value counts down from the maximum by equal steps and is then rounded to two leading
		// digits.
		value = maxValue - (maxValue / (mAdapter.getValueLabelsAmount() - 1)) * position ;
		return value - getDecreasingResizeValue(position);
	}
}
