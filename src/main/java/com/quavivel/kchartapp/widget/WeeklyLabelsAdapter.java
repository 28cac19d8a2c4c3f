/*
 * Builds the labels and the axis maximum for a chart with seven day columns, following either
 * "vote" or "rank" rules depending on the graph type given to the constructor. The one-argument
 * constructor uses "vote". Value labels are formatted numbers made into views by a text view
 * factory, and bottom labels are small black day-name TextViews.
 */
package com.quavivel.kchartapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class WeeklyLabelsAdapter extends BaseLabelAdapter {
	
	private Context mContext;
	GraphValueFormatter formatter;
	GraphTextViewFactory textFactory;
	
	private final int DEFAULT_MAX_VALUE = 4;
	/**
	 * Indexed directly by bottom-label position, so it must stay seven long to match
	 * getBottomLabelsCount.
	 */
	private String[] bottomLabels = {"日", "月", "火", "水", "木", "金", "土"};

	
	public WeeklyLabelsAdapter(Context context) {
		super("vote");
		mContext = context;
		formatter = new GraphValueLabelFormatter();
		textFactory = new GraphTextViewFactory(mContext);
	}
	
	public WeeklyLabelsAdapter(Context context, String graphType) {
		super(graphType);
		mContext = context;
		formatter = new GraphValueLabelFormatter();
		textFactory = new GraphTextViewFactory(mContext);

	}
	@Override
	public View getValueLabelsView(int position, int value) {
		// Rank labels skip position 0 and prefix the last position (4) with "No. ". Any other
		// graph type gets no label.
		if (getGraphType().equalsIgnoreCase("rank")) {
			if (position == 0) return null;
			else {
				if (position == getValueLabelsAmount() - 1) {
					return textFactory.generateTextView("No. " +  formatter.format(value));
				} else {
					return textFactory.generateTextView(formatter.format(value));
				}
			}
		} else if (getGraphType().equalsIgnoreCase("vote")) {
			if (position == 0) return null;
			else return textFactory.generateTextView(formatter.format(value));
		} else return null;
	}

	@Override
	public View getBottomLabelsView(int position) {

		TextView tv = new TextView(mContext);
		tv.setText(bottomLabels[position]);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(10f);
		
		return tv;
	}

	@Override
	public int getBottomLabelsCount() {
		return 7;
	}

	@Override
	public int getMaxValue(int[] values) {
		int max = 0;
		// Vote max rounds up to a multiple of 4, so 5 becomes 8. At most seven entries are read,
		// and a shorter array ends the scan early.
		if (getGraphType().equalsIgnoreCase("vote")) {
			if (values.length == 0) return DEFAULT_MAX_VALUE;
			for (int i = 0 ; i < getBottomLabelsCount(); i ++) {
				max = Math.max(values[i], max);
				if (i + 1 == values.length){
					break;
				}
			}
			// round up to a multiple of DEFAULT_MAX_VALUE
			if (max % DEFAULT_MAX_VALUE != 0)
				max = (max/DEFAULT_MAX_VALUE + 1)*DEFAULT_MAX_VALUE;
		} else if (getGraphType().equalsIgnoreCase("rank")) {
			// Rounds so that max minus 1 is a multiple of 4, so 6 becomes 9.
			max = getMaxRank();
			if ((max - 1) % DEFAULT_MAX_VALUE != 0)
				max = ((max - 1)/DEFAULT_MAX_VALUE + 1)*DEFAULT_MAX_VALUE + 1;
		}
		// A zero maximum, from all-zero votes or an unrecognised type, falls back to 4.
		if (max == 0) return DEFAULT_MAX_VALUE;
		return max;
	}

	@Override
	public int getValueLabelsAmount() {
		return 5;
	}
	
	private float getVoteLabelValue (int[] values, int position) {
		// Spaces the five labels evenly, so a maximum of 8 gives 0, 2, 4, 6 and 8.
		return ( (float) getMaxValue(values) / (getValueLabelsAmount() - 1) ) * position;

	}

	private float getRankLabelValue(int[] values, int position) {
		// Inverts the vote spacing, so position 0 gives the maximum plus 1 and the last position
		// gives 1.
		return getMaxValue(values) - getVoteLabelValue(values, position) + 1 ;
	}
}
