/*
 * Form row with a title and a tappable field that shows either a hint or the chosen string. A tap
 * opens the BaseSelectListView given through setSelectListView and asks it to load its items.
 * Results come back through setSelectedString, which falls back to the hint when
 * CommonUtil.checkNull flags the value. getSelectedString returns the hint itself when nothing is
 * chosen, so callers compare against the hint.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.util.CommonUtil;

public class SelectView extends LinearLayout{

	public static final String TAG = "KChart";

	private KChartMain main = KChartMain.getInstance();
	private String title, hint, selected;
	private boolean neccessary;
	
	private Context mContext;
	private LayoutInflater mInflater;
	private LinearLayout layout_base_select;
	private RelativeLayout btn_select;
	private TextView txt_title, txt_selected;
	private BaseSelectListView selectListView;

	private TypedArray ar;

	public SelectView(Context context) {
		super(context);
		mContext = context;
		init(context, null);
	}
	
	public SelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout_base_select = (LinearLayout) mInflater.inflate(R.layout.layout_base_select, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(layout_base_select, params);
		txt_title = (TextView)layout_base_select.findViewById(R.id.txt_title);
		txt_selected = (TextView)layout_base_select.findViewById(R.id.txt_selected);
		btn_select = (RelativeLayout)layout_base_select.findViewById(R.id.btn_select);
		btn_select.setOnClickListener(onButtonsClick);
		
		if(attrs!=null) {
			// Positions 0 to 2 of R.styleable.SelectView give title, hint and the required flag; a
			// missing title becomes the empty string, so addNeccessaryText never sees null.
			ar = context.obtainStyledAttributes(attrs,R.styleable.SelectView);
			title = ar.getString(0);
			if (title == null) title = "";
			hint = ar.getString(1);
			neccessary = ar.getBoolean(2, false);
			ar.recycle();
		}
		
		if(!CommonUtil.checkNull(title)) {
			txt_title.setText(title);
		} else {
			txt_title.setVisibility(View.GONE);
		}
		
		txt_selected.setText(hint);
		// selected starts as the hint, not null, so getSelectedString before any choice returns
		// the hint.
		selected = hint;
		
		if(neccessary) {
			addNeccessaryText();
		}
	}
	
	private void addNeccessaryText() {
		// The span covers exactly the four appended characters after the title, e.g. a title of
		// length 4 gives a span from 4 to 8.
		int length = title.length();
		SpannableStringBuilder sp = new SpannableStringBuilder(title +" *必須");
		sp.setSpan(new ForegroundColorSpan(0xFFCC3333), length, length+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_title.setText(sp);
	}
	
	/**
	 * Updates both the stored value and the shown text, grey for the hint and black for a real
	 * choice.
	 */
	public void setSelectedString(String selected) {
		if(CommonUtil.checkNull(selected)) {
			this.selected = hint;
			txt_selected.setText(hint);
			txt_selected.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_99GRAY));
		} else {
			this.selected = selected;
			txt_selected.setText(selected);
            txt_selected.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_BLACK));
		}
	}
	
	public String getSelectedString() {
		return this.selected;
	}
	
	public void setSelectListView(BaseSelectListView selectListView) {
		this.selectListView = selectListView;
	}
	
	// ///////////////////////////////// Buttons onClick /////////////////////////////////
	OnClickListener onButtonsClick = new OnClickListener() {   
        public void onClick(View v) {   
            switch(v.getId()){
            case R.id.btn_select:
            	// With no list view set, taps do nothing; otherwise the view is shown first and
            	// its items are loaded after.
            	if(selectListView!=null) {
            		main.changer.showNextView(selectListView);
            		selectListView.loadRawItems();
            	}
            	break;
            }   
        }   
    };
    // ///////////////////////////////// Buttons onClick /////////////////////////////////
}
