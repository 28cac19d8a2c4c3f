/*
 * Holds public references to category and content text views and a check image view.
 */
package com.quavivel.kchartapp.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class RankingViewHolder {
	public TextView txt_category;
	public TextView txt_content;
	public ImageView chk_item;
	
	public RankingViewHolder() {
		
	}
}
