/*
 * Groups a ranking list of RankItem entries under a category name, and can turn itself into a Navi
 * that points to that ranking. It is Serializable.
 */
package com.quavivel.kchartapp.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class Rank implements Serializable {

	/**
	 * Category name
	 */
	private String category;
	/**
	 * Rank info
	 * @see RankItem
	 */
	private ArrayList<RankItem> rank = new ArrayList<RankItem>();

	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public ArrayList<RankItem> getRank() {
		return rank;
	}
	public void setRank(ArrayList<RankItem> rank) {
		this.rank = rank;
	}

	/**
	 * Builds a "rank" Navi and takes its category number from the first item's fields. An empty
	 * list makes get(0) throw IndexOutOfBoundsException, and a list set to null throws
	 * NullPointerException.
	 */
	public Navi toNavi(){
		Navi navi = new Navi();
		navi.setNavi("rank");
		navi.setCategory(category);
		navi.setCategoryno(this.rank.get(0).getFields().getCategory());
		return navi;
	}
}
