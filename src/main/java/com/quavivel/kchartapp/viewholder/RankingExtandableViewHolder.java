/*
 * Holds public references to a category text view and an indicator image view for a group row.
 */
package com.quavivel.kchartapp.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class RankingExtandableViewHolder {
	public TextView txt_category;
	public ImageView img_indicator;
	
	public RankingExtandableViewHolder() {

	}
}
