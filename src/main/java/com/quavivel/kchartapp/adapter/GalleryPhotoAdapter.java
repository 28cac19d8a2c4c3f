/*
 * Backs a list widget with at most five Photo entries, inflating one image row per entry and
 * reusing rows through a PhotoViewHolder stored in each row's tag. getCount caps how many
 * positions the widget asks for, getItem indexes straight into the list given to the constructor,
 * and getView hands each photo's image value to the shared image loader on KChartMain. Only for
 * position 0 does the load-complete callback read the loaded bitmap's size, gallery dimension
 * resources and the display width to derive a scaled copy and centring figures.
 */
package com.quavivel.kchartapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.Photo;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.viewholder.PhotoViewHolder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class GalleryPhotoAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private Context mContext = null;
	/**
	 * The caller's list is kept by reference, so later changes to that list show up on the next
	 * getCount or getView call.
	 */
	private List<Photo> mItemList = null;

	public GalleryPhotoAdapter(Context context, List<Photo> data) {
		mContext = context;
		mItemList = data;
		// The inflater is fetched once here so that getView does not look it up for every row.
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 						
	}

	@Override
	public int getCount() {
		// The count is the list size capped at five, so getItem is only asked for positions 0 to
		// 4. For example, 8 photos give 5, 3 give 3 and an empty list gives 0.
		if(mItemList.size()<=5){
			return mItemList.size();
		}else{
			return 5;
		}
		
	}

	@Override
	public Photo getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot rather than a particular photo.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final PhotoViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new PhotoViewHolder();
			// The parent is passed so the row gets layout params from it, but the row is not
			// attached here because the list widget attaches it itself.
			convertView = mInflater.inflate( R.layout.layout_row_profile_photo, parent, false);
			viewHolder.photo_image = (ImageView)convertView.findViewById(R.id.photo_image);
			convertView.setTag(viewHolder);	

		} else {
			// A recycled row carries the holder set when it was first inflated, so the setTag and
			// getTag calls must stay paired.
			viewHolder = (PhotoViewHolder)convertView.getTag();
		}
		
		int ww = convertView.getWidth();
		
		// Loading starts only when CommonUtil.checkNull does not flag the image value.
		if(!CommonUtil.checkNull(getItem(position).getImage()))
			KChartMain.getInstance().imageLoader.displayImage(getItem(position).getImage(), viewHolder.photo_image, KChartMain.options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The sizing below runs only for the first position.
					if(position==0){
						//first top image scale
				        int width = loadedImage.getWidth();
				        int height = loadedImage.getHeight();
				        
				        int viewWidth = 999999;
				        
				        Resources rs = mContext.getResources();
				        float viewHeight = rs.getDimension(R.dimen.gallery_height);
				        
				        float scaleWidth = ((float) viewWidth) / width;
				        float scaleHeight = viewHeight / height;
				    
				        // RESIZE THE BIT MAP
				        float scale = (scaleWidth<=scaleHeight?scaleWidth:scaleHeight);
				        
				        Matrix matrix = new Matrix();
				        matrix.postScale(scale, scale);
				 
				        // RECREATE THE NEW BITMAP
				        Bitmap newBitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);
				        
				        int nw = newBitmap.getWidth();
				        int nh = newBitmap.getHeight();
				        
				        // PUT THE CALCULATED BITMAP DAWABLE WITH THE WIDTH AND HEIGHT TO A DRAWABLE OBJECT.
				        Drawable d = new BitmapDrawable(newBitmap);
				       
				       
				        int gridViewMarginLeft = (int) rs.getDimension(R.dimen.gallery_left_margin);
				        
				        DisplayMetrics metrics = new DisplayMetrics();
				 
				        KChartMain.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				        
				        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
				         
				        int centerX = metrics.widthPixels/2;
				        // With a 1080 pixel wide screen and a 200 pixel wide copy, centerX is 540,
				        // gap is 440 and leftMargin is -440.
				        int gap = centerX - (nw/2);
				        
				        int leftMargin= -(gap);
				        				        
			        
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		return convertView;
	}

}
