/*
 * Names a navigation target with a route string, a category title and a category number. It is
 * Serializable.
 */
package com.quavivel.kchartapp.beans;

import java.io.Serializable;

public class Navi implements Serializable 
{

	/**
	 * how to access to the category
	 */
	private String navi;
	/**
	 * category title
	 */
	private String category;
	/**
	 * Both constructors leave this at 0; only setCategoryno changes it. Rank.toNavi sets it.
	 */
	private int categoryno = 0;

	public Navi(){

	}
	
	public Navi(String navi, String category){
		this.navi = navi;
		this.category = category;
	}


	public int getCategoryno() {
		return categoryno;
	}
	public void setCategoryno(int categoryno) {
		this.categoryno = categoryno;
	}
	public String getNavi() {
		return navi;
	}
	public void setNavi(String navi) {
		this.navi = navi;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
}
