/*
 * Builds a news detail screen in two steps. The constructor inflates the layout into this
 * LinearLayout, caches its child views and wires the back button to the shared changer. initView
 * then fills those cached views from a News, so it must run after construction. It can be called
 * again for another item, because every view is overwritten each time.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.beans.News;
import com.quavivel.kchartapp.util.CommonUtil;

/**
 * One news item, shown through KChartMain's changer: title, date, thumbnail and content.
 */
public class KChartNewsDetail extends LinearLayout {

	private Button btn_back;
	private TextView news_title, news_date, txt_content;
	private ImageView news_thum;

	LayoutInflater inflater;

	public KChartNewsDetail(Context context) {
		super(context);

		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing attachToRoot true puts the layout's views inside this view, so the findViewById
		// calls below search this view's own children.
		inflater.inflate(R.layout.layout_news_detail, this, true);

		news_title = (TextView) findViewById(R.id.news_title);
		news_date = (TextView) findViewById(R.id.news_date);
		news_thum = (ImageView) findViewById(R.id.news_thum);
		txt_content = (TextView) findViewById(R.id.txt_content);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back is delegated to the changer held by KChartMain's singleton; this view
				// keeps no back stack of its own.
				KChartMain.getInstance().changer.showPreviousView();
			}
		});
	}

	/**
	 * Fills the screen from news as the home news rows do; an empty thumbnail hides the image.
	 */
	public void initView(News news) {
		news_title.setText(news.getTitle());
		news_date.setText(CommonUtil.getStamp2String(news.getRel_date()));
		if (CommonUtil.checkNull(news.getImage_thumbnail())) {
			news_thum.setVisibility(View.GONE);
		} else {
			// Visibility is set back to VISIBLE because an earlier item may have set it to GONE on
			// this same view.
			news_thum.setVisibility(View.VISIBLE);
			KChartMain.getInstance().imageLoader.displayImage(news.getImage_thumbnail(), news_thum,
					KChartMain.options);
		}
		txt_content.setText(news.getContent());
	}
}
