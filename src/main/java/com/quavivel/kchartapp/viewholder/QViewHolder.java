/*
 * Holds a single public text view reference named txt_q.
 */
package com.quavivel.kchartapp.viewholder;

import android.widget.TextView;

public class QViewHolder {
	public TextView txt_q;
	
	public QViewHolder() {

	}
}
