/*
 * Full-screen dialog that cannot be cancelled and has two buttons, both handled by its own
 * onClick. Agreeing records the acceptance through ProfileUtil, dismisses the dialog and hands
 * control back to the KChartMain instance. Exiting dismisses the dialog and finishes that
 * activity.
 */
package com.quavivel.kchartapp.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.util.ProfileUtil;

/**
 * Shows the terms of use at the first start. Agreeing stores it and continues to the app as
 * when the terms were already accepted; exiting closes the app.
 */
public class RuleDialog extends Dialog implements View.OnClickListener {

	public RuleDialog(Context context) {
		// A translucent theme with no title bar, so the layout is drawn over the screen behind it.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_rule_dialog);

		// The transparent background and full-window size let the layout's own background cover
		// the whole screen.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		// Back does not close it: the terms must be agreed to or the app left.
		setCancelable(false);

		Button btn_agree = (Button) findViewById(R.id.btn_agree);
		Button btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_agree.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two button ids are handled; clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.btn_agree:
			// The acceptance is recorded before control goes back to KChartMain, so whatever runs
			// next already sees the rules as accepted.
			ProfileUtil.setRuleOK();
			dismiss();
			KChartMain.getInstance().closeSlideAfter2();
			break;
		case R.id.btn_exit:
			dismiss();
			KChartMain.getInstance().finish();
			break;
		}
	}
}
