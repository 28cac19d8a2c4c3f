/*
 * Carries a page of news as a Meta paging block and a NewsObject list stored under newss. Both
 * stay null until set and are returned as stored.
 */
package com.quavivel.kchartapp.json;

import java.util.ArrayList;

import com.quavivel.kchartapp.beans.NewsObject;
import com.quavivel.kchartapp.beans.Meta;

/**
 * One page of news: paging block and items.
 */
public class NewsJson {

	private Meta meta;
	private ArrayList<NewsObject> newss;

	public Meta getMeta() {
		return meta;
	}
	public void setMeta(Meta meta) {
		this.meta = meta;
	}
	public ArrayList<NewsObject> getNewss() {
		return newss;
	}
	public void setNewss(ArrayList<NewsObject> newss) {
		this.newss = newss;
	}
}
