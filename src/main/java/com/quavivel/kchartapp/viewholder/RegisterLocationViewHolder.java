/*
 * Holds public references to a type text view and a selection image view for a row.
 */
package com.quavivel.kchartapp.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class RegisterLocationViewHolder {
	public TextView txt_type;
	public ImageView img_select;
	
	public RegisterLocationViewHolder() {

	}
}
