/*
 * Every part is Serializable (an int, a String and a Field), so the whole row, including its
 * fields, serializes as one object graph; model can be set but not read.
 */
package com.quavivel.kchartapp.beans;

import java.io.Serializable;

/**
 * One home ranking row: pk, model and its fields.
 */
public class RankItem implements Serializable{

	private int pk;
	private String model;
	private Field fields;

	public int getPk() {
		return pk;
	}
	public void setPk(int pk) {
		this.pk = pk;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public Field getFields() {
		return fields;
	}
	public void setFields(Field fields) {
		this.fields = fields;
	}
}
