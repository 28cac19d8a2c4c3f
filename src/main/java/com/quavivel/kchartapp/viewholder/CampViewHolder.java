/*
 * Holds public references to a row layout, an image, and title, point and date text views.
 */
package com.quavivel.kchartapp.viewholder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CampViewHolder {
	public RelativeLayout layout;
	public ImageView img;
	public TextView title;
	public TextView point;
	public TextView date;
	
	public CampViewHolder() {

	}
}
