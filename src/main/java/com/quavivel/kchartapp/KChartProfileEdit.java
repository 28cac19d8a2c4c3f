/*
 * Inflates the profile-edit layout into itself; initView and setupButtons have empty bodies, so
 * the screen shows the layout with no behavior attached.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class KChartProfileEdit extends LinearLayout {
	private LayoutInflater inflater;
	private Context mContext;
	
	public KChartProfileEdit(Context context) {
		super(context);
        mContext = context;
        
        inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_profile_edit, this, true);
        
        setupButtons();
	}
	
	public void initView() {
		
	}
	
	public void setupButtons() {
		
	}
}
