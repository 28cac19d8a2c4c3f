/*
 * Shows a full-screen translucent dialog with a message, an OK button and an optional cancel
 * button. The constructors set the message, either given directly or picked by index from a
 * string-array resource, along with the button labels and at most one of the home or error
 * listeners; onCreate applies them to the layout. On a click the dialog closes first, then calls
 * the generic DialogClickListener, and then, depending on whether the OK label is "HOME" or the
 * other literal, the home or error listener. The back key closes the dialog only when no home
 * listener was given.
 */
package com.quavivel.kchartapp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavivel.kchartapp.R;

public class CustomDialog extends Dialog implements View.OnClickListener{

	/**
	 * A null label keeps the text from the layout for OK, and a null cancel_text hides the cancel
	 * button entirely.
	 */
	private String message = null;
	private String cancel_text = null;
	private String ok_text = null;
	
	/**
	 * Besides handling the "HOME" click, a non-null listener makes onBackPressed ignore the back
	 * key.
	 */
	private OnHomeClickListener listener = null;
	private DialogClickListener dialog_listener = null;
	private OnErrorClickListener error_listener = null;
	
	/**
	 * No cancel label is set here, so only the OK button shows.
	 */
	public CustomDialog(Context context, int error_index, int error_id, String ok_text, OnErrorClickListener listener ) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		Resources res = context.getResources();
		String[] errors = res.getStringArray(error_id);			
		// error_index indexes the string array directly, so it must be within the array's bounds or
		// construction throws.
		this.message = errors[error_index];
		this.ok_text = ok_text;
		this.error_listener = listener;
	}

	public CustomDialog(Context context, String message) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.message = message;
	}

	public CustomDialog(Context context, String message, String ok_text) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.message = message;
		this.ok_text = ok_text;
	}
	
	public CustomDialog(Context context, String message, String ok_text, OnHomeClickListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.message = message;
		this.ok_text = ok_text;
		this.listener = listener;
	}

	public CustomDialog(Context context, String message, String ok_text, String cancel_text) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.message = message;
		this.ok_text = ok_text;
		this.cancel_text = cancel_text;
	}

	/**
	 * Read only in onClick, so it may be set at any time before the user presses a button.
	 */
	public void setDialogListener(DialogClickListener aListener){
		dialog_listener = aListener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_ui_customdialog);

		// The window's default background is cleared and the window is stretched across the
		// screen, so the layout alone draws everything visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		TextView tv_message = (TextView)findViewById(R.id.tv_message);
		tv_message.setText(message);

		Button btn_ok = (Button)findViewById(R.id.btn_ok);
		Button btn_cancel = (Button)findViewById(R.id.btn_cancel);

		if(ok_text != null) btn_ok.setText(ok_text);

		if(cancel_text != null) {
			btn_cancel.setText(cancel_text);
		}
		else {
			btn_cancel.setVisibility(View.GONE);
		}

		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// With a home listener set, the back key does nothing and the user can only leave through
		// OK.
		if (listener == null)
			dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			if (dialog_listener  != null)
				dialog_listener.onCancelClick();
			break;
		case R.id.btn_ok:
			// Dismissing before the callbacks means a callback that opens another dialog does so
			// after this one is closed.
			dismiss();
			if (dialog_listener  != null)	
				dialog_listener.onOkClick();
			
			// The home listener fires only when the OK label is exactly "HOME"; with any other
			// label it is ignored even if set.
			if ("HOME".equals(ok_text))
			{
				if (listener != null)
					listener.onHomeClick();
			}
			
			if (error_listener == null)
				return;
				
			// Any label other than these two literals calls neither error callback; for example,
			// ok_text "OK" with an error listener does nothing.
			if ("HOME".equals(ok_text))
				error_listener.onSuccessClick();
			else if ("閉じる".equals(ok_text))
				error_listener.onErrorClick();
			
			break;
		}
	}
	
	public interface OnErrorClickListener{
		public void onSuccessClick();
		public void onErrorClick();
	} 
	
	public interface DialogClickListener{
		public void onOkClick();
		public void onCancelClick();
	}
	
	public interface OnHomeClickListener{
		public void onHomeClick();
	}
}
