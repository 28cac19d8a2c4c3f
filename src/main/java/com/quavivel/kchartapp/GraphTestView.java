/*
 * Shows a test screen with a graph container and four buttons, switching the container between
 * daily, weekly and monthly label adapters paired with fixed integer value arrays. The constructor
 * inflates the layout, loads the daily adapter and its values, then wires every button to one
 * shared click listener. Each period button replaces the adapter field, pushes new values and a
 * new adapter into the container and then asks it to redraw. The back button returns through the
 * app-wide view changer.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quavivel.kchartapp.widget.BaseLabelAdapter;
import com.quavivel.kchartapp.widget.DailyLabelsAdapter;
import com.quavivel.kchartapp.widget.GraphContainerLayout;
import com.quavivel.kchartapp.widget.MonthlyLabelsAdapter;
import com.quavivel.kchartapp.widget.WeeklyLabelsAdapter;

public class GraphTestView extends LinearLayout {
	
	private Context mContext;
	private LayoutInflater inflater;
	private BaseLabelAdapter adapter;
	private Button btn_back;
	private Button dailyButton;
	private Button weeklyButton;
	private Button monthlyButton;
	
	private GraphContainerLayout rankContainer;
	
	/**
	 * Shared by all four buttons and dispatched on view id. As an instance field initializer it is
	 * assigned before the constructor body runs, so setupButtons never sees it null.
	 */
	private View.OnClickListener OnButtonsClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				KChartMain.getInstance().changer.showPreviousView();
				break;
			case R.id.daily_button:
				Toast.makeText(mContext, "Daily Button", Toast.LENGTH_SHORT).show();
				adapter = new DailyLabelsAdapter(mContext, "rank");
				rankContainer.setValues(new int[]{1,2,3,4,5,6,7,8,9,30,20,12,50,14,15,16,17,18});
				rankContainer.setLabelAdapter(adapter);
				rankContainer.notifyDataSetChanged();
				break;
				
			case R.id.weekly_button:
				Toast.makeText(mContext, "Weekly Button", Toast.LENGTH_SHORT).show();
				adapter = new WeeklyLabelsAdapter(mContext, "rank");
				// The weekly case passes an empty array, so the container receives zero values
				// together with the weekly labels.
				rankContainer.setValues(new int[]{});
				rankContainer.setLabelAdapter(adapter);
				rankContainer.notifyDataSetChanged();
				break;
				
			case R.id.monthly_button:
				Toast.makeText(mContext, "Monthly Button", Toast.LENGTH_SHORT).show();
				adapter = new MonthlyLabelsAdapter(mContext, "rank");
				rankContainer.setValues(new int[]{50,29,13,22,11,0,22,13});
				rankContainer.setLabelAdapter(adapter);
				rankContainer.notifyDataSetChanged();
				break;
			}
		}
	};

	public GraphTestView(Context context) {
		super(context);
		mContext = context;
		
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_graph_test, this, true);

		rankContainer = (GraphContainerLayout) findViewById(R.id.rank_container);
		// Unlike the click handler, the initial setup installs the adapter before the values and
		// calls no notifyDataSetChanged.
		adapter = new DailyLabelsAdapter(mContext, "rank");
		rankContainer.setLabelAdapter(adapter);
		rankContainer.setValues(new int[]{1,2,3,4,5,6,7,8,9,30,20,12,50,14,15,16,17,18});
		
		setupButtons();
	}
	
	public void initView() {
		
	}
	
	private void setupButtons() {
		btn_back = (Button) findViewById(R.id.btn_back);
		dailyButton = (Button) findViewById(R.id.daily_button);
		weeklyButton = (Button) findViewById(R.id.weekly_button);
		monthlyButton = (Button) findViewById(R.id.monthly_button);
		
		btn_back.setOnClickListener(OnButtonsClick);
		dailyButton.setOnClickListener(OnButtonsClick);
		weeklyButton.setOnClickListener(OnButtonsClick);
		monthlyButton.setOnClickListener(OnButtonsClick);
	}
}
