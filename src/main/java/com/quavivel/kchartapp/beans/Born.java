/*
 * A plain holder for a picked date; the setters store values without checking ranges, so a month
 * of 13 is kept as given.
 */
package com.quavivel.kchartapp.beans;

/**
 * A birth date picked in the date selector: year, month (1-12) and day of month.
 */
public class Born {

	private int year;
	private int month;
	private int date;

	public void setYear(int year) {
		this.year = year;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public void setDate(int date) {
		this.date = date;
	}
}
