/*
 * Holds a vertical list of photo rows (KChartPhotoEditView), starting with one empty row. More
 * rows come from addPhotos or the "more" button. The setPhotoImageByIndex overloads pass a chosen
 * image to whichever rows report an intent token. Deletion goes through a confirmation dialog
 * using the id stored in deleted_item_index, and deleting the only row resets it instead of
 * removing it. updateMoreButtonState allows adding a row only while the last row has an image and
 * there are fewer than three rows.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavivel.kchartapp.KChartEditPhotoStep;
import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.Photo;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.util.CommonUtil;

import java.util.ArrayList;

public class KChartPhotoEditListView extends LinearLayout implements OnDeleteListener{

    private LayoutInflater mInflater;
    private LinearLayout layout_photo_list;
    
    private LinearLayout layout_more;
    
    private Button btn_more;

    private LinearLayout container;
    
    private ArrayList<KChartPhotoEditView> photoEditViews;
    private int rowIndex = 0;
    
    private Context mContext;

	private KChartMain main = KChartMain.getInstance();


    public KChartPhotoEditListView(Context context) {
		super(context);
		mContext = context;
		init(context,null);
	}
	public KChartPhotoEditListView(Context context, AttributeSet attrs){
		super(context,attrs);
		mContext = context;
		init(context,attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		photoEditViews = new ArrayList<KChartPhotoEditView>();
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout_photo_list = (LinearLayout) mInflater.inflate(R.layout.layout_photo_list, null);
        LayoutParams params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, 
        		LinearLayout.LayoutParams.WRAP_CONTENT
        		);
        addView(layout_photo_list,params);
        
        layout_more = (LinearLayout) layout_photo_list.findViewById(R.id.layout_more);
        container = (LinearLayout) layout_photo_list.findViewById(R.id.container);
        btn_more = (Button) layout_photo_list.findViewById(R.id.btn_more);
        
        btn_more.setOnClickListener(OnButtonClick);
        
        addNewRow();
	}
	
	/**
	 * Same pattern as the movie list: it assumes only the initial row exists and adds size-1 rows
	 * before filling them in order.
	 */
	public void addPhotos(ArrayList<Photo> photos){
		int photoSize = photos.size();
		for( int i = 0 ;i < photoSize-1 ; i++){
			addNewRow();
		}
		for( int i = 0 ;i<photoSize; i++){
			KChartPhotoEditView editView = photoEditViews.get(i);
			editView.setPhoto(photos.get(i));
		}
		updateMoreButtonState();
	}

	private void addNewRow() {
		KChartPhotoEditView editView = new KChartPhotoEditView(mContext,new Photo(),this);
		editView.setIndex(rowIndex);
		photoEditViews.add(editView);
        container.addView(editView);
        rowIndex++;
        photoEditViews.get(0).findViewById(R.id.top_line).setVisibility(View.GONE);
	}

	private void deleteRow(int index) {
		// With one row left, that row is reset through refreshView rather than removed, so the
		// list never becomes empty.
		if(photoEditViews.size() != 1){
			int total = photoEditViews.size();
			for( int i = 0 ; i < total ; i++){
				KChartPhotoEditView editView = photoEditViews.get(i);
				if ( editView.getIndex() == index ){
					photoEditViews.remove(photoEditViews.indexOf(editView));
					// Calls the row's recycle before it is detached from the container.
					editView.recycle();
					container.removeView(editView);
					break;
				}
			}
			photoEditViews.get(0).findViewById(R.id.top_line).setVisibility(View.GONE);
			updateMoreButtonState();
		}else{
			photoEditViews.get(0).refreshView();
			updateMoreButtonState();
		}
	}
	

	/**
	 * Calls recycle on each row; the rows stay in the list and the container.
	 */
	public void recycle() {
		int total = photoEditViews.size();
		for( int i = 0 ; i < total ; i++){
			KChartPhotoEditView editView = photoEditViews.get(i);
			editView.recycle();
		}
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
		CustomDialog dlg = new CustomDialog(mContext,"この写真を削除しますか？\n写真を削除するとキャプションも削除されます。","削除する","キャンセル");
		deleted_item_index = index;
		dlg.setDialogListener(onDeleteListener);
		dlg.show();		
	}
	
	private int deleted_item_index = 0 ;
	
	
	CustomDialog.DialogClickListener onDeleteListener = new CustomDialog.DialogClickListener() {
		
		@Override
		public void onOkClick() {				// Delete
			deleteRow(deleted_item_index);
		}
		
		@Override
		public void onCancelClick() {			// Cancel
			
		}
	};
	
	/**
	 * Returns every row's Photo, including rows without an image.
	 */
	public ArrayList<Photo> getPhotoStates(){
		ArrayList<Photo> photos = new ArrayList<Photo>();
		for( KChartPhotoEditView editView : photoEditViews){
			Photo photo = editView.getPhoto();
			photos.add(photo);
		}
		return photos;
	}

	/**
	 * Skips rows whose image path CommonUtil.checkNull flags, so only rows holding an image are
	 * returned.
	 */
	public ArrayList<Photo> getPhotos() {
		ArrayList<Photo> photos = new ArrayList<Photo>();
		for( KChartPhotoEditView editView : photoEditViews){
			if (CommonUtil.checkNull(editView.getPhoto().getImage())) continue ;
			photos.add(editView.getPhoto());
		}
		return photos;
	}
	
	/**
	 * Unlike the movie list, it checks every row, not only filled ones, and stops at the first
	 * code other than PHOTO_EDIT_SUCCESS.
	 */
	public int checkPhotoEditError() {
		int error = 0;
		for( KChartPhotoEditView editView : photoEditViews){
			error = editView.checkPhotoEditError();
			if ( error != KChartEditPhotoStep.PHOTO_EDIT_SUCCESS ) break;
		}
		return error;
	}
	/**
	 * Rows are chosen by getIntentToken, not by position. Every row whose token is true gets the
	 * same image, and the button state is updated afterwards. The other two overloads differ only
	 * in the image types passed on.
	 */
	public void setPhotoImageByIndex(String photoPath, Uri selectedImage) {
		for( KChartPhotoEditView editView : photoEditViews){
			if ( editView.getIntentToken() ) {
				editView.setPhotoImage(photoPath, selectedImage);
			}
		}
		updateMoreButtonState();
	}

	public void setPhotoImageByIndex(String photoPath,Bitmap selectedImage) {
		for( KChartPhotoEditView editView : photoEditViews){
			if ( editView.getIntentToken() ) {
				editView.setPhotoImage(photoPath, selectedImage);
			}
		}
		updateMoreButtonState();
	}
	

	public void setPhotoImageByIndex(String photoPath, Bitmap selectedImage,Bitmap previewImage) {
		for( KChartPhotoEditView editView : photoEditViews){
			if ( editView.getIntentToken() ) {
				editView.setPhotoImage(photoPath, selectedImage,previewImage);
			}
		}
		updateMoreButtonState();
	}
	
	/**
	 * Example: two rows, the last with an image, so "more" shows. Tapping it adds an empty third
	 * row, which hides "more". Once that row gets an image the size is 3, neither branch runs, and
	 * "more" stays hidden, which caps the list at three rows.
	 */
	private void updateMoreButtonState() {
		int photoSize = photoEditViews.size();
		Photo lastPhoto = photoEditViews.get(photoSize-1).getPhoto();
		String path = lastPhoto.getImage();
		if (CommonUtil.checkNull(path)){
			layout_more.setVisibility(View.GONE);
		}else if ( photoSize < 3){
			layout_more.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Called first in the "more" click handler so each row closes its keyboard before a row is
	 * added.
	 */
	public void hideKeyBoard() {
		for( KChartPhotoEditView editView : photoEditViews){
			editView.hideKeyBoard();
		}
	}

}
