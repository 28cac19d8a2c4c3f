/*
 * A screen that lists locations and lets one be picked. initView binds the given list to an
 * adapter and sets the row listener. A tap clears the selection on every other entry, toggles the
 * tapped one, refreshes the rows and returns to the previous view through the changer shared on
 * KChartMain. The back button returns without touching any selection. initView has to run after
 * construction, because the adapter and the row listener are set only there.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quavivel.kchartapp.adapter.ListRegisterLocationAdapter;
import com.quavivel.kchartapp.beans.Location;

import java.util.ArrayList;

public class KChartRegisterLocation extends LinearLayout {
	
    private ListView list_location;
    /**
     * This is the same list object passed to initView, not a copy, so selection changes made here
     * are visible to whoever supplied it.
     */
    private ArrayList<Location> locations;
    private ListRegisterLocationAdapter list_location_adapter;
    private Button btn_back;
    private View.OnClickListener OnButtonClick = 
    	      new View.OnClickListener() { public void onClick(View v) { 
    	    	  switch (v.getId()){
    	    	  	case R.id.btn_back:
	    	    			KChartMain.getInstance().changer.showPreviousView();
    	    	  		break;
    	    	  	
    	    	  }
    	    }};

	private Context mContext;

    
	public KChartRegisterLocation(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root and attach set to true puts the layout inside this
		// LinearLayout, so the findViewById calls can reach list_location and btn_back.
		inflater.inflate(R.layout.layout_register_location, this, true);
		
		list_location = (ListView) findViewById(R.id.list_location);
		setupButtons();
	}
	
	public void initView(ArrayList<Location> location)
	{
		locations = location;
		list_location_adapter = new ListRegisterLocationAdapter(mContext, this.locations);
		list_location.setAdapter(list_location_adapter);
		list_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	for(int i=0 ;i<locations.size() ; i++)
        		{
            		// The tapped position is skipped here so that its current state is kept for
            		// the toggle below; tapping an entry that is already selected therefore
            		// deselects it and leaves nothing selected.
            		if(i != position)
            			locations.get(i).setSelect(false);
        		}
            	
            	locations.get(position).setSelect(!locations.get(position).isSelected());
	            list_location_adapter.notifyDataSetChanged();
	            KChartMain.getInstance().changer.showPreviousView();
            	
            }
		});
	}
	
	private void setupButtons()
	{
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(OnButtonClick);
	}
}
