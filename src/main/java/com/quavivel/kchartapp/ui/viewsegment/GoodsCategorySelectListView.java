/*
 * Goods-category list that fetches its entries from /api/v1/goods_category/ and caches them in
 * goods_categories. isLoaded turns true only after a successful parse and setupList; after that,
 * loadRawItems rebinds the cache without a request. A network failure shows an error, goes back
 * and drops the cache. Before loading, a selection can be injected with setSelectedItem, and
 * getSelectedObject maps the current selection to a GoodsCategory.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.beans.GoodsCategory;
import com.quavivel.kchartapp.beans.SelectItem;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.StyledProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCategorySelectListView extends BaseSelectListView{
	private Context mContext;
	private KChartMain main;
	public boolean isLoaded;
	
    public GoodsCategorySelectListView(Context context, String naviTitle, SelectView selectView) {
		super(context, naviTitle, selectView);
		mContext = context;
		main = KChartMain.getInstance();
		isLoaded = false;
	}
    
	private ArrayList<GoodsCategory> goods_categories;
	
	@Override
	public String getNameFromItem(Object item) {
		return ((GoodsCategory)item).getCategory();
	}
	@Override
	public String getIdFromItem(Object item) {
		return ((GoodsCategory)item).getId();
	}

	private SelectItem selectedItem;
	public void setSelectedItem(SelectItem selectedItem){
		this.selectedItem = selectedItem;
	}
	
	@Override
	public SelectItem getSelectedItem(){
		// Once the list has loaded, the injected item is ignored and the rows decide.
		if(selectedItem!=null && selectedItem.isSelected() && !isLoaded){
			return selectedItem;
		}else{

			if(rawItems!=null){
    				for(int i=0;i<items.size();i++){
    					if(((SelectItem)items.get(i)).isSelected())
    						return (SelectItem)items.get(i);
    				}        
    				return null;
	            
			}else{
				return null;
			}
		}
	}
	
	@Override
	public void loadRawItems() {
		
		if(goods_categories!=null && isLoaded){
			this.rawItems = goods_categories;
	    	setupList();
		}else{			
			// The cache is reset to an empty list while the request is pending.
			goods_categories = new ArrayList<GoodsCategory>();
			main.dlg = StyledProgressDialog.show(mContext, "", "");
		    KChartAPIClient.get("/api/v1/goods_category/", null, new AsyncHttpResponseHandler() {
	    	    @Override
	            public void onSuccess(String response) {
	                // The dialog closes before parsing, so it is dismissed even when the JSON is
	                // rejected.
	                if(main.dlg!=null && main.dlg.isShowing()){
	                    main.dlg.dismiss();
	                }

	        		try {
	                    JSONObject json = new JSONObject(response);
	        			JSONArray jsonArray = json.getJSONArray("objects");

	        			goods_categories = KChartAPIClient.getJSONGoodsCategory(jsonArray);
	        		
						GoodsCategorySelectListView.this.rawItems = goods_categories;
				    	setupList();
				    	// Set only after setupList, so a JSONException leaves isLoaded false and
				    	// the next call fetches again.
				    	isLoaded = true;
					} catch (JSONException e) {
						// 不正なレスポンスは無視する
					}

	            }

	            @Override
	            public void onFailure(Throwable e, String response) {
	            	CommonUtil.showNetworkErrorDialog(response);//エラー表示
	                main.changer.showPreviousView();
	                goods_categories = null;
	            }
	    	});
		}
		
	}

	public GoodsCategory getSelectedObject(){
		if(getSelectedItem()==null){
			return null;
		}else{
			SelectItem item = getSelectedItem();
			
			// While a request is pending the cache is an empty list, so this returns null. With no
			// cache at all, a GoodsCategory is built from the row's id and name.
			if(goods_categories!=null){
				for(GoodsCategory cat: goods_categories){
					if(cat.getCategory().equals(getSelectedItem().getName())){
						return cat;
					}
				}
				return null;
			}else{
				return new GoodsCategory(item.getId(), item.getName());
			}
			
		}
	}
}
