package com.quavivel.kchartapp.widget;

/**
 * Rounds to a whole number with locale grouping separators, so 1234.6 becomes "1,235".
 */
public class GraphValueLabelFormatter implements GraphValueFormatter {

	public String format(float value) {
		return String.format("%,.0f", value);
	}
}
