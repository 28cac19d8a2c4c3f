/*
 * Holds one age choice for a selectable list: a display string, its index, and a selected flag. A
 * new Age starts unselected (false) until setSelect is called. It is Serializable.
 */
package com.quavivel.kchartapp.beans;

import java.io.Serializable;

public class Age implements Serializable{

	/**
	 * Age name
	 */
	private String age;
	/**
	 * selected or not
	 */
	private boolean select;
	/**
	 * Index of age
	 */
	private int index;

	public Age(String age, int index){
		this.age = age;
		this.index = index;
	}

	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public void setSelect(boolean select){
		this.select = select;
	}
	public boolean isSelected(){
		return select;
	}

	public int getIndex(){
		return index;
	}

	public void setIndex(int index){
		this.index = index;
	}

}
