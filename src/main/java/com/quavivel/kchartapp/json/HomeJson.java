/*
 * Holds the home answer's ranks, categories, news and publication fields, filled by setters and
 * read back by getters. getNaviList builds the menu entries from the ranks list alone, calling
 * each Rank's toNavi.
 */
package com.quavivel.kchartapp.json;

import java.io.Serializable;
import java.util.ArrayList;

import com.quavivel.kchartapp.beans.Category;
import com.quavivel.kchartapp.beans.Navi;
import com.quavivel.kchartapp.beans.News;
import com.quavivel.kchartapp.beans.Rank;

/**
 * The home answer: rankings, categories, news and when they were published. Serializable because
 * it travels as an extra, so everything it holds is Serializable too.
 */
public class HomeJson implements Serializable{

	private ArrayList<Rank> ranks;
	private ArrayList<Category> categories;
	private String published;
	private int published_ago;
	private ArrayList<News> news;

	public ArrayList<Rank> getRanks() {
		return ranks;
	}
	public void setRanks(ArrayList<Rank> ranks) {
		this.ranks = ranks;
	}
	public ArrayList<Category> getCategories() {
		return categories;
	}
	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}
	public void setPublised(String published) {
		this.published = published;
	}
	public int getPublished_ago() {
		return published_ago;
	}
	public void setPublished_ago(int published_ago) {
		this.published_ago = published_ago;
	}
	public ArrayList<News> getNews() {
		return news;
	}
	public void setNews(ArrayList<News> news) {
		this.news = news;
	}

	/**
	 * One "rank" Navi per rank group, in the order of the ranks.
	 */
	public ArrayList<Navi> getNaviList() {
		// A new list is built on every call, so callers may change it without touching ranks.
		ArrayList<Navi> naviList = new ArrayList<Navi>();
		// Throws NullPointerException when ranks was never set; an empty ranks list gives an empty
		// result.
		for(Rank rank : ranks){
			naviList.add(rank.toNavi());
		}
		return naviList;
	}
}
