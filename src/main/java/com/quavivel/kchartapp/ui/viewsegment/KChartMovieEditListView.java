/*
 * Builds the editable list of movie rows: one empty KChartMovieEditView at construction, more rows
 * from saved data (addMovies) or from the "more" button. Each row reports back through onSaved and
 * onDelete. Deletion goes through a confirmation dialog whose OK callback reads the row index
 * stored in deleted_item_index. Callers read rows back with getMovieStates (every row), getMovies
 * (saved rows only) or checkMovieEditError. The add and delete paths keep at least one row in the
 * list, which updateMoreButtonState and the top-line hiding rely on.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavivel.kchartapp.KChartEditMovieStep;
import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.Movie;
import com.quavivel.kchartapp.ui.CustomDialog;

import java.util.ArrayList;

public class KChartMovieEditListView extends LinearLayout implements OnSavedListener,OnDeleteListener{


	public static final String TAG ="KChart";
    private LayoutInflater mInflater;
    private LinearLayout layout_movie_list;
    
    private LinearLayout layout_more;
    private Button btn_more;
    
    private Context mContext;
    
    private LinearLayout container;
    
    private ArrayList<KChartMovieEditView> movieEditViews;
    /**
     * Counter for row ids; it only grows, so an id is never reused after a deletion and never
     * matches the row's list position after one.
     */
    private int rowIndex = 0;
    
	private KChartMain main = KChartMain.getInstance();


    public KChartMovieEditListView(Context context) {
		super(context);
		mContext = context;
		init(context,null);
	}
	
	public KChartMovieEditListView(Context context, AttributeSet attrs){
		super(context,attrs);
		mContext = context;
		init(context,attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		movieEditViews = new ArrayList<KChartMovieEditView>();
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout_movie_list = (LinearLayout) mInflater.inflate(R.layout.layout_movie_list, null);
        LayoutParams params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, 
        		LinearLayout.LayoutParams.WRAP_CONTENT
        		);
        addView(layout_movie_list,params);
        
        layout_more = (LinearLayout) layout_movie_list.findViewById(R.id.layout_more);
        container = (LinearLayout) layout_movie_list.findViewById(R.id.container);
        btn_more = (Button) layout_movie_list.findViewById(R.id.btn_more);
        
        btn_more.setOnClickListener(OnButtonClick);
        
        // Starts with one empty row, so addMovies must add one row fewer than it fills, and get(0)
        // and get(size-1) always have a row.
        addNewRow();
	}
	
	
	
	/**
	 * Expects only the initial row to exist: for 3 movies it adds 2 rows, giving 3, then fills
	 * rows 0 to 2 in order. An empty list adds nothing and leaves the blank row.
	 */
	public void addMovies(ArrayList<Movie> movies){
		int moviesSize = movies.size();
		for( int i = 0 ;i < moviesSize-1 ; i++){
			addNewRow();
		}
		for( int i = 0 ;i<moviesSize; i++){
			KChartMovieEditView editView = movieEditViews.get(i);
			editView.setMovie(movies.get(i));
		}
		updateMoreButtonState();
	}
	
	/**
	 * Returns every row's bean, saved or not, with its isSaved flag written back by getMovie.
	 */
	public ArrayList<Movie> getMovieStates(){
		ArrayList<Movie> movies = new ArrayList<Movie>();
		for( KChartMovieEditView editView : movieEditViews){
			Movie movie = editView.getMovie();
			movies.add(movie);
		}
		return movies;
	}
	

	private void addNewRow() {
		KChartMovieEditView editView = new KChartMovieEditView(mContext,new Movie(),this);
		editView.setIndex(rowIndex);
		movieEditViews.add(editView);
        container.addView(editView);
        rowIndex++;
        // Only the first row hides its top_line, so after a deletion this has to run again on the
        // new first row.
        movieEditViews.get(0).findViewById(R.id.top_line).setVisibility(View.GONE);
	}
	
	private int deleted_item_index = 0 ;

	/**
	 * Finds the row by the id assigned in addNewRow, not by position, since earlier deletions
	 * shift positions.
	 */
	private void deleteRow(int index) {
		int total = movieEditViews.size();
		for( int i = 0 ; i < total ; i++){
			KChartMovieEditView editView = movieEditViews.get(i);
			if ( editView.getIndex() == index ){
				movieEditViews.remove(movieEditViews.indexOf(editView));
				container.removeView(editView);
				break;
			}
		}
		// Deleting the last remaining row replaces it with a blank one, so the get(0) below and
		// updateMoreButtonState never see an empty list.
		if (movieEditViews.size() == 0){
			addNewRow();
		}
		movieEditViews.get(0).findViewById(R.id.top_line).setVisibility(View.GONE);
		updateMoreButtonState();
	}

	@Override
	public void onSaved(int index) {
		updateMoreButtonState();
	}
	
	OnClickListener OnButtonClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			hideKeyBoard();
			switch (v.getId()) {
			case R.id.btn_more:
				addNewRow();
				updateMoreButtonState();
				break;
			}
		}
	}; 
	

	@Override
	public void onDelete(int index) {
		CustomDialog dlg = new CustomDialog(mContext,"この動画を削除しますか？\n動画を削除するとキャプションも削除されます。","削除する","キャンセル");
		// Only one pending deletion is remembered; the dialog callback deletes whichever id was
		// stored last.
		deleted_item_index = index;
		dlg.setDialogListener(onDeleteListener);
		dlg.show();		
	}
	
	CustomDialog.DialogClickListener onDeleteListener = new CustomDialog.DialogClickListener() {
		
		@Override
		public void onOkClick() {				// Delete
			deleteRow(deleted_item_index);
		}
		
		@Override
		public void onCancelClick() {			// Cancel
			
		}
	};
	public ArrayList<Movie> getMovies() {
		ArrayList<Movie> movies = new ArrayList<Movie>();
		for( KChartMovieEditView editView : movieEditViews){
			if (editView.isSaved)
				movies.add(editView.getMovie());
		}
		return movies;
	}

	/**
	 * Checks saved rows only and stops at the first code other than MOVIE_EDIT_SUCCESS; with no
	 * saved row it returns the initial 0.
	 */
	public int checkMovieEditError() {
		int error = 0;
		for( KChartMovieEditView editView : movieEditViews){
			if (!editView.isSaved) continue;
			error = editView.checkMovieEditError();
			if ( error != KChartEditMovieStep.MOVIE_EDIT_SUCCESS ) break;
		}
		return error;
	}
	
	/**
	 * Shows the "more" area only when the last row is saved, so a new row can't be added while the
	 * bottom one is still unsaved.
	 */
	private void updateMoreButtonState() {
		KChartMovieEditView lastMovie = movieEditViews.get(movieEditViews.size()-1);
		if (!lastMovie.isSaved){
			layout_more.setVisibility(View.GONE);
		}else{
			layout_more.setVisibility(View.VISIBLE);
		}
	}
	

	public void hideKeyBoard() {
		for( KChartMovieEditView editView : movieEditViews){
			editView.hideKeyBoard();
		}
	}

}
