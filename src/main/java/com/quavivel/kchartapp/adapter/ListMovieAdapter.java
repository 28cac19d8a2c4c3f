/*
 * Binds Movie beans to list rows, each inflated once and then reused through a MovieViewHolder
 * kept in the row's tag. For each position it sets a grey or black background by parity and hides
 * the last row's divider. When a thumbnail is present, it loads it through the image loader held
 * by the KChartMain singleton. It writes the title and the publication stamp as formatted by
 * CommonUtil.getStamp2String. The list is kept by reference, so getCount and getItem always read
 * the caller's current list.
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
import com.quavivel.kchartapp.beans.Movie;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.viewholder.MovieViewHolder;

import java.util.List;

public class ListMovieAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Movie> movies = null;

	private KChartMain main = null;

	public ListMovieAdapter(Context ctx, List<Movie> _movies) {
		mContext = ctx;
		movies = _movies;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The singleton is fetched once here because getView uses its imageLoader for every row
		// that has a thumbnail.
		main = KChartMain.getInstance();
	}

	public int getCount() {
		return movies.size();
	}

	public Movie getItem(int position) {
		return movies.get(position);

	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		MovieViewHolder holder;

		if (convertView == null) {
			holder = new MovieViewHolder();
			convertView = mInflater.inflate(R.layout.layout_row_movie, null);
			holder.layout = (RelativeLayout)convertView.findViewById(R.id.layout_type2);
			holder.img = (ImageView)convertView.findViewById(R.id.img_thum);
			holder.txt_title = (TextView)convertView.findViewById(R.id.txt_title);
			holder.txt_date = (TextView)convertView.findViewById(R.id.txt_date);
			holder.bottom_line = (LinearLayout)convertView.findViewById(R.id.bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (MovieViewHolder)convertView.getTag();
		}

		// Odd positions such as 1 get COLOR_1EGRAY and even ones such as 0 or 2 get COLOR_BLACK.
		if(position%2 == 1){
			holder.layout.setBackgroundResource(R.color.COLOR_1EGRAY);
		}else{
			holder.layout.setBackgroundResource(R.color.COLOR_BLACK);
		}

		// Visibility is set in both branches because a recycled row may come from a position that
		// took the other branch. The load call uses the shared KChartMain.options.
		if(!CommonUtil.checkNull(getItem(position).getImage_thumbnail())){
			holder.img.setVisibility(View.VISIBLE);
			main.imageLoader.displayImage(getItem(position).getImage_thumbnail(), holder.img, KChartMain.options);
		}else{
			holder.img.setVisibility(View.GONE);
		}

		// Only movies.size() - 1 drops its bottom line; with 5 movies, that is position 4.
		if(position == movies.size()-1){
			holder.bottom_line.setVisibility(View.GONE);
		}else{
			holder.bottom_line.setVisibility(View.VISIBLE);
		}

		holder.txt_title.setText(getItem(position).getTitle());
		holder.txt_date.setText(CommonUtil.getStamp2String(getItem(position).getPub_date()));

		return convertView;
	}
}
