/*
 * Holds public references to an image, date and title text views, a row layout and a bottom-line
 * layout.
 */
package com.quavivel.kchartapp.viewholder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MovieViewHolder {
	public ImageView img;
	public TextView txt_date;
	public TextView txt_title;
	public RelativeLayout layout;
	public LinearLayout bottom_line;
	
	public MovieViewHolder() {
		
	}
}
