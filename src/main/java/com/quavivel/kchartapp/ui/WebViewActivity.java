/*
 * Activity that shows one web page under a title bar with a back button. onCreate reads the title
 * and the address from the intent extras and shows a spinner dialog, which it keeps in
 * KChartMain's shared dlg field. It then loads the page, and the WebChromeClient closes that
 * dialog once the page reaches full progress. Back, from either the button or the system key,
 * finishes the activity with a slide-out animation.
 */
package com.quavivel.kchartapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.util.StyledProgressDialog;

/**
 * Shows the page at the "url" extra under the "title" extra. Links open inside the same WebView.
 */
public class WebViewActivity extends Activity {

	private WebView browser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview_layout);

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backView();
			}
		});

		Bundle extra = getIntent().getExtras();
		TextView naviTitle = (TextView) findViewById(R.id.txt_navi_title);
		naviTitle.setText(extra.getString("title"));

		browser = (WebView) findViewById(R.id.web_view);
		// JavaScript is turned on before loading, so scripts in the page run.
		browser.getSettings().setJavaScriptEnabled(true);
		browser.setWebViewClient(new WebViewClient());
		browser.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Dismisses the dialog shown below once the page reports full progress.
				if (newProgress >= 100)
					if (KChartMain.getInstance().dlg != null
							&& KChartMain.getInstance().dlg.isShowing()) {
						KChartMain.getInstance().dlg.dismiss();
					}
			}
		});

		// The dialog is shown before loadUrl, so the progress callback has a dialog to close.
		// Storing it on KChartMain replaces whatever dialog that field held before.
		KChartMain.getInstance().dlg = StyledProgressDialog.show(this, "", "");
		browser.loadUrl(extra.getString("url"));
	}

	@Override
	public void onBackPressed() {
		// Routed to backView, so the system back key plays the same slide animation as the button.
		backView();
	}

	public void backView() {
		finish();
		// Called right after finish so that it replaces the default exit transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
