/*
 * Supplies labels for a month chart of 31 day slots: bottom labels only on day 1 and every tenth
 * day, and five value labels with the lowest one omitted. The graph type, "vote" by default,
 * decides how value labels read and how the top of the scale is rounded. Types other than "vote"
 * and "rank" get no value labels.
 */
package com.quavivel.kchartapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class MonthlyLabelsAdapter extends BaseLabelAdapter {
	private final int DEFAULT_MAX_VALUE = 4;
	private Context mContext;
	GraphValueFormatter formatter;
	GraphTextViewFactory textFactory ;

	public MonthlyLabelsAdapter(Context context) {
		super("vote");
		mContext = context;
		formatter = new GraphValueLabelFormatter();
		textFactory = new GraphTextViewFactory(mContext);
	}

	public MonthlyLabelsAdapter(Context context, String graphType) {
		super(graphType);
		mContext = context;
		formatter = new GraphValueLabelFormatter();
		textFactory = new GraphTextViewFactory(mContext);
	}

	@Override
	public View getValueLabelsView(int position, int fullValue) {
		// In rank mode the label at the last position gets a "No." prefix; position 0 returns null
		// in both known types.
		if(getGraphType().equalsIgnoreCase("rank")){
			if (position == 0)
				return null;
			else if (position == getValueLabelsAmount() - 1)
				return textFactory.generateTextView("No. "+formatter.format(fullValue));
			else
				return textFactory.generateTextView(formatter.format(fullValue));
		}
		else if(getGraphType().equalsIgnoreCase("vote")){
			if(position == 0)
				return null;
			else
				return textFactory.generateTextView(formatter.format(fullValue));
		}
		else{
			return null;
		}
	}

	@Override
	public View getBottomLabelsView(int position) {
		TextView view = null;
		// position is zero-based, so days 1, 10, 20 and 30 are labelled and the rest return null.
		int value = position + 1;
		if (value == 1 || (value % 10) == 0) {
			view = new TextView(mContext);
			view.setText(value + "");
			view.setTextColor(Color.BLACK);
			view.setTextSize(10);
		}
		return view;
	}

	@Override
	public int getBottomLabelsCount() {
		return 31;
	}

	//maxValue is rounded to a multiple of 4 so each of the 4 label steps is a whole quarter
	@Override
	public int getMaxValue(int[] values) {
		int max = 0;
		// Scans at most 31 values, then rounds up to a multiple of 4: a largest value of 13
		// becomes 16.
		if(getGraphType().equalsIgnoreCase("vote")) {
			if (values.length == 0)
				return DEFAULT_MAX_VALUE;
			for (int i = 0; i < getBottomLabelsCount(); i++) {
				max = Math.max(values[i], max);
				if (i + 1 == values.length)
					break;
			}
			if (max % DEFAULT_MAX_VALUE != 0) {
				max = (max / DEFAULT_MAX_VALUE + 1) * DEFAULT_MAX_VALUE;
			}
		}
		else if(getGraphType().equalsIgnoreCase("rank")){
			max = getMaxRank();
			// Rounds max - 1 up to a multiple of 4, so a getMaxRank() of 7 becomes 4 * 2 + 1 = 9
			// and each label step covers 2.
			if((max-1) % DEFAULT_MAX_VALUE != 0){
				max = ((max - 1) / DEFAULT_MAX_VALUE + 1) * DEFAULT_MAX_VALUE + 1;
			}
		}
		// All-zero data or an unknown type falls back to 4.
		if(max == 0){
			max = DEFAULT_MAX_VALUE;
		}
		return max;
	}

	@Override
	public int getValueLabelsAmount() {
		return 5;
	}

	private float getVoteLabelValue(int[] values, int position){
		return (float) getMaxValue(values) / (getValueLabelsAmount()-1) * position;
	}

	private float getRankLabelValue(int[] values, int position){
		// With max 9, position 4 gives 9 - 9 + 1 = 1.
		return getMaxValue(values) - getVoteLabelValue(values, position) + 1;
	}
}
