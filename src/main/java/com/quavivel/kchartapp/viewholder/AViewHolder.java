/*
 * Holds a public reference to a link-enabled text view, assigned by the caller.
 */
package com.quavivel.kchartapp.viewholder;

import com.quavivel.kchartapp.ui.LinkEnabledTextView;

public class AViewHolder {
	public LinkEnabledTextView txt_a;
	
	public AViewHolder() {

	}
}
