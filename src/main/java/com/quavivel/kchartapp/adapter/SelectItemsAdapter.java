/*
 * Binds a list of SelectItem entries to layout_row_contact_type rows, each showing the item's name
 * and a check icon that follows its selected flag. Rows are reused through a GeneralViewHolder
 * kept in the view tag. setItems only swaps the list reference, so the rows redraw only after
 * notifyDataSetChanged.
 */
package com.quavivel.kchartapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.SelectItem;
import com.quavivel.kchartapp.viewholder.GeneralViewHolder;

import java.util.ArrayList;

/**
 * <p>選択項目リストのAdapter</p>
 */
public class SelectItemsAdapter extends BaseAdapter {
	
    
    /** コンテキスト */
    private Context mContext = null;
    
    /** リストのデータ */
    private ArrayList<SelectItem> items;
    
    /**　InflaterSericeのインスタンス */
    private LayoutInflater mInflater;
    
    /**
     * コンスタラクタ
     * @param context
     * @param items
     */
	public SelectItemsAdapter(Context context, ArrayList<SelectItem> items)
	{
		mContext = context;
		this.items =items;
		// The list is kept as given, and getCount and getItem read it at call time, so it must be
		// non-null.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SelectItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * アイテムをセット
	 * @param items
	 */
	public void setItems(ArrayList<SelectItem> items)
	{
		// Replaces only the reference; the list view keeps showing old rows until
		// notifyDataSetChanged is called.
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GeneralViewHolder viewHolder = null;
		
		// A row and its holder are made only when there is nothing to reuse; otherwise the holder
		// from the tag is taken back.
		if(convertView == null) {
			viewHolder = new GeneralViewHolder();
			convertView = mInflater.inflate(R.layout.layout_row_contact_type, parent, false);
			viewHolder.txt_type = (TextView) convertView.findViewById(R.id.txt_type);
			viewHolder.img_select = (ImageView) convertView.findViewById(R.id.img_select);

			convertView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (GeneralViewHolder) convertView.getTag();
		}
		viewHolder.txt_type.setText(getItem(position).getName());
		
		// Both branches set the icon, check_icon_a2 when selected and check_icon_a1 otherwise, so
		// a reused row never keeps the previous item's mark.
		if (getItem(position).isSelected()) {
			viewHolder.img_select.setImageResource(R.drawable.check_icon_a2);
		} else {
			viewHolder.img_select.setImageResource(R.drawable.check_icon_a1);
		}

		return convertView;
	}
}
