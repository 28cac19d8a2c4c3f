/*
 * Holds one page of links. The setters store the Meta and the Link list as given, and the getters
 * hand back those same objects, so both are null until set.
 */
package com.quavivel.kchartapp.json;

import java.util.ArrayList;

import com.quavivel.kchartapp.beans.Link;
import com.quavivel.kchartapp.beans.Meta;

/**
 * One page of links: paging block and items.
 */
public class LinkJson {

	private Meta meta;
	private ArrayList<Link> links;

	public Meta getMeta() {
		return meta;
	}
	public void setMeta(Meta meta) {
		this.meta = meta;
	}
	public ArrayList<Link> getLinks() {
		return links;
	}
	public void setLinks(ArrayList<Link> links) {
		this.links = links;
	}
}
