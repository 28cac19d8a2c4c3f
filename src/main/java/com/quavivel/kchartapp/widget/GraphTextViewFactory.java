package com.quavivel.kchartapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.quavivel.kchartapp.util.CommonUtil;

/**
 * Builds value-label text views: 10 sp black text, right-aligned within a fixed 30 dp width.
 * Single-line mode with an end ellipsis cuts off numbers too long for that width instead of
 * wrapping them.
 */
public class GraphTextViewFactory {
	private Context mContext;
	
	public GraphTextViewFactory(Context context) {
		mContext = context;
	}

	public TextView generateTextView(String text) {
		TextView tv = new TextView(mContext);
		tv.setText(text);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(10.0f);
		tv.setWidth(CommonUtil.toPixels(30));
		tv.setGravity(Gravity.RIGHT);
		
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		return tv;
	}
}
