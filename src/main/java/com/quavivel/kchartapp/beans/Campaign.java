/*
 * Holds a campaign's title, start and end times, image and point count; of these, only the title,
 * end time, image and points can be read back.
 */
package com.quavivel.kchartapp.beans;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One campaign row; Serializable because MyPageInfo holds a list of them.
 */
public class Campaign implements Serializable{

	private String title;
	private Timestamp start_date;
	private Timestamp end_date;
	private String image;
	private int point;

	public Campaign(){

	}

	/**
	 * This constructor leaves point at its default value of 0.
	 */
	public Campaign(String title, Timestamp start_date, Timestamp end_date, String image){
		this.title = title;
		this.start_date = start_date;
		this.end_date = end_date;
		this.image = image;
	}

	public String getTitle() {
		return title;
	}
	public Timestamp getEnd_date() {
		return end_date;
	}
	public String getImage() {
		return image;
	}
	public int getPoint() {
		return point;
	}
}
