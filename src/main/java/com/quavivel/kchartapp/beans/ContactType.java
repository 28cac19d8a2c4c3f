/*
 * Pairs a contact type name, fixed at construction, with a selection flag that can be changed any
 * number of times.
 */
package com.quavivel.kchartapp.beans;

import java.io.Serializable;

/**
 * Serializable; select starts false until setSelect is called.
 */
public class ContactType implements Serializable{

	/**
	 * Contact type name
	 */
	private String type;
	/**
	 * selected or not
	 */
	private boolean select;

	public ContactType(String type){
		this.type = type;
	}

	public String getType() {
		return type;
	}
	public void setSelect(boolean select){
		this.select = select;
	}
	public boolean isSelected(){
		return select;
	}
}
