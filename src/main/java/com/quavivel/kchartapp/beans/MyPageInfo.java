/*
 * Holds a user's profile page data: identity (pk, username, nickname, email), demographics (age
 * group, sex, area), counters for categories, votes and points, the join time, and lists of voted
 * categories and campaigns. It has no constructor and no logic. Every field starts at null or 0
 * and is filled only through its setter, and each getter returns the stored value as is. Because
 * it is Serializable, serializing it works only if the objects in both lists are serializable too.
 */
package com.quavivel.kchartapp.beans;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;

public class MyPageInfo implements Serializable{
	/**
	 * The key is kept as a String, unlike the int ids used in Goods and Photo.
	 */
	private String pk; 
	private String username; 
	private String nickname; 
	/**
	 * age_group is stored as an int, while sex and area are Strings.
	 */
	private int age_group; 
	private String sex; 
	private String email; 
	private String area; 
	private int category_count; 
	/**
	 * Setters store the caller's list reference, so later changes to that list show up here.
	 */
	private ArrayList<Category> voted_categories;
	private int today_vote_count; 
	private Timestamp date_joined;
	private ArrayList<Campaign> campaigns;
	private int point; 
	/**
	 * total_vote is kept apart from today_vote_count; neither is derived from the other or from
	 * voted_categories.
	 */
	private int total_vote;  

	public void setTotal_vote(int total_vote) {
		this.total_vote = total_vote;
	}

	public int getTotal_vote() {
		return total_vote;
	}

	public void setVotedCategories(ArrayList<Category> voted_categories) {
		this.voted_categories = voted_categories;
	}

	public ArrayList<Category> getVotedCategories(){
		return this.voted_categories;
	}

	public void setPoint(int point) {
		this.point = point;
	}
	
	public int getPoint() {
		return this.point;
	}

	public void setCampaigns(ArrayList<Campaign> campaigns) {
		this.campaigns = campaigns;
	}

	public ArrayList<Campaign> getCampaigns() {
		return this.campaigns;
	}

	public void setNickname(String nickname){
		this.nickname = nickname;
	}

	public String getNickname(){
		return this.nickname;
	}

	public void setUsername(String username){
		this.username = username;
	}
	
	public String getUsername(){
		return this.username;
	}
	
	public void setArea(String area){
		this.area = area;
	}

	public String getArea(){
		return this.area;
	}
	
	public void setSex(String sex){
		this.sex = sex;
	}
	
	public String getSex(){
		return this.sex;
	}
	
	public void setCategory_count(int category_count) {
		this.category_count = category_count;
	}

	public int getCategory_count() {
		return this.category_count;
	}

	public void setToday_vote_count(int today_vote_count) {
		this.today_vote_count = today_vote_count;
	}

	public int getToday_vote_count() {
		return this.today_vote_count;
	}

	public void setPk(String pk){
		this.pk = pk;
	}

	public String getPk(){
		return this.pk;
	}
	

	public void setDate_joined(Timestamp date_joined){
		this.date_joined = date_joined;
	}
	
	public Timestamp getDate_joined(){
		return this.date_joined;
	}
	
	public void setAge_group(int age_group){
		this.age_group = age_group;
	}

	public int getAge_group(){
		return this.age_group;
	}

	public void setEmail(String email){
		this.email = email;
	}
	
	public String getEmail(){
		return this.email;
	}
	
}
