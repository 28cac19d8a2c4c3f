/*
 * Shows the navigation menu as a list and opens the screen matching the tapped entry. The
 * constructor only inflates the layout. initView supplies the entries, builds the adapter and
 * installs the click handler. Each entry's navi key picks the screen: "rank" opens a ranking for
 * the entry's category and number, while "about", "news", "rule", "privacy" and "qna" open their
 * own pages. Each chosen view is pushed through KChartMain's view changer before it is
 * initialized.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quavivel.kchartapp.adapter.ListNaviAdapter;
import com.quavivel.kchartapp.beans.Navi;

import java.util.ArrayList;

public class KChartNavi extends LinearLayout {
	private Context mContext;
	private KChartRanking addRankingView = null;
	private KChartAbout addAboutView = null;
	private KChartNews addNewsView = null;
	private KChartPrivacy addPrivacyView = null;
	private KChartRule addRuleView = null;
	private KChartQnA addQnAView = null;

	private ListView list_navi;

	private ArrayList<Navi> navi;

	private String TAG = "navi";

	private ListNaviAdapter list_navi_adapter;

	public KChartNavi(Context context) {
		super(context);

		mContext = context;

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_navi, this, true);
		list_navi = (ListView) findViewById(R.id.list_navi);

	}

	public void initView(ArrayList<Navi> navis) {
		// The click handler reads this field, so it must be the same list the adapter shows for
		// positions to index it directly.
		navi = navis;
		list_navi_adapter = new ListNaviAdapter(mContext, navis);
		list_navi.setAdapter(list_navi_adapter);
		list_navi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Keys are matched exactly and case-sensitively; an entry whose key matches none
				// of the six does nothing.
				if ("rank".equals(navi.get(position).getNavi())) {
					addRankingView = new KChartRanking(mContext);
					KChartMain.getInstance().changer
							.showNextView(addRankingView);
					// The ranking receives the entry's category and category number, the same pair
					// KChartMypage passes for a voted category.
					addRankingView.initView(navi.get(position).getCategory(),
							navi.get(position).getCategoryno());
				} else if ("about".equals(navi.get(position).getNavi())) {
					addAboutView = new KChartAbout(mContext);
					KChartMain.getInstance().changer.showNextView(addAboutView);
					addAboutView.initView();
				} else if ("news".equals(navi.get(position).getNavi())) {
					addNewsView = new KChartNews(mContext);
					KChartMain.getInstance().changer.showNextView(addNewsView);
					addNewsView.initView();
				} else if ("rule".equals(navi.get(position).getNavi())) {
					addRuleView = new KChartRule(mContext);
					KChartMain.getInstance().changer.showNextView(addRuleView);
					addRuleView.initView();
				} else if ("privacy".equals(navi.get(position).getNavi())) {
					addPrivacyView = new KChartPrivacy(mContext);
					KChartMain.getInstance().changer
							.showNextView(addPrivacyView);
					addPrivacyView.initView();
				} else if ("qna".equals(navi.get(position).getNavi())) {
					addQnAView = new KChartQnA(mContext);
					KChartMain.getInstance().changer.showNextView(addQnAView);
					addQnAView.initView();
				}
			}
		});
	}
}
