/*
 * Inflates a goods form with a target image, four buttons, a category selector and text fields.
 * The buttons, selector and fields are exposed as public members for an owner to wire up. The view
 * itself only handles closing the keyboard: pressing enter in the price field hides the keyboard
 * for every field.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;

public class KChartImageLoadView2 extends LinearLayout implements
		View.OnKeyListener {

	private Context mContext;

	private KChartMain main;
	private LayoutInflater mInflater;
	private InputMethodManager imm;
	private LinearLayout layout_kchart_imageload2;
	private ImageView img_target;

	public Button btn_upload, btn_delete, btn_conserve, btn_delete_conserve;

	public KChartSelector selector_category;

	public KChartEditText1 edit_title, edit_description, edit_link;
	public EditText edit_price;

	private TypedArray ar;

	public KChartImageLoadView2(Context context) {
		super(context);
		init(context, null);
	}

	public KChartImageLoadView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		mContext = context;
		main = KChartMain.getInstance();

		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layout_kchart_imageload2 = (LinearLayout) mInflater.inflate(
				R.layout.layout_kchart_imageload2, null);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		addView(layout_kchart_imageload2, params);

		img_target = (ImageView) layout_kchart_imageload2
				.findViewById(R.id.img_target);

		btn_upload = (Button) layout_kchart_imageload2
				.findViewById(R.id.btn_upload);
		btn_delete = (Button) layout_kchart_imageload2
				.findViewById(R.id.btn_delete);
		btn_conserve = (Button) layout_kchart_imageload2
				.findViewById(R.id.btn_conserve);
		btn_delete_conserve = (Button) layout_kchart_imageload2
				.findViewById(R.id.btn_delete_conserve);

		selector_category = (KChartSelector) layout_kchart_imageload2
				.findViewById(R.id.selector_category);

		edit_title = (KChartEditText1) layout_kchart_imageload2
				.findViewById(R.id.edit_title);
		edit_price = (EditText) layout_kchart_imageload2
				.findViewById(R.id.edit_price);
		edit_description = (KChartEditText1) layout_kchart_imageload2
				.findViewById(R.id.edit_description);
		edit_link = (KChartEditText1) layout_kchart_imageload2
				.findViewById(R.id.edit_link);

		// Only the price field gets this key listener.
		edit_price.setOnKeyListener(this);

	}

	/**
	 * An image counts as loaded only while img_target is VISIBLE; INVISIBLE and GONE both give
	 * false.
	 */
	public boolean isImageUpLoaded() {
		if (img_target.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	public void hideKeyBoard() {
		edit_title.hideKeyBoard();
		edit_description.hideKeyBoard();
		edit_link.hideKeyBoard();
		// The price field is a plain EditText, so its keyboard is closed through the input method
		// manager and its focus is cleared.
		imm.hideSoftInputFromWindow(edit_price.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		edit_price.clearFocus();
	}

	/**
	 * Enter is consumed on both key down and key up because the action is not checked, so
	 * hideKeyBoard runs for each. Other keys return false and reach the EditText as usual.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		// The enter key closes the keyboard and is consumed
		if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
			hideKeyBoard();

			result = true;
		}
		return result;

	}
}
