/*
 * Single-method callback that is handed an int index on delete.
 */
package com.quavivel.kchartapp.ui.viewsegment;

public interface OnDeleteListener {
	public void onDelete(int index);
}
