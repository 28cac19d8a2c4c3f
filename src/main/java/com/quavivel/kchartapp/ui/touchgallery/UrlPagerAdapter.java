/*
 * PagerAdapter that creates one UrlTouchImageView per photo when the pager asks for a position,
 * and removes it when the pager drops that position. The view itself serves as the page's key
 * object. setPrimaryItem tells the GalleryViewPager which page's image is current, so zoom and pan
 * checks apply to the page being shown.
 */
package com.quavivel.kchartapp.ui.touchgallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quavivel.kchartapp.beans.Photo;

import java.util.ArrayList;

/**
 * One UrlTouchImageView page per photo, loading the photo's full image. The shown page's image
 * becomes the GalleryViewPager's mCurrentView.
 */
public class UrlPagerAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<Photo> mPhotos;

	public UrlPagerAdapter(Context context, ArrayList<Photo> photos) {
		mContext = context;
		// The list is kept as given, not copied, so changing it later requires
		// notifyDataSetChanged on this adapter.
		mPhotos = photos;
	}

	@Override
	public int getCount() {
		return mPhotos.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		UrlTouchImageView view = new UrlTouchImageView(mContext);
		// Each page loads the photo's getImage address; pages are rebuilt from it whenever the
		// pager recreates them.
		view.setUrl(mPhotos.get(position).getImage());
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The casts require that this adapter only serves a GalleryViewPager and only receives
		// objects made by instantiateItem. The current view is reassigned on every call, so it
		// follows swipes.
		super.setPrimaryItem(container, position, object);
		((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object).getImageView();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the page view itself as the key.
		return view == object;
	}
}
