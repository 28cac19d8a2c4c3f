/*
 * Callback receiving the view and the string of a clicked text link.
 */
package com.quavivel.kchartapp.ui;

import android.view.View;

public interface TextLinkClickListener {
	void onTextLinkClick(View textView, String clickedString);
}
