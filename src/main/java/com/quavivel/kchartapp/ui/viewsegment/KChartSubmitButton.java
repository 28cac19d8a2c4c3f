/*
 * Compound view with two explanatory text lines above a submit button, all three texts taken from
 * XML attributes. Without attributes the texts stay null and the widgets show nothing.
 * setOnClickListener is redirected to the inner button, so a listener set on this view fires only
 * for taps on the button.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.R;

public class KChartSubmitButton extends LinearLayout {

    private Context mContext;
    private LayoutInflater mInflater;
    private LinearLayout layout_kchart_submitbutton, layout_root;
    private TextView txt_explain, txt_subexplain;
    private Button btn_submit;

    /**
     * Held only during init and recycled once the strings and padding are read.
     */
    private TypedArray ar;

    private String explain;
    private String subexplain;
    private String submitText;

    public KChartSubmitButton(Context context) {
        super(context);
        init(context, null);
    }

    public KChartSubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout_kchart_submitbutton = (LinearLayout) mInflater.inflate(R.layout.layout_kchart_submitbutton, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(layout_kchart_submitbutton, params);

        txt_explain = (TextView) layout_kchart_submitbutton.findViewById(R.id.txt_explain);
        txt_subexplain = (TextView) layout_kchart_submitbutton.findViewById(R.id.txt_subexplain);
        btn_submit = (Button) layout_kchart_submitbutton.findViewById(R.id.btn_submit);

        // The strings come from positions 5 to 7 of R.styleable.KChartSubmitButton; setRootPadding
        // also reads ar, so recycle() must come after it.
        if(attrs!=null) {
            ar = context.obtainStyledAttributes(attrs, R.styleable.KChartSubmitButton);
            explain = ar.getString(5);
            subexplain = ar.getString(6);
            submitText = ar.getString(7);
            setRootPadding(layout_kchart_submitbutton, attrs);
            ar.recycle();
        }

        txt_explain.setText(explain);
        txt_subexplain.setText(subexplain);
        btn_submit.setText(submitText);

    }

    /**
     * If any attribute is named padding, the one dimension at position 0 pads every side;
     * otherwise positions 1 to 4 give top, bottom, left and right. The padding is applied to the
     * inflated child, not to this view.
     */
    private void setRootPadding(View v, AttributeSet attrs){
        boolean use_padding = false;
        int paddingLeft = 0;
        int paddingRight = 0;
        int paddingBottom = 0;
        int paddingTop = 0;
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

    /**
     * Attaches the listener to btn_submit instead of this layout, so taps elsewhere in the view
     * are not delivered to it.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        btn_submit.setOnClickListener(listener);
    }
}
