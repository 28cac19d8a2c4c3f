/*
 * Lays a flat photo list out as rows of three square thumbnails that split the screen width
 * evenly. getCount turns the photo count into a row count, and getView maps row r to photo indices
 * 3r, 3r+1 and 3r+2. It relies on getItem returning null past the end to leave trailing slots
 * empty. Each filled slot stores its photo index in its view tag for the one shared click
 * listener. That listener opens KChartProfilePhoto with the whole list and the tapped index.
 */
package com.quavivel.kchartapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.KChartProfilePhoto;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.Photo;
import com.quavivel.kchartapp.viewholder.PhotoViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class GridPhotoAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The singleton main activity supplies the image loader and starts the photo screen on click.
	 */
	private KChartMain main;
	private DisplayImageOptions imageOptions;
	private ArrayList<Photo> photos = null;
	private Integer itemSize = 0;

	public GridPhotoAdapter(Context c, ArrayList<Photo> photos) {
		this.mContext = c;
		this.photos = photos;
		this.itemSize = photos.size();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.main = KChartMain.getInstance();
	}

	public int getCount() {

		// This is ceiling division by three. For example, 7 photos give 2 + 1 = 3 rows, 6 give 2
		// rows and 0 give 0 rows.
		int div = this.photos.size() / 3;
		int remain = 0;
		if (this.photos.size() % 3 != 0) {
			remain = 1;
		}
		return div + remain;
	}

	public Photo getItem(int position) {
		// It returns null past the end instead of throwing, which lets getView test each slot of a
		// partly filled last row. With 7 photos, row 2 asks for indices 6, 7 and 8, and the last
		// two come back null.
		if(position>=this.photos.size()){
			return null;
		}else{
			return this.photos.get(position);
		}
		
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final PhotoViewHolder viewHolder;
		
		LinearLayout layout = null;
		if (convertView == null) {
			// The row is inflated against the parent for its layout params but left unattached,
			// and the three image views are cached in the holder.
			layout = (LinearLayout) mInflater.inflate(R.layout.layout_row_photo, parent,
					false);
			viewHolder = new PhotoViewHolder();
			viewHolder.photo_image1 = (ImageView) layout.findViewById(R.id.photo_image1);
			viewHolder.photo_image2 = (ImageView) layout.findViewById(R.id.photo_image2);
			viewHolder.photo_image3 = (ImageView) layout.findViewById(R.id.photo_image3);
			
			layout.setTag(viewHolder);
		} else {
			viewHolder = (PhotoViewHolder) convertView.getTag();
			layout = (LinearLayout) convertView;
		}

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		 
		// Integer division drops the remainder. For example, a 1080 pixel screen gives 360 pixel
		// squares, and a 1081 pixel screen also gives 360 pixel squares with one pixel left over.
		int itemWidth = screenWidth/3;
		
		// The sizes are reapplied on every bind, so recycled rows also take the current screen
		// width.
		viewHolder.photo_image1.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
		viewHolder.photo_image2.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
		viewHolder.photo_image3.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
		
		// Only slots that hold a photo are loaded, tagged and made clickable. Slots past the end
		// are cleared, since a recycled row may still show another row's photos.
		if (this.getItem(position * 3) != null) {
			// For any row below getCount, index 3 × position is always below the photo count, so
			// the first slot always holds a photo.
			this.main.imageLoader.displayImage(this.getItem(position * 3).getSquareImage(), viewHolder.photo_image1, KChartMain.options);
			// The index is stored as an Integer, and onClick casts the tag back to Integer, so the
			// tag must keep that type.
			viewHolder.photo_image1.setTag(position * 3);
			viewHolder.photo_image1.setOnClickListener(OnItemClick);
		}

		if (this.getItem(position * 3 + 1) != null) {
			this.main.imageLoader.displayImage(this.getItem(position * 3 + 1).getSquareImage(), viewHolder.photo_image2, KChartMain.options);
			viewHolder.photo_image2.setTag(position * 3 + 1);
			viewHolder.photo_image2.setOnClickListener(OnItemClick);
		} else {
			// Cancelling the pending load for this view stops an earlier request for a recycled
			// row from filling the slot after it has been cleared.
			this.main.imageLoader.cancelDisplayTask(viewHolder.photo_image2);
			viewHolder.photo_image2.setImageDrawable(null);
			viewHolder.photo_image2.setOnClickListener(null);
		}
		
		if (this.getItem(position * 3 + 2) != null) {
			this.main.imageLoader.displayImage(this.getItem(position * 3 + 2).getSquareImage(), viewHolder.photo_image3, KChartMain.options);
			viewHolder.photo_image3.setTag(position * 3 + 2);
			viewHolder.photo_image3.setOnClickListener(OnItemClick);
		} else {
			this.main.imageLoader.cancelDisplayTask(viewHolder.photo_image3);
			viewHolder.photo_image3.setImageDrawable(null);
			viewHolder.photo_image3.setOnClickListener(null);
		}
		
		return layout;
	}
	
	/**
	 * One listener serves every slot and tells them apart only by the index held in the clicked
	 * view's tag.
	 */
	View.OnClickListener OnItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Intent intent = new Intent(main, KChartProfilePhoto.class);
			// If KChartProfilePhoto is already in the task, the activities above it are finished
			// instead of a second copy being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The whole list travels as an ArrayList extra, so each Photo must be serializable for
			// the intent to be delivered.
			intent.putExtra("photoList", photos);
			intent.putExtra("position", position);
			// This runs before the new activity is started.
			main.recycleBitmap();
			main.startActivity(intent);
			// The transition is set right after startActivity, which is where Android applies an
			// override for the launch.
			main.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	public void setPhotos(ArrayList<Photo> photos) {
		// getCount and getView read this field on each call, so the next layout pass uses the new
		// list.
		this.photos = photos;
	}

}
