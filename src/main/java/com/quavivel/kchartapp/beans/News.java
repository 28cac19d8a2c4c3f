/*
 * A mutable news holder filled through setters. The detail screen reads its title, release date,
 * thumbnail and content, while id, pub_date, update_date and resource_uri can only be written.
 */
package com.quavivel.kchartapp.beans;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One news item; Serializable because HomeJson travels as a Serializable extra.
 */
public class News implements Serializable{

	/**
	 * The id is text here, unlike the int id of Link and Movie.
	 */
	private String id;
	private String title;
	private String content;
	private String image_thumbnail;
	/**
	 * rel_date, not pub_date, is the date the detail screen shows.
	 */
	private Timestamp rel_date;
	private Timestamp pub_date;
	private Timestamp update_date;
	private String resource_uri;

	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImage_thumbnail() {
		return image_thumbnail;
	}
	public void setImage_thumbnail(String image_thumbnail) {
		this.image_thumbnail = image_thumbnail;
	}
	public Timestamp getRel_date() {
		return rel_date;
	}
	public void setRel_date(Timestamp rel_date) {
		this.rel_date = rel_date;
	}
	public void setPub_date(Timestamp pub_date) {
		this.pub_date = pub_date;
	}
	public void setUpdate_date(Timestamp update_date) {
		this.update_date = update_date;
	}
	public void setResource_uri(String resource_uri) {
		this.resource_uri = resource_uri;
	}
}
