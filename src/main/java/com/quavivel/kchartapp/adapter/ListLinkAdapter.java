/*
 * Binds a list of Link beans to ListView rows, and reuses each inflated row through a
 * LinkViewHolder stored in the view's tag. The list is held by reference, so getCount and getItem
 * read the caller's list directly, and the row position also serves as the item id. Rows alternate
 * between two background colours and the last row hides its bottom divider. The thumbnail image is
 * always hidden, so each row shows only the title and the URL.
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
import com.quavivel.kchartapp.beans.Link;
import com.quavivel.kchartapp.viewholder.LinkViewHolder;

import java.util.List;

public class ListLinkAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Link> links = null;

	private KChartMain main = null;

	public ListLinkAdapter(Context ctx, List<Link> _links) {
		mContext = ctx;
		links = _links;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		main = KChartMain.getInstance();
	}

	public int getCount() {
		return links.size();
	}

	public Link getItem(int position) {
		return links.get(position);

	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		LinkViewHolder holder;

		// Only a new row inflates the layout and looks up its child views; a recycled row gets its
		// holder back from the tag. Every property set below is therefore set on both branches,
		// because a reused row keeps whatever the previous position left on it.
		if (convertView == null) {
			holder = new LinkViewHolder();
			convertView = mInflater.inflate(R.layout.layout_row_link, null);
			holder.layout = (RelativeLayout)convertView.findViewById(R.id.layout_type2);
			holder.img = (ImageView)convertView.findViewById(R.id.img_thum);
			holder.txt_title = (TextView)convertView.findViewById(R.id.txt_title);
			holder.txt_url = (TextView)convertView.findViewById(R.id.txt_url);
			holder.bottom_line = (LinearLayout)convertView.findViewById(R.id.bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (LinkViewHolder)convertView.getTag();
		}

		// Odd positions get COLOR_BG_NEWS_0 and even ones get COLOR_BG_NEWS_1, so position 3 takes
		// the first colour and position 4 the second.
		if(position%2 == 1){
			holder.layout.setBackgroundResource(R.color.COLOR_BG_NEWS_0);
		}else{
			holder.layout.setBackgroundResource(R.color.COLOR_BG_NEWS_1);
		}

		// Only the final position (links.size() - 1) hides its divider; with 4 links, that is
		// position 3.
		if(position == links.size()-1){
			holder.bottom_line.setVisibility(View.GONE);
		}else{
			holder.bottom_line.setVisibility(View.VISIBLE);
		}

		holder.img.setVisibility(View.GONE);

		holder.txt_title.setText(getItem(position).getTitle());
		holder.txt_url.setText(getItem(position).getUrl());

		return convertView;
	}
}
