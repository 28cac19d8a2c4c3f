/*
 * Shows a date picker with cancel and submit buttons. initView must receive a Born before submit
 * is pressed, because submit writes the picked date into it. Both buttons then return through the
 * main screen's changer to the previous view.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.Born;

public class KChartGeneralDateSelect extends LinearLayout {
	private Context mContext;
	private DatePicker datepicker;
	private Button btn_cancle, btn_submit;
	private Born born;
	
	public KChartGeneralDateSelect(Context context) {
		super(context);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_general_dateselect, this, true);
		
		datepicker = (DatePicker) findViewById(R.id.datepicker);
		
		setupButtons();
	}
	
	public void initView(Born born) {
		this.born = born;
		// The picker always starts at this fixed date with no change listener, whatever the Born
		// holds; DatePicker months are zero-based, so month index 1 is the second month.
		datepicker.init(1980, 1, 1,null); 
	}
	
	private void setupButtons() {
		btn_cancle	= (Button)findViewById(R.id.btn_cancle);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_cancle.setOnClickListener(OnButtonClick);
		btn_submit.setOnClickListener(OnButtonClick);
	}
	
	private OnClickListener OnButtonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_cancle:
				KChartMain.getInstance().changer.showPreviousView();
				break;
			case R.id.btn_submit:
				born.setYear(datepicker.getYear()); // actual year ( 2013,2014 )
				// DatePicker reports months from 0 to 11, hence the +1.
				born.setMonth( datepicker.getMonth() + 1 ); // 1-12
				born.setDate(datepicker.getDayOfMonth()); // 1-31				
				KChartMain.getInstance().changer.showPreviousView();
				break;
			}
		}
	};

}
