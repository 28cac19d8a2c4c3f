/*
 * Binds RankObject rows to a list with sticky section headers, one header per category name. Each
 * row shows a crown or a numeric rank, an up/down/equal trend icon, the title, and a radio-style
 * check image. The check state is stored in ProfileUtil, keyed by category number and item id. In
 * query mode, rows may span several categories, so each row's category number is looked up from
 * KChartMain's categories and the item's own rank is shown. setItems only swaps the backing list,
 * without calling notifyDataSetChanged.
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

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.Category;
import com.quavivel.kchartapp.beans.RankObject;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.ProfileUtil;
import com.quavivel.kchartapp.viewholder.RankingDataViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ListRankingAdapter extends BaseAdapter implements StickyListHeadersAdapter{

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private List<RankObject> mItemList = null;

	private boolean isQueryRanking = false;
	/**
	 * Starts as the constructor's category number. In query mode, getView overwrites it with each
	 * bound row's category, so it then holds the category of the last row bound.
	 */
	private int categoryno;
	private String category;

	public ListRankingAdapter(Context context, int _categoryno, String _category, List<RankObject> list){
		mContext = context;
		categoryno = _categoryno;
		category = _category;
		mItemList = list;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mItemList.size();
	}

	public RankObject getItem(int position) {
		return mItemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		RankingDataViewHolder viewHolder;

		if(convertView==null) {

			viewHolder = new RankingDataViewHolder();

			convertView = mInflater.inflate(R.layout.layout_row_rank_data, parent, false);

			viewHolder.txt_rank = (TextView)convertView.findViewById(R.id.txt_rank);
			viewHolder.img_rank = (ImageView)convertView.findViewById(R.id.img_rank);
			viewHolder.img_rank_updown = (ImageView)convertView.findViewById(R.id.img_rank_updown);
			viewHolder.txt_content = (TextView)convertView.findViewById(R.id.txt_content);
			viewHolder.btn_detail = (RelativeLayout)convertView.findViewById(R.id.btn_detail);
			viewHolder.chk_item = (ImageView)convertView.findViewById(R.id.chk_item);

			// The crown image is set only once, at inflation; later binds only toggle its
			// visibility.
			viewHolder.img_rank.setImageResource(R.drawable.icon_top_crown);

			viewHolder.bottom_line = (LinearLayout)convertView.findViewById(R.id.bottom_line);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (RankingDataViewHolder)convertView.getTag();
		}

		final RankObject item = getItem(position);

		if(isQueryRanking){
			// The check image's tag carries the category number that the click handler reads back,
			// so it is reset on every bind for the current item.
			viewHolder.chk_item.setTag(Integer.valueOf(findCategorynoByName(item.getCategory())));
		}else{
			viewHolder.chk_item.setTag(Integer.valueOf(categoryno));
		}
		
		if(isQueryRanking){
			categoryno = findCategorynoByName(item.getCategory());
		}
		
		// If ProfileUtil's stored value for this category equals CommonUtil.now(), the check image
		// is hidden and the title's right margin is set to 0. Otherwise it shows radio_on or
		// radio_off from the stored check. item.getId() must parse as an int, or parseInt throws
		// NumberFormatException.
		if(CommonUtil.now().equals(ProfileUtil.getCategoryData(categoryno)) ){
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.txt_content.getLayoutParams();
			lp.rightMargin = 0;
			viewHolder.chk_item.setVisibility(View.GONE);
			viewHolder.txt_content.setLayoutParams(lp);
			
		}else{

			//뷰 보이기
			viewHolder.chk_item.setVisibility(View.VISIBLE);
			
			if (ProfileUtil.isCategoryDataCheck(categoryno,
					Integer.parseInt(item.getId()))){
				viewHolder.chk_item.setImageResource(R.drawable.radio_on);
			}else{
				viewHolder.chk_item.setImageResource(R.drawable.radio_off);
			}
			
		}

		// Query mode shows the item's own rank, such as 7 even at position 0. Otherwise position 0
		// shows the crown and position n shows n + 1, so position 4 reads 5.
		if(isQueryRanking){
			viewHolder.txt_rank.setVisibility(View.VISIBLE);
			viewHolder.txt_rank.setText(String.valueOf(item.getRank()));
			viewHolder.img_rank.setVisibility(View.INVISIBLE);
		}else{
			if(position==0){
				viewHolder.txt_rank.setVisibility(View.INVISIBLE);
				viewHolder.img_rank.setVisibility(View.VISIBLE);
			}else{
				viewHolder.txt_rank.setVisibility(View.VISIBLE);

				viewHolder.txt_rank.setText(String.valueOf(position+1));
				viewHolder.img_rank.setVisibility(View.INVISIBLE);
			}
		}

		if(position == mItemList.size()-1){
			viewHolder.bottom_line.setVisibility(View.GONE);
		}else{
			viewHolder.bottom_line.setVisibility(View.VISIBLE);
		}

		// Any condition other than "up" or "down", including null, shows the equal icon. Calling
		// equals on the literal means a null condition cannot throw.
		String cond = item.getCondition();
		if("up".equals(cond)){
			viewHolder.img_rank_updown.setImageResource(R.drawable.updown_icon_up);
		}else if("down".equals(cond)){
			viewHolder.img_rank_updown.setImageResource(R.drawable.updown_icon_down);
		}else{
			viewHolder.img_rank_updown.setImageResource(R.drawable.updown_icon_equal);
		}

		viewHolder.txt_content.setText(item.getTitle());

		viewHolder.chk_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click flips the stored check for the tagged category and item id, saves the rank
				// the row shows (the item's own in query mode, else position + 1) along with the title,
				// then rebinds every row.
				ProfileUtil.setCategoryDataCheck(!ProfileUtil.isCategoryDataCheck((Integer) v.getTag(),
						Integer.parseInt(item.getId()))
						,(Integer) v.getTag(),
						Integer.parseInt(item.getId()),isQueryRanking ? item.getRank() : position+1, item.getTitle());
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public void setIsQueryRanking(boolean is){
		isQueryRanking = is;
	}

	public boolean getIsQueryRanking(){
		return isQueryRanking;
	}

	class HeaderViewHolder {
		TextView text;
	}

	/**
	 * Headers show the category name of the item at the given position, and the header layout is
	 * reused through HeaderViewHolder in the same way as rows.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final HeaderViewHolder holder;

		if(convertView==null) {

			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.layout_ranking_header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.header_black);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		String category = getItem(position).getCategory();
		holder.text.setText(category);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the hash of the whole category name, so categories that merely start
		// with the same character get headers of their own.
		return getItem(position).getCategory().hashCode();
	}

	public void setItems(List<RankObject> ranks){
		mItemList = ranks;
	}

	/**
	 * Does a linear search over KChartMain's categories for an exact name match and returns the
	 * parsed id of the first match, or 0 when no name matches.
	 */
	private int findCategorynoByName(String name){
		ArrayList<Category> categories = KChartMain.getInstance().categories;
		for (Category category : categories) {
			if(category.getCategory().equals(name)){
				return Integer.parseInt(category.getId());
			}
		}
		return 0;
	}
}
