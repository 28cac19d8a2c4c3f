/*
 * Drives an expandable list in which each About entry is one group. The group's header shows the
 * entry's Title with an up or down arrow that follows its expansion state, and its single child
 * shows the entry's Content. Both getGroup and getChild read the same list element by group index.
 * Header rows cache their views in an AboutTitleViewHolder tag. Content rows keep an
 * AboutContentViewHolder in the tag and look up their text view again on each bind.
 */
package com.quavivel.kchartapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.About;
import com.quavivel.kchartapp.viewholder.AboutContentViewHolder;
import com.quavivel.kchartapp.viewholder.AboutTitleViewHolder;

import java.util.List;

public class ListAboutAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private Context mContext = null;
	private List<About> mItemList = null;

	public ListAboutAdapter(Context context, List<About> data) {
		mContext = context;
		mItemList = data;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 						
	}
	
	@Override
	public About getChild(int groupPosition, int childPosition) {
		// The child position is ignored because each group has exactly one child, whose data is
		// the group's own entry.
		return mItemList.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// With one child per group this id is always 0.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each entry expands to exactly one content row.
		return 1;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		AboutTitleViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_row_about_header, parent,
					false);

			viewHolder = new AboutTitleViewHolder();
			viewHolder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			viewHolder.img_indicator = (ImageView) convertView.findViewById(R.id.img_indicator);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AboutTitleViewHolder) convertView.getTag();
		}
		
		// The title is reset on every bind, so a recycled header row never shows another entry's
		// title.
		viewHolder.txt_title.setText(mItemList.get(groupPosition).Title);
		
		// The arrow icon follows the expansion state passed in by the list and is set on both
		// branches, so a recycled header does not keep the previous arrow.
		if(isExpanded)
			viewHolder.img_indicator.setImageResource(R.drawable.slider_icon_up2);
		else
			viewHolder.img_indicator.setImageResource(R.drawable.slider_icon_down2);
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		AboutContentViewHolder viewHolder = new AboutContentViewHolder();
		
		if (convertView == null) {
			viewHolder = new AboutContentViewHolder();
			convertView = mInflater.inflate(R.layout.layout_row_news, parent, false);
			convertView = mInflater.inflate(R.layout.layout_row_about_data, parent, false);
			convertView.setTag(viewHolder);	
			
		} else {
			viewHolder = (AboutContentViewHolder) convertView.getTag();
		}
		
		// The text view is looked up on every bind, so the holder's field is filled even for rows
		// that came from the tag.
		viewHolder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
		viewHolder.txt_content.setText(getChild(groupPosition, childPosition).Content);
		
		return convertView;
	}

	@Override
	public About getGroup(int groupPosition) {
		return mItemList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mItemList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Content rows are selectable, so child clicks reach the list's listeners.
		return true;
	}

}
