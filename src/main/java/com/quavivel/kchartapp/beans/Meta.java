/*
 * A mutable paging holder filled through setters; of its five values, only next can be read back.
 */
package com.quavivel.kchartapp.beans;

/**
 * Paging block of a list answer; next is the relative URL of the next page, or null / "null" on
 * the last one.
 */
public class Meta {

	private int limit;
	private String next;
	private int offset;
	private String previous;
	private int total_count;

	public void setLimit(int limit) {
		this.limit = limit;
	}
	/**
	 * Returns the text as stored, with no check here against null or "null"; callers have to make
	 * that check themselves.
	 */
	public String getNext() {
		return next;
	}
	public void setNext(String next) {
		this.next = next;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	public void setPrevious(String previous) {
		this.previous = previous;
	}
	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}
}
