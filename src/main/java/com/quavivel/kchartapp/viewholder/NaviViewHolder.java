/*
 * Holds a single public text view reference for content.
 */
package com.quavivel.kchartapp.viewholder;

import android.widget.TextView;

public class NaviViewHolder {
	public TextView txt_content;
		
	public NaviViewHolder() {

	}
}
