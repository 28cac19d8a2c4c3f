/*
 * Shows the final edit step for a profile being edited through the shared KChartMain instance. The
 * step shows the profile's category and has three buttons: back, cancel and submit. Cancel asks
 * for confirmation and then drops the edit. Submit posts the profile's request parameters to the
 * entry of urls picked by step. The response closes the shared progress dialog and then shows a
 * lock message, an error list or a success dialog. Only the success dialog's OK and the cancel
 * dialog's OK clear the shared edit_profile and return to the mark view.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavivel.kchartapp.beans.Category;
import com.quavivel.kchartapp.beans.Goods;
import com.quavivel.kchartapp.beans.Photo;
import com.quavivel.kchartapp.beans.Profile;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.StyledProgressDialog;

import java.util.ArrayList;

import org.json.JSONException;

public class KChartEditStep6 extends LinearLayout {

	public static final String TAG = "KChart";
	private KChartMain main;
	private Context mContext;

	// Main Layout
	private LayoutInflater inflater;
	private TextView txt_category;

	// Widget
	private Button btn_back, btn_submit, btn_cancle;

	
	// Variables
	private int step = 0;
	/**
	 * Indexed by step, so step must lie within 0 to 7, the bounds of this array. It stays 0 unless
	 * initView(int) sets it.
	 */
	private String[] urls = new String[] {"/api/v1/profile_register/",
						"","/api/v1/profile_register/",
					"/api/v1/profile_register/photo/",
					"/api/v1/profile_register/movie/",
					"/api/v1/profile_register/goods/",
					"","/api/v1/profile_register/link/"};
	
	
	OnClickListener OnButtonClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				KChartMain.getInstance().changer.showPreviousView();
				break;
			case R.id.btn_submit:
				// The URL is read when the button is tapped, so the last initView(int) call
				// decides where the profile goes.
				sendProfile(urls[step]);
				break;
			case R.id.btn_cancle:
				// Nothing is discarded here. Only onCancleListener's OK clears the edit.
				CustomDialog dl = new CustomDialog(mContext, "登録手続きを中止しますか？ 手続きを中止すると入力した内容は削除されます。", "中止する", "キャンセル");
				dl.setDialogListener(onCancleListener);
				dl.show();
				break;

			default:
				break;
			}
		}
	};
	
	CustomDialog.OnErrorClickListener error_listener = new CustomDialog.OnErrorClickListener() {
		
		@Override
		public void onSuccessClick() {
		}
		
		@Override
		public void onErrorClick() {
		}
	};
	
	CustomDialog.DialogClickListener onCancleListener = new CustomDialog.DialogClickListener() {
		
		@Override
		public void onOkClick() {
			// Switches to the mark view first, then releases the shared edit_profile and its
			// bitmaps.
			main.gotoMarkView();
			KChartMain.getInstance().edit_profile = null;
			KChartMain.getInstance().recycleBitmap();
		}
		
		@Override
		public void onCancelClick() {
		}
	};
	
	CustomDialog.OnHomeClickListener onhomeclick = new CustomDialog.OnHomeClickListener() {
		
		@Override
		public void onHomeClick() {
		}
	};

	public KChartEditStep6(Context context) {
		super(context);
		mContext = context;
		main = KChartMain.getInstance();
		// Set layout
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view lets the following findViewById calls find the inflated widgets.
		inflater.inflate(R.layout.layout_edit_step6, this, true);

		txt_category = (TextView) findViewById(R.id.txt_category);
		// Button Click
		setupButtons();
	}
	
	

	public void initView() {
		// Precondition: main.edit_profile and its category must be non-null, or this throws
		// NullPointerException.
		Category category = main.edit_profile.getCategory();
		txt_category.setText(category.getCategory());
	}

	public void initView(int step) {
		Category category = main.edit_profile.getCategory();
		txt_category.setText(category.getCategory());
		// initView() leaves step unchanged, while this overload sets it.
		this.step = step;
	}

	private void setupButtons() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		

		btn_back.setOnClickListener(OnButtonClick);
		btn_submit.setOnClickListener(OnButtonClick);
		btn_cancle.setOnClickListener(OnButtonClick);
	}
	
	public void sendProfile(String url) {
		
		// Kept in main.dlg so the response handlers can close it through KChartMain.getInstance().
		main.dlg = StyledProgressDialog.show(mContext, "", "");
	
		// Parameters are built from edit_profile before checkEditProfile runs.
		RequestParams params = KChartAPIClient.getProfileParam(KChartMain.getInstance().edit_profile);
		main.checkEditProfile();
		
		KChartAPIClient.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String json_string) {
				// API Success Message
				String succeed_info = mContext.getResources().getString(R.string.EDIT_STEP6_SUCCESS);
				try {
					if (KChartMain.getInstance().dlg != null && KChartMain.getInstance().dlg.isShowing()) {
	    				KChartMain.getInstance().dlg.dismiss();
	    			}
					// Only the exact string "false" counts as failure. Any other value takes the
					// success branch.
					if ("false".equals(KChartAPIClient.getSuccess(json_string))) {
						// With a failed save, a lock value of "true" shows the busy message.
						// Anything else shows the EDIT_STEP6_ERRORS list.
						if ("true".equals(KChartAPIClient.getLocked(json_string))) {
							String error = "現在、別のユーザが\n更新作業中のため、\n編集することができません。";
							CustomDialog dlg = new CustomDialog(KChartMain.getInstance(), error, "閉じる", onhomeclick);
							dlg.show();
						} else {
							CustomDialog dlg = new CustomDialog(mContext, 0, R.array.EDIT_STEP6_ERRORS, "閉じる", error_listener);
							dlg.show();
						}
						
					} else {
						CustomDialog dlg = new CustomDialog(main, getResources().getString(R.string.EDIT_STEP6_SUCCESS), "閉じる");
						// The success dialog's OK runs dialogListener, which tears the edit down.
						dlg.setDialogListener(dialogListener);
						dlg.show();
					}
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void onFailure(Throwable error, String json_string) {
				// Network failure closes the progress dialog too, so it never stays over the error
				// dialog.
				if (KChartMain.getInstance().dlg != null && KChartMain.getInstance().dlg.isShowing()) {
    				KChartMain.getInstance().dlg.dismiss();
    			}
				CustomDialog dlg = new CustomDialog(mContext, mContext.getResources().getString(R.string.general_network_error), "閉じる", onhomeclick);
				dlg.show();
			}
		});
	}
	
	CustomDialog.DialogClickListener dialogListener = new CustomDialog.DialogClickListener() {
		
		@Override
		public void onOkClick() {
			Profile profile = KChartMain.getInstance().edit_profile;
			// Bitmaps are recycled before the profile's photo list and the shared reference are
			// dropped.
			KChartMain.getInstance().recycleBitmap();
			KChartMain.getInstance().recycleViewBitmap();
			
			ArrayList<Photo> photos = profile.getPhotos();
			ArrayList<Goods> goodss = profile.getGoods();
			
			if (photos != null) {
				for (int i=0; i<photos.size(); i++) {
					Photo photo = photos.get(i);
				}
			}
			
			if (goodss != null) {
				for (int i=0; i<goodss.size(); i++) {
					Goods goods = goodss.get(i);
				}
			}

			// Clears the photo list on the profile object before the shared reference to it is
			// released.
			profile.setPhotos(null);
			KChartMain.getInstance().edit_profile = null;
			
			main.gotoMarkView();
			
			// main is cleared only after gotoMarkView, which still needs it.
			main = null;
		}
		
		@Override
		public void onCancelClick() {
		}
	};

}
