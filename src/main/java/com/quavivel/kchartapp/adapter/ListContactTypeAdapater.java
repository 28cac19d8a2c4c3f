/*
 * Lists ContactType entries as rows that each show a type label and a check icon. The icon is
 * chosen from the entry's isSelected flag. The adapter only reads the selection stored in the
 * beans, so changing a choice means updating the bean and then refreshing the list.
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
import com.quavivel.kchartapp.beans.ContactType;
import com.quavivel.kchartapp.viewholder.ContactTypeViewHolder;

import java.util.List;

public class ListContactTypeAdapater extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext = null;
	private List<ContactType> mItemList = null;
	
	public ListContactTypeAdapater(Context context, List<ContactType> data) {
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
	public ContactType getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ContactTypeViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ContactTypeViewHolder();
			// New rows are inflated against the parent but left unattached, and their two views
			// are cached in the holder tag.
			convertView = mInflater.inflate( R.layout.layout_row_contact_type, parent, false);
			viewHolder.txt_type = (TextView)convertView.findViewById(R.id.txt_type);
			viewHolder.img_select = (ImageView)convertView.findViewById(R.id.img_select);
			convertView.setTag(viewHolder);	

		} else {
			viewHolder = (ContactTypeViewHolder)convertView.getTag();
		}
		viewHolder.txt_type.setText(getItem(position).getType());
		// The icon is set on both branches so a recycled row never keeps the previous entry's
		// check state. For example, a selected entry shows check_icon_a2.
		if(getItem(position).isSelected()){
			viewHolder.img_select.setImageResource(R.drawable.check_icon_a2);
		}else{
			viewHolder.img_select.setImageResource(R.drawable.check_icon_a1);
		}
		
		return convertView;
	}

}
