/*
 * Presents a list of General items for single choice. initView binds the caller's list to an
 * adapter. On a tap, it clears the selection on every other item, toggles the tapped one,
 * refreshes the list and returns to the previous view. Because the list object is shared with the
 * caller, the selection flags are how the choice reaches it. The back button returns without
 * touching the selection.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.adapter.ListGeneralSelectAdapter;
import com.quavivel.kchartapp.beans.General;

import java.util.ArrayList;

public class KChartGeneralSelect extends LinearLayout {

	private Context mContext;
	private Button btn_back;
	private TextView navi_title;
	private ListView list_general;
	private ArrayList<General> generals;
	private ListGeneralSelectAdapter list_general_adapter;

	public KChartGeneralSelect(Context context) {
		super(context);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_general_select, this, true);
		navi_title = (TextView) findViewById(R.id.txt_navi_title);
		list_general = (ListView) findViewById(R.id.list_general);
		setupButtons();
	}

	public void initView(ArrayList<General> general, String title) {
		// A null, empty or whitespace-only title keeps the navigation title from the layout.
		if (title != null && !"".equals(title.trim())) {
			navi_title.setText(title);
		}
		initView(general);
	}

	public void initView(ArrayList<General> general) {
		// This keeps a reference to the caller's list, so the flag changes below are visible to
		// the caller.
		generals = general;
		list_general_adapter = new ListGeneralSelectAdapter(mContext, generals);
		list_general.setAdapter(list_general_adapter);
		list_general.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				for (int i = 0; i < generals.size(); i++) {
					if (i != position)
						generals.get(i).setSelect(false);
				}
				// The flag is toggled rather than set: tapping the item that is already selected
				// leaves none selected. Example: with item 1 selected among three items, tapping
				// item 1 leaves all three false.
				generals.get(position).setSelect(
						!generals.get(position).isSelected());
				list_general_adapter.notifyDataSetChanged();
				// The view closes right after each tap, so one tap makes the choice.
				KChartMain.getInstance().changer.showPreviousView();
			}
		});
	}

	private void setupButtons() {
		btn_back = (Button) findViewById(R.id.btn_back);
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
