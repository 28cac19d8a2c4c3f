package com.quavivel.kchartapp.beans;

import java.io.Serializable;

/**
 * The fields are package-private and have no accessors, so only this package can read or set them.
 */
public class VoteCategory implements Serializable{

	String category;
	int categoryno;
	String title;
	int id;
}
