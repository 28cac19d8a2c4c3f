/*
 * Inflates the terms layout into itself and wires its back button to KChartMain's changer, so
 * returning to the previous view is its only behaviour.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Terms of use screen, shown through KChartMain's changer. The text is fixed in its layout.
 */
public class KChartRule extends LinearLayout {

	private Button btn_back;

	LayoutInflater inflater;

	public KChartRule(Context context) {
		super(context);

		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_rule, this, true);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KChartMain.getInstance().changer.showPreviousView();
			}
		});
	}

	/**
	 * Does nothing, since the layout already holds all of the content; calling it any number of
	 * times has no effect.
	 */
	public void initView() {
	}
}
