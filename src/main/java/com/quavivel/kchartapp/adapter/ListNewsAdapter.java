/*
 * Feeds NewsObject entries to a list view, inflating layout_row_news once per new row and caching
 * its child views in a NewsViewHolder tag. Each bind picks one of two background drawables by
 * position parity. It shows or hides the thumbnail based on CommonUtil.checkNull of its URL, then
 * writes the title and the release stamp converted by CommonUtil.getStamp2String. Unlike the link
 * and movie adapters, it has no divider handling, and it reaches the image loader through
 * KChartMain.getInstance at bind time.
 */
package com.quavivel.kchartapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.NewsObject;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.viewholder.NewsViewHolder;

import java.util.List;

public class ListNewsAdapter extends BaseAdapter{

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private List<NewsObject> mItemList = null;

	public ListNewsAdapter(Context context, List<NewsObject> list){
		mContext = context;
		mItemList = list;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mItemList.size();
	}

	public NewsObject getItem(int position) {
		return mItemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		NewsViewHolder viewHolder;

		if(convertView==null) {

			viewHolder = new NewsViewHolder();

			// Passing parent with attachToRoot false lets the row's XML layout params apply
			// against the list, while leaving the list to add the view itself.
			convertView = mInflater.inflate(R.layout.layout_row_news, parent, false);

			viewHolder.img_thum = (ImageView)convertView.findViewById(R.id.news_thum);
			viewHolder.txt_title = (TextView)convertView.findViewById(R.id.news_title);
			viewHolder.txt_date = (TextView)convertView.findViewById(R.id.news_date);
			viewHolder.layout_news = (RelativeLayout)convertView.findViewById(R.id.layout_news);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (NewsViewHolder)convertView.getTag();
		}

		// Odd positions such as 1 get bg_news_selector2, and even ones such as 0 and 2 get
		// bg_news_selector.
		if(position%2==1){
			viewHolder.layout_news.setBackgroundResource(R.drawable.bg_news_selector2);

		}else{
			viewHolder.layout_news.setBackgroundResource(R.drawable.bg_news_selector);
		}

		String thumb_url = getItem(position).getImage_thumbnail();
		
		// When CommonUtil.checkNull returns true for the URL, the image is hidden. Otherwise it is
		// made visible before the loader fills it, so a recycled row cannot keep another item's
		// hidden state.
		if(CommonUtil.checkNull(thumb_url)){

			viewHolder.img_thum.setVisibility(View.GONE);

		}else{
			viewHolder.img_thum.setVisibility(View.VISIBLE);

			KChartMain.getInstance().imageLoader.displayImage(thumb_url, 
					viewHolder.img_thum, KChartMain.options);

		}

		viewHolder.txt_title.setText(getItem(position).getTitle());
		viewHolder.txt_date.setText(CommonUtil.getStamp2String(getItem(position).getRel_date()));

		return convertView;
	}
}
