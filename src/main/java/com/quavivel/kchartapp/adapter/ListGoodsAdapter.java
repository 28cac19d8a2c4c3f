/*
 * Shows Goods entries as list rows with alternating background colours, an optional thumbnail, the
 * title and the formatted publish date. The bottom divider is hidden only on the last row. Rows
 * reuse their views through a GoodsViewHolder tag. Thumbnails load through the shared image loader
 * on KChartMain. setGoods replaces the backing list, which getCount and getView read on each call.
 */
package com.quavivel.kchartapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.Goods;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.viewholder.GoodsViewHolder;

import java.util.ArrayList;

public class ListGoodsAdapter extends BaseAdapter{

	private KChartMain main;
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<Goods> goods = null; 

	public ListGoodsAdapter(Context context, ArrayList<Goods> data) {
		 this.mContext = context;
		 this.goods = data;
		 this.main = KChartMain.getInstance();
		 mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);						
	}
	
	@Override
	public int getCount() {
		// There is one row per goods entry, with no cap.
		return goods.size();
	}

	@Override
	public Goods getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GoodsViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new GoodsViewHolder();
			// Each view the row uses is looked up once and cached in the holder.
			convertView = mInflater.inflate(R.layout.layout_row_profile_goods, null);
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_type2);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img_thum);
			viewHolder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			viewHolder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
			viewHolder.bottom_line = (LinearLayout) convertView.findViewById(R.id.bottom_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GoodsViewHolder) convertView.getTag();
		}
		
		// Odd positions use COLOR_BG_NEWS_0 and even positions use COLOR_BG_NEWS_1, so rows 0, 1
		// and 2 alternate 1, 0, 1. The colour is set on both branches so recycled rows match their
		// new position.
		if (position % 2 == 1) {
			viewHolder.layout.setBackgroundResource(R.color.COLOR_BG_NEWS_0);
		} else {
			viewHolder.layout.setBackgroundResource(R.color.COLOR_BG_NEWS_1);
		}
		
		// With no thumbnail the image view is set to GONE, and it is made visible again otherwise
		// because the row may be recycled.
		if( !CommonUtil.checkNull(getItem(position).getImage_thumbnail()) ){
			viewHolder.img.setVisibility(View.VISIBLE);
			this.main.imageLoader.displayImage(getItem(position).getImage_thumbnail(), viewHolder.img, KChartMain.options);
		}else{
			viewHolder.img.setVisibility(View.GONE);
		}
		
		// Only the final row hides its divider. For example, with 4 goods only position 3 hides
		// it. Every other row re-shows the divider in case the recycled row was once the last.
		if(position == this.goods.size()-1){
			viewHolder.bottom_line.setVisibility(View.GONE);
		}else{
			viewHolder.bottom_line.setVisibility(View.VISIBLE);
		}
		
		viewHolder.txt_title.setText(getItem(position).getTitle());
		// The publish date is passed through CommonUtil.getStamp2String before it is shown.
		viewHolder.txt_date.setText(CommonUtil.getStamp2String(getItem(position).getPub_date()));

		return convertView;
	}
	
	public void setGoods(ArrayList<Goods> goods) {
		// The field is read by getCount and getView on each call, so the next layout pass uses the
		// new list.
		this.goods = goods;
	}

}
