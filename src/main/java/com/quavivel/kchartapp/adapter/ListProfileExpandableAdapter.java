/*
 * Builds the rows of an expandable list for one profile screen, with one group per entry in
 * profileObject's child info list, and that entry's type choosing what is drawn. Vote and rank
 * graph groups draw the whole graph in the group row. Their day, week and month buttons swap the
 * label adapter and value array. Other groups draw a header with an expand indicator, and their
 * children show career fields, an info text, or a movie, goods or link list ending in a footer
 * row. Footer and edit buttons build a new view and pass it to KChartMain's changer.
 * voteGraphState and rankGraphState keep the chosen period across row rebuilds.
 */
package com.quavivel.kchartapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.KChartEditGoodsStep;
import com.quavivel.kchartapp.KChartEditLinkStep;
import com.quavivel.kchartapp.KChartEditMovieStep;
import com.quavivel.kchartapp.KChartEditStep2;
import com.quavivel.kchartapp.KChartGoodsList;
import com.quavivel.kchartapp.KChartLinkList;
import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.KChartMovieList;
import com.quavivel.kchartapp.KChartProfile;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.ChildInfo;
import com.quavivel.kchartapp.beans.GraphData;
import com.quavivel.kchartapp.beans.Profile;
import com.quavivel.kchartapp.beans.ProfileObject;
import com.quavivel.kchartapp.beans.RankItem;
import com.quavivel.kchartapp.json.ProfileJson;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.UserManager;
import com.quavivel.kchartapp.viewholder.ProfileViewHolder;
import com.quavivel.kchartapp.widget.BaseLabelAdapter;
import com.quavivel.kchartapp.widget.DailyLabelsAdapter;
import com.quavivel.kchartapp.widget.GraphContainerLayout;
import com.quavivel.kchartapp.widget.MonthlyLabelsAdapter;
import com.quavivel.kchartapp.widget.WeeklyLabelsAdapter;

import java.util.Random;

/**
 * Graph arrays and maxRank are read from the profile once, in the constructor. Totals, texts and
 * item lists are read from profileJson each time a row is built.
 */
public class ListProfileExpandableAdapter extends BaseExpandableListAdapter {

	private static final String TAG = "KCHART";

	private Context mContext = null;

	private ProfileJson profileJson = null;

	private LayoutInflater mInflater;

	private ProfileObject profileObject = null;

	/**
	 * These fields are not set by the rank graph branch, which uses local buttons of the same
	 * names.
	 */
	private Button rankDayButton;
	private Button rankWeekButton;
	private Button rankMonthButton;

	/**
	 * Set each time a vote graph row is built; the vote click listener reads these fields, so it
	 * acts on the buttons of the most recently built vote row.
	 */
	private Button voteDayButton;
	private Button voteWeekButton;
	private Button voteMonthButton;

	/**
	 * Replaced on every build or period click, so each holds the label adapter of the last graph
	 * set up.
	 */
	private BaseLabelAdapter voteGraphAdapter;
	private BaseLabelAdapter rankGraphAdapter;

	/**
	 * Period codes compared in the switch statements on voteGraphState and rankGraphState; any
	 * other value would leave every period button unselected and set no values on the container.
	 */
	public final int DAILY = 200;
	public final int WEEKLY = 201;
	public final int MONTHLY = 202;

	/**
	 * Graph rows are inflated anew on each getGroupView call, so these two fields are what carries
	 * the user's period choice into the rebuilt row.
	 */
	private int voteGraphState = DAILY;
	private int rankGraphState = DAILY;
	private KChartProfile addView = null;

	/**
	 * Each holds the last view created by a click handler below; they are only assigned, after
	 * which the view is handed to the changer.
	 */
	private KChartEditStep2 addEditStep2View = null;
	private KChartEditMovieStep addEditMovieStepView = null;
	private KChartEditGoodsStep addEditGoodsStepView = null;
	private KChartEditLinkStep addEditLinkStepView = null;

	private KChartMovieList addMovieListView = null;
	private KChartGoodsList addGoodsListView = null;
	private KChartLinkList addLinkListView = null;
	// rank data
	private int[] data_rank_days;

	private int[] data_rank_weeks;

	private int[] data_rank_months;

	// vote data
	private int[] data_vote_days;

	private int[] data_vote_weeks;

	private int[] data_vote_months;

	/**
	 * Needs a profile whose vote and rank graph data are non-null, since their getters are called
	 * here without checks.
	 */
	public ListProfileExpandableAdapter(Context context, ProfileJson profileJson, ProfileObject profileObject) {
		this.mContext = context;
		this.profileJson = profileJson;
		this.profileObject = profileObject;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The hourly series backs the daily view; the weekly and monthly series back the other two
		// periods.
		GraphData vote = this.profileJson.getProfile().getVoteGraphData();
		data_vote_days = vote.getHourly();
		data_vote_weeks = vote.getWeekly();
		data_vote_months = vote.getMonthly();

		GraphData rank = this.profileJson.getProfile().getRankGraphData();

		data_rank_days = rank.getHourly();
		data_rank_weeks = rank.getWeekly();
		data_rank_months = rank.getMonthly();
		// Used as the rank label adapters' maximum and as the upper bound in getRandomData.
		maxRank = rank.getMaxRank();

	}

	/**
	 * Child rows are built from profile data by position in getChildView, not through this method.
	 */
	@Override
	public RankItem getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// movie, goods and link groups get an extra footer row, plus a "no item" row when empty
		if ((profileObject.getChildInfos().get(groupPosition).getType()) == KChartProfile.COL_MOVIE
				|| (profileObject.getChildInfos().get(groupPosition).getType()) == KChartProfile.COL_GOODS
				|| (profileObject.getChildInfos().get(groupPosition).getType()) == KChartProfile.COL_LINK) {
			// With no items the group shows a "no item" row plus the footer: 0 items gives 2 rows
			// (position 0 no-item, position 1 footer), while 3 items gives 4 rows (positions 0 to
			// 2 items, position 3 footer).
			if (profileObject.getChildInfos().get(groupPosition).getChildCount() == 0) {
				return profileObject.getChildInfos().get(groupPosition).getChildCount() + 2;
			} else {
				return (profileObject.getChildInfos().get(groupPosition).getChildCount() + 1);
			}
		} else

			return profileObject.getChildInfos().get(groupPosition).getChildCount();
	}

	// state of the Edit button that exists in graphs
	private void updateInfoButtonState(Button info_button) {
		// Enables the graph edit button only when a user is logged in and the profile's can_edit
		// is not exactly the string "false". A null or any other value enables it.
		boolean isEnabled = false;
		float alphaValue = 0.3f;

		if (!UserManager.isLoggedIn()) {
			isEnabled = false;
			alphaValue = 0.3f;
		} else {

			if ("false".equals(profileJson.getProfile().getCan_edit())) {
				isEnabled = false;
				alphaValue = 0.3f;
			} else {
				isEnabled = true;
				alphaValue = 1f;
			}

		}

		info_button.setEnabled(isEnabled);
		// An AlphaAnimation with equal start and end values and fill-after holds the button at
		// that opacity: 0.3 looks dimmed while disabled, 1 shows it fully.
		AlphaAnimation alphaup = new AlphaAnimation(alphaValue, alphaValue);
		alphaup.setFillAfter(true);
		info_button.startAnimation(alphaup);

	}

	// state of the Edit button that exists in Movie,Goods and Link
	private void updateButtonState(Button button) {
		// Unlike updateInfoButtonState, this ignores can_edit and depends on login alone.
		boolean isEnabled = false;
		float alphaValue = 0.3f;

		if (!UserManager.isLoggedIn()) {
			isEnabled = false;
			alphaValue = 0.3f;
		} else {

			isEnabled = true;
			alphaValue = 1f;

		}

		button.setEnabled(isEnabled);
		AlphaAnimation alphaup = new AlphaAnimation(alphaValue, alphaValue);
		alphaup.setFillAfter(true);
		button.startAnimation(alphaup);

	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// Both graph types ignore convertView and inflate a fresh row; only the header branch
		// reuses a recycled view.
		if (profileObject.getChildInfos().get(groupPosition).getType() == KChartProfile.COL_VOTE_GRAPH) {

			convertView = mInflater.inflate(R.layout.layout_row_graph, parent, false);

			View footer = convertView.findViewById(R.id.footer);
			// The vote graph has no edit footer; the rank graph below makes the same footer
			// visible.
			footer.setVisibility(View.GONE);
			final GraphContainerLayout container = (GraphContainerLayout) convertView.findViewById(R.id.container);
			voteGraphAdapter = new DailyLabelsAdapter(mContext, "vote");
			TextView title = (TextView) convertView.findViewById(R.id.txt_title);
			final TextView txt_info_title = (TextView) convertView.findViewById(R.id.txt_graph_info_title);
			final TextView txt_info = (TextView) convertView.findViewById(R.id.txt_graph_info);
			TextView txt_unit = (TextView) convertView.findViewById(R.id.txt_graph_info_unit);

			txt_unit.setText("票");

			title.setText("今週の得票数");

			// ---------- button to change graph -----------
			voteDayButton = (Button) convertView.findViewById(R.id.daily_button);
			voteWeekButton = (Button) convertView.findViewById(R.id.weekly_button);
			voteMonthButton = (Button) convertView.findViewById(R.id.monthly_button);

			// Restores the remembered period. For example, after the user picked WEEKLY and the
			// row was rebuilt, the week button gets the selected look, the weekly total is shown
			// and data_vote_weeks is plotted.
			switch (voteGraphState) {
			case DAILY:
				voteDayButton.setBackgroundResource(R.drawable.button_transition2);
				voteDayButton.setTextColor(KChartMain.getInstance().getResources()
						.getColor(R.color.COLOR_BUTTON_SELECTED));
				txt_info_title.setText("本日の得票数: ");

				// The total shown comes from the profile's graph data, not from summing the
				// plotted array.
				txt_info.setText("" + profileJson.getProfile().getVoteGraphData().getHourly_total());
				voteGraphAdapter = new DailyLabelsAdapter(mContext, "vote");
				container.setLabelAdapter(voteGraphAdapter);
				container.setValues(data_vote_days);
				break;

			case WEEKLY:
				voteWeekButton.setBackgroundResource(R.drawable.button_transition2);
				voteWeekButton.setTextColor(KChartMain.getInstance().getResources()
						.getColor(R.color.COLOR_BUTTON_SELECTED));
				txt_info_title.setText("今週の得票数: ");

				txt_info.setText("" + profileJson.getProfile().getVoteGraphData().getWeekly_total());
				voteGraphAdapter = new WeeklyLabelsAdapter(mContext, "vote");
				container.setLabelAdapter(voteGraphAdapter);
				container.setValues(data_vote_weeks);
				break;

			case MONTHLY:
				voteMonthButton.setBackgroundResource(R.drawable.button_transition2);
				voteMonthButton.setTextColor(KChartMain.getInstance().getResources()
						.getColor(R.color.COLOR_BUTTON_SELECTED));
				txt_info_title.setText("今月の得票数: ");

				txt_info.setText("" + profileJson.getProfile().getVoteGraphData().getMonthly_total());
				voteGraphAdapter = new MonthlyLabelsAdapter(mContext, "vote");
				container.setLabelAdapter(voteGraphAdapter);
				container.setValues(data_vote_months);
				break;
			}

			// One listener serves all three period buttons and tells them apart by view id.
			View.OnClickListener onVoteButtons = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every button is reset to the unselected look before the clicked one is
					// highlighted, so exactly one appears selected afterwards.
					voteDayButton.setBackgroundResource(R.drawable.button_transition1);
					voteWeekButton.setBackgroundResource(R.drawable.button_transition1);
					voteMonthButton.setBackgroundResource(R.drawable.button_transition1);

					int cl = KChartMain.getInstance().getResources().getColor(R.color.COLOR_BLACK);

					voteDayButton.setTextColor(cl);
					voteWeekButton.setTextColor(cl);
					voteMonthButton.setTextColor(cl);

					switch (v.getId()) {
					case R.id.daily_button:
						voteDayButton.setBackgroundResource(R.drawable.button_transition2);
						voteDayButton.setTextColor(KChartMain.getInstance().getResources()
								.getColor(R.color.COLOR_BUTTON_SELECTED));
						txt_info_title.setText("本日の得票数: ");

						txt_info.setText(""
								+ profileJson.getProfile().getVoteGraphData().getHourly_total());
						voteGraphAdapter = new DailyLabelsAdapter(mContext, "vote");
						container.setLabelAdapter(voteGraphAdapter);
						container.setValues(data_vote_days);
						// The container is already laid out when a button is clicked, so it is
						// notified after the new adapter and values are set.
						container.notifyDataSetChanged();
						// Stored so the next getGroupView call for this group shows the same
						// period.
						voteGraphState = DAILY;
						break;

					case R.id.weekly_button:
						voteWeekButton.setBackgroundResource(R.drawable.button_transition2);
						voteWeekButton.setTextColor(KChartMain.getInstance().getResources()
								.getColor(R.color.COLOR_BUTTON_SELECTED));
						txt_info_title.setText("今週の得票数: ");

						txt_info.setText(""
								+ profileJson.getProfile().getVoteGraphData().getWeekly_total());
						voteGraphAdapter = new WeeklyLabelsAdapter(mContext, "vote");
						container.setLabelAdapter(voteGraphAdapter);
						container.setValues(data_vote_weeks);
						container.notifyDataSetChanged();
						voteGraphState = WEEKLY;
						break;

					case R.id.monthly_button:
						voteMonthButton.setBackgroundResource(R.drawable.button_transition2);
						voteMonthButton.setTextColor(KChartMain.getInstance().getResources()
								.getColor(R.color.COLOR_BUTTON_SELECTED));
						txt_info_title.setText("今月の得票数: ");

						txt_info.setText(""
								+ profileJson.getProfile().getVoteGraphData().getMonthly_total());
						voteGraphAdapter = new MonthlyLabelsAdapter(mContext, "vote");
						container.setLabelAdapter(voteGraphAdapter);
						container.setValues(data_vote_months);
						container.notifyDataSetChanged();
						voteGraphState = MONTHLY;
						break;
					}
				}
			};

			voteDayButton.setOnClickListener(onVoteButtons);
			voteWeekButton.setOnClickListener(onVoteButtons);
			voteMonthButton.setOnClickListener(onVoteButtons);
		} // end of vote graph.

		// ---------------- rank graph -----------------
		else if (profileObject.getChildInfos().get(groupPosition).getType() == KChartProfile.COL_RANK_GRAPH) {
			convertView = mInflater.inflate(R.layout.layout_row_graph, parent, false);
			View footer = convertView.findViewById(R.id.footer);
			footer.setVisibility(View.VISIBLE);

			final Button btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
			updateInfoButtonState(btn_edit);
			final GraphContainerLayout container = (GraphContainerLayout) convertView.findViewById(R.id.container);
			TextView title = (TextView) convertView.findViewById(R.id.txt_title);
			TextView txt_info_title = (TextView) convertView.findViewById(R.id.txt_graph_info_title);
			TextView txt_info = (TextView) convertView.findViewById(R.id.txt_graph_info);
			TextView txt_unit = (TextView) convertView.findViewById(R.id.txt_graph_info_unit);

			title.setText("ランキング推移");
			txt_unit.setText("位");
			txt_info_title.setText("最新順位：");

			// The latest rank is shown once and does not change when the period buttons are
			// clicked.
			txt_info.setText("" + profileJson.getProfile().getRankGraphData().getRecent_rank());

			// Local final buttons captured by the listener, so each rank row's listener acts on
			// that row's own buttons.
			final Button rankDayButton = (Button) convertView.findViewById(R.id.daily_button);
			final Button rankWeekButton = (Button) convertView.findViewById(R.id.weekly_button);
			final Button rankMonthButton = (Button) convertView.findViewById(R.id.monthly_button);

			switch (rankGraphState) {
			case DAILY:
				rankDayButton.setBackgroundResource(R.drawable.button_transition2);
				rankDayButton.setTextColor(KChartMain.getInstance().getResources()
						.getColor(R.color.COLOR_BUTTON_SELECTED));
				rankGraphAdapter = new DailyLabelsAdapter(mContext, "rank");
				// Only rank label adapters get maxRank; vote label adapters are created without
				// it.
				rankGraphAdapter.setMaxRank(maxRank);
				container.setLabelAdapter(rankGraphAdapter);
				container.setValues(data_rank_days);
				break;

			case WEEKLY:
				rankWeekButton.setBackgroundResource(R.drawable.button_transition2);
				rankWeekButton.setTextColor(KChartMain.getInstance().getResources()
						.getColor(R.color.COLOR_BUTTON_SELECTED));
				rankGraphAdapter = new WeeklyLabelsAdapter(mContext, "rank");
				rankGraphAdapter.setMaxRank(maxRank);
				container.setLabelAdapter(rankGraphAdapter);
				container.setValues(data_rank_weeks);
				break;

			case MONTHLY:
				rankMonthButton.setBackgroundResource(R.drawable.button_transition2);
				rankMonthButton.setTextColor(KChartMain.getInstance().getResources()
						.getColor(R.color.COLOR_BUTTON_SELECTED));
				rankGraphAdapter = new MonthlyLabelsAdapter(mContext, "rank");
				rankGraphAdapter.setMaxRank(maxRank);
				container.setLabelAdapter(rankGraphAdapter);
				container.setValues(data_rank_months);
				break;
			}

			// This listener also handles btn_edit, which leaves the period buttons as they are.
			View.OnClickListener onRankButtons = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The edit button's id skips the reset, so the highlighted period stays as it
					// was.
					if (v.getId() != R.id.btn_edit) {
						rankDayButton.setBackgroundResource(R.drawable.button_transition1);
						rankWeekButton.setBackgroundResource(R.drawable.button_transition1);
						rankMonthButton.setBackgroundResource(R.drawable.button_transition1);

						int cl = KChartMain.getInstance().getResources().getColor(R.color.COLOR_BLACK);
						rankDayButton.setTextColor(cl);
						rankWeekButton.setTextColor(cl);
						rankMonthButton.setTextColor(cl);
					}

					switch (v.getId()) {
					case R.id.daily_button:
						rankDayButton.setBackgroundResource(R.drawable.button_transition2);
						rankDayButton.setTextColor(KChartMain.getInstance().getResources()
								.getColor(R.color.COLOR_BUTTON_SELECTED));
						rankGraphAdapter = new DailyLabelsAdapter(mContext, "rank");

						rankGraphAdapter.setMaxRank(maxRank);
						container.setLabelAdapter(rankGraphAdapter);
						container.setValues(data_rank_days);
						container.notifyDataSetChanged();
						rankGraphState = DAILY;
						break;

					case R.id.weekly_button:
						rankWeekButton.setBackgroundResource(R.drawable.button_transition2);
						rankWeekButton.setTextColor(KChartMain.getInstance().getResources()
								.getColor(R.color.COLOR_BUTTON_SELECTED));
						rankGraphAdapter = new WeeklyLabelsAdapter(mContext, "rank");
						rankGraphAdapter.setMaxRank(maxRank);

						container.setLabelAdapter(rankGraphAdapter);
						container.setValues(data_rank_weeks);
						container.notifyDataSetChanged();
						rankGraphState = WEEKLY;
						break;

					case R.id.monthly_button:
						rankMonthButton.setBackgroundResource(R.drawable.button_transition2);
						rankMonthButton.setTextColor(KChartMain.getInstance().getResources()
								.getColor(R.color.COLOR_BUTTON_SELECTED));
						rankGraphAdapter = new MonthlyLabelsAdapter(mContext, "rank");
						rankGraphAdapter.setMaxRank(maxRank);
						container.setLabelAdapter(rankGraphAdapter);
						container.setValues(data_rank_months);
						container.notifyDataSetChanged();
						rankGraphState = MONTHLY;
						break;

					// Opens the second edit step for this profile, passing the whole profile and
					// its id after the view is shown.
					case R.id.btn_edit: {
						addEditStep2View = new KChartEditStep2(mContext);
						KChartMain.getInstance().changer.showNextView(addEditStep2View);

						addEditStep2View.initView(profileJson.getProfile(), profileJson.getProfile().getId());
						break;
					}

					}
				}
			};
			rankDayButton.setOnClickListener(onRankButtons);
			rankWeekButton.setOnClickListener(onRankButtons);
			rankMonthButton.setOnClickListener(onRankButtons);
			btn_edit.setOnClickListener(onRankButtons);

			updateInfoButtonState(btn_edit);
		}
		// ------------ group header ------------------
		else {
			// Reuses the holder stored in a recycled header's tag. Graph rows set no tag, so a
			// recycled graph row lands in the inflate branch instead of being cast.
			ProfileViewHolder holder = null;
			if (convertView == null) {
				// ----------- group header
				convertView = mInflater.inflate(R.layout.layout_row_profile_header, parent, false);
				holder = new ProfileViewHolder();

				holder.img_indicator = (ImageView) convertView.findViewById(R.id.img_indicator);
				holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
				convertView.setTag(holder);
			} else {
				if (convertView.getTag() != null) {
					holder = (ProfileViewHolder) convertView.getTag();
				} else {

					convertView = mInflater.inflate(R.layout.layout_row_profile_header, parent, false);
					holder = new ProfileViewHolder();

					holder.img_indicator = (ImageView) convertView.findViewById(R.id.img_indicator);
					holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
					convertView.setTag(holder);
				}
			}
			// The indicator points up while the group is expanded and down while it is collapsed.
			if (isExpanded) {
				holder.img_indicator.setImageResource(R.drawable.slider_icon_up2);
			} else {
				holder.img_indicator.setImageResource(R.drawable.slider_icon_down2);

			}

			// The header title is a string resource taken from the group's ChildInfo.
			holder.txt_title.setText(KChartMain.getInstance().getString(
					(profileObject.getChildInfos().get(groupPosition).getResId())));

		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		// Every recognised child type inflates a new view rather than reusing convertView. For an
		// unrecognised type, convertView is returned as it was passed.
		ChildInfo info = profileObject.getChildInfos().get(groupPosition);
		final Profile prof = profileJson.getProfile();

		// ------------------ career -------------------
		if (info.getType() == KChartProfile.COL_CAREER) {

			// The "artist" template uses the layout with genre and label fields; any other
			// template, including null, uses the layout with a job field.
			if ("artist".equals(prof.getTemplate())) {

				convertView = mInflater.inflate(R.layout.layout_row_profile_career_artist, parent, false);
			} else {

				convertView = mInflater.inflate(R.layout.layout_row_profile_career_actor, parent, false);
			}
			TextView birthDay = (TextView) convertView.findViewById(R.id.txt_birthday);
			TextView from = (TextView) convertView.findViewById(R.id.txt_from);
			TextView height = (TextView) convertView.findViewById(R.id.txt_height);
			TextView bloodType = (TextView) convertView.findViewById(R.id.txt_bloodtype);
			TextView company = (TextView) convertView.findViewById(R.id.txt_company);
			if ("artist".equals(prof.getTemplate())) {
				TextView genre = (TextView) convertView.findViewById(R.id.txt_genre);
				TextView label = (TextView) convertView.findViewById(R.id.txt_label);
				// Fields whose value CommonUtil.checkNull flags are not set, so they keep the
				// layout's own text.
				if (!CommonUtil.checkNull(prof.getGenre()))
					genre.setText(prof.getGenre());
				if (!CommonUtil.checkNull(prof.getLabel()))
					label.setText(prof.getLabel());
			} else {
				TextView job = (TextView) convertView.findViewById(R.id.txt_job);
				if (!CommonUtil.checkNull(prof.getJob()))
					job.setText(prof.getJob());
			}

			// The birth date is shown through CommonUtil.changeDateFormat, not as stored.
			if (!CommonUtil.checkNull(prof.getBorn_date()))
				birthDay.setText(CommonUtil.changeDateFormat(prof.getBorn_date()));
			if (!CommonUtil.checkNull(prof.getBorn_from()))
				from.setText(prof.getBorn_from());
			// A recorded height is shown with its float form plus "cm". For example, 172.5 becomes
			// "172.5cm". No height comes as 0 and leaves the field as it is.
			if (prof.getHeight() != 0)
				height.setText(Float.toString(prof.getHeight()) + "cm");
			// The blood type text gets a suffix appended after the stored value.
			if (!CommonUtil.checkNull(prof.getBlood_type()))
				bloodType.setText(prof.getBlood_type() + "型");
			if (!CommonUtil.checkNull(prof.getCompany()))
				company.setText(prof.getCompany());

		}
		// ---------------- info ------------------
		else if (info.getType() == KChartProfile.COL_INFO) {

			// The ChildInfo name selects which profile text this row shows. A name matching none
			// of the listed keys leaves txt empty, so it falls to the placeholder.
			String txt = "";
			convertView = mInflater.inflate(R.layout.layout_row_profile_info, parent, false);
			TextView tv = (TextView) convertView.findViewById(R.id.txt_title);

			if (info.getName().equals("casting")) {
				if (!CommonUtil.checkNull(prof.getCasting()))
					txt = prof.getCasting();
			} else if (info.getName().equals("staff")) {
				if (!CommonUtil.checkNull(prof.getStaff()))
					txt = prof.getStaff();
			} else if (info.getName().equals("subtitle")) {
				if (!CommonUtil.checkNull(prof.getSubtitle()))
					txt = prof.getSubtitle();
			} else if (info.getName().equals("memberinfo")) {
				if (!CommonUtil.checkNull(prof.getMember_info()))
					txt = prof.getMember_info();
			} else if (info.getName().equals("singleinfo")) {
				if (!CommonUtil.checkNull(prof.getSingle_info()))
					txt = prof.getSingle_info();
			} else if (info.getName().equals("albuminfo")) {
				if (!CommonUtil.checkNull(prof.getAlbum_info()))
					txt = prof.getAlbum_info();
			} else if (info.getName().equals("moreinfo")) {
				if (!CommonUtil.checkNull(prof.getMore_info()))
					txt = prof.getMore_info();
			}
			// Trimming means a text of only whitespace also gets the gray placeholder instead of
			// being shown.
			if ("".equals(txt.trim())) {
				tv.setText("情報がありません。");
				tv.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_99GRAY));
			} else {

				tv.setText(txt);

			}

		}
		// ----------------- movie --------------------
		else if (info.getType() == KChartProfile.COL_MOVIE) {

			// Footer listener for the movie group: edit opens the movie edit step, and gallery
			// opens the full movie list.
			View.OnClickListener OnFooterListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {

					case R.id.btn_edit: {
						addEditMovieStepView = new KChartEditMovieStep(mContext);
						KChartMain.getInstance().changer.showNextView(addEditMovieStepView);

						// The edit step gets the profile's category and id, not the movie list.
						addEditMovieStepView.initView(prof.getCategory(), prof.getId());
						break;
					}

					case R.id.btn_gallery: {

						addMovieListView = new KChartMovieList(mContext);
						KChartMain.getInstance().changer.showNextView(addMovieListView);

						// The last argument is false when can_edit is exactly "false", so the list
						// is told editing is not allowed.
						addMovieListView.initView(prof.getMovies(), prof.getCategory(), prof.getId(),
								!"false".equals(prof.getCan_edit()));
						break;
					}

					}
				}
			};

			// childCount comes from ChildInfo while rows read prof.getMovies() by position, so the
			// movie list must hold at least childCount entries for get(childPosition) to succeed.
			int childCount = info.getChildCount();
			// ------------------ movie list --------------------
			if (childPosition + 1 != getChildrenCount(groupPosition)) {
				// -------------------- no movie ------------------
				if (childCount == 0) {
					convertView = mInflater.inflate(R.layout.layout_row_profile_noitem, parent, false);

				} // have childCount>0
				else {
					convertView = mInflater.inflate(R.layout.layout_row_profile_movie, parent, false);
					ImageView img = (ImageView) convertView.findViewById(R.id.img_thum);
					TextView tv = (TextView) convertView.findViewById(R.id.txt_title);
					TextView tv2 = (TextView) convertView.findViewById(R.id.txt_date);

					// Rows without a thumbnail hide the ImageView with GONE so the row takes no
					// image space; rows with one load it through KChartMain's image loader.
					if (!CommonUtil.checkNull(prof.getMovies().get(childPosition).getImage_thumbnail()))
					{
						img.setVisibility(View.VISIBLE);
						KChartMain
								.getInstance()
								.imageLoader
								.displayImage(prof.getMovies().get(childPosition).getImage_thumbnail(), img,
										KChartMain.options);
					} else {
						img.setVisibility(View.GONE);
					}
					tv.setText(prof.getMovies().get(childPosition).getTitle());
					// The publish date is turned into display text by CommonUtil.getStamp2String.
					tv2.setText(CommonUtil.getStamp2String(prof.getMovies().get(childPosition).getPub_date()));

				}

			} else {
				// The footer's edit button is gated on login only, through updateButtonState; the
				// gallery button is not disabled here.
				convertView = mInflater.inflate(R.layout.layout_row_profile_movie_footer, parent, false);
				Button btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
				Button btn_gallery = (Button) convertView.findViewById(R.id.btn_gallery);
				btn_edit.setBackgroundResource(R.drawable.btn_movie_edit);
				updateButtonState(btn_edit);
				btn_gallery.setBackgroundResource(R.drawable.btn_movie_gallery);

				btn_edit.setOnClickListener(OnFooterListener);
				btn_gallery.setOnClickListener(OnFooterListener);

			}

		} else if (info.getType() == KChartProfile.COL_GOODS) {

			// Footer listener for the goods group, built the same way as the movie one but opening
			// goods views with the goods list.
			View.OnClickListener OnFooterListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {

					case R.id.btn_edit: {
						addEditGoodsStepView = new KChartEditGoodsStep(mContext);
						KChartMain.getInstance().changer.showNextView(addEditGoodsStepView);
						addEditGoodsStepView.initView(prof.getCategory(), prof.getId());
						break;
					}
					case R.id.btn_gallery: {
						addGoodsListView = new KChartGoodsList(mContext);
						KChartMain.getInstance().changer.showNextView(addGoodsListView);
						addGoodsListView.initView(prof.getGoods(), prof.getCategory(), prof.getId(),
								!"false".equals(prof.getCan_edit()));
						break;
					}

					}

				}
			};

			// As with movies, prof.getGoods() must hold at least childCount entries.
			int childCount = info.getChildCount();
			// ---------- goods list----------
			if (childPosition + 1 != getChildrenCount(groupPosition)) {
				// --------------------- no goods ----------------------
				if (childCount == 0) {
					convertView = mInflater.inflate(R.layout.layout_row_profile_noitem, parent, false);

				}
				// --------------------have goods ---------------------
				else {
					convertView = mInflater.inflate(R.layout.layout_row_profile_goods, parent, false);
					ImageView img = (ImageView) convertView.findViewById(R.id.img_thum);
					TextView tv = (TextView) convertView.findViewById(R.id.txt_title);
					TextView tv2 = (TextView) convertView.findViewById(R.id.txt_date);

					// Only the hiding branch touches visibility here, so a row with a thumbnail
					// shows the ImageView with its layout default.
					if (!CommonUtil.checkNull(prof.getGoods().get(childPosition).getImage_thumbnail()))
						KChartMain
								.getInstance()
								.imageLoader
								.displayImage(prof.getGoods().get(childPosition).getImage_thumbnail(), img,
										KChartMain.options);
					else

						img.setVisibility(View.GONE);

					tv.setText(prof.getGoods().get(childPosition).getTitle());
					// The second text line shows the price through CommonUtil.getPrice rather than
					// a date.
					tv2.setText(CommonUtil.getPrice(prof.getGoods().get(childPosition).getPrice()));

				}

			} else {// --------------------- add btn ---------------------
				// Goods reuse the movie footer layout and only change the two button backgrounds.
				convertView = mInflater.inflate(R.layout.layout_row_profile_movie_footer, parent, false);
				Button btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
				Button btn_gallery = (Button) convertView.findViewById(R.id.btn_gallery);

				btn_edit.setBackgroundResource(R.drawable.btn_goods_edit);
				updateButtonState(btn_edit);
				btn_gallery.setBackgroundResource(R.drawable.btn_goods_gallery);

				btn_edit.setOnClickListener(OnFooterListener);
				btn_gallery.setOnClickListener(OnFooterListener);

			}

		} else if (info.getType() == KChartProfile.COL_LINK) {

			// Footer listener for the link group, opening the link edit step or the full link
			// list.
			View.OnClickListener OnFooterListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {

					case R.id.btn_edit: {
						addEditLinkStepView = new KChartEditLinkStep(mContext);
						KChartMain.getInstance().changer.showNextView(addEditLinkStepView);

						addEditLinkStepView.initView(prof.getCategory(), prof.getId());
						break;
					}

					case R.id.btn_gallery: {
						addLinkListView = new KChartLinkList(mContext);
						KChartMain.getInstance().changer.showNextView(addLinkListView);
						addLinkListView.initView(prof.getLinks(), prof.getCategory(), prof.getId(),
								!"false".equals(prof.getCan_edit()));
						break;
					}

					}
				}
			};

			// ------------ link list---------
			int childCount = info.getChildCount();
			if (childPosition + 1 != getChildrenCount(groupPosition)) {
				// ---------------no link-------------
				if (childCount == 0) {
					convertView = mInflater.inflate(R.layout.layout_row_profile_noitem, parent, false);
				}
				// ------------------have link-----------
				else {

					// A link row shows only the title and makes the line_a layout visible.
					convertView = mInflater.inflate(R.layout.layout_row_profile_link, parent, false);
					TextView tv = (TextView) convertView.findViewById(R.id.link_title);
					LinearLayout lv = (LinearLayout) convertView.findViewById(R.id.line_a);

					tv.setText(prof.getLinks().get(childPosition).getTitle());
					lv.setVisibility(View.VISIBLE);
				}
			} else {

				// --------------- add ---------------
				convertView = mInflater.inflate(R.layout.layout_row_profile_movie_footer, parent, false);

				Button btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
				Button btn_gallery = (Button) convertView.findViewById(R.id.btn_gallery);

				btn_edit.setBackgroundResource(R.drawable.btn_link_edit);
				updateButtonState(btn_edit);

				btn_gallery.setBackgroundResource(R.drawable.btn_link_gallery);

				btn_edit.setOnClickListener(OnFooterListener);
				btn_gallery.setOnClickListener(OnFooterListener);

			}
		}

		return convertView;

	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// One group per ChildInfo entry, in list order.
		return profileObject.getChildInfos().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are their positions, which hasStableIds reports as stable.
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row counts as selectable, including no-item and footer rows.
		return true;
	}

	/**
	 * Returns count values, each from 1 to maxRank inclusive. For example, maxRank 50 gives values
	 * in 1..50, and count 0 gives an empty array. Random.nextInt throws IllegalArgumentException
	 * when maxRank is 0 or less.
	 */
	public int[] getRandomData(int count) {
		Random rand = new Random();
		int[] data = new int[count];
		for (int i = 0; i < count; i++) {
			data[i] = rand.nextInt(maxRank) + 1;
		}
		return data;
	}

	/**
	 * Replaces all six arrays with random values of 25, 7 and 31 entries per period, all bounded
	 * by maxRank. Only graph rows built or periods clicked afterwards use them, since nothing here
	 * notifies the list.
	 */
	public void setTestData() {
		data_vote_days = getRandomData(25);
		data_vote_weeks = getRandomData(7);
		data_vote_months = getRandomData(31);

		data_rank_days = getRandomData(25);
		data_rank_weeks = getRandomData(7);
		data_rank_months = getRandomData(31);

	}

	/**
	 * Set once in the constructor from the rank graph data.
	 */
	private int maxRank;
}
