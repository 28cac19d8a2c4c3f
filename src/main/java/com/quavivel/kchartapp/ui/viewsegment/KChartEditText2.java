/*
 * Builds a labeled single-field input. It inflates its layout as a full-width child, finds the
 * title, subtitle and edit views, then applies styled attributes. These set the title, subtitle,
 * hint, an optional numeric input type, line mode, next-focus id and root padding. Text is read
 * back through getContent, and setNextFocusDownView lets Enter move focus to a chosen view.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.util.CommonUtil;

public class KChartEditText2 extends LinearLayout {

	private Context mContext;
	private InputMethodManager imm;
	private LayoutInflater mInflater;
	private TypedArray ar;
	private LinearLayout layout_kchart_edittext2;
	private LinearLayout layout_root;
	private TextView txt_title;
	private TextView txt_subtitle;
	private EditText edit_content;
	
	private String title = "";
	private String subtitle = "";
	private String hint = "";
	private String inputType = "";
	/**
	 * Single-line by default; the attribute read below also falls back to true.
	 */
	private boolean singleLine = true;

	private View focusRequestedView = null;
	
	public KChartEditText2(Context context) {
		super(context);
		init(context, null);
	}

	public KChartEditText2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Inflating with a null parent ignores the layout root's own layout params, so explicit
		// MATCH_PARENT width and WRAP_CONTENT height are supplied when adding it.
		layout_kchart_edittext2 = (LinearLayout) mInflater
				.inflate(R.layout.layout_kchart_edittext2, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(layout_kchart_edittext2, params);

		layout_root = (LinearLayout) layout_kchart_edittext2.findViewById(R.id.layout_root);

		txt_title = (TextView) layout_kchart_edittext2
				.findViewById(R.id.txt_title);
		txt_subtitle = (TextView) layout_kchart_edittext2
				.findViewById(R.id.txt_subtitle);
		edit_content = (EditText) layout_kchart_edittext2
				.findViewById(R.id.edit_content);

		if (attrs != null) {
			ar = context.obtainStyledAttributes(attrs, R.styleable.KChartEditText2);
			title = ar.getString(7);
			subtitle = ar.getString(8);
			hint = ar.getString(9);
			inputType = ar.getString(10);
			singleLine = ar.getBoolean(6, true);
			// An absent attribute yields 0, which is passed straight to setNextFocusDownId.
			int nextFocusId = ar.getResourceId(5, 0);
			setNextFocusDownId(nextFocusId);
			// This must run before recycle, because setRootPadding reads from ar.
			setRootPadding(layout_root,attrs);
			ar.recycle();
		}

		edit_content.setSingleLine(singleLine);
		
		txt_title.setText(title);
		if (subtitle != null && !subtitle.equals("")) {
			txt_subtitle.setText(subtitle);
			txt_subtitle.setVisibility(VISIBLE);
		}
		// Only the value "number" changes the input type; any other value, or none, keeps the
		// layout's own type.
		if(inputType != null) {
			if(inputType.equals("number")) {
				edit_content.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		}
		edit_content.setHint(hint);

	}

	/**
	 * Applies the padding attributes to the given view; a plain "padding"
	 * attribute overrides the individual sides.
	 */
	private void setRootPadding(View v,AttributeSet attrs) {
		int count=attrs.getAttributeCount();
		boolean chk=false;
		for(int i=0;i<count;i++){
			String name=attrs.getAttributeName(i);
			if(name.equals("padding")){
				chk=true;
				break;
			}
		}
		int top,bottom,left,right;
		if(chk)
		{
			top=left=right=bottom=ar.getDimensionPixelSize(0, 0);
		}
		else
		{
			top 	= ar.getDimensionPixelSize(1, 0);
			bottom 	= ar.getDimensionPixelSize(2, 0);
			left 	= ar.getDimensionPixelSize(3, 0);
			right 	= ar.getDimensionPixelSize(4, 0);
		} 
		v.setPadding(left, top, right, bottom);
	}
	
	public void hideKeyBoard() {
		hideKeyBoard(edit_content);
	}
	
	/**
	 * The soft keyboard is hidden through the window token of the given view, then focus is
	 * cleared so the field stops being the active input.
	 */
	protected void hideKeyBoard(View v) {
		imm.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		v.clearFocus();
	}
	
	public String getContent() {
		String content = edit_content.getText().toString();
		// Empty text is returned as null, so callers test for null rather than for an empty
		// string.
		if(content.equals("") || content == null) {
			content = null;
		}
		return content;
	}
	
	public void setText(String text) {
		edit_content.setText(text);
	}
	public void setOnKeyListener(OnKeyListener keyListener) {
		this.edit_content.setOnKeyListener(keyListener);
	}
	
	public void setNextFocusDownId(int nextFocusDownId) {
		this.edit_content.setNextFocusDownId(nextFocusDownId);
	}
	
	/**
	 * Every Enter event is consumed, even with no target view set; when one is set, focus moves to
	 * it.
	 */
	View.OnKeyListener onKeyPressed = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handled = false;
			if(keyCode == KeyEvent.KEYCODE_ENTER) {
				if(focusRequestedView != null)
					CommonUtil.changeFocusView(v,focusRequestedView);
				handled = true;
			}
			return handled;
		}
	};
	
	/**
	 * This replaces any listener set through setOnKeyListener, since a view holds only one.
	 */
	public void setNextFocusDownView(View v) {
		focusRequestedView = v;
		edit_content.setOnKeyListener(onKeyPressed);
	}
}
