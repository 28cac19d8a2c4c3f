/*
 * Binds a list of Location entries to layout_row_contact_type rows, each showing the location text
 * and a check icon that follows the entry's selected flag. Rows are reused through a
 * RegisterLocationViewHolder kept in the view tag. The adapter only reads isSelected; selection is
 * changed on the Location objects themselves.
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
import com.quavivel.kchartapp.beans.Location;
import com.quavivel.kchartapp.viewholder.RegisterLocationViewHolder;

import java.util.List;

/**
 * 地域プロフィールコントロールビュー
 */
public class ListRegisterLocationAdapter extends BaseAdapter {
	
    
    /** コンテキスト */
    private Context mContext = null;
    
    /** リストのデータ */
    private List<Location> mItemList = null;
    
    /**　InflaterSericeのインスタンス */
    private LayoutInflater mInflater;
    
    /**
     * Constructer
     * @param context コントキスト
     * @param list　データリスト
     */
	public ListRegisterLocationAdapter(Context context, List<Location> list)
	{
		mContext = context;
		mItemList =list;
		// The list is kept as given, and getCount and getItem read it at call time, so it must be
		// non-null.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Location getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    /** 
     * 
     * @param position
     * @param convertView
     * @param parent
     * @return ビュー
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RegisterLocationViewHolder viewHolder = null;
		
		// A row and its holder are made only when there is nothing to reuse; otherwise the holder
		// from the tag is taken back.
		if(convertView == null) {
			viewHolder = new RegisterLocationViewHolder();
			convertView = mInflater.inflate(R.layout.layout_row_contact_type, parent, false);
			viewHolder.txt_type = (TextView) convertView.findViewById(R.id.txt_type);
			viewHolder.img_select = (ImageView) convertView.findViewById(R.id.img_select);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RegisterLocationViewHolder) convertView.getTag();
		}
		
		viewHolder.txt_type.setText(getItem(position).getLocation());
		
		// Both branches set the icon, check_icon_a2 when selected and check_icon_a1 otherwise, so
		// a reused row never keeps the previous entry's mark.
		if (getItem(position).isSelected()) {
			viewHolder.img_select.setImageResource(R.drawable.check_icon_a2);
		} else {
			viewHolder.img_select.setImageResource(R.drawable.check_icon_a1);
		}

		return convertView;
	}
}
