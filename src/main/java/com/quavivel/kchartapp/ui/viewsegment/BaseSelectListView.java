/*
 * Abstract single-choice list screen. Subclasses supply a name and id for each raw item, and a
 * loadRawItems that fills rawItems and then calls setupList. setupList turns rawItems into
 * SelectItem rows, pre-checking rows whose name matches selectView's current string, and binds
 * them to one SelectItemsAdapter that later calls reuse. A row tap leaves at most that row
 * selected and goes back through main.changer. onBeforeChange then writes the selected name into
 * selectView.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.adapter.SelectItemsAdapter;
import com.quavivel.kchartapp.beans.SelectItem;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.ViewChanger;

import java.util.ArrayList;

public abstract class BaseSelectListView<T> extends LinearLayout implements ViewChanger.OnBeforeChangeListener{
    public static final String TAG = "KChart";
    private SelectItemsAdapter adapter; 
    private String naviTitle;
    private KChartMain main = KChartMain.getInstance();//KChartMainのインスタンス
	private TextView txt_navi_title;
	private LinearLayout layout_base_select_listview;
	private Button btn_back;
	private Context mContext;
	private LayoutInflater mInflater;
    private TypedArray ar;
    
	public ListView itemsList;
	public ArrayList<T> rawItems;
	public ArrayList<SelectItem> items;
	public SelectView selectView;
	
    public BaseSelectListView(Context context) {
		super(context);
		mContext = context;
	}

    public BaseSelectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public BaseSelectListView(Context context, String naviTitle, SelectView selectView) {
		super(context);
		mContext = context;
		this.naviTitle = naviTitle;
		this.selectView = selectView;
	}
	
	/**
	 * Inflates the layout and binds the title, list and back button. makeItems calls this lazily,
	 * so txt_navi_title and itemsList stay null until the first setupList or an explicit call.
	 */
	public void init(Context context){
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout_base_select_listview = (LinearLayout)mInflater.inflate(R.layout.layout_base_select_listview, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(layout_base_select_listview, lp);
        txt_navi_title = (TextView)layout_base_select_listview.findViewById(R.id.txt_navi_title);
        itemsList = (ListView)layout_base_select_listview.findViewById(R.id.list_items);
        btn_back = (Button)layout_base_select_listview.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				main.changer.showPreviousView();
			}
		});
        if(!CommonUtil.checkNull(naviTitle))
        	txt_navi_title.setText(naviTitle);
	}

	/**
	 * Needs init to have run, since it writes to txt_navi_title.
	 */
	public void setNaviTitle(String naviTitle){
		this.naviTitle = naviTitle;
		txt_navi_title.setText(naviTitle);
	}
	
	public abstract String getNameFromItem(T item);
	
	public abstract String getIdFromItem(T item);
	
	public abstract void loadRawItems();
	
	private void makeItems(){
		if(layout_base_select_listview==null)
			init(mContext);
		SelectItem item;
    	items = new ArrayList<SelectItem>();
        for(T raw_item: rawItems){
        	String name = getNameFromItem(raw_item);
        	String id = getIdFromItem(raw_item);
        	// selectView.getSelectedString() must be non-null here. Every row whose name equals it
        	// is checked, so duplicate names are all checked.
        	boolean checked = selectView.getSelectedString().equals(name)?true:false;
        	item = new SelectItem(name, checked);
        	item.setId(id);
        	items.add(item); 
        }
	}
	
	/**
	 * 項目データを入れて、SelectListを表示する
	 */
	public void setupList(){
    	makeItems();
		// Later calls only swap in the new list. The click listener reads the items field, which
		// makeItems reassigns, so taps act on the newest rows.
		if(adapter!=null){
			adapter.setItems(items);            
			adapter.notifyDataSetChanged();
		}else{
			adapter = new SelectItemsAdapter(mContext, items);

			itemsList.setAdapter(adapter);
	        itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					for(int i=0;i<items.size();i++){
						if(i!=position)
						items.get(i).setSelect(false);
					}
					
					// Because this toggles, tapping the row that is already selected clears it and
					// leaves no selection.
					items.get(position).setSelect(!items.get(position).isSelected());
					
					adapter.notifyDataSetChanged();
					
					main.changer.showPreviousView();

				}
			});
		}
	}
	
	@Override
	public void onBeforeChange() {
		// Stores the selected name, or null when nothing is selected.
		selectView.setSelectedString(getSelectedStringItem());	
	}

	/**
	 * Matches by name and returns the first raw item, in rawItems order, whose name equals a
	 * selected row's name, or null. items must already be built whenever rawItems is set.
	 */
	public T getSelectedItem(){
		if(rawItems!=null){
			for(T raw_item: rawItems){
				for(SelectItem item: items){
					if(item.isSelected() && getNameFromItem(raw_item).equals(item.getName()))
						return raw_item;
				}
			}
			return null;
		}else{
			return null;
		}
	}

	public String getSelectedStringItem(){

		if(items!=null){
			for(SelectItem item: items){
				if(item.isSelected())
					return item.getName();
			}
			return null;
		}else{
			return null;
		}
    }

}
