/*
 * Feeds an ExpandableListView from a HomeJson: each Rank in getRanks() is one group headed by its
 * category name, and its RankItem list gives the child rows, followed by one extra "more" row per
 * group. Group headers reuse convertView through a view holder, while child rows are inflated anew
 * on every call. A data row shows a crown for the first item or its 1-based number otherwise, an
 * up, down or equal icon from the item's condition, its title, and a check toggle that reads and
 * writes ProfileUtil state and then redraws the whole list. Tapping the "more" button hands the
 * group position to the OnExtendMoreClick listener given to the constructor.
 */
package com.quavivel.kchartapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.KChartProfile;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.Rank;
import com.quavivel.kchartapp.beans.RankItem;
import com.quavivel.kchartapp.json.HomeJson;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.ProfileUtil;
import com.quavivel.kchartapp.viewholder.RankingDataViewHolder;
import com.quavivel.kchartapp.viewholder.RankingExtandableViewHolder;

/**
 * ランキング表のExpandableListViewアダプター
 */
public class ListRankingExpandableAdapter extends BaseExpandableListAdapter {

	/**　InflaterSericeのインスタンス */
    private LayoutInflater mInflater;
    
    
    /** コンテキスト */
    private Context mContext = null;
    
    /** リストのデータ */
    private HomeJson mItemList = null;
    
    /** KChartProfile */
    private KChartProfile addView = null;
    
    /** タグ */
    final private String TAG = "KChart";
    
    /** Extend More back to back Activity */
    public interface OnExtendMoreClick {
    	/**
    	 * Receives the group position of the group whose "more" button was tapped.
    	 */
    	public void onExtendMore(int gp);
    }
    /**
     * Set only by the constructor and called without a null check when a "more" button is tapped,
     * so it must be non-null by then.
     */
    private OnExtendMoreClick moreClickListener;
    
    
    /**
     * Constructer
     * @param context コンテキスト
     * @param list データリスト
     * @param moreClickListener Listener
     */
    public ListRankingExpandableAdapter(Context context, HomeJson list, OnExtendMoreClick moreClickListener){
    	// Every count and lookup below reads mItemList.getRanks() at call time, so changes to this
    	// HomeJson appear once the adapter is notified.
    	mContext = context;
    	mItemList =list;
    	mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	this.moreClickListener = moreClickListener;
    }

    /**
     * 指定の位置のオブジェクトを返す
     * @return RankItem
     */
	@Override
	public RankItem getChild(int groupPosition, int childPosition) {
		// Valid only for data rows: the extra "more" index equals the item count and would be out
		// of range for this list.
		return mItemList.getRanks().get(groupPosition).getRank().get(childPosition);
	}

    /**
     * 指定の位置のアイテムIDを返す
     * @return 指定の位置のアイテムID
     */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child IDs are only positions within a group, so the same ID occurs in every group.
		return childPosition;
	}

    /**
     * 指定の位置の子アイテム数を返す
     * @return 指定の位置の子アイテム数
     */
	@Override
	public int getChildrenCount(int groupPosition) {
		// The +1 adds a trailing row for the "more" button, which getChildView draws at the index
		// just past the items. For example, 5 + 1 gives 6 rows: indices 0–4 are data and index 5 is
		// the button.
		return mItemList.getRanks().get(groupPosition).getRank().size() + 1;
	}

    /**
     * 指定の位置の親アイテムのグループIDを返す
     * @return 指定の位置の親アイテムのグループID
     */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

    /**
     * 指定の位置の親のビューを返す
     * @return 指定の位置の親のビュー
     */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		RankingExtandableViewHolder viewHolder = null;
		// A header view and its holder are made only when there is nothing to reuse; otherwise the
		// holder stored in the tag is taken back, so the icon and text below must be set on every
		// call.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_row_rank_header, parent, false);
			viewHolder = new RankingExtandableViewHolder();
			//開閉アイコンとカテゴリ名称
			viewHolder.img_indicator = (ImageView) convertView.findViewById(R.id.img_indicator);
			viewHolder.txt_category = (TextView) convertView.findViewById(R.id.txt_category);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RankingExtandableViewHolder) convertView.getTag();
		}
		
		// The icon follows isExpanded on each bind, because a reused header may come from a group
		// in the other state.
		if(isExpanded) {
			viewHolder.img_indicator.setImageResource(R.drawable.slider_icon_up);
		} else {
			viewHolder.img_indicator.setImageResource(R.drawable.slider_icon_down);
		}
		
		viewHolder.txt_category.setText(mItemList.getRanks().get(groupPosition).getCategory());
		return convertView;
	}


    /**
     * 指定の位置の子のビューを返す
     * @return 指定の位置の子のビュー
     */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// convertView is not used here: each call inflates either the data layout or the "more"
		// layout, so a row never carries over the other layout's views.
		View view = null;
		// 「もっとランキング」ボタン
		if (childPosition == mItemList.getRanks().get(groupPosition).getRank().size()) {
			// Reached when childPosition equals the group's item count, which is the row just past
			// the last RankItem.
			view = mInflater.inflate(R.layout.layout_row_rank_more, parent, false);
			// The row takes the taps beside its button itself, as it has no item to open.
			view.setClickable(true);
			RelativeLayout btn_more = (RelativeLayout) view.findViewById(R.id.btn_more);
			LinearLayout more_btn_line = (LinearLayout) view.findViewById(R.id.more_btn_line);
			TextView btn_more_text = (TextView) view.findViewById(R.id.btn_more_text);
			
			// The button text is the group's category name followed by the suffix "ランキング".
			String category_name = mItemList.getRanks().get(groupPosition).getCategory() + "ランキング";
			btn_more_text.setText(category_name);
			
			// The more_btn_line separator is hidden only for the group at index 3; every other
			// group keeps the layout's own visibility, and a fresh inflate needs no reset.
			if (groupPosition == 3) {
				more_btn_line.setVisibility(View.GONE);
			}
			
			btn_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moreClickListener.onExtendMore(groupPosition);
				}
			});
			
		} else {// ランキング表のData行
			view = mInflater.inflate(R.layout.layout_row_rank_data, parent, false);
			// The holder only gathers the views for this call; it is not stored as a tag because
			// child views are not reused.
			RankingDataViewHolder viewHolder = new RankingDataViewHolder();
				
			viewHolder.txt_rank = (TextView) view.findViewById(R.id.txt_rank);
			viewHolder.img_rank = (ImageView) view.findViewById(R.id.img_rank);
			viewHolder.img_rank_updown = (ImageView) view.findViewById(R.id.img_rank_updown);
			viewHolder.txt_content = (TextView) view.findViewById(R.id.txt_content);
			viewHolder.btn_detail = (RelativeLayout) view.findViewById(R.id.btn_detail);
			viewHolder.chk_item = (ImageView) view.findViewById(R.id.chk_item);
			
			// The crown image is always set, and only the visibility chosen below decides whether
			// it shows.
			viewHolder.img_rank.setImageResource(R.drawable.icon_top_crown);
			
			// 自分のお気に入りを登録する
			final RankItem item = mItemList.getRanks().get(groupPosition).getRank().get(childPosition);
			
			int category = item.getFields().getCategory();
			
			
			// When ProfileUtil's stored data for this item's category equals CommonUtil.now(), the
			// toggle is hidden; otherwise it shows radio_on or radio_off, according to whether
			// this pk is checked in that category.
			if (CommonUtil.now().equals(ProfileUtil.getCategoryData(item.getFields().getCategory()))) {
				viewHolder.chk_item.setVisibility(View.GONE);
			} else {
				viewHolder.chk_item.setVisibility(View.VISIBLE);
				if (ProfileUtil.isCategoryDataCheck(item.getFields().getCategory(), item.getPk())) {
					viewHolder.chk_item.setImageResource(R.drawable.radio_on);
				} else {
					viewHolder.chk_item.setImageResource(R.drawable.radio_off);
				}
			}
			
			//１位 (crownアイコンを表示する）
			if(childPosition == 0) {
				// INVISIBLE rather than GONE keeps the space of the hidden view, so the rank
				// column stays the same width in every row.
				viewHolder.txt_rank.setVisibility(View.INVISIBLE);
				viewHolder.img_rank.setVisibility(View.VISIBLE);
				
			} else {
				//２位以降(数字で番号を表示する)
				viewHolder.txt_rank.setVisibility(View.VISIBLE);
				// childPosition is 0-based, so position 1 shows "2" and position 9 shows "10".
				viewHolder.txt_rank.setText(String.valueOf(childPosition + 1));
				viewHolder.img_rank.setVisibility(View.INVISIBLE);
			}

			// Any condition other than "up" or "down", including null, gets the equal icon;
			// calling equals on the constant keeps a null condition from throwing.
			String cond = item.getFields().getCondition();
			//順位変動アイコン
			if("up".equals(cond)) {
				viewHolder.img_rank_updown.setImageResource(R.drawable.updown_icon_up);
				
			} else if("down".equals(cond)) {
				viewHolder.img_rank_updown.setImageResource(R.drawable.updown_icon_down);
				
			} else {
				viewHolder.img_rank_updown.setImageResource(R.drawable.updown_icon_equal);
			}
			
			//タイトル
			viewHolder.txt_content.setText(item.getFields().getTitle());
			viewHolder.chk_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the stored check for this category and item, and saves the 1-based
					// rank (childPosition + 1) and title with it.
					ProfileUtil.setCategoryDataCheck(!ProfileUtil.isCategoryDataCheck(item.getFields().getCategory(), item.getPk()), item.getFields().getCategory() , item.getPk(),
							childPosition + 1, item.getFields().getTitle());
					// Redraws every row, so each toggle icon is read again from the newly stored
					// check state.
					ListRankingExpandableAdapter.this.notifyDataSetChanged();
				}
			});
		}
		
		return view;
	}

    /**
     * 指定の位置の親のデータ取得
     * @return 指定の位置の親のデータ
     */
	@Override
	public Rank getGroup(int groupPosition) {
		return mItemList.getRanks().get(groupPosition);
	}

    /**
     * 親アイテム数を返す
     * @return 親アイテム数
     */
	@Override
	public int getGroupCount() {
		return mItemList.getRanks().size();
	}

    /**
     * 親・子の安定テスト
     * @return 安定か安定ではないか
     */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row is reported as selectable, the "more" row included.
		return true;
	}

}
