/*
 * Shows a campaign list screen whose list gets a separately inflated header, holding an order
 * selector, and a footer with a more button. The constructor inflates the layouts and wires the
 * back and more buttons. initView shows the shared progress dialog and sends a request; on success
 * it adds three placeholder campaigns, attaches the header and footer and sets the adapter. As a
 * ViewChanger listener it resumes the order selector whenever the changer reports a change.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavivel.kchartapp.adapter.ListCampAdapter;
import com.quavivel.kchartapp.beans.Campaign;
import com.quavivel.kchartapp.ui.viewsegment.KChartSelector;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.StyledProgressDialog;
import com.quavivel.kchartapp.util.ViewChanger;

import java.util.ArrayList;

public class KChartCampList extends LinearLayout implements ViewChanger.OnChangeListener {
	
	private Context mContext;
	private LayoutInflater inflater;
	private LinearLayout headerView, footerView;
	
	private Button btn_back;
	private LinearLayout btn_more;
	
	private ArrayList<Campaign> campaigns;
	private ListView list_camp;
	private ListCampAdapter adapter;
	
	private KChartSelector selector_order;
	
	public KChartCampList(Context context) {
		super(context);
		
		mContext = context;
		// Created once per instance and appended to on every successful initView, so repeated
		// calls add three more entries each time.
		campaigns = new ArrayList<Campaign>();
		
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_camplist, this, true);
		
		headerView = (LinearLayout) inflater.inflate(R.layout.layout_camplist_header, null);
		footerView = (LinearLayout) inflater.inflate(R.layout.layout_camplist_footer, null);
		
		selector_order = (KChartSelector) headerView.findViewById(R.id.selector_order);
		list_camp = (ListView) findViewById(R.id.list_camp);
				
		setupButtons();
	}
	
	public void initView() {
		KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext, "", "");
		KChartAPIClient.getForTest("http://httpbin.org/get", null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String json_string) {
				try {
					if (KChartMain.getInstance().dlg != null && KChartMain.getInstance().dlg.isShowing())
						KChartMain.getInstance().dlg.dismiss();
					
					for (int i = 0; i < 3; i++) {
						// The response body is not read. The list contents come only from this
						// loop.
						campaigns.add(new Campaign("title", CommonUtil.getTimeStamp("2013-04-16"), CommonUtil.getTimeStamp("2013-04-16"), ""));
					}
					
					adapter = new ListCampAdapter(mContext, campaigns);
					list_camp.addHeaderView(headerView);
					list_camp.addFooterView(footerView);
					list_camp.setAdapter(adapter);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable error, String json_string) {
				CommonUtil.showNetworkErrorDialog(json_string);
			}
		});
	}
	
	private void setupButtons() {
		btn_back = (Button) findViewById(R.id.btn_back);
		// The more button lives in the detached footer, so it is looked up there, not through this
		// layout.
		btn_more = (LinearLayout) footerView.findViewById(R.id.btn_more);
		
		btn_back.setOnClickListener(OnButtonsClick);
		btn_more.setOnClickListener(OnButtonsClick);
	}
	
	View.OnClickListener OnButtonsClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				KChartMain.getInstance().changer.showPreviousView();
				break;
			case R.id.btn_more:
				break;
			}
		}
	};

	@Override
	public void onChange(boolean next) {
		selector_order.onResume();
	}
}
