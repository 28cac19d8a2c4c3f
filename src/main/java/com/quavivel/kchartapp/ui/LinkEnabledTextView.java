/*
 * TextView that turns each web address in a given text into a clickable span and forwards clicks
 * to a single listener. setOnTextLinkClickListener and gatherLinksForText may be called in either
 * order, because a span reads the listener field only at click time.
 */
package com.quavivel.kchartapp.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * TextView whose URL-like substrings are clickable and reported to a TextLinkClickListener.
 */
public class LinkEnabledTextView extends TextView {

	/**
	 * Null until it is set; clicks made before then do nothing.
	 */
	private TextLinkClickListener mListener;

	public LinkEnabledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTextLinkClickListener(TextLinkClickListener listener) {
		mListener = listener;
	}

	/**
	 * Sets text with a clickable span on every web address in it. A click passes the address to
	 * the listener set at that time. The caller installs a LinkMovementMethod.
	 */
	public void gatherLinksForText(String text) {
		SpannableString spannable = new SpannableString(text);
		Matcher m = Patterns.WEB_URL.matcher(text);
		// Each find resumes after the previous match, so spans never overlap. A text with no
		// address is set as it is, with no spans.
		while (m.find()) {
			// Copied into a final local so that each span keeps its own matched text rather than
			// the matcher's later state.
			final String link = m.group();
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (mListener != null) {
						mListener.onTextLinkClick(widget, link);
					}
				}
			}, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(spannable);
	}
}
