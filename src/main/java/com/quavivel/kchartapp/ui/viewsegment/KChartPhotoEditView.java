/*
 * Row view that binds an image picker and a caption field to one Photo bean. setPhoto pushes the
 * bean's caption, intent token and preview into the widgets, and getPhoto writes the caption and
 * the picker's token back into that same bean. The setPhotoImage overloads show a new image and
 * record its source URL. The two-bitmap form also saves both bitmaps to app-private files named
 * after the row index, so setIndex must run before it.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.quavivel.kchartapp.KChartEditPhotoStep;
import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.Photo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class KChartPhotoEditView extends LinearLayout {
	
	private KChartMain main = KChartMain.getInstance();
	
	public boolean isSaved = false;
	private Photo photo;
	private Context mContext;
	private int index; 
	private LinearLayout layout_photo_edit;
	private LayoutInflater mInflater;
	private InputMethodManager imm;

	private KChartImagePickView picker;
	private KChartEditText1 edit_caption;
	
	private KChartPhotoEditListView parent;
	
	public KChartPhotoEditView(Context context) {
		super(context);
		mContext = context;
		init(context);
	}
	
	public KChartPhotoEditView(Context context, Photo photo, KChartPhotoEditListView parent) {
		super(context);
		mContext = context;
		this.photo = photo;
		this.parent = parent;
		init(context);
	}
	
	/**
	 * The picker gets parent as its delete listener, so parent must be assigned before init runs;
	 * the one-argument constructor passes null here.
	 */
	private void init(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		layout_photo_edit = (LinearLayout) mInflater.inflate(R.layout.layout_photo_edit, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(layout_photo_edit, params);
		picker = (KChartImagePickView) layout_photo_edit.findViewById(R.id.picker);
		picker.setOnDeleteListener(parent);
		edit_caption = (KChartEditText1) layout_photo_edit.findViewById(R.id.edit_caption);
	}
	
	/*
	 *  Return Photo object with the current caption and intent token.
	 */
	public Photo getPhoto(){ 
		// Updates and returns the held bean itself, not a new Photo.
		String caption = edit_caption.getContent();
		photo.setCaption(caption);
		photo.intentToken = getIntentToken();
		return photo;
	}
	
	public void setPhoto(Photo photo) {
		this.photo = photo;
		this.edit_caption.setText(this.photo.getCaption());
		this.picker.intentToken = photo.intentToken;
		// A preview is loaded only for a non-null Uri with a non-empty path; otherwise the picker
		// keeps the image it already shows.
		if(photo.getPreviewPath()!=null && !"".equals(photo.getPreviewPath().getPath()))
			this.picker.setImage(photo.getPreviewPath());
	}
	
	public void setIndex(int index) {
		// The index also names the files saved by the two-bitmap setPhotoImage, e.g. index 3 gives
		// photo_3 and preview_photo_3.
		this.index = index;
		this.picker.setIndex(index);
	}
	public int getIndex() {
		return this.index;
	}
	
	/**
	 * Performs no checks and returns the success code every time.
	 */
	public int checkPhotoEditError() { 
		return KChartEditPhotoStep.PHOTO_EDIT_SUCCESS;
	}
	
	public void setPhotoImage(String original_url, Uri image_uri) {
		picker.setImage(image_uri);
		photo.setImage(original_url);
		
	}
	
	public void recycle() {
		picker.recycle();
	}

	public void setPhotoImage(String original_url, Bitmap bitmap) {
		picker.setImage(bitmap);
		photo.setImage(original_url);
	}
	
	/**
	 * The picker shows only the preview bitmap, while both bitmaps are saved as quality-100 JPEG
	 * and each file's Uri is stored on the bean.
	 */
	public void setPhotoImage(String original_url, Bitmap bitmap, Bitmap previewbitmap){
		picker.setImage(previewbitmap);
		photo.setImage(original_url);
		String filename = "photo_"+getIndex();
		String previewfilename = "preview_photo_"+getIndex();
		FileOutputStream outputStream = null;
		try {
			// MODE_PRIVATE overwrites any file of the same name, so reusing an index replaces that
			// row's earlier images.
			outputStream = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			outputStream.write(bos.toByteArray());
			outputStream.close();
			File filePath;
			filePath = mContext.getFileStreamPath(filename);
			photo.setImagePath(Uri.fromFile(filePath));
			
			outputStream = mContext.openFileOutput(previewfilename, Context.MODE_PRIVATE);
			bos = new ByteArrayOutputStream();
			previewbitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			outputStream.write(bos.toByteArray());
			outputStream.close();
			filePath = mContext.getFileStreamPath(previewfilename);
	      	photo.setPreviewPath(Uri.fromFile(filePath));
		}
		catch(Exception e) {
			e.printStackTrace();
			try { if(outputStream!=null) outputStream.close(); } catch(Exception e2) {}
		}
	}

	public boolean getIntentToken() {
		return this.picker.intentToken;
	}
	
	/**
	 * Clears the caption text, the picker and the bean's image URL; the bean's saved file Uris are
	 * left unchanged.
	 */
	public void refreshView() {
		this.edit_caption.setText("");
		this.picker.refreshView();
		this.picker.recycle();
		this.photo.setImage("");
	}
	
	public void hideKeyBoard() {
		this.edit_caption.hideKeyBoard();
	}
}
