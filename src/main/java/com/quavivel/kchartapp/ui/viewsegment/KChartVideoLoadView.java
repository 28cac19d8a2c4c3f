/*
 * Video entry form with a caption field, a URL field and three buttons exposed as public fields
 * for the host screen to wire up. init appends a note to txt_note_subtitle with one span coloured.
 * Pressing Enter in the URL field hides the keyboard for both fields.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.R;

public class KChartVideoLoadView extends LinearLayout implements View.OnKeyListener {

	/**
	 * Public so the owning screen can attach its own click handlers; none are set in this class.
	 */
	public Button btn_upload, btn_delete, btn_check;
	public KChartEditText1 edit_caption;
	public EditText edit_url;
	public TextView txt_note_subtitle;
	private LinearLayout layout_kchart_videoload;
	private TypedArray ar;
	private Context mContext;
	private LayoutInflater mInflater;
	private InputMethodManager imm;
	
	public boolean isVideoUpLoaded = false;
	
	public KChartVideoLoadView(Context context) {
		super(context);
		init(context, null);
	}
	
	public KChartVideoLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public void init(Context context, AttributeSet attrs) {
		mContext = context;
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout_kchart_videoload = (LinearLayout) mInflater.inflate(R.layout.layout_kchart_videoload, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(layout_kchart_videoload, params);
		btn_upload = (Button)layout_kchart_videoload.findViewById(R.id.btn_upload);
		btn_delete = (Button)layout_kchart_videoload.findViewById(R.id.btn_delete);
		btn_check = (Button)layout_kchart_videoload.findViewById(R.id.btn_check);
		
		txt_note_subtitle = (TextView)layout_kchart_videoload.findViewById(R.id.txt_note_subtitle);
		SpannableStringBuilder sp = new SpannableStringBuilder("動画を追加する場合、タイトルおよびURLの入力は必須です。入力後は「動画情報を保存する」ボタンをタップしてください。");
		// Characters 33 up to, but not including, 47 get the opaque ARGB colour 0xFFCC3333; the
		// offsets match this exact text, so editing the string means recounting them.
		sp.setSpan(new ForegroundColorSpan(0xFFCC3333), 33, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// append keeps any text the layout already gave the view.
		txt_note_subtitle.append(sp);
		
		edit_caption = (KChartEditText1) layout_kchart_videoload.findViewById(R.id.edit_caption);
		edit_url = (EditText) layout_kchart_videoload.findViewById(R.id.edit_url);
		edit_url.setOnKeyListener(this);
	}
	
	public String getUrl() {
		return edit_url.getText().toString();
	}
	
	public String getCaption() {
		return edit_caption.getContent();
	}
	
	/**
	 * Hides the caption keyboard through that view's own helper, then the URL field's keyboard,
	 * and finally drops focus from the URL field.
	 */
	public void hideKeyBoard() {
		edit_caption.hideKeyBoard();
		imm.hideSoftInputFromWindow( edit_url.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		edit_url.clearFocus();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter is consumed on both its down and up events; other keys return false and reach the
		// field as usual.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			hideKeyBoard();
			return true;
		}
		return false;
	}
}
