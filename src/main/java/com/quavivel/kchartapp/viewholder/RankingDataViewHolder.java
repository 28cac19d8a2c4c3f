/*
 * Holds public references to rank text and images, a content text view, a check image, a detail
 * button layout and a bottom-line layout.
 */
package com.quavivel.kchartapp.viewholder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RankingDataViewHolder {
	public TextView txt_rank;
	public ImageView img_rank;
	public ImageView img_rank_updown;
	public TextView txt_content;
	public ImageView chk_item;
	public RelativeLayout btn_detail;
	public LinearLayout bottom_line;
	
	public RankingDataViewHolder() {
		
	}
}
