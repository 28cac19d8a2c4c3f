/*
 * Lists the day's votes, one row per Vote with its category name, its title or a gray "未選択"
 * placeholder when its id is -1, and a check toggle. When ProfileUtil's stored data for the vote's
 * category number equals CommonUtil.now(), the toggle is hidden and the Vote is marked not
 * selected and hidden; otherwise it is marked not hidden and the toggle shows the stored check.
 * getView writes these flags back onto the Vote objects, so they reflect the last bind of each
 * row. Tapping the toggle flips the stored check through ProfileUtil and redraws the list.
 */
package com.quavivel.kchartapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.Vote;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.ProfileUtil;
import com.quavivel.kchartapp.viewholder.RankingViewHolder;

import java.util.List;

/**
 * 本日投票一覧のAdapter
 */
public class ListVoteAdapter extends BaseAdapter {

    /** コンテキスト */
    private Context mContext = null;
    
    /** リストのデータ */
    private List<Vote> mItemList = null;
    
    /**　InflaterSericeのインスタンス */
    private LayoutInflater mInflater;
    
    /** kchart */
    final private String TAG = "KCHART";
    
    /**
     * Constructer
     * @param context　コンテキスト
     * @param voteList　投票結果のリスト
     */
    public ListVoteAdapter(Context context, List<Vote> voteList) {
    	mContext = context;
    	mItemList = voteList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Vote getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RankingViewHolder viewHolder = null;
		
		// A row and its holder are made only when there is nothing to reuse; otherwise the holder
		// from the tag is taken back, so every view below is set again on each call.
		if( convertView == null ) {
			
			//新しく表示するときの処理
			convertView = mInflater.inflate(R.layout.layout_row_vote, parent, false);
				
			viewHolder = new RankingViewHolder();
			viewHolder.txt_category = (TextView) convertView.findViewById(R.id.txt_category);
			viewHolder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			viewHolder.chk_item = (ImageView) convertView.findViewById(R.id.chk_item);
				
			convertView.setTag(viewHolder);		
		} else {
			viewHolder = (RankingViewHolder) convertView.getTag();
		}
			
		//カテゴリ名称
		viewHolder.txt_category.setText(mItemList.get(position).getCategory());
		// 自分のお気に入りを登録する
		int category = mItemList.get(position).getCategoryno();
		// Same test as the ranking rows: stored data for this category number equal to
		// CommonUtil.now() hides the toggle for this row.
		if (CommonUtil.now().equals(ProfileUtil.getCategoryData(mItemList.get(position).getCategoryno()))) {
			mItemList.get(position).setSelected(false);
			viewHolder.chk_item.setVisibility(View.GONE);
			//「未選択」の場合他のフォントの色を変える
			if (mItemList.get(position).getId() == -1) {
				viewHolder.txt_content.setText("未選択");
				// Gray marks the placeholder and black marks real titles; both branches set a
				// color, so a reused row drops the previous one.
				viewHolder.txt_content.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_99GRAY));
			} else {
				viewHolder.txt_content.setText(mItemList.get(position).getTitle());
				viewHolder.txt_content.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_BLACK));
			}
			// The Vote itself records that its toggle is hidden.
			mItemList.get(position).setHide(true);
			
		} else {
			//「未選択」の場合他のフォントの色を変える
			if (mItemList.get(position).getId() == -1) {
				viewHolder.txt_content.setText("未選択");
				viewHolder.txt_content.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_99GRAY));
				// A placeholder row always shows radio_off, and a reused row drops the earlier item's
				// click listener.
				viewHolder.chk_item.setImageResource(R.drawable.radio_off);
				viewHolder.chk_item.setOnClickListener(null);
				viewHolder.chk_item.setVisibility(View.VISIBLE);
			} else {
				viewHolder.txt_content.setText(mItemList.get(position).getTitle());
				viewHolder.txt_content.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_BLACK));
			
				// Set to VISIBLE again because a reused row may have been GONE for another vote.
				viewHolder.chk_item.setVisibility(View.VISIBLE);
				// The stored check is looked up by the vote's category number and item id, not by
				// its row position.
				if (ProfileUtil.isCategoryDataCheck(mItemList.get(position).getCategoryno(), mItemList.get(position).getItemId())) {
					viewHolder.chk_item.setImageResource(R.drawable.radio_on);
				} else {
					viewHolder.chk_item.setImageResource(R.drawable.radio_off);
				}
				
				viewHolder.chk_item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Flips the stored check and saves it with the vote's own rank from
						// getRank, not the row position, together with its title.
						ProfileUtil.setCategoryDataCheck(
								!ProfileUtil.isCategoryDataCheck(
										mItemList.get(position).getCategoryno(), mItemList.get(position).getItemId()),
										mItemList.get(position).getCategoryno(), mItemList.get(position).getItemId(),
										mItemList.get(position).getRank(), mItemList.get(position).getTitle());
						ListVoteAdapter.this.notifyDataSetChanged();
					}
				});
			}
		
			
			// The Vote records that its toggle is shown, for placeholder and real rows alike.
			mItemList.get(position).setHide(false);
		}
		return convertView;
	}

}
