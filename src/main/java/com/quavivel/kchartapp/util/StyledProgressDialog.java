/*
 * ProgressDialog whose onCreate replaces the standard content with a bare ProgressBar on a
 * transparent window. The static show builds, configures and shows such a dialog in one call, and
 * returns it already on screen.
 */
package com.quavivel.kchartapp.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * Progress dialog that shows only a spinner on a transparent window, without title or message.
 */
public class StyledProgressDialog extends ProgressDialog {

	public StyledProgressDialog(Context context) {
		super(context);
	}

	/**
	 * Like ProgressDialog.show: returns the dialog already shown and not cancelable. The title and
	 * message are kept but not displayed.
	 */
	public static StyledProgressDialog show(Context context, CharSequence title, CharSequence message) {
		StyledProgressDialog dialog = new StyledProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		// Back cannot close it, so whoever showed it must dismiss it.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate so that it replaces the standard title-and-message layout.
		// Because show() triggers onCreate, the values from setTitle and setMessage are never
		// displayed.
		setContentView(new ProgressBar(getContext()));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
