/*
 * Edits one movie entry as a row: a caption field, a URL field and save, delete and check buttons.
 * Save is enabled while either field has text. save() accepts the entry only if CommonUtil accepts
 * both the URL and the title, then writes them into the Movie bean, marks the row saved and
 * notifies the parent list. Delete is passed to the parent list, which confirms and removes the
 * row. Check opens the URL with an ACTION_VIEW intent through the KChartMain instance.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.KChartEditMovieStep;
import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.Movie;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.util.CommonUtil;

public class KChartMovieEditView extends LinearLayout{

    private LayoutInflater mInflater;
    private LinearLayout layout_movie_edit;
    
    private KChartEditText1 edit_caption;
    private EditText edit_url;

	private Button btn_save;
	private Button btn_delete;
	private Button btn_check;
	public TextView txt_note_subtitle;
	
    private Context mContext;
    private int enabledTextColor = 0xff333333;
    /**
     * Read from resources in init.
     */
    private int disabledTextColor;

	private Movie movie;

	private int index;
	
	private KChartMovieEditListView parent;
	
	/**
	 * Read directly by the parent list to decide which rows count and whether "more" is shown; it
	 * is not cleared when a saved row is edited again.
	 */
	public boolean isSaved = false;
	
	public KChartMovieEditView(Context context) {
		super(context);
		mContext = context;
		init(context);
	}
	
	/**
	 * Only this constructor sets movie and parent, which save, delete and getMovie use; init runs
	 * first, so they are still null during setup.
	 */
	public KChartMovieEditView(Context context, Movie movie,KChartMovieEditListView parent){
		super(context);
		mContext = context;
		init(context);
		this.movie = movie;
		this.parent = parent;
	}
	
	
	private void init(Context context) {
		disabledTextColor = mContext.getResources().getColor(R.color.COLOR_GRAPH_BACKGROUND);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout_movie_edit = (LinearLayout) mInflater.inflate(R.layout.layout_movie_edit, null);
        LayoutParams params = new LinearLayout.LayoutParams(
        	LinearLayout.LayoutParams.MATCH_PARENT, 
        	LinearLayout.LayoutParams.WRAP_CONTENT
        );
        addView(layout_movie_edit,params);
        edit_caption = (KChartEditText1) layout_movie_edit.findViewById(R.id.edit_caption);
        edit_url= (EditText) layout_movie_edit.findViewById(R.id.edit_url);
        txt_note_subtitle = (TextView) layout_movie_edit.findViewById(R.id.txt_note_subtitle);
        setupButtons();
        setupEditTexts();
        makeColorPart();
	}
	
	private void makeColorPart() {
		SpannableStringBuilder sp = new SpannableStringBuilder("動画を追加する場合、タイトルおよびURLの入力は必須です。入力後は「動画情報を保存する」ボタンをタップしてください。");
        // Colours characters 33 to 46 of the notice (the end is exclusive) in red. It appends to
        // whatever text the layout already gives the TextView.
        sp.setSpan(new ForegroundColorSpan(0xffcc3333),33,47,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        txt_note_subtitle.append(sp);
	}

	private void setupEditTexts() {
		// Both watchers enable Save when their own field has text and disable it only when both
		// fields are empty. Example: with the URL holding text, clearing the caption leaves Save
		// enabled. Validity is checked only later, in save().
		edit_caption.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0){
					CommonUtil.setEnabled(btn_save, true);
				}else{
					if (edit_url.getText().toString().length() == 0){
						CommonUtil.setEnabled(btn_save, false);
					}
				}
			}
		});
		edit_url.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0){
					CommonUtil.setEnabled(btn_save, true);
				}else{
					if (edit_caption.getContent().length() == 0){
						CommonUtil.setEnabled(btn_save, false);
					}
				}
			}
		});
	}

	public void setMovie(Movie movie) {
		this.movie = movie;
		
		// The saved flag travels in the bean, so restored rows keep their saved state.
		isSaved = movie.isSaved;
		
		// setText fires the watchers above, which may enable Save; the disable below must come
		// after this so a restored saved row shows Save disabled. Unsaved rows keep their current
		// button states.
		edit_caption.setText(movie.getTitle());
		edit_url.setText(movie.getUrl());
		
		if (isSaved){
			CommonUtil.setEnabled(btn_delete, true);
			CommonUtil.setEnabled(btn_check, true);
			CommonUtil.setEnabled(btn_save, false);
		}
	}
	
	public Movie getMovie(){
		// Writes the current flag back into the bean before returning it, so the list's
		// getMovieStates sees up-to-date flags.
		movie.isSaved = isSaved;
		return movie;
	}

	public void setIndex(int rowIndex) {
		index = rowIndex;
	}

	public int getIndex() {
		return index;
	}
	
	OnClickListener OnButtonClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Runs before every button action, so the keyboard is closed before any dialog or
			// browser opens.
			hideKeyBoard();
			switch (v.getId()) {
			case R.id.btn_save:			// Make delete button enabled
				save();
				break;
				
			case R.id.btn_delete:		// Delete button (confirm)
				parent.onDelete(index);
				break;

			case R.id.btn_check:		// Check movie (youtube)
				String url = edit_url.getText().toString();
				if ( CommonUtil.isYoutubeValid(url)){
					Uri browserUri = Uri.parse(url);
					Intent browser = new Intent(Intent.ACTION_VIEW,browserUri); 
					main.startActivity(browser);
				}else{
					CustomDialog dlg = new CustomDialog(mContext,"この動画は追加できません。","閉じる",onErrorClick);
					dlg.show();
				}
				break;
			}
		}
	};
	
	/**
	 * Passed to the one-button dialogs below and does nothing itself.
	 */
	CustomDialog.OnHomeClickListener onErrorClick = new CustomDialog.OnHomeClickListener() {
		
		@Override
		public void onHomeClick() {
			
		}
	};
	
	
	private KChartMain main = KChartMain.getInstance();
 	
	private void save(){
		String url = edit_url.getText().toString();
		String title = edit_caption.getContent();
		if ( CommonUtil.isYoutubeValid(url) && CommonUtil.isAnyString(title)){
			movie.setTitle(title);
			movie.setUrl(url);
			// Set before parent.onSaved, because the parent's updateMoreButtonState reads isSaved
			// on the last row.
			isSaved = true;
			parent.onSaved(index);
			CommonUtil.setEnabled(btn_delete, true);
			CommonUtil.setEnabled(btn_check, true);
			CommonUtil.setEnabled(btn_save, false);
			CustomDialog dlg = new CustomDialog(mContext,"保存しました。","閉じる",onErrorClick);
			dlg.show();
		}else{
			// An invalid entry changes nothing: fields, flag and buttons stay as they were.
			CustomDialog dlg = new CustomDialog(mContext,"この動画は追加できません。","閉じる",onErrorClick);
			dlg.show();
		}
	}

	/**
	 * Unsaved rows always pass. For saved rows the title is checked before the URL, so a row
	 * failing both reports NO_TITLE_ERROR.
	 */
	public int checkMovieEditError() {
		int error = KChartEditMovieStep.MOVIE_EDIT_SUCCESS;
		if ( isSaved){
			if ( CommonUtil.checkNull(movie.getTitle())){
				error = KChartEditMovieStep.NO_TITLE_ERROR ;
			}else if ( !CommonUtil.isYoutubeValid(movie.getUrl())){
				error = KChartEditMovieStep.INVALID_MOVIE_URL_ERROR;
			}
		}
		return error;
	}


	private void setupButtons() {
		btn_save =(Button) layout_movie_edit.findViewById(R.id.btn_save);
        btn_delete =(Button) layout_movie_edit.findViewById(R.id.btn_delete);
        btn_check =(Button) layout_movie_edit.findViewById(R.id.btn_check);
        
        // Delete and check stay disabled until the row is saved or restored as saved.
        CommonUtil.setEnabled(btn_delete,false);
        CommonUtil.setEnabled(btn_check,false);
        
        btn_save.setOnClickListener(OnButtonClick);
        btn_delete.setOnClickListener(OnButtonClick);
        btn_check.setOnClickListener(OnButtonClick);
	}

	public void hideKeyBoard() {
		CommonUtil.hideKeyBoard(edit_url);
		edit_caption.hideKeyBoard();
	}

}
