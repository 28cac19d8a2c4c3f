/*
 * Runs the photo-selection step of the profile edit flow. It shows the chosen category, hosts a
 * photo edit list, and keeps the profile being built on the shared KChartMain instance. Gallery or
 * camera results arrive through onActivityResult, which resolves a URI and a path, builds a full
 * bitmap and a preview, and hands both to the list. On submit, a new profile goes on to the movie
 * step and an existing one (non-null id) goes to step 6. After either, the list's photos are
 * copied into the shared profile. View state, including the list's photo states, is saved as one
 * SavedState.
 */
package com.quavivel.kchartapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.beans.Category;
import com.quavivel.kchartapp.beans.Photo;
import com.quavivel.kchartapp.beans.Profile;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.ui.viewsegment.KChartPhotoEditListView;
import com.quavivel.kchartapp.ui.viewsegment.OnRecycleListener;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 사진선택을 진행하는 화면
 */
@SuppressWarnings("rawtypes")
public class KChartEditPhotoStep extends LinearLayout implements KChartMain.OnActivityResultListener, OnRecycleListener {
	public final static String TAG = "KChart";
	public static final int PHOTO_EDIT_SUCCESS = 1003;
	
	private LayoutInflater inflater;
	private TextView txt_category;
	private KChartPhotoEditListView photoEditListView;
	
	private Button btn_back;
	private Button btn_submit;
	private Context mContext;
	
	/**
	 * A non-null id means an existing profile is being edited; on submit it chooses step 6 instead
	 * of the movie step.
	 */
	private String id; //edit mode
	private Category category;
	
	private KChartMain main;
	private Uri selectedImage;
	private KChartEditMovieStep addEditMovieStepView;
	private String photoPath;
	private KChartEditStep6 addEditStep6;
	
	public KChartEditPhotoStep(Context context) {
		super(context);
		mContext = context;
		
		main = KChartMain.getInstance();
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_edit_photo_step, this, true);
		
		txt_category = (TextView)findViewById(R.id.txt_category);
		photoEditListView = (KChartPhotoEditListView)findViewById(R.id.photo_editlist);
		
		setupButtons();
		
		setId(2000);
	}
	
	public void initView(){
		txt_category.setText(category.getCategory());
		// create the profile being edited if none exists yet
		if(main.edit_profile==null) {
			main.edit_profile = new Profile();
			main.edit_profile.setId(id);
			main.edit_profile.setCategory(category);
			main.recycleView = this;
		}
	}
	
	public void initView(Category category) {
		this.category = category;
		initView();
	}
	
	/**
	 * initView(category) runs before this.id is set, so any profile it creates has a null id; when
	 * an id is given, that profile is replaced by a fresh one carrying the id.
	 */
	public void initView(Category category, String id) {
		initView(category);
		
		if(id!=null){
			main.edit_profile = new Profile();
			main.edit_profile.setId(id);
			this.id = id;
			main.edit_profile.setCategory(category);
			main.recycleView = this;
			System.gc();
			Runtime.getRuntime().gc();
		}
	}
	
	/**
	 * Only this view's own state is stored, under key 0, and children are not dispatched; the
	 * photo list's content travels inside SavedState through getPhotoStates instead.
	 */
	@Override
	protected void dispatchSaveInstanceState(SparseArray container) {
		container.put(0, onSaveInstanceState());
	}
	
	@Override
	protected void dispatchRestoreInstanceState(SparseArray container) {
		Parcelable p = (Parcelable) container.get(0);
		onRestoreInstanceState(p);
	}
	
	@Override
	public Parcelable onSaveInstanceState() {

		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.selectedUri = main.selectedImageUri;
		ss.id = id;
		ss.category = category;
		ss.photos = photoEditListView.getPhotoStates();
		
		return ss;
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
	    if (!(state instanceof SavedState)) {
	        super.onRestoreInstanceState(state);
	        return;
	    }
	 
	    SavedState ss = (SavedState) state; 
	    super.onRestoreInstanceState(ss.getSuperState());
	    
	    this.id = ss.id;
	    this.category = ss.category;
	    this.photoEditListView.addPhotos(ss.photos);
	    // The pending URI is restored only when it is non-null with non-empty text, so a
	    // placeholder written by getUri does not overwrite main.selectedImageUri.
	    if(ss.selectedUri!=Uri.EMPTY && ss.selectedUri!=null && !"".equals(ss.selectedUri.toString())){
	    	main.selectedImageUri = ss.selectedUri;
	    }
		// Re-running initView refills the category label and ensures a shared profile exists after
		// restore.
		initView();
	}
	
	/**
	 * The read order in the Parcel constructor must match the write order in writeToParcel: URI,
	 * category, id, photo list.
	 */
	static class SavedState extends BaseSavedState {
		Uri selectedUri;
		Category category;
		String id;
		
		ArrayList<Photo> photos;
		
	    SavedState(Parcelable superState) {
	        super(superState);
	    }
	 
	    private SavedState(Parcel in) {
	        super(in);
    		selectedUri = in.readParcelable(Uri.class.getClassLoader());
    		category = in.readParcelable(Category.class.getClassLoader());
    		id = (String)in.readValue(String.class.getClassLoader());
    		photos = new ArrayList<Photo>();
    		in.readTypedList(photos, Photo.CREATOR);
    	}
	 
	    private Uri getUri(Uri aUri) {
	        // A null URI is written as Uri.EMPTY so writeParcelable always gets an object.
	        return aUri == null ? Uri.EMPTY : aUri;
	    }
    	
	    @Override
	    public void writeToParcel(Parcel out, int flags) {
	        super.writeToParcel(out, flags);
	        out.writeParcelable(getUri(selectedUri), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	        out.writeParcelable(category, 0);
	        out.writeValue(id);
	        out.writeTypedList(photos);
	    }
	 
	    public static final Parcelable.Creator<SavedState> CREATOR
	            = new Parcelable.Creator<SavedState>() {
	        public SavedState createFromParcel(Parcel in) {
	            return new SavedState(in);
	        }

	        public SavedState[] newArray(int size) {
	            return new SavedState[size];
	        }
	    };
	}
	
	private void setupButtons(){
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		btn_back.setOnClickListener(OnButtonClick);
		btn_submit.setOnClickListener(OnButtonClick);
	}
	
	View.OnClickListener OnButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			hideKeyBoard();
			switch(v.getId()){
				case R.id.btn_back:
					main.changer.showPreviousView();
					main = null;
					break;
				case R.id.btn_submit:
					// Only PHOTO_EDIT_SUCCESS moves to the next view, and the edit flow also needs
					// at least one photo in the list.
					int error = photoEditListView.checkPhotoEditError();
					// new profile flow
					if(id==null){
						if(error== PHOTO_EDIT_SUCCESS){
							addEditMovieStepView = new KChartEditMovieStep(mContext);
							KChartMain.getInstance().changer.showNextView(addEditMovieStepView);
							addEditMovieStepView.initView(category);
							addEditMovieStepView = null;
						}
					}else{	//edit profile flow
						if(error== PHOTO_EDIT_SUCCESS && photoEditListView.getPhotos().size() > 0){
							addEditStep6 = new KChartEditStep6(mContext);
							main.changer.showNextView(addEditStep6);
							addEditStep6.initView(2+1);
							addEditStep6 = null;
						}
					}
					// Runs after either flow, even when validation failed and no view changed, so
					// the shared profile always gets the list's current photos.
					main.edit_profile.setPhotos(photoEditListView.getPhotos());
					main.checkEditProfile();
				default:
					break;
			}
		}
	};
	
	CustomDialog.OnHomeClickListener onErrorClick = new CustomDialog.OnHomeClickListener() {
		@Override
		public void onHomeClick() { }
	};
	
	@Override
	public void recycle() {
		photoEditListView.recycle();
	}
	
	//** 이미지 카메라 연관 함수 시작 **/
	/*
	 * Camera 관련 기능함수들, 기기에 따라 Camera 기능이 완벽치 않을 수 있어 커스터마이징을
	 * 해야 하는 함수들임 
	 * 
	 */
	// Buggy device workaround for image capture
	public boolean hasImageCaptureBug() {
		final List<String> brokenList = new ArrayList<String>();
		brokenList.add("android-devphone1/dream_devphone/dream");
		brokenList.add("generic/sdk/generic");
		brokenList.add("vodafone/vfpioneer/sapphire");
		brokenList.add("tmobile/kila/dream");
		brokenList.add("verizon/voles/sholes");
		brokenList.add("google_ion/google_ion/sapphire");
		// The key is BRAND/PRODUCT/DEVICE joined by slashes and must equal a listed entry exactly;
		// for example, an emulator reporting generic, sdk, generic matches the second entry.
		return brokenList.contains(android.os.Build.BRAND + "/"
				+ android.os.Build.PRODUCT + "/" + android.os.Build.DEVICE);		
	}
	
	/**
	 * 기기의 resolution을 확인하여 미리보기 사이즈를 구함 
	 * 
	 * @return PreviewSize - 기기의 가로 크기의 1/2
	 */
	public int getPreviewSize() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int windowWidth = display.getWidth(); 
		int windowHeight = display.getHeight();
		// Integer division, so a 1080-pixel-wide display gives 540 and a 721-pixel one gives 360.
		return windowWidth/2;
	}
	
	/**
	 * Only RESULT_OK is handled, and photoPath is reset on each result. The image comes from one
	 * of three sources: the capture-bug temp file, main.selectedImageUri when there is no intent,
	 * or the intent's data URI.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(resultCode == Activity.RESULT_OK){
	    	Uri u = null;
	    	photoPath = null;
			if(hasImageCaptureBug()) {
				File fi = new File("/sdcard/kchart_tmp");
				try {
					// The fixed temp file is copied into the media store and then deleted; if the
					// insert throws FileNotFoundException, u stays null and so does selectedImage.
					u = Uri.parse(MediaStore.Images.Media.insertImage(
							mContext.getContentResolver(), fi.getAbsolutePath(), null, null));
					fi.delete();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				selectedImage = u;
			} else if( intent == null){
				selectedImage = main.selectedImageUri;
				// Cleared so that a later result without an intent cannot pick up the same URI
				// again.
				main.selectedImageUri = null;
				if(selectedImage==null || "".equals(selectedImage.toString())){
			        try {
			            // MODE_PRIVATE creates or truncates the app-private file inter_image,
			            // which is then used as the fallback URI when no pending URI exists.
			            FileOutputStream fos = mContext.openFileOutput("inter_image", Context.MODE_PRIVATE);;
			            fos.close();
			            File path = mContext.getFilesDir();
			            File file = new File(path, "inter_image");
			            selectedImage = Uri.fromFile(file);
			    	} catch (Exception e) {
			    	   e.printStackTrace();
			    	}
				}
			} else {
				selectedImage = intent.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
			    // A gallery URI is resolved through the DATA column to a file path. If the query
			    // returns no cursor, no row or no path, selectedImage stays the raw intent URI.
			    Cursor cursor = KChartMain.getInstance().getContentResolver().query(selectedImage,filePathColumn, null, null, null);
			    if(cursor!=null) {
				    boolean hasRow = cursor.moveToFirst();
				    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				    if(hasRow && columnIndex >= 0) photoPath = cursor.getString(columnIndex);
				    cursor.close();
				    // When a path is found, selectedImage becomes the URI that
				    // CommonUtil.getTempFileUri builds from it.
				    if(photoPath != null) selectedImage = CommonUtil.getTempFileUri(photoPath);
			    }
			}
			switch (requestCode) {
				case KChartMain.SELECT_PHOTO:
					if(selectedImage!=null)	{
						// A null path means no DATA path was resolved, so the URI's text is stored
						// as the path instead.
						if (photoPath == null) { 	//camera case
							photoPath = selectedImage.toString();
						} 
						Bitmap image = ImageUtil.getFormattedBitmap(mContext, selectedImage);
						int previewSize = getPreviewSize();
						Bitmap preview = ImageUtil.getFormattedBitmap(mContext, selectedImage, previewSize);
						photoEditListView.setPhotoImageByIndex(photoPath, image, preview);
						// Only the full bitmap is recycled right after the hand-off; the preview
						// is left to the list.
						image.recycle();
					}
				default:
					break;
			}
		}
	}

	private void hideKeyBoard() {
		photoEditListView.hideKeyBoard();
	}
}
