/*
 * Shows a list screen for picking a contact type. It works directly on the list it is given, so
 * the calling form sees changes to the selection. Tapping a row makes that entry the only selected
 * one, or clears it if it was already selected, and then returns to the previous view.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quavivel.kchartapp.adapter.ListContactTypeAdapater;
import com.quavivel.kchartapp.beans.ContactType;

import java.util.ArrayList;

public class KChartContactType extends LinearLayout{

	private Context mContext;
	private ListView list_contact_type;
	private Button btn_back;
	private ListContactTypeAdapater list_contact_type_adapter;
	private ArrayList<ContactType> contact_type;
	
	public KChartContactType(Context context){
		super(context);
		mContext = context;
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
   			.inflate(R.layout.layout_contact_type, this, true);
		
		list_contact_type = (ListView)findViewById(R.id.list_contact_type);
		setupButtons();
	}
	public void initView(ArrayList<ContactType> contact_types){
		// The caller's list is stored by reference, not copied, so setSelect calls here change the
		// form's own entries.
		contact_type = contact_types;
		list_contact_type_adapter = new ListContactTypeAdapater(mContext, contact_types);
		list_contact_type.setAdapter(list_contact_type_adapter);
		list_contact_type.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every other entry is cleared first and then the tapped one is toggled. Tapping
				// the entry that is already selected leaves no entry selected, so at most one
				// entry is ever selected.
				for(int i = 0; i < contact_type.size(); i++){
					if(i != position)
						contact_type.get(i).setSelect(false);
				}
				contact_type.get(position).setSelect(!contact_type.get(position).isSelected());
				list_contact_type_adapter.notifyDataSetChanged();
				// The screen closes right after a tap, without waiting for a back press.
				KChartMain.getInstance().changer.showPreviousView();
			}
			
		});
	}
	
	private void setupButtons(){
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(OnButtonClick);
	}
	private OnClickListener OnButtonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				KChartMain.getInstance().changer.showPreviousView();
				break;
			}
		}
	};
}
