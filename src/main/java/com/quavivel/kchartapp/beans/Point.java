/*
 * Holds a single int, y, which can be read but has no setter or constructor argument.
 */
package com.quavivel.kchartapp.beans;

/**
 * A value to plot; only y is used.
 */
public class Point {

	private int y;

	public int getY() {
		return y;
	}
}
