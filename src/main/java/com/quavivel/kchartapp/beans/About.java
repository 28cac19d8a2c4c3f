package com.quavivel.kchartapp.beans;

import java.io.Serializable;

/**
 * Serializable holder for one entry; the fields are public and read or written directly.
 */
public class About implements Serializable {

	/**
	 * Title
	 */
	public String Title;
	/**
	 * Contents
	 */
	public String Content;
	/**
	 * published date
	 */
	public String published;
	/**
	 * When adjust of height of each item, use this field
	 */
	public double height;


	/**
	 * With this constructor published stays null; height starts at 0 in both constructors.
	 */
	public About(String Title, String Content) {
		this.Title = Title;
		this.Content = Content;
		height = 0;
	}

	public About(String Title, String Content, String published) {
		this.Title = Title;
		this.Content = Content;
		this.published = published;
		height = 0;
	}

}
