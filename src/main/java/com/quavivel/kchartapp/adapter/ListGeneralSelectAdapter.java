/*
 * Lists General entries as selectable rows that reuse the contact-type row layout, with a label
 * and a check icon. The icon mirrors each entry's isSelected flag. Selection lives in the beans,
 * so callers update the bean and refresh the list for a change to show.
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
import com.quavivel.kchartapp.beans.General;
import com.quavivel.kchartapp.viewholder.GeneralViewHolder;

import java.util.List;

public class ListGeneralSelectAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext = null;
	private List<General> mItemList = null;
	
	public ListGeneralSelectAdapter(Context context, List<General> data) {
		mContext = context;
		mItemList = data;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 						
	}
	
	@Override
	public int getCount() {
		// There is one row per entry, and an empty list shows no rows.
		return mItemList.size();
	}

	@Override
	public General getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final GeneralViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new GeneralViewHolder();
			// This layout is shared with the contact-type list, so both adapters depend on its
			// txt_type and img_select ids.
			convertView = mInflater.inflate( R.layout.layout_row_contact_type, parent, false);
			viewHolder.txt_type = (TextView)convertView.findViewById(R.id.txt_type);
			viewHolder.img_select = (ImageView)convertView.findViewById(R.id.img_select);
			convertView.setTag(viewHolder);	

		} else {
			viewHolder = (GeneralViewHolder)convertView.getTag();
		}
		viewHolder.txt_type.setText(getItem(position).getGeneral());
		// The icon is set on both branches because recycled rows would otherwise keep the previous
		// entry's check mark.
		if(getItem(position).isSelected()){
			viewHolder.img_select.setImageResource(R.drawable.check_icon_a2);
		}else{
			viewHolder.img_select.setImageResource(R.drawable.check_icon_a1);
		}
		
		return convertView;
	}

}
