/*
 * Shows one step of the profile editing flow, where the user edits a list of goods for a given
 * category. It shares state with KChartMain: the profile being edited in edit_profile, the
 * recycleView registration, and the camera image Uri in selectedImageUri. On submit, the goods
 * list is validated, its items are stored in the profile, and the flow moves to KChartEditStep6 or
 * KChartEditLinkStep depending on CommonUtil.checkNull(id). Picked or captured images come back
 * through onActivityResult, are resolved to a Uri and path, and are placed on a goods row. The id,
 * the category and the goods list are saved and restored through SavedState.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.beans.Category;
import com.quavivel.kchartapp.beans.Goods;
import com.quavivel.kchartapp.beans.Profile;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.ui.viewsegment.KChartGoodsEditListView;
import com.quavivel.kchartapp.ui.viewsegment.OnRecycleListener;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class KChartEditGoodsStep extends LinearLayout implements KChartMain.OnActivityResultListener, OnRecycleListener{

	public static final String TAG = "KChart";

	/**
	 * Set by the initView overloads or by restoring saved state. initView() reads category, so it
	 * must be set first.
	 */
	private Category category;
	private String id;
	
	private KChartMain main;
	private LayoutInflater inflater;
	private Button btn_back;
	private Button btn_submit;
	private TextView  txt_category;
	private String goodsPath;
	/**
	 * The code checkGoodsEditError returns when the goods list passes validation.
	 */
	public static final int GOODS_EDIT_SUCCESS = 1003;
	private KChartEditLinkStep addEditLinkStepView;
	private KChartEditStep6 addEditStep6;
	private KChartGoodsEditListView goodsEditListView;
	private Context mContext;
	/**
	 * The image Uri resolved from the most recent OK activity result.
	 */
	private Uri selectedImage;
	/*
	 * Constructor
	 */
	public KChartEditGoodsStep(Context context){
		super(context);
		mContext = context;
		main = KChartMain.getInstance();
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_edit_goods_step, this, true);
		
		txt_category = (TextView)findViewById(R.id.txt_category);
		goodsEditListView = (KChartGoodsEditListView)findViewById(R.id.goods_editlist);
		setupButtons();
	}
	/*
	 * Init data at the first time
	 */
	public void initView(){
		txt_category.setText(category.getCategory());
		// A profile is created only when none exists, so a profile already being edited keeps its
		// data. This view is registered as recycleView only in that case.
		if(main.edit_profile == null){
			main.edit_profile = new Profile();
			main.edit_profile.setId(id);
			main.edit_profile.setCategory(category);
			main.recycleView = this;
		}
	}
	/*
	 * Init data with category
	 */
	public void initView(Category category){
		this.category = category;
		initView();
	}
	/*
	 * Init data with category and id
	 */
	public void initView(Category category, String id){
		// initView(category) may create a profile with the previous id. That profile, or any
		// existing one, is then replaced by a new one with the given id.
		initView(category); 
		main.edit_profile = new Profile();
		main.edit_profile.setId(id);
		this.id = id;
		main.edit_profile.setCategory(category);
	}
	/*
	 * button click listener
	 */
	private void setupButtons() {
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_back.setOnClickListener(OnButtonClick);
		btn_submit.setOnClickListener(OnButtonClick);
	}
	
	View.OnClickListener OnButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideKeyBoard();
			switch (v.getId()) {
			case R.id.btn_back:
				main.changer.showPreviousView();
				break;
			case R.id.btn_submit:
				if(goodsEditListView.checkGoodsEditError() == GOODS_EDIT_SUCCESS){
					main.edit_profile.setGoods(goodsEditListView.getGoodss());
					// When checkNull(id) is false, the flow goes to KChartEditStep6; otherwise it
					// goes to the link step for this category. checkEditProfile runs after either
					// view has been shown.
					if(!CommonUtil.checkNull(id)){
						addEditStep6 = new KChartEditStep6(mContext);
						main.changer.showNextView(addEditStep6);
						addEditStep6.initView(5);
					}else{
						addEditLinkStepView = new KChartEditLinkStep(mContext);
						KChartMain.getInstance().changer.showNextView(addEditLinkStepView);
						addEditLinkStepView.initView(category);
					}
					main.checkEditProfile();
				}else{
					if(id == null){
						addEditLinkStepView = new KChartEditLinkStep(mContext);
						KChartMain.getInstance().changer.showNextView(addEditLinkStepView);
						addEditLinkStepView.initView(category);
					}
				}
				break;
			}
		}
	};

	CustomDialog.OnHomeClickListener onErrorClick = new CustomDialog.OnHomeClickListener() {
		@Override
		public void onHomeClick() {
		}
	};
	
	@Override
	public void recycle() {
	}

	/*
	 * Saves only this view's own state, not its children's
	 */
	@Override
	protected void dispatchSaveInstanceState(SparseArray container) {
        // The state is stored under key 0 instead of the view's id, and the children are not
        // dispatched to. The goods rows therefore come back only through SavedState.goodss.
        container.put(0, onSaveInstanceState());
	}

	/*
	 * Restores only this view's own state, not its children's
	 */
	@Override
	protected void dispatchRestoreInstanceState(SparseArray container) {
		Parcelable state = (Parcelable) container.get(0);
        onRestoreInstanceState(state);
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.id = id;
		ss.category = category;
		// Stores the goods list's own state so that addGoodss can rebuild the rows on restore.
		ss.goodss = goodsEditListView.getGoodsStates();
	    return ss;
	}
    @Override
    public void onRestoreInstanceState(Parcelable state) {
    	// State from any other type is handed to the superclass unchanged.
    	if(!(state instanceof SavedState)){
    		super.onRestoreInstanceState(state);
    		return;
    	}
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        id = ss.id;
        category = ss.category;
        // The goods are added back before initView, which then sets the category label and creates
        // a profile if none exists.
        goodsEditListView.addGoodss(ss.goodss);
        initView();
    }

	static class SavedState extends BaseSavedState {
	     String id;
	     Category category;
	     ArrayList<Goods> goodss;

	     /**
	      * Constructor called from {@link KChartEditGoodsStep#onSaveInstanceState()}
	      */
	    SavedState(Parcelable superState) {
	         super(superState);
	    }
	
	     /**
	      * Constructor called from {@link #CREATOR}
	      */
	    private SavedState(Parcel in) {
	         super(in);
	         // The reads must follow the same order as writeToParcel: superclass state, category,
	         // id, then the goods list.
	         category = in.readParcelable(Category.class.getClassLoader());
	         id = (String)in.readValue(String.class.getClassLoader());
	         goodss = new ArrayList<Goods>();
	         in.readTypedList(goodss, Goods.CREATOR);
		}
	
		@Override
	    public void writeToParcel(Parcel out, int flags) {
	         super.writeToParcel(out, flags);
	         out.writeParcelable(category, 0);
	         out.writeValue(id);
	         out.writeTypedList(goodss);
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
	
	/*
	 * check if the device is known to have the image capture bug
	 */
	public boolean hasImageCaptureBug() {
		// Matches only when BRAND, PRODUCT and DEVICE joined with "/" equal one of these strings
		// exactly.
		ArrayList<String> devices = new ArrayList<String>();
		devices.add("android-devphone1/dream_devphone/dream");
		devices.add("generic/sdk/generic");
		devices.add("vodafone/vfpioneer/sapphire");
		devices.add("tmobile/kila/dream");
		devices.add("verizon/voles/sholes");
		devices.add("google_ion/google_ion/sapphire");
		
		return devices.contains(Build.BRAND + "/" + Build.PRODUCT + "/" + Build.DEVICE);
	}

	/*
	 * Activity Result listener
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not OK are ignored, and selectedImage and goodsPath are left as they
		// were.
		if (resultCode == Activity.RESULT_OK) {
			Uri u = null;
			// Cleared so that a path from an earlier gallery pick is not used for this result.
			goodsPath = null;
	
	        if (hasImageCaptureBug()) {
	            // On the listed devices, the image is read from a fixed file, added to MediaStore
	            // and the file is deleted. If FileNotFoundException is thrown, u stays null and
	            // SELECT_PHOTO does nothing.
	            File fi = new File("/sdcard/tmp");
		        try {
		            u = Uri.parse(MediaStore.Images.Media.insertImage(mContext.getContentResolver(), fi.getAbsolutePath(), null, null));
		            fi.delete();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
		        selectedImage = u;
	        }else{
	            if (data == null)
	            {
	            	// A result without an Intent takes the Uri stored on KChartMain and clears it,
	            	// so each stored Uri is used only once.
	            	selectedImage = main.selectedImageUri;
	            	main.selectedImageUri = null;
		            // When no Uri is stored, the private file "inter_image" is opened and closed
		            // so that it exists, and its file Uri is used instead.
		            if(selectedImage == null || "".equals(selectedImage.toString())){
		            	try {
			            	FileOutputStream fos = mContext.openFileOutput("inter_image", Context.MODE_PRIVATE);
			    		    fos.close();
			    		    File path = mContext.getFilesDir(); 
			    		    File file = new File(path, "inter_image");
			    		    selectedImage = Uri.fromFile(file);
				    	} catch (Exception e) {
				    		e.printStackTrace();
				    	}
		            }
	            }
	            else
	            {
	            	selectedImage = data.getData();	            	
	            	// Gallery pick: the DATA column is resolved to a file path, and a temp Uri is
	            	// made from that path. With no cursor, row or path the picked Uri is used as it is.
	            	String[] filePathColumn = { MediaStore.Images.Media.DATA };
	                Cursor cursor = KChartMain.getInstance().getContentResolver().query(selectedImage,
	                                                   filePathColumn, null, null, null);
	                if (cursor != null) {
	                    boolean hasRow = cursor.moveToFirst();
	                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	                    if (hasRow && columnIndex >= 0) goodsPath = cursor.getString(columnIndex);
	                    cursor.close();
	                }
	                if (goodsPath != null) selectedImage = CommonUtil.getTempFileUri(goodsPath);
	            }
	        }
	
			// Only SELECT_PHOTO places an image. Other request codes still run the Uri resolution
			// above but change nothing else.
			switch (requestCode) {
			case KChartMain.SELECT_PHOTO:
				if(selectedImage == null)
					break;
				
				// goodsPath is set above only by a gallery pick; otherwise the Uri stands in as the
				// path.
				if(goodsPath == null)
					goodsPath = selectedImage.toString();
				// Two bitmaps are made from the same Uri: one with the default formatting and a
				// preview with a size argument of 600. Both are set on the goods row along with
				// goodsPath.
				Bitmap image = ImageUtil.getFormattedBitmap(mContext, selectedImage);
				Bitmap preview = ImageUtil.getFormattedBitmap(mContext, selectedImage, 600);
				goodsEditListView.setGoodsImageByIndex(goodsPath, image, preview);
				break;
			default:
				break;
			}
		}
	}
	 /*
	  * Hide keyboard of the goods edit list
	  */
	private void hideKeyBoard(){
		// The input fields live inside the goods list, so hiding the keyboard is passed on to it.
		goodsEditListView.hideKeyBoard();
	}
}
