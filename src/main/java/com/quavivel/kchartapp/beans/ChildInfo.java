/*
 * Immutable: the constructor sets all four values and there are no setters, so a section's key,
 * title, type and size cannot change once it is built.
 */
package com.quavivel.kchartapp.beans;

/**
 * One section of the profile list: its key name, the string resource of its title, its column
 * type (KChartProfile.COL_*) and how many child rows it has.
 */
public class ChildInfo {

	private String name;
	private int resId;
	private int type;
	private int childCount;

	public ChildInfo(String name, int resId, int type, int childCount){
		this.name = name;
		this.resId = resId;
		this.type = type;
		this.childCount = childCount;
	}

	public String getName() {
		return name;
	}
	public int getResId() {
		return resId;
	}
	public int getType() {
		return type;
	}
	public int getChildCount() {
		return childCount;
	}
}
