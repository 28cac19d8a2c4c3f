/*
 * Shows a profile's links as a paged list and opens a tapped link in WebViewActivity. initView
 * stores the profile id, category and edit permission, then loads the first page from
 * /api/v1/link/; later pages come from onMoreClick, which follows the meta next URL of the last
 * loaded page and appends to the same list. The footer's edit button opens KChartEditLinkStep and
 * is enabled only for a logged-in user with canEdit, and KChartMain's user-state callback
 * reapplies that rule.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavivel.kchartapp.adapter.ListLinkAdapter;
import com.quavivel.kchartapp.beans.Category;
import com.quavivel.kchartapp.beans.Link;
import com.quavivel.kchartapp.json.LinkJson;
import com.quavivel.kchartapp.ui.WebViewActivity;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.StyledProgressDialog;
import com.quavivel.kchartapp.util.UserManager;

import java.util.ArrayList;

import org.json.JSONException;

public class KChartLinkList extends LinearLayout implements KChartMain.OnUserStateChanged {

	private ListView list_link;
	private ArrayList<Link> links;
	private ListLinkAdapter adapter;
	private LinkJson linkJson;
	private LayoutInflater inflater;
	private View headerView, footerView;
	private Context mContext;

	private Button btn_back, btn_personal, btn_edit;
	private LinearLayout btn_more;

	private KChartEditLinkStep addEditLinkStep = null;
	private KChartPersonal addPersonalView = null;

	/**
	 * Set in initView; the item click and edit handlers use it, so initView must run before either
	 * fires.
	 */
	private KChartMain main;

	private Category category;
	private String id;

	/**
	 * False until initView sets it, so the edit button prepared in the constructor starts
	 * disabled.
	 */
	private boolean canEdit = false;

	public KChartLinkList(Context context) {
		super(context);
		mContext = context;
		links = new ArrayList<Link>();
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_linklist, this, true);

		headerView = inflater.inflate(
				R.layout.layout_linklist_header, null);
		footerView = inflater.inflate(
				R.layout.layout_linklist_footer, null);
		list_link = (ListView) findViewById(R.id.list_link);

		list_link.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the header as row 0, so list row 1 maps to links.get(0); the
				// footer row after the last link opens nothing.
				if (adapter.getCount() == position + 1
						&& view.getId() == R.id.btn_more) {
					// A tap on the row right after the adapter's count, when that view has the
					// btn_more id, loads the next page instead of opening a link.
					onMoreClick();
				} else if (position > 0 && adapter.getCount() >= position) {
					// Example: with adapter.getCount() of 3, positions 1 to 3 open links.get(0) to
					// links.get(2) with the profile-links title, and position 0, the header, fails
					// the position > 0 test.
					Intent i = new Intent(main, WebViewActivity.class);

					Bundle extras = new Bundle();

					extras.putString("title", mContext.getResources()
							.getString(R.string.PROFILE_LINKS));
					extras.putString("url", links.get(position - 1).getUrl());

					i.putExtras(extras);
					main.startActivity(i);
				}
			}
		});

		setupButtons();
	}

	public void initView(ArrayList<Link> link_array, Category category,
			String id, boolean canEdit) {
		this.main = KChartMain.getInstance();
		this.canEdit = canEdit;
		this.category = category;
		this.id = id;
		// Applies the new canEdit to the edit button before the request starts.
		updateUserState();

		// The dialog is kept in KChartMain.dlg so the response handlers can dismiss it.
		KChartMain.getInstance().dlg = StyledProgressDialog.show(
				mContext, "", "");

		KChartAPIClient.get("/api/v1/link/?format=json&profile=" + id, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String json_string) {
						try {
							linkJson = KChartAPIClient
									.getLinkJson(json_string);
							
							if (KChartMain.getInstance().dlg != null
									&& KChartMain.getInstance().dlg.isShowing()) {
								KChartMain.getInstance().dlg.dismiss();
							}
							
							// A next link that is null or the string "null" marks the last page,
							// so the more button is hidden.
							if (linkJson.getMeta().getNext() == null
									|| linkJson.getMeta().getNext()
											.equals("null")) {
								btn_more.setVisibility(View.GONE);
							}
							
							// links is replaced, not appended to, so the first page always starts
							// a fresh list.
							links = new ArrayList<Link>();
							links.addAll(linkJson.getLinks());
							adapter = new ListLinkAdapter(mContext, links);

							// Header and footer are added before setAdapter, as older ListView
							// versions reject headers added after an adapter is set.
							list_link.addHeaderView(headerView);
							list_link.addFooterView(footerView);
							list_link.setAdapter(adapter);
						} catch (JSONException e) {
							CommonUtil.showNetworkErrorDialog(json_string);
						}
					}

					@Override
					public void onFailure(Throwable error, String json_string) {
						CommonUtil.showNetworkErrorDialog(json_string);
					}
				});
	}

	OnClickListener OnButtonsClick = new OnClickListener() {

		public void onClick(View btnView) {
			switch (btnView.getId()) {
			case R.id.btn_back:
				KChartMain.getInstance().changer.showPreviousView();
				break;
			case R.id.btn_more:
				onMoreClick();
				break;
			// Passes the stored category and profile id so the edit screen works on the same
			// profile.
			case R.id.btn_edit:
				addEditLinkStep = new KChartEditLinkStep(mContext);
				main.changer.showNextView(addEditLinkStep);
				addEditLinkStep.initView(category, id);
				break;
			}
		}
	};

	/**
	 * Like updateButtonState, the edit button needs both a login and canEdit.
	 */
	public void updateUserState() {
		if (!UserManager.isLoggedIn() || !canEdit) {
			btn_edit.setEnabled(false);
			AlphaAnimation alphaUp = new AlphaAnimation(0.3f, 0.3f);
			alphaUp.setFillAfter(true);
			btn_edit.startAnimation(alphaUp);
		} else {
			btn_edit.setEnabled(UserManager.isLoggedIn());
			AlphaAnimation alphaUp = new AlphaAnimation(1.0f, 1.0f);
			alphaUp.setFillAfter(true);
			btn_edit.startAnimation(alphaUp);
		}
	}

	public void onUserStateChanged(boolean is_logined) {
		updateUserState();
	}

	/**
	 * btn_back lives in the main layout, while btn_edit and btn_more live in the footer, which is
	 * not attached yet and must be searched through footerView.
	 */
	private void setupButtons() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_edit = (Button) footerView.findViewById(R.id.btn_edit);
		// Runs while canEdit is still false, so edit starts disabled at 0.3 opacity whatever the
		// login state.
		updateButtonState(btn_edit);
		btn_more = (LinearLayout) footerView.findViewById(R.id.btn_more);

		btn_back.setOnClickListener(OnButtonsClick);
		btn_edit.setOnClickListener(OnButtonsClick);
		btn_more.setOnClickListener(OnButtonsClick);
	}

	/**
	 * Needs linkJson from an earlier successful load; each page replaces linkJson, so the next
	 * request follows the newest page's next URL.
	 */
	private void onMoreClick() {
		KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext,
				"", "");
		KChartAPIClient.get(linkJson.getMeta().getNext(), null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String json_string) {
						try {
							linkJson = KChartAPIClient
									.getLinkJson(json_string);
							
							if (KChartMain.getInstance().dlg != null
									&& KChartMain.getInstance().dlg.isShowing()) {
								KChartMain.getInstance().dlg.dismiss();
							}

							if (linkJson.getMeta().getNext() == null
									|| linkJson.getMeta().getNext()
											.equals("null")) {
								btn_more.setVisibility(View.GONE);
							}
							// Appends the new page to links and asks the adapter to redraw,
							// keeping rows already shown.
							links.addAll(linkJson.getLinks());
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							CommonUtil.showNetworkErrorDialog(json_string);
						}
					}

					@Override
					public void onFailure(Throwable error, String json_string) {
						CommonUtil.showNetworkErrorDialog(json_string);
					}
				});
	}

	/**
	 * Same rule and opacity values as updateUserState: disabled at 0.3 unless the user is logged
	 * in and canEdit is true.
	 */
	private void updateButtonState(Button button) {
		boolean isEnable = true;
		float alpha = 1.0f;

		if (!UserManager.isLoggedIn()) {
			isEnable = false;
			alpha = 0.3f;
		} else if (!canEdit) {
			isEnable = false;
			alpha = 0.3f;
		} else {
			isEnable = true;
			alpha = 1.0f;
		}

		button.setEnabled(isEnable);

		AlphaAnimation alphaUp = new AlphaAnimation(alpha, alpha);
		alphaUp.setFillAfter(true);
		button.startAnimation(alphaUp);
	}

}
