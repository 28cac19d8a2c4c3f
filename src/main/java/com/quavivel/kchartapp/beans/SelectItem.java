/*
 * Pairs a display name and an optional string id with a selected flag, for use in selectable
 * lists. It is Serializable.
 */
package com.quavivel.kchartapp.beans;

import java.io.Serializable;

public class SelectItem implements Serializable {

	private String name;
	private boolean select;
	private String idString;

	/**
	 * idString stays null here, so getId returns null unless setId is called.
	 */
	public SelectItem(String name, boolean select){
		this.name = name;
		this.select = select;
	}
	
	/**
	 * Note the argument order: the id comes first, then the name.
	 */
	public SelectItem( String idString, String name, boolean select){
		this.name = name;
		this.select = select;
		this.idString = idString;
	}

	public String getName() {
		return name;
	}
	
	public String getId() {
		return idString;
	}
	
	public void setId(String idString) {
		this.idString = idString;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setSelect(boolean select){
		this.select = select;
	}
	public boolean isSelected(){
		return select;
	}
	
	@Override
	public String toString(){
		// There is no separator after "name". For example, id "3", name "A" and selected true
		// print as "ID: 3, nameA selected: true".
		return "ID: " + idString + ", name" + name + " selected: " + select;
	}
}
