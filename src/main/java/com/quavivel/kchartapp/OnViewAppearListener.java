/*
 * A single-method callback interface that implementers provide to receive onViewAppear.
 */
package com.quavivel.kchartapp;

public interface OnViewAppearListener {
	public void onViewAppear();

}
