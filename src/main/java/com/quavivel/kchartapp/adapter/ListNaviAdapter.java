/*
 * Adapts a list of Navi items to a list view. getView reuses recycled rows, caches each row's
 * TextView in a NaviViewHolder tag and writes the label into it. The adapter keeps a reference to
 * the caller's list rather than a copy, so changes to that list appear once the list view is
 * refreshed.
 */
package com.quavivel.kchartapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.Navi;
import com.quavivel.kchartapp.viewholder.NaviViewHolder;

import java.util.ArrayList;

/**
 * Menu rows: each row shows the label kept in its Navi's category field. Position i is navis.get(i),
 * so callers index their own list with the clicked position.
 */
public class ListNaviAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ArrayList<Navi> mItemList = null;

	public ListNaviAdapter(Context context, ArrayList<Navi> list) {
		mContext = context;
		mItemList = list;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mItemList.size();
	}

	public Navi getItem(int position) {
		return mItemList.get(position);
	}

	/**
	 * The position doubles as the id, so an id stays tied to an item only while the list order is
	 * unchanged.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		NaviViewHolder viewHolder;

		// A null convertView means there is no recycled row. One is inflated with attachToRoot
		// false, because the list view adds it itself, and its holder is stored as the tag.
		if (convertView == null) {
			viewHolder = new NaviViewHolder();
			convertView = mInflater.inflate(R.layout.layout_row_navi, parent, false);
			viewHolder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries the holder set in the branch above, which skips the
			// findViewById lookup.
			viewHolder = (NaviViewHolder) convertView.getTag();
		}

		viewHolder.txt_content.setText(getItem(position).getCategory());

		return convertView;
	}
}
