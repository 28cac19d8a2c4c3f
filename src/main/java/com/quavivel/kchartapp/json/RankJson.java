/*
 * Carries a page of ranking rows as a Meta paging block and a RankObject list. Both are stored and
 * returned as given, and are null until their setters run.
 */
package com.quavivel.kchartapp.json;

import java.util.ArrayList;

import com.quavivel.kchartapp.beans.RankObject;
import com.quavivel.kchartapp.beans.Meta;

/**
 * One page of ranking rows: paging block and items.
 */
public class RankJson {

	private Meta meta;
	private ArrayList<RankObject> ranks;

	public Meta getMeta() {
		return meta;
	}
	public void setMeta(Meta meta) {
		this.meta = meta;
	}
	public ArrayList<RankObject> getRanks() {
		return ranks;
	}
	public void setRanks(ArrayList<RankObject> ranks) {
		this.ranks = ranks;
	}
}
