/*
 * Pairs a location name, fixed at construction, with a selection flag that can be toggled; being
 * Serializable lets a list of them be put into a Bundle.
 */
package com.quavivel.kchartapp.beans;

import java.io.Serializable;

/**
 * Serializable; select starts false until setSelect is called.
 */
public class Location implements Serializable{

	/**
	 * Location name
	 */
	private String location;
	/**
	 * selected or not
	 */
	private boolean select;

	public Location(String location){
		this.location = location;
	}

	public String getLocation() {
		return location;
	}
	public void setSelect(boolean select){
		this.select = select;
	}
	public boolean isSelected(){
		return select;
	}
}
