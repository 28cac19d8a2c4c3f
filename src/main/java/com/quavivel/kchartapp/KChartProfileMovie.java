/*
 * Shows one movie at a time from the list passed in the launching intent, loading its URL into a
 * web view and stepping through neighbours with previous and next buttons. onCreate reads the
 * "movieList" extra and the "position" extra, configures the web view, then calls onUpdateViews.
 * onUpdateViews is the single place that records curPosition, opens a progress dialog held on
 * KChartMain's shared instance, loads the page and refreshes the caption, filename and button
 * icons. The web chrome client dismisses that shared dialog once loading reaches 100 percent. Both
 * the back button and the system back key go through backView, which closes the screen with a
 * slide-right animation.
 */
package com.quavivel.kchartapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavivel.kchartapp.beans.Movie;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.StyledProgressDialog;

import java.util.ArrayList;

public class KChartProfileMovie extends Activity {

	private TextView txt_caption;
	private TextView txt_filename;

	private Button btn_back;
	private ImageButton btn_prev, btn_next;

	private WebView browser;

	LayoutInflater inflater;

	private Context mContext;

	/**
	 * Filled from the intent extras in onCreate; every navigation step and label update indexes
	 * into it, so it must hold an item at the requested position.
	 */
	private ArrayList<Movie> movieList;
	/**
	 * Index of the movie on screen; written only by onUpdateViews and read by the button handler
	 * to keep navigation within 0 to size minus 1.
	 */
	private int curPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.layout_profile_movie);

		// Set Buttons
		setupButtons();

		// Set Views
		txt_caption = (TextView) findViewById(R.id.txt_caption);
		txt_filename = (TextView) findViewById(R.id.txt_filename);
		browser = (WebView) findViewById(R.id.web_view);

		Bundle bundle = getIntent().getExtras();
		movieList = (ArrayList<Movie>) bundle.get("movieList");
		// A missing "position" extra falls back to the first movie.
		int position = getIntent().getIntExtra("position", 0);

		browser.getSettings().setPluginState(WebSettings.PluginState.ON);
		browser.getSettings().setJavaScriptEnabled(true);

		// Gives the web view focus on touch down or up if it lacks it; returning false leaves the
		// event to the web view itself, so taps and scrolling inside the page still work.
		browser.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		browser.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Reaching 100 closes the dialog that onUpdateViews stored on KChartMain's shared
				// instance; the null and isShowing checks stop a repeated or late callback from
				// dismissing a dialog that is already gone.
				if (newProgress >= 100)
					if (KChartMain.getInstance().dlg != null
							&& KChartMain.getInstance().dlg.isShowing()) {
						KChartMain.getInstance().dlg.dismiss();
					}
			}
		});

		browser.setWebViewClient(new WebViewClient() {
			public void onReceiveError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});

		// Init Views
		onUpdateViews(position);
	}

	@Override
	public void onBackPressed() {
		backView();
	}

	/**
	 * Shared exit path for the back button and the system back key; the transition is set after
	 * finish so the screen slides out to the right.
	 */
	public void backView() {
		onDestroy();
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
			// Navigation only moves by one within the list's bounds; the first item ignores
			// Previous.
			case R.id.btn_prev: // Previous
				if (curPosition > 0)
					onUpdateViews(curPosition - 1);
				break;
			// With 3 movies at index 2, 2 + 1 < 3 is false, so Next does nothing on the last item.
			case R.id.btn_next: // Next
				if (curPosition + 1 < movieList.size())
					onUpdateViews(curPosition + 1);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Also formats the filename label as the movie id zero-padded to seven digits, so id 42 shows
	 * as M0000042.jpg.
	 */
	private void onUpdateViews(int position) {
		curPosition = position;

		// A new dialog replaces the shared reference before each load, and the chrome client's
		// progress callback dismisses it when the page completes.
		KChartMain.getInstance().dlg = StyledProgressDialog.show(
				KChartProfileMovie.this, "", "");
		browser.loadUrl(movieList.get(position).getUrl());

		// Update Title and Text
		if (CommonUtil.checkNull(movieList.get(position).getTitle())) {
			txt_caption.setVisibility(View.GONE);
		} else {
			txt_caption.setVisibility(View.VISIBLE);
			txt_caption.setText(movieList.get(position).getTitle());
		}

		// Update Filename
		txt_filename.setText(String.format("M%07d.jpg", movieList
				.get(position).getId()));

		// Update Buttons
		if (position == 0)
			btn_prev.setImageResource(R.drawable.icon_zoom_prev_no);
		else
			btn_prev.setImageResource(R.drawable.icon_zoom_prev);

		// Next switches to its disabled icon on the last item; with 5 movies, position 4 gives 4 +
		// 1 == 5.
		if (position + 1 == movieList.size())
			btn_next.setImageResource(R.drawable.icon_zoom_next_no);
		else
			btn_next.setImageResource(R.drawable.icon_zoom_next);
	}
}
