/*
 * Immutable: both coordinates are set in the constructor and can only be read afterwards.
 */
package com.quavivel.kchartapp.beans;

/**
 * A plotted point in pixels.
 */
public class Dot {

	private float x;
	private float y;

	public Dot(float x, float y){
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}
	public float getY() {
		return y;
	}
}
