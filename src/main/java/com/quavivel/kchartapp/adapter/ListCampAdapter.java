/*
 * Shows Campaign entries as list rows with alternating background colours, an optional image, the
 * title, the formatted end date and a bracketed point label. Rows reuse their views through a
 * CampViewHolder kept in the row's tag. Images are loaded through the shared image loader on the
 * KChartMain singleton, and every field is reset on each bind so recycled rows never show stale
 * data.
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
import com.quavivel.kchartapp.beans.Campaign;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.viewholder.CampViewHolder;

import java.util.List;

public class ListCampAdapter extends BaseAdapter {

	private KChartMain main;
	private LayoutInflater mInflater;
	private Context mContext;
	private List<Campaign> campaigns = null; 
	
	public ListCampAdapter(Context context, List<Campaign> data) {
		 this.mContext = context;
		 this.campaigns = data;
		 mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 	
		 this.main = KChartMain.getInstance();
	}
	
	@Override
	public int getCount() {
		// There is one row per campaign, with no cap.
		return this.campaigns.size();
	}

	@Override
	public Campaign getItem(int position) {
		// List.get throws for an index outside the list, so only positions below getCount are
		// valid.
		return campaigns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		CampViewHolder viewHolder;
		
		if(convertView == null){
			viewHolder = new CampViewHolder();
			// Each view the row uses is looked up once and cached in the holder.
			convertView = mInflater.inflate(R.layout.layout_row_campaign2, null);
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_type2);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img_campaign);
			viewHolder.title = (TextView) convertView.findViewById(R.id.txt_title);
			viewHolder.date = (TextView) convertView.findViewById(R.id.txt_date);
			viewHolder.point = (TextView) convertView.findViewById(R.id.txt_point);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (CampViewHolder) convertView.getTag();
		}
		
		// Odd positions are white and even positions use COLOR_BG_NEWS_1, so row 0 is tinted, row
		// 1 is white and row 2 is tinted again. The colour is set on both branches so recycled
		// rows match their new position.
		if (position % 2 == 1) {
			viewHolder.layout.setBackgroundResource(R.color.COLOR_WHITE);
		} else {
			viewHolder.layout.setBackgroundResource(R.color.COLOR_BG_NEWS_1);
		}
		
		// When the image value is flagged by CommonUtil.checkNull the view is set to GONE rather
		// than INVISIBLE, so it takes no space. Visibility is reset on both branches because a
		// recycled row may have had it hidden.
		if( !CommonUtil.checkNull(getItem(position).getImage()) ){
			viewHolder.img.setVisibility(View.VISIBLE);
			this.main.imageLoader.displayImage(getItem(position).getImage(), viewHolder.img, KChartMain.options);
		}else{
			viewHolder.img.setVisibility(View.GONE);
		}
		
		viewHolder.title.setText(getItem(position).getTitle());
		// The end date is passed through CommonUtil.getStamp2String before it is shown.
		viewHolder.date.setText(CommonUtil.getStamp2String(getItem(position).getEnd_date()));
		// A campaign worth 50 points shows as "[50pt]".
		viewHolder.point.setText("["+getItem(position).getPoint()+"pt]");
		
		
		return convertView;
	}

}
