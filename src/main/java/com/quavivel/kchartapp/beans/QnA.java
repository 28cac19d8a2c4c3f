package com.quavivel.kchartapp.beans;

import java.io.Serializable;

public class QnA implements Serializable{

	
	/**
	 * Question
	 */
	public String Question;
	/**
	 * Answer
	 */
	public String Answer;

	/**
	 * When adjust of height of each item, use this field
	 */
	public double height;

	/**
	 * height starts at 0; both text fields are public and stored as given.
	 */
	public QnA(String Question, String Answer) {
		this.Question = Question;
		this.Answer = Answer;
		height = 0;
	}

}
