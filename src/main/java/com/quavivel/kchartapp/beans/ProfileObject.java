/*
 * getChildInfos returns the stored list itself, so sections are added by changing that list; there
 * is no setter to replace it.
 */
package com.quavivel.kchartapp.beans;

import java.util.ArrayList;

/**
 * The sections of the profile screen; the list exists from the start.
 */
public class ProfileObject {

	private ArrayList<ChildInfo> childInfos = new ArrayList<ChildInfo>();

	public ArrayList<ChildInfo> getChildInfos() {
		return childInfos;
	}
}
