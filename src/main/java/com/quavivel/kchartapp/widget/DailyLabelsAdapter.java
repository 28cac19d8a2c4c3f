/*
 * Supplies labels and scaling for a 25-point graph in either "vote" or "rank" mode. The container
 * calls getMaxValue to fix the scale and then asks for one view per value label and per bottom
 * label. Both modes round the maximum so that the range splits into four equal steps.
 */
package com.quavivel.kchartapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class DailyLabelsAdapter extends BaseLabelAdapter {
	private Context mContext;
	GraphValueFormatter formatter;
	GraphTextViewFactory textFactory;
	/**
	 * Fallback scale used when there are no values or the maximum works out to zero.
	 */
	private final int DEFAULT_MAX_VALUE = 4;

	public DailyLabelsAdapter(Context context) {
		super("vote");
		mContext = context;
		formatter = new GraphValueLabelFormatter();
		textFactory = new GraphTextViewFactory(mContext);
	}
	
	public DailyLabelsAdapter(Context context, String graphType) {
		super(graphType);
		mContext = context;
		formatter = new GraphValueLabelFormatter();
		textFactory = new GraphTextViewFactory(mContext);
	}

	@Override
	public View getValueLabelsView(int position, int value) {
		// Position 0 is the bottom label; it is hidden in both modes, and any other graph type
		// gets no labels.
		if(getGraphType().equalsIgnoreCase("rank")){
			if (position == 0)
				return null;
			// The top label in rank mode carries a "No. " prefix, because it marks the best rank.
			if(position == getValueLabelsAmount()-1){
				return textFactory.generateTextView("No. "+formatter.format(value));
			}
			return textFactory.generateTextView(formatter.format(value));

		}else if(getGraphType().equalsIgnoreCase("vote")){
			if (position == 0)
				return null;
			return textFactory.generateTextView(formatter.format(value));
		}
		return null;
	}

	@Override
	public View getBottomLabelsView(int position) {
		TextView tv = null;
		// Only every sixth of the 25 positions gets a label (0, 6, 12, 18, 24); the container
		// skips the null views returned for the rest.
		if (position % 6 == 0) {
			tv = new TextView(mContext);
			tv.setText("" + position);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(10.0f);
		}
		return tv;
	}

	public int getBottomLabelsCount() {
		return 25;
	}

	public int getMaxValue(int[] values) {
		int max = 0;

		// In vote mode the scan covers at most the first 25 values and stops early at the end of a
		// shorter array. The maximum is then rounded up to a multiple of 4, so 13 becomes 16.
		if(getGraphType().equalsIgnoreCase("vote")){
			if (values.length == 0)
				return DEFAULT_MAX_VALUE;

			for (int i = 0; i < getBottomLabelsCount(); i++) {
				max = Math.max(values[i], max);
				if (i + 1 == values.length)
					break;
			}
			if (max % 4 != 0)
				max = (max / 4 + 1) * 4;

		}else if(getGraphType().equalsIgnoreCase("rank")){
			// In rank mode the max rank is raised so that max-1 is a multiple of 4, so 7 becomes
			// 9; a max rank of 0 gives (-1)/4 = 0 in Java, so it becomes 5.
			max = getMaxRank();
			if((max-1) %4 !=0)
				max = ((max - 1) / 4 + 1) * 4 +1 ;
		}

		if (max == 0)
			max = DEFAULT_MAX_VALUE;

		return max;
	}

	public int getValueLabelsAmount() {
		return 5;
	}
	
	
	/**
	 * Splits the maximum into four equal steps, so a maximum of 16 at position 2 gives 8.
	 */
	private float getVoteLabelValue(int[] values, int position){
		float labelDivisionValue = ((float)getMaxValue(values)) / (float)(getValueLabelsAmount() - 1);
		return labelDivisionValue * position;
	}
	
	/**
	 * Turns the step value into a rank counted from the top; a maximum of 9 at position 1 gives 9
	 * - 2.25 + 1 = 7.75.
	 */
	private float getRankLabelValue(int[] values, int position){
		return getMaxValue(values) - getVoteLabelValue(values, position) + 1;
	}
}
