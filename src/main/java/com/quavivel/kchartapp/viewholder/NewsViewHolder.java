/*
 * Holds public references to a thumbnail image, title and date text views and a layout.
 */
package com.quavivel.kchartapp.viewholder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NewsViewHolder {
	public ImageView img_thum;
	public TextView txt_title;
	public TextView txt_date;
	public RelativeLayout layout_news;
	
	public NewsViewHolder() {

	}
}
