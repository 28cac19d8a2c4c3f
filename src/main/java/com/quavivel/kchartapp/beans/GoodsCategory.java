/*
 * Holds a goods category's id, name, resource URI and two timestamps. It is neither Serializable
 * nor Parcelable, so it cannot be put into a Bundle as it is.
 */
package com.quavivel.kchartapp.beans;

import java.sql.Timestamp;

/**
 * A goods category; category is its name.
 */
public class GoodsCategory {

	private String category;
	private String id;
	private Timestamp pub_date;
	private String resource_uri;
	private Timestamp update_date;

	public GoodsCategory(){

	}

	/**
	 * Sets only the id and the name; the dates and the URI stay null.
	 */
	public GoodsCategory(String id, String category){
		this.id = id;
		this.category = category;
	}

	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setPub_date(Timestamp pub_date) {
		this.pub_date = pub_date;
	}
	public void setResource_uri(String resource_uri) {
		this.resource_uri = resource_uri;
	}
	public void setUpdate_date(Timestamp update_date) {
		this.update_date = update_date;
	}
}
