/*
 * Date field widget built from an inflated row holding a title, an optional small title, a
 * required marker and the chosen-date text. Tapping btn_select asks KChartMain to show a date
 * dialog seeded with the held date, and a picked date arrives through onDatePickerResult.
 * setSelected loads a stored "YYYY-MM-DD" string, and getResult returns the date in dash-separated
 * form. The date lives in mYear, mMonth and mDay, with mMonth zero-based as in GregorianCalendar.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.Born;
import com.quavivel.kchartapp.util.CommonUtil;

import java.util.GregorianCalendar;

public class KChartDateSelector extends LinearLayout implements View.OnClickListener{
	
	private KChartMain main;
	private View focusRequestedView = null;
	private String title = "";
	private String initial = "";
	private boolean necc = false;
	private String smallTitle = "";

	private TextView txt_title;
	private TextView txt_selected;
	private TextView txt_neccessary;
	private TextView txt_small_title;
	private RelativeLayout btn_select;
	private	ImageView img_more;
	
	private KChartGeneralDateSelect addGeneralDateSelectView;
	private LinearLayout layout_kchart_selector;
	private LinearLayout layout_top;
	private LayoutInflater mInflater;
	private Context mContext;
    private TypedArray ar;
    
	/**
	 * The held date is 1 January 1980 until a date is set or picked.
	 */
	private int mYear = 1980;
	private int mMonth = 0;
	private int mDay = 1;
    private Born born;
	
    public KChartDateSelector(Context context) {
		super(context);
		init(context, null);
	}

    public KChartDateSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public void init(Context context, AttributeSet attrs){
		
		
		mContext = context;
		main = KChartMain.getInstance();
		born = new Born();
		
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout_kchart_selector = (LinearLayout)mInflater.inflate(R.layout.layout_kchart_selector, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(layout_kchart_selector, lp);
        
        txt_title = (TextView)layout_kchart_selector.findViewById(R.id.txt_title);
        txt_selected = (TextView)layout_kchart_selector.findViewById(R.id.txt_selected);
        btn_select = (RelativeLayout)layout_kchart_selector.findViewById(R.id.btn_select);
        txt_neccessary = (TextView)layout_kchart_selector.findViewById(R.id.txt_neccessary);
        txt_small_title = (TextView)layout_kchart_selector.findViewById(R.id.txt_small_title);
   
        layout_top = (LinearLayout)layout_kchart_selector.findViewById(R.id.layout_top);

		// An absent string attribute gives null, which hides the title or small title below.
		if(attrs!=null){
	        ar = context.obtainStyledAttributes(attrs, R.styleable.KChartSelector);
	
			title = ar.getString(5);
			initial = ar.getString(9);
			necc = ar.getBoolean(6, false);
			smallTitle = ar.getString(8);
			
			// Must run before ar.recycle because it reads ar.
			setRootPadding(layout_kchart_selector, attrs);
	        ar.recycle();
		}
			
		if(title!=null){
			txt_title.setText(title);
		}else{
			txt_title.setVisibility(View.GONE);
		}
			
		if(smallTitle!=null){
			txt_small_title.setText(smallTitle);
			// The date text shrinks to 13sp whenever a small title is shown.
			txt_selected.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
		}else{
			txt_small_title.setVisibility(View.GONE);
		}
		txt_selected.setText(initial);
			
        btn_select.setOnClickListener(this);
			
		if(necc){
			txt_neccessary.setVisibility(View.VISIBLE);
		}
	}
	
	private void setRootPadding(View v, AttributeSet attrs){
		
		boolean use_padding = false;
		// Scans the raw attribute names for one named exactly padding.
		for(int i=0;i<attrs.getAttributeCount();i++){
			String name = attrs.getAttributeName(i);
			if(name.equals("padding")){
				use_padding = true;
				break;
			}
		}
		
		int paddingLeft = 0;
		int paddingTop = 0;
		int paddingRight = 0;
		int paddingBottom = 0;
		    
		if(use_padding){
			//same padding on all sides
			paddingTop = ar.getDimensionPixelSize(0, 0);
			paddingLeft = paddingTop;
			paddingRight = paddingTop;
			paddingBottom = paddingTop;
		}else{
			//use top, bottom, etc..
			paddingTop = ar.getDimensionPixelSize(1, 0);
			paddingBottom = ar.getDimensionPixelSize(2, 0);
			paddingLeft = ar.getDimensionPixelSize(3, 0);
			paddingRight = ar.getDimensionPixelSize(4, 0);
		}
		
	    v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_select:
			main.showDateDialog(new GregorianCalendar(mYear, mMonth, mDay)); //カレンダーを表示
			break;
		}
	}
	private void dateDisplay() {
		txt_selected.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_BLACK));
		// The month is shown one-based, so mMonth 6 displays as 7月.
		txt_selected.setText(mYear + "年 " + (mMonth+1) + "月 " + mDay +"日");
	}
	
	public void setSelected(String born_date){
		if(!CommonUtil.checkNull(born_date)){
			// Expects year, month and day joined by '-'. For example, "2001-07-15" gives mYear
			// 2001, mMonth 6 and mDay 15. Fewer parts or non-numeric parts throw.
			String[] date_array = born_date.split("-");
			mYear = Integer.parseInt(date_array[0]);
			mMonth = Integer.parseInt(date_array[1])-1;
			mDay = Integer.parseInt(date_array[2]);

			txt_selected.setText(mYear + "-" + (mMonth+1) + "-" + mDay);
			// dateDisplay replaces the dash text just set with the 年月日 form in black.
			dateDisplay();
		}else{
			// getResult treats this placeholder as no selection.
			txt_selected.setText("選択してください");
			txt_selected.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_99GRAY));
		}
	}
	
	public String getResult(){
		
		// Decides from the displayed text, not the fields. Any non-empty text other than the
		// placeholder, including an initial attribute value, yields the held date, which is
		// 1980-1-1 if none was set. The output is unpadded, such as 2001-7-15.
		String selected = txt_selected.getText().toString();
		if(!CommonUtil.checkNull(selected) && !selected.equals("選択してください"))
			return mYear + "-" + (mMonth+1) + "-" + mDay;
		else
			return "";
	}

	/**
	 * monthOfYear is zero-based and stored as given; only the display adds one.
	 */
	public void onDatePickerResult(int year, int monthOfYear, int dayOfMonth) {

        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;

    	dateDisplay();
	}
}
