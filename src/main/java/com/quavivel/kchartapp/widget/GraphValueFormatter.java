package com.quavivel.kchartapp.widget;

/**
 * Turns a graph value into the text shown on its label.
 */
public interface GraphValueFormatter {
	public String format(float value);
}
