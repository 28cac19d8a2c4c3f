/*
 * A mutable holder whose values arrive through setters. It is Serializable so that it can be
 * serialized as part of RankItem; only profile, category, title and condition can be read back.
 */
package com.quavivel.kchartapp.beans;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The fields of a home ranking item; category is the category number and profile the profile id.
 */
public class Field implements Serializable{

	private int profile;
	private int category;
	private String title;
	private int rank;
	private int vote_count;
	/**
	 * java.sql.Timestamp is Serializable, so this field does not stop the item from being
	 * serialized.
	 */
	private Timestamp rel_date;
	/**
	 * "up", "down" or other
	 */
	private String condition;

	public int getProfile() {
		return profile;
	}
	public void setProfile(int profile) {
		this.profile = profile;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public void setVote_count(int vote_count) {
		this.vote_count = vote_count;
	}
	public void setRel_date(Timestamp rel_date) {
		this.rel_date = rel_date;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
}
