/*
 * Plain Serializable bean for one vote-screen row, read and written only through its accessors. A
 * new Vote starts with id and rank 0, both flags false and the strings null. getId and getItemId
 * read the same id field, so setId changes both at once.
 */
package com.quavivel.kchartapp.beans;

import java.io.Serializable;

/**
 * One row of the vote screen: a category and the profile chosen in it. id is that profile id
 * (-1 when nothing is chosen); getItemId returns the same id, the one sent with the vote.
 */
public class Vote implements Serializable{

	String category;
	int categoryno;
	String title;
	int id;
	int rank;
	boolean selected;
	boolean hide;

	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public int getCategoryno() {
		return categoryno;
	}
	public void setCategoryno(int categoryno) {
		this.categoryno = categoryno;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getItemId() {
		return id;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public void setHide(boolean hide) {
		this.hide = hide;
	}
}
