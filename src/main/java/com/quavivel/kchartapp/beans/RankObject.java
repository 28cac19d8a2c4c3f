/*
 * A mutable row holder filled through setters. condition, id, rank, title and category can be read
 * back, while rel_date, resource_uri and vote_count can only be set. Unlike RankItem, it is not
 * Serializable, so it cannot be put into a Bundle as it is.
 */
package com.quavivel.kchartapp.beans;

import java.sql.Timestamp;

/**
 * One row of the ranking list; category is the category name, id the profile id as text.
 */
public class RankObject {

	private String condition;
	private String id;
	/**
	 * rank is a plain int, so an unset rank reads as 0.
	 */
	private int rank;
	private Timestamp rel_date;
	private String resource_uri;
	private String title;
	private int vote_count;
	private String category;

	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public void setRel_date(Timestamp rel_date) {
		this.rel_date = rel_date;
	}
	public void setResource_uri(String resource_uri) {
		this.resource_uri = resource_uri;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setVote_count(int vote_count) {
		this.vote_count = vote_count;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
}
