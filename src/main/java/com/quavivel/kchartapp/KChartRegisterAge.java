/*
 * Shows the age-group choices as a list and records one choice directly on the `Age` objects
 * passed in by the registration form. Tapping a row clears every other selection, toggles the
 * tapped one, and returns to the previous view. The form reads the result back from the same
 * objects.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quavivel.kchartapp.adapter.ListRegisterAgeAdapter;
import com.quavivel.kchartapp.beans.Age;

import java.util.ArrayList;

public class KChartRegisterAge extends LinearLayout{

	private Context mContext;
	private Button btn_back;
	private ListView list_age;

	private ArrayList<Age> ages;
	private ListRegisterAgeAdapter list_age_adapter;

	public KChartRegisterAge(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_register_age, this, true);

		list_age = (ListView) findViewById(R.id.list_age);

		setupButtons();
	}

	/**
	 * Must be called after construction; the list has no adapter until then.
	 */
	public void initView(ArrayList<Age> _age) {
		this.ages = _age;

		list_age_adapter = new ListRegisterAgeAdapter(mContext, ages);
		list_age.setAdapter(list_age_adapter);
		list_age.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 選択された年代以外の選択を解除する
				for(int i=0 ; i<ages.size() ; i++) {
					if(i != position) {
						ages.get(i).setSelect(false);
					}
				}
				// The tapped row is toggled rather than set, so tapping the current choice again
				// clears it and leaves no age selected.
				ages.get(position).setSelect(!ages.get(position).isSelected());
				list_age_adapter.notifyDataSetChanged();
				KChartMain.getInstance().changer.showPreviousView();
			}
		});
	}

	private OnClickListener OnButtonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_back:
				KChartMain.getInstance().changer.showPreviousView();
				break;
			}
		}
	};

	private void setupButtons() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(OnButtonClick);
	}
}
