/*
 * Builds the home screen: an expandable ranking list with a news header and a footer of navigation
 * buttons, filled from a HomeJson. The constructor inflates the layout and wires every footer
 * button to one shared click listener, but content only appears once initView receives data;
 * onRefresh fetches /api/v1/home and feeds the result back into initView. Tapping a ranked child
 * fetches its profile and pushes a KChartProfile screen, while footer buttons, news rows and the
 * group more callback push new screens through KChartMain's changer. Login state, read from
 * UserManager, decides whether the login area shows and whether the star-registration button is
 * usable.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavivel.kchartapp.adapter.ListRankingExpandableAdapter;
import com.quavivel.kchartapp.beans.News;
import com.quavivel.kchartapp.beans.Rank;
import com.quavivel.kchartapp.beans.RankItem;
import com.quavivel.kchartapp.json.HomeJson;
import com.quavivel.kchartapp.json.ProfileJson;
import com.quavivel.kchartapp.ui.LoginDialog;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.UserManager;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Implements four callbacks: the ranking adapter calls onExtendMore, and KChartMain's listener
 * types route refreshes, login changes and back presses to this view.
 */
public class KChartHome extends LinearLayout implements ListRankingExpandableAdapter.OnExtendMoreClick,
		KChartMain.OnRefreshListener, KChartMain.OnUserStateChanged, KChartMain.OnBackPressedListener {

	public static final String TAG = "KChartHome";

	private Button btn_vote, btn_login, btn_lost_password, btn_about, btn_join,
			btn_search, btn_regist_star;
	/**
	 * These arrays hold one slot per news row in the header, filled by setupNewsMenus and read by
	 * index 0 to 2 in the click handler.
	 */
	private RelativeLayout layout_news[] = new RelativeLayout[3];
	private TextView news_title[] = new TextView[3],
			news_date[] = new TextView[3];
	private ImageView news_thum[] = new ImageView[3];
	private ListRankingExpandableAdapter list_ranking_adapter;
	private ExpandableListView list_ranking;
	private HomeJson homeJson;
	private ProfileJson profileJson;

	/**
	 * The click handlers use these screen fields only briefly: set to a new view, pushed with
	 * showNextView, initialized, then set back to null.
	 */
	private KChartAbout addAboutView = null;
	private KChartNews addNewsListView = null;
	private KChartNewsDetail addNewsView = null;
	private KChartVote addVoteView = null;
	private KChartProfile addProfileView = null;
	private KChartRanking addRankingView = null; // Search View
	private KChartRegister addRegisterView = null;
	private KChartPersonal addPersonalView = null;
	private KChartMypage addMypageView = null;
	private KChartPassword addPasswordView = null;
	private KChartEditStep1 addEditStep1View = null;

	private boolean is_logined = false;

	private Context mContext;
	LayoutInflater inflater;
	View headerView;
	View footerView;
	private EditText edit_search;
	private LinearLayout layoutLogin;
	private LinearLayout layoutLoginLine;

	public KChartHome(Context context) {
		super(context);
		mContext = context;

		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot true, so layout_home's views become children of this
		// LinearLayout and findViewById on this finds them.
		inflater.inflate(R.layout.layout_home, this, true);

		// Header and footer are inflated without a parent and join the tree only through
		// addHeaderView and addFooterView, so their children are looked up through headerView and
		// footerView rather than this.
		headerView = inflater.inflate(R.layout.layout_home_header, null);
		footerView = inflater.inflate(R.layout.layout_home_footer, null);

		// setupButtons reads footerView, so it must run after the footer is inflated;
		// OnButtonClick is already set because field initializers run before this constructor
		// body.
		setupButtons();

		list_ranking = (ExpandableListView) findViewById(R.id.list_ranking);
		// Header and footer are added before any setAdapter call, since older ListView versions
		// throw if headers are added after an adapter is set.
		list_ranking.addHeaderView(headerView);
		list_ranking.addFooterView(footerView);
		// list_ranking_adapter is still null here; initView installs the real adapter once home
		// data arrives.
		list_ranking.setAdapter(list_ranking_adapter);
		list_ranking.setAnimation(null);
		edit_search = (EditText) findViewById(R.id.edit_search);
		layoutLogin = (LinearLayout) findViewById(R.id.layout_login);
		layoutLoginLine = (LinearLayout) findViewById(R.id.layout_login_line);
	}

	/**
	 * Does nothing until initView has created the adapter.
	 */
	public void refreshAdapter() {
		if (list_ranking_adapter != null) {
			list_ranking_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Can run more than once: onRefresh calls it with each new home response, and every call
	 * builds a fresh adapter and child-click listener, rechecks the session and rebinds the news
	 * rows.
	 */
	public void initView(final HomeJson homeJson) {
		this.homeJson = homeJson;

		// Passing this makes onExtendMore below the adapter's handler for a group's more action.
		list_ranking_adapter = new ListRankingExpandableAdapter(mContext,
				homeJson, this);
		list_ranking.setAdapter(list_ranking_adapter);
		list_ranking
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, final int childPosition,
							long id) {
						final RankItem item = list_ranking_adapter.getChild(
								groupPosition, childPosition);

						// Cleared in onSuccess below, and only when KChartMain's dlg is non-null
						// and showing.
						KChartMain.getInstance().showProgress();

						// The tapped item's profile value forms the path, e.g. profile 42 requests
						// /api/v1/profile/42/.
						KChartAPIClient.get("/api/v1/profile/"
								+ item.getFields().getProfile() + "/", null,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String json_string) {
										try {
											profileJson = KChartAPIClient
													.getProfileJson(json_string);

											if (KChartMain.getInstance().dlg != null
													&& KChartMain.getInstance().dlg
															.isShowing()) {
												KChartMain.getInstance()
														.removeProgress();
											}

											// The new screen is pushed before initView fills it
											// with the profile, rank, condition, category and
											// parsed JSON; the field is nulled afterwards so this
											// view keeps no reference to it.
											addProfileView = new KChartProfile(
													mContext);
											KChartMain
													.getInstance().changer
													.showNextView(addProfileView);
											// childPosition + 1 turns the 0-based child position into a
											// 1-based rank, e.g. child 0 becomes rank 1.
											addProfileView
													.initView(
															item.getFields()
																	.getProfile(),
															childPosition + 1, item
																	.getFields()
																	.getCondition(),
															item.getFields()
																	.getCategory(),
															profileJson);

											addProfileView = null;
										} catch (JSONException e) {
											// A response that fails to parse is reported with the
											// same network error dialog as a failed request.
											CommonUtil.showNetworkErrorDialog(json_string);
										}
									}

									@Override
									public void onFailure(Throwable error,
											String json_string) {
										CommonUtil
												.showNetworkErrorDialog(json_string);
									}
								});

						// Returning false reports the click as not handled by this listener.
						return false;
					}

				});

		// updateLoginState needs the buttons and login layouts found in the constructor;
		// checkUserLoggedIn then asks the server and may change the state again through
		// KChartMain.updateUserState.
		updateLoginState();
		checkUserLoggedIn();
		setupNewsMenus(homeJson.getNews());
	}

	/**
	 * Binds up to three news items to the header rows, storing each News as its row's tag so
	 * OnButtonClick can open it later.
	 */
	private void setupNewsMenus(ArrayList<News> newss) {
		this.layout_news[0] = (RelativeLayout) headerView
				.findViewById(R.id.layout_news1);
		this.layout_news[1] = (RelativeLayout) headerView
				.findViewById(R.id.layout_news2);
		this.layout_news[2] = (RelativeLayout) headerView
				.findViewById(R.id.layout_news3);
		this.news_thum[0] = (ImageView) headerView
				.findViewById(R.id.news1_thum);
		this.news_thum[1] = (ImageView) headerView
				.findViewById(R.id.news2_thum);
		this.news_thum[2] = (ImageView) headerView
				.findViewById(R.id.news3_thum);
		this.news_title[0] = (TextView) headerView
				.findViewById(R.id.news1_title);
		this.news_title[1] = (TextView) headerView
				.findViewById(R.id.news2_title);
		this.news_title[2] = (TextView) headerView
				.findViewById(R.id.news3_title);
		this.news_date[0] = (TextView) headerView.findViewById(R.id.news1_date);
		this.news_date[1] = (TextView) headerView.findViewById(R.id.news2_date);
		this.news_date[2] = (TextView) headerView.findViewById(R.id.news3_date);

		// The more row opens the full news list; its listener is set again on each call, replacing
		// the previous one.
		RelativeLayout moreButtonLayout = (RelativeLayout) headerView
				.findViewById(R.id.home_news_more);
		moreButtonLayout.setOnClickListener(OnButtonClick);

		// Only indexes 0 to 2 are shown; any further news items are ignored, and the rows of
		// missing ones are hidden.
		for (int i = 0; i < 3; i++) {
			this.layout_news[i].setVisibility(i < newss.size() ? View.VISIBLE : View.GONE);
			if (i >= newss.size())
				continue;
			this.layout_news[i].setOnClickListener(OnButtonClick);
			this.layout_news[i].setTag(newss.get(i));

			// When CommonUtil.checkNull reports no thumbnail the image is hidden and the row shows
			// only text; otherwise KChartMain's shared imageLoader loads it with the common
			// options.
			if (CommonUtil.checkNull(newss.get(i).getImage_thumbnail())) {
				this.news_thum[i].setVisibility(View.GONE);
			} else {
				this.news_thum[i].setVisibility(View.VISIBLE);
				KChartMain
						.getInstance()
						.imageLoader
						.displayImage(newss.get(i).getImage_thumbnail(),
								this.news_thum[i],
								KChartMain.options);
			}

			// Line breaks are stripped, so a title such as "Top\nTen" is shown as "TopTen".
			this.news_title[i].setText(newss.get(i).getTitle()
					.replace("\n", ""));
			// The release date goes through CommonUtil.getStamp2String to become display text.
			this.news_date[i].setText(CommonUtil.getStamp2String(newss.get(i)
					.getRel_date()));
		}
	}

	/**
	 * Every footer button shares OnButtonClick, which tells them apart by view id.
	 */
	private void setupButtons() {
		this.btn_vote = (Button) footerView.findViewById(R.id.btn_vote);

		this.btn_login = (Button) footerView.findViewById(R.id.btn_login);
		this.btn_lost_password = (Button) footerView
				.findViewById(R.id.btn_lost_password);
		this.btn_about = (Button) footerView.findViewById(R.id.btn_about);
		this.btn_join = (Button) footerView.findViewById(R.id.btn_join);
		this.btn_search = (Button) footerView.findViewById(R.id.btn_search);
		this.btn_regist_star = (Button) footerView
				.findViewById(R.id.btn_regist_star);

		this.btn_vote.setOnClickListener(OnButtonClick);

		this.btn_login.setOnClickListener(OnButtonClick);

		this.btn_lost_password.setOnClickListener(OnButtonClick);

		this.btn_about.setOnClickListener(OnButtonClick);

		this.btn_join.setOnClickListener(OnButtonClick);

		this.btn_search.setOnClickListener(OnButtonClick);

		this.btn_regist_star.setOnClickListener(OnButtonClick);
	}

	/**
	 * Opens the full ranking for one group: the category name comes from the Rank entry and the
	 * numeric category from its first RankItem, so the group must hold at least one item for
	 * get(0).
	 */
	public void onExtendMore(int groupPosition) {
		String category = homeJson.getRanks().get(groupPosition).getCategory();
		int categoryno = homeJson.getRanks().get(groupPosition).getRank()
				.get(0).getFields().getCategory();
		addRankingView = new KChartRanking(mContext);
		KChartMain.getInstance().changer.showNextView(addRankingView);
		addRankingView.initView(category, categoryno);
		addRankingView = null;
	}

	/**
	 * One listener serves the footer buttons, the news rows and the news more row; n keeps the
	 * last opened News between clicks.
	 */
	private OnClickListener OnButtonClick = new OnClickListener() {
		News n = null;

		public void onClick(View btnView) {
			switch (btnView.getId()) {
			case R.id.btn_vote:
				addVoteView = new KChartVote(mContext);
				KChartMain.getInstance().changer.showNextView(addVoteView);
				addVoteView.initView();
				addVoteView = null;
				break;
			case R.id.btn_join:
				addRegisterView = new KChartRegister(mContext);
				KChartMain.getInstance().changer.showNextView(addRegisterView);
				addRegisterView.initView();
				addRegisterView = null;
				break;
			case R.id.btn_about:
				addAboutView = new KChartAbout(mContext);
				KChartMain.getInstance().changer.showNextView(addAboutView);
				addAboutView.initView();
				addAboutView = null;
				break;
			case R.id.btn_login:
				// A logged-in user goes to my page; otherwise a LoginDialog is shown over
				// KChartMain instead of pushing a screen.
				if (UserManager.isLoggedIn()) {
					addMypageView = new KChartMypage(mContext);
					KChartMain.getInstance().changer.showNextView(addMypageView);
					addMypageView.initView();
					addMypageView = null;
				} else {
					LoginDialog dlg = new LoginDialog(KChartMain.getInstance());
					dlg.show();
				}
				break;
			case R.id.btn_lost_password:
				addPasswordView = new KChartPassword(mContext);
				KChartMain.getInstance().changer.showNextView(addPasswordView);
				addPasswordView.initView();
				addPasswordView = null;
				break;
			case R.id.btn_search:
				// Only searches when CommonUtil.isAnyString accepts the typed text; otherwise the
				// tap does nothing.
				if (CommonUtil.isAnyString(edit_search.getText().toString())) {
					addRankingView = new KChartRanking(mContext);
					KChartMain.getInstance().changer
							.showNextView(addRankingView);
					addRankingView.initView(edit_search.getText().toString());
					addRankingView = null;
				}
				break;
			case R.id.btn_regist_star:
				addEditStep1View = new KChartEditStep1(mContext);
				KChartMain.getInstance().changer
						.showNextView(addEditStep1View);
				addEditStep1View.initView();
				addEditStep1View = null;
				break;
			case R.id.layout_news1:
			case R.id.layout_news2:
			case R.id.layout_news3:
				// The three news rows share one case and take their News from the tag set in
				// setupNewsMenus.
				if (btnView.getId() == R.id.layout_news1) {
					n = (News) layout_news[0].getTag();
				} else if (btnView.getId() == R.id.layout_news2) {
					n = (News) layout_news[1].getTag();
				} else if (btnView.getId() == R.id.layout_news3) {
					n = (News) layout_news[2].getTag();
				}
				addNewsView = new KChartNewsDetail(mContext);
				KChartMain.getInstance().changer.showNextView(addNewsView);
				addNewsView.initView(n);
				addNewsView = null;
				break;
			case R.id.home_news_more:
				addNewsListView = new KChartNews(mContext);
				KChartMain.getInstance().changer.showNextView(addNewsListView);
				addNewsListView.initView();
				addNewsListView = null;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opacity is held by a zero-change AlphaAnimation kept with setFillAfter: 1.0 when logged in
	 * and 0.3 when logged out, matching the button's enabled flag.
	 */
	public void updateLoginState() {
		if (UserManager.isLoggedIn()) {
			layoutLogin.setVisibility(View.VISIBLE);
			layoutLoginLine.setVisibility(View.VISIBLE);
			btn_regist_star.setEnabled(true);

			AlphaAnimation alphaUp = new AlphaAnimation(1.0f, 1.0f);
			alphaUp.setFillAfter(true);
			btn_regist_star.startAnimation(alphaUp);
		} else {
			layoutLogin.setVisibility(View.GONE);
			layoutLoginLine.setVisibility(View.GONE);
			btn_regist_star.setEnabled(false);

			AlphaAnimation alphaUp = new AlphaAnimation(0.3f, 0.3f);
			alphaUp.setFillAfter(true);
			btn_regist_star.startAnimation(alphaUp);
		}
	}

	/**
	 * The flag is ignored; updateLoginState rereads UserManager instead.
	 */
	public void onUserStateChanged(boolean is_logined) {
		updateLoginState();
	}

	/**
	 * Validates the stored session with the server: a success value of exactly "false" clears the
	 * session before KChartMain.updateUserState runs, while any other value, null included, only
	 * triggers updateUserState.
	 */
	public void checkUserLoggedIn() {
		final KChartMain main = KChartMain.getInstance();

		main.showProgress();

		KChartAPIClient.get("/api/v1/accounts/user_check", null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String json_string) {
						try {
							if (KChartMain.getInstance().dlg != null
									&& KChartMain.getInstance().dlg.isShowing()) {
								KChartMain.getInstance().removeProgress();
							}

							String success = KChartAPIClient
									.getSuccess(json_string);

							if ("false".equals(success)) {
								UserManager.removeSession();
								main.updateUserState();
							} else {
								main.updateUserState();
							}
						} catch (JSONException e) { CommonUtil.showNetworkErrorDialog(json_string); }
					}

					@Override
					public void onFailure(Throwable error, String json_string) {
						CommonUtil.showNetworkErrorDialog(json_string);
					}
				});
	}

	@Override
	public void onRefresh() {
		final KChartMain main = KChartMain.getInstance();

		main.showProgress();

		KChartAPIClient.get("/api/v1/home", null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String json_string) {
						try {
							if (KChartMain.getInstance().dlg != null
									&& KChartMain.getInstance().dlg.isShowing()) {
								KChartMain.getInstance().removeProgress();
							}

							HomeJson homeJson = KChartAPIClient
									.getHomeJson(json_string);

							initView(homeJson);
						} catch (JSONException e) { CommonUtil.showNetworkErrorDialog(json_string); }
					}

					@Override
					public void onFailure(Throwable error, String json_string) {
						CommonUtil.showNetworkErrorDialog(json_string);
					}
				});
	}

	@Override
	public void backView() {
	    KChartMain.getInstance().finish();
	}
}
