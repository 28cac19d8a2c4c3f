/*
 * Builds a labeled text-entry block: a title, an optional subtitle, an edit field and, when a
 * character limit is set, a limit label and live character counter. Both constructors inflate the
 * layout into this view, look up the child views and then call init. init reads the styled
 * attributes, applies them, and wires a length filter and a counter watcher. The watcher maintains
 * the Valid flag that isValid reports. setNextFocusDownView installs a key listener that moves
 * focus to another view on Enter.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.util.CommonUtil;

/*
 * 분류체계 : 
 *    layout 	
 *    		title 
 *    		subtitle 
 *    		content
 *    		char num
 */
public class KChartEditText1 extends LinearLayout {

	private Context mContext;
	private InputMethodManager imm;
	private LayoutInflater mInflater;

	private TypedArray ar;
	private LinearLayout layout_kchart_edittext1;
	private LinearLayout layout_root;
	private LinearLayout limitArea;
	private LinearLayout titleArea; 
	private TextView txt_title;
	private TextView txt_subtitle;
	private EditText edit_content;
	private TextView txt_limit;
	private TextView txt_charnum;
	
	/**
	 * Defaults used when no attribute set is given, as with the one-argument constructor.
	 */
	private String title = "";
	private String subtitle = "";
	private String hint = "";
	private int limit = 0;
	private boolean necc = false;
	private boolean singleLine = false;
	private int minHeight;
	/**
	 * Cleared by the counter watcher once the text reaches the limit; it stays true when limit is
	 * 0, because no watcher is added then.
	 */
	private boolean Valid = true;
	private View focusRequestedView = null;
	
	public KChartEditText1(Context context) {
		super(context);
		// Inflating with attachToRoot true puts the layout's children under this view, so the
		// findViewById calls below can reach them.
		LayoutInflater.from(context).inflate(R.layout.layout_kchart_edittext1, this, true);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_subtitle = (TextView) findViewById(R.id.txt_subtitle);
		txt_limit = (TextView) findViewById(R.id.txt_limit);
		edit_content = (EditText) findViewById(R.id.edit_content);
		txt_charnum = (TextView) findViewById(R.id.txt_charnum);
		limitArea = (LinearLayout)findViewById(R.id.txt_limit_area);
		titleArea = (LinearLayout)findViewById(R.id.txt_title_area);
		// With null attrs, every field keeps its default: empty title, no subtitle, no limit and
		// multi-line input.
		init(context, null);

	}

	public KChartEditText1(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.layout_kchart_edittext1, this, true);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_subtitle = (TextView) findViewById(R.id.txt_subtitle);
		txt_limit = (TextView) findViewById(R.id.txt_limit);
		edit_content = (EditText) findViewById(R.id.edit_content);
		txt_charnum = (TextView) findViewById(R.id.txt_charnum);
		limitArea = (LinearLayout)findViewById(R.id.txt_limit_area);
		titleArea = (LinearLayout)findViewById(R.id.txt_title_area);
		init(context, attrs);

	}

	public void init(Context context, AttributeSet attrs) {
		mContext = context;

		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		layout_root = (LinearLayout)findViewById(R.id.layout_root);
										
		// TypedArray indexes are positions within the styleable, so the numeric indexes below must
		// follow its declared attribute order.
		if (attrs != null) {
			ar = context.obtainStyledAttributes(attrs, R.styleable.KChartEditText1);
			title 			= ar.getString(7);
			// An empty string replaces a null title because addNeccessaryText calls title.length()
			// and concatenates it.
			if (title == null) title = "";
			subtitle 		= ar.getString(8);
			hint 	 		= ar.getString(9);
			limit 	 		= ar.getInt(10, 0);
			necc 			= ar.getBoolean(11, false);
			singleLine 		= ar.getBoolean(6, false);
			minHeight		= ar.getDimensionPixelSize(12, 0); 
			// This must run before recycle, since setRootPadding reads from ar.
			setRootPadding(layout_root,attrs);
			ar.recycle();
		}
		
		edit_content.setSingleLine(singleLine);
		
		txt_title.setText(title);
		if (subtitle != null && !subtitle.equals("")) {
			txt_subtitle.setText(subtitle);
			txt_subtitle.setVisibility(VISIBLE);
		}
		// With no limit, the title area's right margin is dropped and the limit area is hidden, so
		// the title can use that space; the cast requires titleArea to sit in a RelativeLayout.
		if(limit == 0) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)titleArea.getLayoutParams();
			lp.rightMargin = 0;
			titleArea.setLayoutParams(lp);
			limitArea.setVisibility(View.GONE);
		}
		if(limit != 0) {
			txt_limit.setText(limit + "");
		}
		
		edit_content.setHint(hint);
		if(minHeight != 0)
			edit_content.setMinHeight(minHeight);
		
		// This overwrites the plain title set above with the marked version.
		if (necc)
			addNeccessaryText();

		if (limit == 0)
			txt_limit.setVisibility(View.GONE);
		else {
			txt_limit.setText(limit + "");
			// This replaces any existing filters with just the length filter, so input past limit
			// characters is dropped.
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(limit);
			edit_content.setFilters(FilterArray);
			edit_content.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) { }
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				public void afterTextChanged(Editable s) {
					txt_charnum.setText(String.valueOf(s.length()));
					// Example with limit 20: at 19 characters the counter is gray and Valid is
					// true; the 20th character turns it to the alert color and sets Valid false.
					// The filter stops the text from growing further.
					if(s.length() >= limit) {
						txt_charnum.setTextColor(mContext.getResources().getColor(R.color.COLOR_CC33));
						Valid = false;
					} else {
						txt_charnum.setTextColor(mContext.getResources().getColor(R.color.COLOR_66GRAY));
						Valid = true;
					}
				}
			});
		}
	}

	/**
	 * Applies the padding attributes to the given view; a plain "padding"
	 * attribute overrides the individual sides.
	 */
	private void setRootPadding(View v,AttributeSet attrs) {
		// The raw attribute names are scanned for "padding" to decide whether one value covers all
		// sides.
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
			// A single padding value is applied to all four sides.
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
	
	public void setTitle(String title) {
		txt_title.setText(title);
	}
	
	public void setSubtitle(String subtitle) {
		txt_subtitle.setText(subtitle);
	}
	
	public void setLimit(int limit) {
		txt_limit.setText(limit + "");
	}
	
	public void setHint(String hint) {
		edit_content.setHint(hint);
	}
	
	public void setText(String text) {
		edit_content.setText(text);
	}
	
	/**
	 * Passing false restores the title string read from attributes, not text given later through
	 * setTitle.
	 */
	public void setNeccessary(boolean necc) {
		if(necc)
			addNeccessaryText();
		else
			txt_title.setText(title);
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

	public boolean isValid() {
		return Valid;
	}
	
	public void hideKeyBoard() {
		CommonUtil.hideKeyBoard(edit_content);
	}
	
	private void addNeccessaryText() {

		int titleLength = title.length();

		// Example: for title "Name" (length 4), the span covers indexes 4 to 8: the space, the
		// asterisk and the two characters after it, drawn in the fixed ARGB color.
		SpannableStringBuilder sp = new SpannableStringBuilder(title + " *\u5fc5\u9808");
		sp.setSpan(new ForegroundColorSpan(0xffcc3333), titleLength, titleLength + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		txt_title.setText(sp);
	}
	
	public void addTextChangedListener(TextWatcher textWatcher) {
		edit_content.addTextChangedListener(textWatcher);
	}
	
	public void setOnKeyListener(OnKeyListener keyListener) {
		this.edit_content.setOnKeyListener(keyListener);
	}
	
	public void setNextFocusDownId(int nextFocusDownId) {
		this.edit_content.setNextFocusDownId(nextFocusDownId);
	}
	
	/**
	 * This consumes every Enter key event, both down and up, even when no target view is set, so
	 * Enter never reaches the edit field's own handling.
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
	 * A view holds one key listener, so this replaces any listener given through setOnKeyListener,
	 * and vice versa.
	 */
	public void setNextFocusDownView(View v) {
		focusRequestedView = v;
		edit_content.setOnKeyListener(onKeyPressed);
	}
}
