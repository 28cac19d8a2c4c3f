/*
 * Shows one goods item at a time from a list handed over in the Intent extras under "goodsList",
 * starting at "position". onUpdateViews is the only place that fills the views and sets
 * curPosition. The click handler reads curPosition to step back or forward, to open the item's
 * related URL in WebViewActivity, and to pass the current image and title to the zoom activity.
 */
package com.quavivel.kchartapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.beans.Goods;
import com.quavivel.kchartapp.ui.WebViewActivity;
import com.quavivel.kchartapp.util.CommonUtil;

import java.util.ArrayList;

public class KChartProfileGoods extends Activity {
	private Context mContext;
	private ArrayList<Goods> goodsList;
	private Button btn_back;
	private ImageButton btn_prev;
	private ImageButton btn_next;
	private ImageView gallery_photo;
	private TextView txt_category;
	private TextView txt_name;
	private TextView txt_price;
	private TextView txt_describe;
	private TextView txt_notation;
	private Button btn_link;
	private TextView txt_filename;
	private LinearLayout layout_link;
	
	/**
	 * Set by onUpdateViews and handed to the zoom activity when the image is tapped.
	 */
	private String currentImageUrl;
	private String currentTitle;
	
	/**
	 * Index into goodsList of the item on screen; it is updated even when onUpdateViews finds the
	 * index out of range.
	 */
	private int curPosition;

	LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

        setContentView(R.layout.layout_profile_goods);
        
        txt_filename = (TextView)findViewById(R.id.txt_filename);
        gallery_photo = (ImageView)findViewById(R.id.gallery_photo);
        txt_category = (TextView)findViewById(R.id.txt_category);
        txt_name = (TextView)findViewById(R.id.txt_name);
        txt_price = (TextView)findViewById(R.id.txt_price);
        txt_describe = (TextView)findViewById(R.id.txt_describe);
        txt_notation = (TextView)findViewById(R.id.txt_notation);
        layout_link = (LinearLayout)findViewById(R.id.layout_link);
       
        // Runs after gallery_photo is looked up, because setupButtons attaches the click listener
        // to it.
        setupButtons();
		
		goodsList = (ArrayList<Goods>) getIntent().getExtras().get("goodsList");
		// Defaults to the first item when no position extra is given.
		int position = getIntent().getIntExtra("position", 0);
        
        onUpdateViews(position);
	}
	
	@Override
	public void onBackPressed() {
		backView();
	}
	
	public void backView() {
		onDestroy();
		finish();
		// Plays the slide-right transition when closing.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	private void setupButtons() {
		btn_back = (Button)findViewById(R.id.btn_back);

		btn_prev = (ImageButton)findViewById(R.id.btn_prev);
		btn_next = (ImageButton)findViewById(R.id.btn_next);
		btn_link = (Button) findViewById(R.id.btn_link);
		
		btn_back.setOnClickListener(OnButtonClick);

		btn_prev.setOnClickListener(OnButtonClick);
		btn_next.setOnClickListener(OnButtonClick);
		btn_link.setOnClickListener(OnButtonClick);
		gallery_photo.setOnClickListener(OnButtonClick);
    }
	
	private View.OnClickListener OnButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				backView();
				break;
			case R.id.gallery_photo:
				// Started through the main activity instance, which also plays the slide-left
				// transition.
				Intent intent = new Intent(KChartProfileGoods.this, KChartZoomImageActivity.class);
				intent.putExtra("title", currentTitle);
				intent.putExtra("imageUrl", currentImageUrl);
				KChartMain.getInstance().startActivity(intent);
				KChartMain.getInstance().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.btn_link:
    			Intent i = new Intent(KChartMain.getInstance(), WebViewActivity.class);
    			Bundle extras = new Bundle();
    			extras.putString("title", mContext.getResources().getString(R.string.PROFILE_GOODS));
    			// Uses the current item's URL; the link area is hidden when that URL is empty, so
    			// the button is reachable only when one exists.
    			extras.putString("url", goodsList.get(curPosition).getRelated_url());
    			i.putExtras(extras);
    			KChartMain.getInstance().startActivity(i);
				break;
			case R.id.btn_prev:
				// Bounds guard; for example, with 3 items at curPosition 2 a press on next does
				// nothing.
				if (curPosition > 0) {
					onUpdateViews(curPosition-1);
				}
				break;
			case R.id.btn_next:
				if ((curPosition+1) < goodsList.size()) {
					onUpdateViews(curPosition+1);
				}
				break;
			}
		}
	};
	
	private void onUpdateViews(int position) {
		this.curPosition = position;
		// An out-of-range position leaves every view as it was.
		if (goodsList.size() > position) {
			// With no image, the view is hidden, reset to the placeholder and the zoom URL
			// cleared.
			if (CommonUtil.checkNull(goodsList.get(position).getImage())) {	
				gallery_photo.setVisibility(View.GONE);
				gallery_photo.setImageResource(R.drawable.goods_non);
				currentImageUrl = null;
			} else {
				KChartMain.getInstance().imageLoader.displayImage(goodsList.get(position).getImage(), gallery_photo);
				gallery_photo.setVisibility(View.VISIBLE);
				currentImageUrl = goodsList.get(position).getImage();
				currentTitle = goodsList.get(position).getTitle();
			}
			
			// file name
			txt_filename.setText("");
			
			// category
			txt_category.setText(goodsList.get(position).getCategory());
			
			if (!CommonUtil.checkNull(goodsList.get(position).getDescription())) {
				txt_describe.setText(goodsList.get(position).getDescription());
			} else {
				txt_describe.setText("");
			}
			txt_notation.setVisibility(View.VISIBLE);
			
			// name
			txt_name.setText(goodsList.get(position).getTitle());
			
			// price
			txt_price.setText("価格：" + CommonUtil.getPrice(goodsList.get(position).getPrice()));
			
			if (CommonUtil.checkNull(goodsList.get(position).getRelated_url())) {
				layout_link.setVisibility(View.GONE);
			} else {
				layout_link.setVisibility(View.VISIBLE);
			}
			
			// At either end the arrow switches to its "_no" variant; with a single item both
			// arrows show that variant.
			if (position == 0) {
				btn_prev.setImageResource(R.drawable.icon_zoom_prev_no);
			} else {
				btn_prev.setImageResource(R.drawable.icon_zoom_prev);
			}
			
			if ((position + 1) == goodsList.size()) {
				btn_next.setImageResource(R.drawable.icon_zoom_next_no);
			} else {
				btn_next.setImageResource(R.drawable.icon_zoom_next);
			}
		}
	}
}
