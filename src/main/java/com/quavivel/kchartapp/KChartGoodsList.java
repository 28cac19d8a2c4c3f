/*
 * Shows a profile's goods in a ListView. A header row holds the category selector, and a footer
 * holds the load-more and edit buttons. initView stores the profile id, category and edit right,
 * then fetches the first page and builds the adapter. It also attaches the header and footer. The
 * load-more button follows the page metadata's next URL and appends to the same list. Tapping the
 * selector loads the categories once and opens KChartGeneralSelect. When the changer later calls
 * onChange with next true, the goods are fetched again for the chosen category. Every request
 * stores its progress dialog in KChartMain.getInstance().dlg so the success handlers can close it.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavivel.kchartapp.adapter.ListGoodsAdapter;
import com.quavivel.kchartapp.beans.Category;
import com.quavivel.kchartapp.beans.General;
import com.quavivel.kchartapp.beans.Goods;
import com.quavivel.kchartapp.beans.GoodsCategory;
import com.quavivel.kchartapp.json.GoodsJson;
import com.quavivel.kchartapp.ui.viewsegment.KChartGeneralSelect;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.StyledProgressDialog;
import com.quavivel.kchartapp.util.UserManager;
import com.quavivel.kchartapp.util.ViewChanger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KChartGoodsList extends LinearLayout implements ViewChanger.OnChangeListener, KChartMain.OnUserStateChanged{

	public static final String TAG = "KChart";
	private KChartMain main;
	private Context mContext;
	/**
	 * Starts false, so the edit button is dimmed when the constructor runs setupButtons.
	 */
	private boolean canEdit = false;

	// Main Layout
	private LayoutInflater inflater;
	private View headerView, footerView;
	private RelativeLayout btn_more, selector_goods_category;
	private TextView txt_selected;
	private Button btn_back, btn_edit, btn_personal;
	private EditText edit_search;
	private Button btn_search;
	
	private KChartEditGoodsStep addEditStep5View;
	private TextView txt_navi_title;
	
	/**
	 * The adapter and the click handler share this list, so a row position minus one is its index
	 * here.
	 */
	private ArrayList<Goods> goods;
	/**
	 * Selector entries: index 0 is "すべて", then one entry per goods_categories item in the same
	 * order, matched by name.
	 */
	private ArrayList<General> goods_category;
	/**
	 * Server categories with ids, used to turn the selected name into a category_id filter.
	 */
	private ArrayList<GoodsCategory> goods_categories;
	private ListGoodsAdapter adapter;
	private ListView list_goods;
	private GoodsJson goodsJson;
	
	private KChartGeneralSelect addGeneralSelectView = null;
	
	
	private Category category;
	private String id;
	
	OnClickListener OnButtonsClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				KChartMain.getInstance().changer.showPreviousView();
				break;
			case R.id.btn_more:
				onMoreClick();
				break;
			case R.id.btn_edit:
				// Each tap builds a new step view. It is shown before initView gives it the
				// category and id.
				addEditStep5View = new KChartEditGoodsStep(mContext);
				KChartMain.getInstance().changer.showNextView(addEditStep5View);
				addEditStep5View.initView(category, id);
				break;
			case R.id.selector_goods_category:
				settingGoodsCategory();
				break;
			default:
				break;
			}
		}
	};
	
	
	public KChartGoodsList(Context context) {
		super(context);
		mContext = context;
		main = KChartMain.getInstance();
		goods = new ArrayList<Goods>();
		
		mContext.getResources().getStringArray(R.array.goods_categories);
		
		// Set Layout
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The list sits in the movie list layout under the id list_movie.
		inflater.inflate(R.layout.layout_movielist, this, true);
		// Header and footer are inflated without a parent. They join the ListView only after the
		// first page loads.
		headerView = inflater.inflate(R.layout.layout_goodslist_header, null);
		footerView = inflater.inflate(R.layout.layout_goodslist_footer, null);
		
		// List Header
		txt_selected = (TextView) headerView.findViewById(R.id.txt_selected);
		
		txt_navi_title = (TextView) findViewById(R.id.txt_navi_title);
		txt_navi_title.setText(mContext.getResources().getString(R.string.GOODS_LIST));
		
		list_goods = (ListView) findViewById(R.id.list_movie);
		list_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the header row, so tapping it opens the category selector instead
				// of a goods page. The footer row after the last item opens nothing.
				if (position == 0) {
					settingGoodsCategory();
					return;
				} else if (position > goods.size()) {
					return;
				}
				
				Intent itGoods = new Intent(main, KChartProfileGoods.class);
				// The whole list is passed with the index, so the goods screen receives the full
				// list plus the tapped index.
				itGoods.putExtra("goodsList", goods);
				itGoods.putExtra("position", position-1);	// position 0 is the list header
				main.startActivity(itGoods);
				main.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// Button Click
		setupButtons();
	}
	
	/**
	 * Records state first, so updateUserState and later requests see the new canEdit and id.
	 */
	public void initView(ArrayList<Goods> goods_array, Category category, String id, boolean canEdit) {
		this.canEdit = canEdit;
		this.category = category;
		this.id = id;
		
		// updateUserState looks at login state and canEdit.
		updateUserState();
		
		KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext, "", "");
		KChartAPIClient.get("/api/v1/goods/?profile="+id, null, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String json_string) {
				try {
					goodsJson = KChartAPIClient.getGoodsJson(json_string);
					
		            if (KChartMain.getInstance().dlg != null && KChartMain.getInstance().dlg.isShowing()) {
	    				KChartMain.getInstance().dlg.dismiss();
	    			}
		            
		            // A missing next link and the string "null" both mean there is no further
		            // page.
		            if (goodsJson.getMeta().getNext() == null || goodsJson.getMeta().getNext().equals("null")) {
		            	btn_more.setVisibility(View.GONE);
		            }
		            
		            // Rebuilds the list from scratch, so the first page holds only what this
		            // response returned.
		            goods = new ArrayList<Goods>();
		            goods.addAll(goodsJson.getGoods());
					adapter = new ListGoodsAdapter(mContext, goods);
					// Header and footer are added before setAdapter, as ListView requires on older
					// Android versions.
					list_goods.addHeaderView(headerView);
					list_goods.addFooterView(footerView);
					list_goods.setAdapter(adapter);
				} catch (JSONException e) {
					// A parse failure hands the raw response to showNetworkErrorDialog.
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
	 * Disables and dims btn_edit to 30% when logged out or when canEdit is false, and shows it at
	 * full opacity otherwise. An AlphaAnimation with equal from and to values and fillAfter holds
	 * that alpha.
	 */
	public void updateUserState() {
		if (!UserManager.isLoggedIn() || !canEdit) {
			btn_edit.setEnabled(false);
			float from, to;
			from = to = 0.3f;
		    AlphaAnimation alphaUp = new AlphaAnimation(from, to);
		    alphaUp.setFillAfter(true);
		    btn_edit.startAnimation(alphaUp);
		} else {
			// This branch is reached only when logged in, so this enables the button.
			btn_edit.setEnabled(UserManager.isLoggedIn());
			float from, to;
			from = to = 1.f;
		    AlphaAnimation alphaUp = new AlphaAnimation(from, to);
		    alphaUp.setFillAfter(true);
		    btn_edit.startAnimation(alphaUp);
		}
	}
	
	
	@Override
	public void onUserStateChanged(boolean loggedIn) {
		updateUserState();
	}
	
	private void setupButtons() {
		btn_back = (Button) findViewById(R.id.btn_back);
		
		selector_goods_category = (RelativeLayout) headerView.findViewById(R.id.selector_goods_category);
		// The load-more and edit buttons are looked up in the footer view and the selector in the
		// header view. They are not children of this layout until the list attaches them.
		btn_more = (RelativeLayout) footerView.findViewById(R.id.btn_more);
		btn_edit = (Button) footerView.findViewById(R.id.btn_edit);
		// canEdit is still false here, so the edit button always starts disabled. updateUserState
		// re-evaluates it later.
		updateButtonState(btn_edit);
		
		btn_back.setOnClickListener(OnButtonsClick);
		selector_goods_category.setOnClickListener(OnButtonsClick);
		btn_more.setOnClickListener(OnButtonsClick);
		btn_edit.setOnClickListener(OnButtonsClick);
	}
	
	/**
	 * Runs only when the changer reports next as true and initView's first page has built the
	 * adapter. It re-queries goods for the category chosen in the selector.
	 */
	@Override
	public void onChange(boolean next) {
		// The adapter check skips re-filtering until the first page has loaded.
		if (next == true && adapter != null) {
			General general = getSelectedGeneral();
			
			String url = "";
			String selected_id = null;
			// With nothing selected, the selection is reset so that only "すべて" is marked and all
			// goods are fetched.
			if (general == null) {
				
				txt_selected.setText("すべて");
				if (goods_category != null) {
					for (General item : goods_category) {
						boolean overall = false;
						if (item.getGeneral().equals("すべて")) {
							overall = true;
						}
						item.setSelect(overall);
					}
				}
				
				url = "/api/v1/goods/?profile="+id;
			} else {
				txt_selected.setText(general.getGeneral());
				
				url = "/api/v1/goods/?profile="+id;
				// Matches the selected name against server categories. If several names match, the
				// last match's id wins.
				for (int i=0; i<goods_categories.size(); i++) {
					if (general.getGeneral().equals(goods_categories.get(i).getCategory())) {
						selected_id = goods_categories.get(i).getId();
					}
				}
				// Example: profile id 12 and category id 5 give
				// /api/v1/goods/?profile=12&category_id=5. Without a usable id, the request falls
				// back to all goods.
				if (!CommonUtil.checkNull(selected_id)) {
					if (selected_id != null) {
						url = url + "&category_id=" + selected_id;
					}
				}
			}
			
			KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext, "", "");
			KChartAPIClient.get(url, null, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(String json_string) {
					try {
						goodsJson = KChartAPIClient.getGoodsJson(json_string);
						
			            if (KChartMain.getInstance().dlg != null && KChartMain.getInstance().dlg.isShowing()) {
		    				KChartMain.getInstance().dlg.dismiss();
		    			}
			            
			            if (goodsJson.getMeta().getNext() == null || goodsJson.getMeta().getNext().equals("null")) {
			            	btn_more.setVisibility(View.GONE);
			            } else {
			            	// Unlike the first load, this branch can show the button again,
			            	// because a new filter may have more pages.
			            	btn_more.setVisibility(View.VISIBLE);
			            }
			            
			            goods = new ArrayList<Goods>();
			            goods.addAll(goodsJson.getGoods());
			            // The adapter is handed the new list object, so it and the click handler
			            // keep referring to the same goods.
			            adapter.setGoods(goods);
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
	}
	
	private General getSelectedGeneral() {
		if (goods_category != null) {
			for (General general : goods_category) {
				if (general.isSelected()) {
					return general;
				}
			}
		}
		
		return null;
	}
	
	private void onMoreClick() {
		KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext, "", "");
		// Uses the next URL from the last page read. The button sits in the footer, which appears
		// only after goodsJson is set.
		KChartAPIClient.get(goodsJson.getMeta().getNext(), null, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String json_string) {
				try {
					goodsJson = KChartAPIClient.getGoodsJson(json_string);
					
		            if (KChartMain.getInstance().dlg != null && KChartMain.getInstance().dlg.isShowing()) {
	    				KChartMain.getInstance().dlg.dismiss();
	    			}
		            
		            if (goodsJson.getMeta().getNext() == null || goodsJson.getMeta().getNext().equals("null")) {
		            	btn_more.setVisibility(View.GONE);
		            }
		            
		            // Appends in place, so the adapter already holds the new items before it is
		            // notified.
		            goods.addAll(goodsJson.getGoods());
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
	
	public void settingGoodsCategory() {
		if (goods_category != null) {
			// Cached entries are reused, so categories are fetched only on the first tap or after
			// a failed fetch.
			addGeneralSelectView = new KChartGeneralSelect(mContext);
			KChartMain.getInstance().changer.showNextView(addGeneralSelectView);
			addGeneralSelectView.initView(goods_category);
		} else {
			// goods_category is non-null from here on unless the fetch fails. Later calls skip the
			// fetch and open the selector with whatever the list holds.
			goods_category = new ArrayList<General>();
			
			KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext, "", "");
			KChartAPIClient.get("/api/v1/goods_category/", null, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(String json_string) {
					if (KChartMain.getInstance().dlg != null && KChartMain.getInstance().dlg.isShowing()) {
	    				KChartMain.getInstance().dlg.dismiss();
	    			}
					try {
						JSONObject json = new JSONObject(json_string);
						JSONArray categories = json.getJSONArray("objects");
						goods_categories = KChartAPIClient.getJSONGoodsCategory(categories);
						
						// "すべて" goes first and selected, ahead of one unselected entry per server
						// category.
						General item = new General("すべて", true);
						goods_category.add(item);
						for(GoodsCategory gc : goods_categories) {
							General item1 = new General(gc.getCategory(), false);
							goods_category.add(item1);
						}
						
						addGeneralSelectView = new KChartGeneralSelect(mContext);
						KChartMain.getInstance().changer.showNextView(addGeneralSelectView);
						addGeneralSelectView.initView(goods_category);
					} catch (JSONException e) {
						// Reset to null so the next tap fetches the categories again.
						goods_category = null;
						CommonUtil.showNetworkErrorDialog(json_string);
					}
				}
				
				@Override
				public void onFailure(Throwable error, String json_string) {
					// Same reset on network failure, so a later tap retries the request.
					goods_category = null;
					CommonUtil.showNetworkErrorDialog(json_string);
				}
			});
		}
	}
	
	/**
	 * Dims and disables the button to 0.3 alpha when logged out or when canEdit is false.
	 * Otherwise it enables it at full opacity.
	 */
	private void updateButtonState(Button button) {
		if (!UserManager.isLoggedIn()) {
			button.setEnabled(false);
			float from, to;
			from = to = 0.3f;
		    AlphaAnimation alphaUp = new AlphaAnimation(from, to);
		    alphaUp.setFillAfter(true);
			button.startAnimation(alphaUp);
		} else if(!canEdit) {
			button.setEnabled(false);
			float from, to;
			from = to = 0.3f;
		    AlphaAnimation alphaUp = new AlphaAnimation(from, to);
		    alphaUp.setFillAfter(true);
		    button.startAnimation(alphaUp);
		} else {
			button.setEnabled(true);
			float from, to;
			from = to = 1.f;
		    AlphaAnimation alphaUp = new AlphaAnimation(from, to);
		    alphaUp.setFillAfter(true);
		    button.startAnimation(alphaUp);
		}
	}
	
}
