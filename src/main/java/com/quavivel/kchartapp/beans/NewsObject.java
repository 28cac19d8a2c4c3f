/*
 * A subclass that adds no fields, so anything that accepts a News accepts it directly.
 */
package com.quavivel.kchartapp.beans;

/**
 * A news list item; it has the same fields as News.
 */
public class NewsObject extends News {

	/**
	 * Returns this item itself as the News shown by the news detail.
	 */
	public News toNews(){
		return this;
	}
}
