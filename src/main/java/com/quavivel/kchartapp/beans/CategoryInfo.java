/*
 * A mutable Serializable holder for one category: its number, its name, a list of profile image
 * strings, and the selected entry's title, id, rank and template. It has no constructor, so every
 * field starts as null or 0 until its setter is called.
 */
package com.quavivel.kchartapp.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryInfo implements Serializable{

	private int categoryno;
	/**
	 * Category
	 */
	private String category;
	/**
	 * 프로필 이미지 목록
	 */
	private ArrayList<String> profiles;

	/**
	 * Null until setSelecteTitle is called; the name is spelled this way in both of its accessors.
	 */
	private String selecteTitle;

	/**
	 * The selected winner id 
	 */
	private int selectedId;
	/**
	 * Rank of selected Winner
	 */
	private int selectedRank;

	public int getSelectedRank() {
		return selectedRank;
	}

	public void setSelectedRank(int selectedRank) {
		this.selectedRank = selectedRank;
	}

	public int getSelectedId() {
		return selectedId;
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}

	public String getSelecteTitle() {
		return selecteTitle;
	}

	public void setSelecteTitle(String selecteTitle) {
		this.selecteTitle = selecteTitle;
	}

	public int getCategoryno() {
		return categoryno;
	}
	public void setCategoryno(int categoryno) {
		this.categoryno = categoryno;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it are seen by this object.
	 */
	public ArrayList<String> getProfiles() {
		return profiles;
	}

	public void setProfiles(ArrayList<String> profiles) {
		this.profiles = profiles;
	}

	/**
	 * Declared after the other fields and getters, but it is an ordinary instance field like them.
	 */
	private String template;
	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}
}
