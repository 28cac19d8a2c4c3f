/*
 * Form row that shows a label and the chosen entry from a list of General items, built from a
 * string-array resource named in its XML attributes. A tap on the row opens a KChartGeneralSelect
 * screen with that list, and onResume later reads the earliest selected entry back to refresh the
 * shown text and its colour. The same tap arms a one-shot flag, so only the next getResultCode
 * returns the stored code and later calls return 0.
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
import com.quavivel.kchartapp.beans.General;

import java.util.ArrayList;

public class KChartSelector extends LinearLayout implements View.OnClickListener{

    /**
     * Built only by setupGeneral, which runs only when XML attributes are present; the lookup and
     * select methods all iterate this list and depend on that.
     */
    public ArrayList<General> generals;
    private int resultCode;

    private String title = "";
    private String naviTitle = "";
    private String initial = "";
    private boolean necc = false;
    /**
     * Set by a tap on the row and cleared by the next getResultCode call.
     */
    private boolean changedBySelector = false;
    private String smallTitle = "";

    private Context mContext;
    private LayoutInflater mInflater;
    private LinearLayout layout_kchart_selector, layout_top;
    private RelativeLayout btn_select;
    private TextView txt_title, txt_selected, txt_neccessary, txt_small_title;
    private ImageView img_more;

    private TypedArray ar;

    private KChartGeneralSelect addGeneralSelectView = null;

    public KChartSelector(Context context) {
        super(context);
        init(context, null);
    }

    public KChartSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout_kchart_selector = (LinearLayout) mInflater.inflate(R.layout.layout_kchart_selector, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(layout_kchart_selector, params);

        txt_title = (TextView) layout_kchart_selector.findViewById(R.id.txt_title);
        txt_selected = (TextView) layout_kchart_selector.findViewById(R.id.txt_selected);
        btn_select = (RelativeLayout) layout_kchart_selector.findViewById(R.id.btn_select);
        txt_neccessary = (TextView) layout_kchart_selector.findViewById(R.id.txt_neccessary);
        txt_small_title = (TextView) layout_kchart_selector.findViewById(R.id.txt_small_title);
        layout_top = (LinearLayout) layout_kchart_selector.findViewById(R.id.layout_top);

        // Attributes are read by position in R.styleable.KChartSelector; setRootPadding and
        // setupGeneral both read ar, so they must run before ar.recycle().
        if(attrs!=null) {
            ar = context.obtainStyledAttributes(attrs, R.styleable.KChartSelector);
            title = ar.getString(5);
            initial = ar.getString(9);
            necc = ar.getBoolean(6, false);
            smallTitle = ar.getString(8);
            naviTitle = ar.getString(7);
            setRootPadding(layout_kchart_selector, attrs);
            setupGeneral();
            ar.recycle();
        }

        // Without attributes, title stays the empty string and shows blank; with attributes but no
        // title, getString yields null and the title view is hidden.
        if(title!=null){
            txt_title.setText(title);
        } else {
            txt_title.setVisibility(View.GONE);
        }

        // A small title also shrinks the selected text to 13dip.
        if(smallTitle!=null){
            txt_small_title.setText(smallTitle);
            txt_selected.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        } else {
            txt_small_title.setVisibility(View.GONE);
        }

        txt_selected.setText(initial);
        btn_select.setOnClickListener(this);
        if(necc) txt_neccessary.setVisibility(View.VISIBLE);

    }

    private void setupGeneral(){
        generals = new ArrayList<General>();
        // Position 10 holds a string-array resource id; with 0 the list stays empty, otherwise
        // each string becomes one unselected General.
        int id = ar.getResourceId(10, 0);
        if(id!=0) {
            String[] string_items = mContext.getResources().getStringArray(id);
            for(String si : string_items){
                General item = new General(si, false);
                generals.add(item);
            }
        }
    }

    private void setRootPadding(View v, AttributeSet attrs){
        boolean use_padding = false;
        int paddingLeft = 0;
        int paddingRight = 0;
        int paddingBottom = 0;
        int paddingTop = 0;
        // Any attribute literally named padding switches all four sides to the dimension at
        // position 0; otherwise positions 1 to 4 give top, bottom, left and right, each defaulting
        // to 0.
        for (int i = 0; i < attrs.getAttributeCount(); i++)
        {
            if ( attrs.getAttributeName( i ).equals("padding") )
            {
                use_padding = true;
                break;
            }
        }
        if(use_padding){
            paddingLeft = ar.getDimensionPixelSize(0, 0);
            paddingRight = ar.getDimensionPixelSize(0, 0);
            paddingBottom = ar.getDimensionPixelSize(0, 0);
            paddingTop = ar.getDimensionPixelSize(0, 0);
        } else {
            paddingTop = ar.getDimensionPixelSize(1, 0);
            paddingBottom = ar.getDimensionPixelSize(2, 0);
            paddingLeft = ar.getDimensionPixelSize(3, 0);
            paddingRight = ar.getDimensionPixelSize(4, 0);
        }
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select:
                // A fresh select screen is created on every tap and shown before initView fills it
                // with the list and a navigation title, with title preferred over smallTitle.
                addGeneralSelectView = new KChartGeneralSelect(mContext);
                KChartMain.getInstance().changer.showNextView(addGeneralSelectView);
                String naviTitle = null;
                if(title!=null) {
                    naviTitle = title;
                } else if(smallTitle!=null) {
                    naviTitle = smallTitle;
                }
                addGeneralSelectView.initView(generals, naviTitle);
                changedBySelector = true;
                break;
        }
    }

    public void onResume() {
        // Grey with the initial text when nothing is selected, black with the entry's label
        // otherwise.
        General general = getSelectedGeneral();
        if(general==null) {
            txt_selected.setText(initial);
            txt_selected.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_99GRAY));
        } else {
            txt_selected.setText(general.getGeneral());
            txt_selected.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_BLACK));
        }
    }

    public void setResultCode(int resultCode){
        this.resultCode = resultCode;
    }

    /**
     * For example, setResultCode(5), then a tap, then getResultCode() gives 5, and a second call
     * gives 0.
     */
    public int getResultCode() {
        if(changedBySelector) {
            changedBySelector = false;
            return resultCode;
        } else {
            return 0;
        }

    }

    /**
     * Returns the earliest selected entry in list order, or null when none is selected.
     */
    private General getSelectedGeneral() {
        for(General general : generals) {
            if(general.isSelected()){
                return general;
            }
        }
        return null;
    }

    public String getSelected() {
        General general = getSelectedGeneral();
        if(general!=null) return general.getGeneral();
        else return null;
    }

    public String getSelectedId() {
        General general = getSelectedGeneral();
        if(general!=null) return general.getId();
        else return null;
    }

    /**
     * Selects every entry with an equal id and shows the id itself as the label; entries already
     * selected stay selected.
     */
    public void setSelectedGeneralWithId(String id) {
        for(General general : generals) {
            if(general.getId().equals(id)){
                general.setSelect(true);
                txt_selected.setText(id);
            }
        }
    }

    /**
     * Selects every entry whose label equals item without clearing the others, so
     * getSelectedGeneral still reports the earliest selected entry.
     */
    public void setSelectedGeneral(String item) {
        for(General general : generals) {
            if(general.getGeneral().equals(item)){
                general.setSelect(true);
                txt_selected.setText(item);
            }
        }
    }

}
