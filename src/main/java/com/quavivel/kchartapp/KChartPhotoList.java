/*
 * Shows the photos of one profile as a paged list. initView records the category, profile id and
 * edit permission, then GETs the first page for that profile. It builds the adapter around a list
 * that later pages append to, and attaches a header and footer. The footer holds the edit button
 * and a "more" button, which follows the meta.next URL saved from the last response. The edit
 * button is enabled only when the user is logged in and editing was allowed. That state is
 * re-applied whenever KChartMain reports a login change.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavivel.kchartapp.adapter.GridPhotoAdapter;
import com.quavivel.kchartapp.beans.Category;
import com.quavivel.kchartapp.beans.Photo;
import com.quavivel.kchartapp.json.PhotoJson;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.StyledProgressDialog;
import com.quavivel.kchartapp.util.UserManager;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Implements OnUserStateChanged so the edit button can follow login and logout.
 */
public class KChartPhotoList extends LinearLayout implements KChartMain.OnUserStateChanged {
	private ArrayList<Photo> photos;
	private GridPhotoAdapter adapter;
	private KChartMain main;
	private KChartEditPhotoStep addEditStep3;
	private KChartPersonal addPersonalView = null;
	private LayoutInflater inflater;
	private LinearLayout headerView;
	private LinearLayout footerView;
	private Context mContext;
	private ListView grid_photo;
	private Button btn_back;
	private Button btn_personal;
	private Button btn_edit;
	private RelativeLayout btn_more;
	private PhotoJson photoJson;
	/**
	 * Starts false, so the constructor's setupButtons call always dims and disables the edit
	 * button until initView runs.
	 */
	private boolean canEdit = false;
	
	private Category category;
	private String id;
	
	public KChartPhotoList (Context context) {
		super(context);
		
		mContext = context;
		main = KChartMain.getInstance();
		
		photos = new ArrayList<Photo>();
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_photolist, this, true);
		
		// Inflated with no parent so they can be added later as list header and footer; their
		// buttons must be looked up through footerView, not this.
		headerView = (LinearLayout)inflater.inflate(R.layout.layout_photolist_header, null);
		footerView = (LinearLayout)inflater.inflate(R.layout.layout_photolist_footer, null);
		
		grid_photo = (ListView)findViewById(R.id.grid_photo);
		setupButtons();
	}

	public void initView(ArrayList<Photo> photo_array, Category _category, String _id, boolean _edit) {
		category = _category;
		id = _id;
		canEdit = _edit;
		updateUserState();
		
		KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext, "", "");
        
        // The profile id is put straight into the query string.
        KChartAPIClient.get("/api/v1/photo/?profile=" + _id, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String json_string) {
				try {
					photoJson = KChartAPIClient.getPhotoJson(json_string);
					
					if (KChartMain.getInstance().dlg != null && KChartMain.getInstance().dlg.isShowing()) {
						KChartMain.getInstance().dlg.dismiss();
					}
					
					// Both a real null and the string "null" mean there is no further page; for
					// example next = "null" hides the more button.
					if (photoJson.getMeta().getNext() == null || photoJson.getMeta().getNext().equals("null")) {
						btn_more.setVisibility(View.GONE);
					}
					
					// The adapter is built around this list, so the items onMoreClick appends to
					// it show up after notifyDataSetChanged.
					photos = new ArrayList<Photo>();
					photos.addAll(photoJson.getPhotos());
					
					adapter = new GridPhotoAdapter(mContext, photos);
					
					// Header and footer are added before setAdapter, which older ListView versions
					// require.
					grid_photo.addHeaderView(headerView);
					grid_photo.addFooterView(footerView);
					
					grid_photo.setAdapter(adapter);
				} catch (JSONException e) {
					CommonUtil.showNetworkErrorDialog(json_string);
				}
			}

			@Override
			public void onFailure(Throwable error, String json_string) {
				CommonUtil.showNetworkErrorDialog(json_string);
			}
        });
	}
	
	/**
	 * The edit button is enabled only when both conditions hold. An AlphaAnimation with the same
	 * start and end value, kept by fillAfter, holds the button at 0.3 or 1.0 opacity.
	 */
	public void updateUserState() {
		if (!UserManager.isLoggedIn() || !canEdit) {
			btn_edit.setEnabled(false);
			AlphaAnimation alphaUp = new AlphaAnimation(0.3f, 0.3f);
	        alphaUp.setFillAfter(true);
	        btn_edit.startAnimation(alphaUp);
		} else {
			// In this branch isLoggedIn() is true, so the button is always enabled.
			btn_edit.setEnabled(UserManager.isLoggedIn());
			AlphaAnimation alphaUp = new AlphaAnimation(1.0f, 1.0f);
	        alphaUp.setFillAfter(true);
	        btn_edit.startAnimation(alphaUp);
		}
	}
	
	@Override
	public void onUserStateChanged(boolean bLoggedIn) {
		updateUserState();
	}
	
	private void setupButtons() {
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_edit = (Button) footerView.findViewById(R.id.btn_edit);
		updateButtonState(btn_edit);
		
		btn_more = (RelativeLayout) footerView.findViewById(R.id.btn_more);
		
		btn_back.setOnClickListener(OnButtonsClick);
		btn_edit.setOnClickListener(OnButtonsClick);
		btn_more.setOnClickListener(OnButtonsClick);
    }
	
	View.OnClickListener OnButtonsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				KChartMain.getInstance().changer.showPreviousView();
				// The references below are dropped so the view can be collected; after this, code
				// that uses grid_photo or adapter would hit null.
				KChartMain.getInstance().recycleBitmap();
				
				addEditStep3 = null;
				adapter = null;
				grid_photo = null;
				headerView = null;
				footerView = null;
				break;
			case R.id.btn_more:
				onMoreClick();
				break;
			case R.id.btn_edit:
				// A new edit screen is created on each press and receives the same category and
				// profile id this list was opened with.
				addEditStep3 = new KChartEditPhotoStep(mContext);
				main.changer.showNextView(addEditStep3);
		        KChartMain.getInstance().recycleBitmap();
		        
		        addEditStep3.initView(category, id);
				break;
			}
		}
	};
	
	/**
	 * Reads photoJson from the previous page. It is only reachable after the first response has
	 * filled photoJson and adapter, because the footer is attached only then.
	 */
	private void onMoreClick() {

		KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext, "", "");
		
		KChartAPIClient.get(photoJson.getMeta().getNext(), null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String json_string) {
				try {
					photoJson = KChartAPIClient.getPhotoJson(json_string);
					
					if (KChartMain.getInstance().dlg != null && KChartMain.getInstance().dlg.isShowing()) {
						KChartMain.getInstance().dlg.dismiss();
					}
					
					if (photoJson.getMeta().getNext() == null || photoJson.getMeta().getNext().equals("null")) {
						btn_more.setVisibility(View.GONE);
					}
					
					// Appends to the same list the adapter holds; for example 20 shown plus 20
					// fetched gives 40 rows after the refresh.
					for ( Photo item : photoJson.getPhotos()) {
						photos.add(item);
					}
					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					CommonUtil.showNetworkErrorDialog(json_string);
				}
			}

			@Override
			public void onFailure(Throwable error, String json_string) {
				CommonUtil.showNetworkErrorDialog(json_string);
			}
        });
	}
	
	/**
	 * Outcomes: logged out gives disabled at 0.3; logged in without edit permission gives disabled
	 * at 0.3; logged in with permission gives enabled at 1.0.
	 */
	private void updateButtonState(Button button) {
		boolean enabled;
		float alpha;
		
		if (!UserManager.isLoggedIn()) {
			enabled = false;
			alpha = 0.3f;
		} else {
			if (!canEdit) {
				enabled = false;
				alpha = 0.3f;
			} else {
				enabled = true;
				alpha = 1.0f;
			}
		}
		
		button.setEnabled(enabled);
		AlphaAnimation alphaUp = new AlphaAnimation(alpha, alpha);
        alphaUp.setFillAfter(true);
        button.startAnimation(alphaUp);
	}
}
