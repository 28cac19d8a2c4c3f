/*
 * Shows the photos from the "photoList" intent extra in a swipeable GalleryViewPager backed by a
 * UrlPagerAdapter, starting at the "position" extra. onUpdateViews refreshes the caption and the
 * previous and next icons. It runs once at startup and then from the pager's scroll callback, so
 * the labels follow the pager and not the buttons. The previous and next buttons only move the
 * pager with a smooth scroll, bounded by the adapter count, and the scroll callbacks that follow
 * update the labels. Leaving through backView asks KChartMain to recycle its bitmaps before
 * finishing.
 */
package com.quavivel.kchartapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavivel.kchartapp.beans.Photo;
import com.quavivel.kchartapp.ui.touchgallery.GalleryViewPager;
import com.quavivel.kchartapp.ui.touchgallery.UrlPagerAdapter;
import com.quavivel.kchartapp.util.CommonUtil;

import java.util.ArrayList;

public class KChartProfilePhoto extends Activity {

	private TextView txt_caption;
	private TextView txt_filename;

	private Button btn_back;
	private ImageButton btn_prev, btn_next;

	private ArrayList<Photo> photoList;
	private GalleryViewPager gallery;
	private UrlPagerAdapter gallery_adapter;

	LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_profile_photo);

		// Set Buttons
		setupButtons();

		// Set Views
		txt_caption = (TextView) findViewById(R.id.txt_caption);
		txt_filename = (TextView) findViewById(R.id.txt_filename);
		gallery = (GalleryViewPager) findViewById(R.id.gallery);

		Bundle bundle = getIntent().getExtras();
		photoList = (ArrayList<Photo>) bundle.get("photoList");
		// A missing "position" extra falls back to the first photo.
		int position = getIntent().getIntExtra("position", 0);

		gallery_adapter = new UrlPagerAdapter(this, photoList);
		gallery.setAdapter(gallery_adapter);
		// The pager's page is set before the first onUpdateViews call so the shown photo and the
		// labels use the same index; the listener is attached only afterwards, which is why the
		// labels are set explicitly here.
		gallery.setCurrentItem(position);

		// Init Views
		onUpdateViews(position);

		// Bind Actions
		gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the first visible page, so the labels update while dragging, not only
				// once a page settles.
				onUpdateViews(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		backView();
	}

	public void backView() {
		// Bitmaps held by KChartMain are released before the activity finishes.
		KChartMain.getInstance().recycleBitmap();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void setupButtons() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_prev = (ImageButton) findViewById(R.id.btn_prev);
		btn_next = (ImageButton) findViewById(R.id.btn_next);

		btn_back.setOnClickListener(OnButtonClick);
		btn_prev.setOnClickListener(OnButtonClick);
		btn_next.setOnClickListener(OnButtonClick);
	}

	private View.OnClickListener OnButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back: // Back
				backView();
				break;
			case R.id.btn_prev: // Previous
				// The buttons only change the pager page, and the labels update through the scroll
				// callbacks this triggers; with 4 photos at index 3, 3 + 1 < 4 is false, so Next
				// does nothing.
				if (gallery.getCurrentItem() > 0)
					gallery.setCurrentItem(gallery.getCurrentItem() - 1, true);
				break;
			case R.id.btn_next: // Next
				if (gallery.getCurrentItem() + 1 < gallery_adapter.getCount())
					gallery.setCurrentItem(gallery.getCurrentItem() + 1, true);
				break;

			default:
				break;
			}
		}
	};

	public void initView(ArrayList<Photo> photoList, int position) {

	}

	/**
	 * Hides the caption when CommonUtil.checkNull is true for it, and always clears the filename
	 * label, since photos carry no formatted name here.
	 */
	private void onUpdateViews(int position) {
		// Update Title and Text
		if (CommonUtil.checkNull(photoList.get(position).getCaption())) {
			txt_caption.setVisibility(View.GONE);
		} else {
			txt_caption.setVisibility(View.VISIBLE);
			txt_caption.setText(photoList.get(position).getCaption());
		}

		// Update Filename
		txt_filename.setText("");

		// Update Buttons
		if (position == 0)
			btn_prev.setImageResource(R.drawable.icon_zoom_prev_no);
		else
			btn_prev.setImageResource(R.drawable.icon_zoom_prev);

		// Next turns to its disabled icon on the last photo; with 4 photos, position 3 gives 3 + 1
		// == 4.
		if (position + 1 == photoList.size())
			btn_next.setImageResource(R.drawable.icon_zoom_next_no);
		else
			btn_next.setImageResource(R.drawable.icon_zoom_next);
	}
}
