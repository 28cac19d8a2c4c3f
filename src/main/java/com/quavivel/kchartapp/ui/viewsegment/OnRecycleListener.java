/*
 * Single-method callback with no arguments and no result, invoked as recycle().
 */
package com.quavivel.kchartapp.ui.viewsegment;

public interface OnRecycleListener {
	public void recycle();
}
