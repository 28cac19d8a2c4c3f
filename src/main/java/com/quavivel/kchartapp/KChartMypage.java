/*
 * Shows the signed-in user's page: points, vote counts, nickname and one row per voted category.
 * The constructor inflates the layout and binds the text views and buttons. initView, also run by
 * onChange when forward is true, fetches the account info and fills the page. A response whose
 * success field is "false" ends the session, pops this view and opens the login dialog. Vote rows
 * are tagged with their index into voted_categories, which OnVoteClick uses to open that
 * category's ranking. The buttons push vote, campaign list or personal views onto KChartMain's
 * view changer.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavivel.kchartapp.beans.Category;
import com.quavivel.kchartapp.beans.MyPageInfo;
import com.quavivel.kchartapp.ui.LoginDialog;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.StyledProgressDialog;
import com.quavivel.kchartapp.util.UserManager;
import com.quavivel.kchartapp.util.ViewChanger;

import java.util.ArrayList;

public class KChartMypage extends LinearLayout implements ViewChanger.OnChangeListener {
	private KChartMain main;
	private Context mContext;
	private KChartPersonal addPersonalView = null;
	private KChartVote addVoteView = null;

	private int CampaignIndex;
	private MyPageInfo mypage_info;

	private ExpandableListView list_mypage;

	private Button btn_back;
	private Button btn_personal;
	private Button btn_campaign;
	private Button btn_vote;
	private TextView txt_point;
	private TextView txt_nickname;
	private TextView txt_today_vote_count;
	private TextView txt_vote_total;
	private TextView txt_category_count;
	private LinearLayout layout_container;
	private LinearLayout layout_vote_list_container;
	private LinearLayout layout_vote_container;

	private LayoutInflater inflater;

	/**
	 * One listener serves back, vote, campaign and personal, dispatching on the view id; each new
	 * view is pushed before its initView runs.
	 */
	View.OnClickListener OnButtonsClick = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				main.changer.showPreviousView();
				break;
			case R.id.btn_vote:
				addVoteView = new KChartVote(mContext);
				KChartMain.getInstance().changer.showNextView(addVoteView);
				addVoteView.initView();
				break;
			case R.id.btn_campaign:
				addCampListView = new KChartCampList(main);
				main.changer.showNextView(addCampListView);
				addCampListView.initView();
				break;
			case R.id.btn_personal:
				// Ignored until initView's response has stored mypage_info, because the personal
				// view is initialized from it.
				if (mypage_info != null) {
					addPersonalView = new KChartPersonal(mContext);
					main.changer.showNextView(addPersonalView);
					addPersonalView.initView(mypage_info);
				}
				break;
			}
		}
	};

	View.OnClickListener OnCampaignClick = new View.OnClickListener() {
		public void onClick(View view) {
			((Integer) view.getTag()).intValue();
		}
	};

	View.OnClickListener OnVoteClick = new View.OnClickListener() {
		public void onClick(View view) {
			// The tag is the row index set in initView: the third row carries 2 and opens
			// voted_categories.get(2). The category id string must be numeric for parseInt.
			int index = (Integer) view.getTag();
			Category category_info = voted_categories.get(index);

			addRankingView = new KChartRanking(main);

			main.changer.showNextView(addRankingView);
			addRankingView.initView(category_info.getCategory(),
					Integer.parseInt(category_info.getId()));
		}
	};

	private ArrayList<Category> voted_categories;

	private KChartCampList addCampListView;
	private KChartRanking addRankingView;

	public KChartMypage(Context context) {
		super(context);

		mContext = context;

		// main is taken from the KChartMain singleton here, so that instance must exist before
		// this view is built.
		main = KChartMain.getInstance();

		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_mypage, this, true);

		layout_container = (LinearLayout) findViewById(R.id.layout_container);
		layout_vote_list_container = (LinearLayout) findViewById(R.id.layout_vote_list_container);
		layout_vote_container = (LinearLayout) findViewById(R.id.layout_vote_container);

		txt_point = (TextView) findViewById(R.id.txt_point);
		txt_today_vote_count = (TextView) findViewById(R.id.txt_today_vote_count);
		txt_vote_total = (TextView) findViewById(R.id.txt_vote_total);
		txt_nickname = (TextView) findViewById(R.id.txt_nickname);
		txt_category_count = (TextView) findViewById(R.id.txt_category_count);

		setupButtons();
	}

	public void initView() {
		// The spinner is stored on KChartMain's shared field so the handler below can dismiss it.
		main.dlg = StyledProgressDialog.show(mContext, "", "");
		String url = "/api/v1/accounts/user";

		KChartAPIClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String json_string) {
				try {
					// The dialog is dismissed first, so the login dialog, the error dialog or the
					// filled page appears without the spinner.
					if (KChartMain.getInstance().dlg != null
							&& KChartMain.getInstance().dlg.isShowing())
						KChartMain.getInstance().dlg.dismiss();

					String success = KChartAPIClient.getSuccess(json_string);
					// Only the exact string "false" means the session is invalid; any other value,
					// including null, goes to the success branch.
					if ("false".equals(success)) {
						// login failed
						UserManager.removeSession();
						main.updateUserState();
						main.changer.showPreviousView();

						final LoginDialog dlg = new LoginDialog(main);
						dlg.show();
					} else {
						mypage_info = KChartAPIClient
								.getMypageInfo(json_string);

						voted_categories = mypage_info.getVotedCategories();

						layout_vote_container = (LinearLayout) findViewById(R.id.layout_vote_container);
						setPageInfo();

						RelativeLayout.LayoutParams layoutParams;
						int LAYOUT_VOTE_INDEX = 0;
						// With no voted categories the whole vote section is hidden; otherwise it
						// is shown again, since an earlier load may have hidden it.
						if (voted_categories.size() == 0)
							layout_vote_list_container.setVisibility(View.GONE);
						else
							layout_vote_list_container.setVisibility(View.VISIBLE);

						// Rows from a previous load are cleared so a repeated initView does not
						// duplicate them.
						layout_vote_container.removeAllViews();
						for (final Category category : voted_categories) {
							RelativeLayout layout_row_vote = (RelativeLayout) inflater
									.inflate(R.layout.layout_row_mypage_vote,
											null);
							final TextView txt_category = (TextView) layout_row_vote
									.findViewById(R.id.txt_category);
							txt_category.setText(category.getCategory());
							// The tag equals the category's position in voted_categories, which
							// OnVoteClick relies on; the counter restarts at 0 on each load.
							layout_row_vote.setTag(LAYOUT_VOTE_INDEX);
							layout_row_vote.setOnClickListener(OnVoteClick);

							layoutParams = new RelativeLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							layout_vote_container.addView(layout_row_vote,
									layoutParams);
							LAYOUT_VOTE_INDEX++;
						}
					}
				} catch (Exception e) {
					CommonUtil.showNetworkErrorDialog(json_string);
					main.gotoHome();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommonUtil.showNetworkErrorDialog(content);
				main.gotoHome();
			}
		});
	}

	private void setPageInfo() {
		// Numeric values are concatenated onto "" so setText gets text; an int argument would
		// select the overload that reads a string resource id.
		txt_vote_total.setText("" + mypage_info.getTotal_vote());
		txt_today_vote_count.setText("" + mypage_info.getToday_vote_count());
		txt_point.setText("" + mypage_info.getPoint());
		txt_nickname.setText(mypage_info.getNickname());
		txt_category_count.setText("" + mypage_info.getCategory_count());
	}

	private void setupButtons() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_personal = (Button) findViewById(R.id.btn_personal);
		btn_campaign = (Button) findViewById(R.id.btn_campaign);
		btn_vote = (Button) findViewById(R.id.btn_vote);

		btn_back.setOnClickListener(OnButtonsClick);
		btn_personal.setOnClickListener(OnButtonsClick);
		btn_campaign.setOnClickListener(OnButtonsClick);
		btn_vote.setOnClickListener(OnButtonsClick);
	}

	/**
	 * Reloads only when forward is true; when it is false the page keeps the data it last loaded.
	 */
	public void onChange(boolean forward) {
		if (forward) {
			initView();
		}
	}
}
