/*
 * Shows questions and answers fetched from the server in an expandable list, with a contact button
 * in the list footer and a back button. The constructor inflates the layout and separate header
 * and footer views, wires the buttons, starts the "/api/get_qna" request and then looks up
 * list_qna. Later the request's success handler parses the JSON and attaches the header, footer
 * and adapter to that list. A progress dialog on KChartMain's shared instance covers the fetch.
 * Navigation goes through KChartMain's shared view changer, which either shows the previous view
 * or pushes a new KChartContact.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavivel.kchartapp.adapter.ListQnAAdapter;
import com.quavivel.kchartapp.beans.QnA;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.StyledProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class KChartQnA extends LinearLayout {

	private Button btn_contact;
	private Button btn_back;

	private List<QnA> listItem;
	private ExpandableListView list_qna;
	private ListQnAAdapter list_qna_adapter;

	private Context mContext;

	LayoutInflater inflater;

	private KChartContact addContactView;

	View headerView;
	View footerView;

	public KChartQnA(Context context) {
		super(context);
		mContext = context;

		inflater = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_qna, this, true);

		// Header and footer are inflated without a parent so they can be added to the list later;
		// the footer must exist before setupButtons, which finds the contact button inside it.
		headerView = inflater.inflate(R.layout.layout_qna_header, null);
		footerView = inflater.inflate(R.layout.layout_qna_footer, null);

		// Set Views
		setupButtons();
		setupListItem();

		list_qna = (ExpandableListView) findViewById(R.id.list_qna);
		// Clears any animation set on the list view.
		list_qna.setAnimation(null);
	}

	public void backView() {
		KChartMain.getInstance().changer.showPreviousView();
	}

	public void initView() {
	}

	private void setupButtons() {
		btn_contact = (Button) footerView.findViewById(R.id.btn_contact);
		btn_back = (Button) (findViewById(R.id.btn_back));

		btn_contact.setOnClickListener(OnButtonClick);
		btn_back.setOnClickListener(OnButtonClick);
	}

	private OnClickListener OnButtonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back: // Back
				KChartMain.getInstance().changer.showPreviousView();
				break;
			// A new KChartContact is built on each tap, shown through the changer, and only then
			// given initView.
			case R.id.btn_contact: // Contact
				addContactView = new KChartContact(mContext);
				KChartMain.getInstance().changer.showNextView(addContactView);
				addContactView.initView();
				break;
			default:
				break;
			}
		}
	};

	private void setupListItem() {
		listItem = new ArrayList<QnA>();
		// The dialog is kept on the shared instance so the response handler can dismiss it.
		KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext, "",
				"");

		KChartAPIClient.get("/api/get_qna", null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String json_string) {
				try {
					if (KChartMain.getInstance().dlg != null
							&& KChartMain.getInstance().dlg.isShowing())
						KChartMain.getInstance().dlg.dismiss();

					// Any exception while parsing or while attaching the header, footer and
					// adapter is caught and reported through the network error dialog with the raw
					// response.
					listItem = KChartAPIClient.getQnaArray(json_string);
					list_qna_adapter = new ListQnAAdapter(mContext, listItem);
					list_qna.addHeaderView(headerView);
					list_qna.addFooterView(footerView);
					list_qna.setAdapter(list_qna_adapter);
				} catch (Exception e) {
					CommonUtil.showNetworkErrorDialog(json_string);
				}
			}

			@Override
			public void onFailure(Throwable error, String json_string) {
				// A failed request is reported through the same dialog, passing the response body.
				CommonUtil.showNetworkErrorDialog(json_string);
			}
		});
	}
}
