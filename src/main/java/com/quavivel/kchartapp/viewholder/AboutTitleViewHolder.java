/*
 * Holds public references to a title text view and an indicator image view.
 */
package com.quavivel.kchartapp.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class AboutTitleViewHolder {
	public TextView txt_title;
	public ImageView img_indicator;
	
	public AboutTitleViewHolder() {

	}
}
