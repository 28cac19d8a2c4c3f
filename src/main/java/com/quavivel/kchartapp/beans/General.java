/*
 * Pairs a text entry with a selected flag and an optional string id, for use in selectable lists.
 * It is Serializable.
 */
package com.quavivel.kchartapp.beans;

import java.io.Serializable;

public class General implements Serializable{

	/**
	 * General content
	 */
	private String general;
	/**
	 * selected or not
	 */
	private boolean select;

	/**
	 * The constructor leaves this null; only setId gives it a value.
	 */
	private String id; 

	public General(String general, boolean select){
		this.general = general;
		this.select = select;
	}

	public String getGeneral() {
		return general;
	}
	public void setGeneral(String general) {
		this.general = general;
	}
	public void setSelect(boolean select){
		this.select = select;
	}
	public boolean isSelected(){
		return select;
	}

	public void setId(String id){
		this.id = id;
	}

	public String getId(){
		return id;
	}
}
