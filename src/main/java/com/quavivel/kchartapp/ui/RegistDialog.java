/*
 * Chooses the success or fault layout from resultCode in onCreate and wires the buttons that
 * layout holds. btn_submit1 exists only in the fault layout and just closes this dialog.
 * btn_submit2 is wired in both layouts; it closes this dialog, plus the optional LoginDialog, and
 * returns to home.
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
import android.widget.TextView;

import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;

/**
 * Shows the registration result: the success layout when resultCode is 0, otherwise the fault
 * layout with an error message.
 */
public class RegistDialog extends Dialog implements View.OnClickListener {

	/**
	 * 最終登録結果表示用（画面表示用）
	 */
	private int resultCode;
	/**
	 * Kept to read the REGISTER_ERRORS array when building the fault layout.
	 */
	private Context mContext;

	/**
	 * Stays null with the two-argument constructor, in which case btn_submit2 closes only this
	 * dialog.
	 */
	private LoginDialog dlg = null;

	public RegistDialog(Context context, int resultCode) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.resultCode = resultCode;
		mContext = context;
	}

	public RegistDialog(Context context, int resultCode, LoginDialog aDlg) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.resultCode = resultCode;
		mContext = context;
		dlg = aDlg;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (resultCode==0) {
			setContentView(R.layout.layout_regist_dialog_success);
		} else {
			setContentView(R.layout.layout_regist_dialog_fault);

			// btn_submit1 is looked up only in the fault layout, since only that branch wires it.
			Button btn_submit1 = (Button) findViewById(R.id.btn_submit1);
			btn_submit1.setOnClickListener(this);

			String[] errors = mContext.getResources().getStringArray(R.array.REGISTER_ERRORS);
			//エラー表示
			TextView txt_title1 = (TextView)findViewById(R.id.txt_title1);
			// resultCode is 1-based here: 1 shows errors[0]. A negative resultCode, or one beyond
			// the array length, throws.
			txt_title1.setText( errors[(resultCode-1)] );
		}

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		// btn_submit2 must exist in both layouts; otherwise findViewById returns null here and
		// setOnClickListener throws.
		Button btn_submit2 = (Button) findViewById(R.id.btn_submit2);
		btn_submit2.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit1:
			dismiss();
			break;
		case R.id.btn_submit2:
			// Both branches end on the home screen; when a login dialog was passed in, it is
			// dismissed before this one.
			if (dlg == null)
			{
				dismiss();
				KChartMain.getInstance().gotoHome();
			}
			else{
				dlg.dismiss();
				dismiss();
				KChartMain.getInstance().gotoHome();
			}
			break;
		}
	}
}
