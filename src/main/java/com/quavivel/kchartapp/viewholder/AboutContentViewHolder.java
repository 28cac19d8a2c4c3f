/*
 * Holds two public text views, one for content and one for a published label.
 */
package com.quavivel.kchartapp.viewholder;

import android.widget.TextView;

public class AboutContentViewHolder {
	public TextView txt_content;
	public TextView txt_published;
	
	
	public AboutContentViewHolder() {

	}
}
