/*
 * Builds the About screen: an expandable list whose header and footer views are inflated
 * separately and filled from one server response. The constructor inflates the main layout and the
 * detached header and footer, wires the footer buttons and the back button, starts the about
 * request, then looks up the text fields the response will fill. On success the response is parsed
 * twice, once into list items for the adapter and once into seven strings for the header and
 * footer labels. Footer buttons open contact, rule or privacy screens through the shared view
 * changer.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavivel.kchartapp.adapter.ListAboutAdapter;
import com.quavivel.kchartapp.beans.About;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.StyledProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class KChartAbout extends LinearLayout {
	private Context mContext;
	private Button btn_back;
	private Button btn_contact, btn_join, btn_rule, btn_privacy;
	private TextView txt_published, header_black, about_content, txt_company_title1, txt_company_title2;
	private TextView txt_company_address1, txt_company_address2, txt_content;
	
	LayoutInflater inflater;
	private ListAboutAdapter list_about_adapter;
	private List<About> listItem;
	private KChartContact addContactView;
	private KChartPrivacy addPrivacyView;
	private KChartRule addRuleView;
	private ExpandableListView list_about;
	View headerView, footerView;

	public KChartAbout(Context context) {
		super(context);
		
		mContext = context;

		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_about, this, true);
		
		// Inflated with no parent so they can be handed to the list later as header and footer.
		// Their buttons and text fields are found through these views rather than through this
		// layout.
		headerView = inflater.inflate(R.layout.layout_about_header, null);
		footerView = inflater.inflate(R.layout.layout_about_footer, null);
		
		// Order matters: setupButtons needs footerView, and setupListItem starts the request
		// before the text fields and list_about below are assigned, so its callback depends on
		// those later assignments.
		setupButtons();
		setupListItem();
		
		txt_published = (TextView) footerView.findViewById(R.id.txt_published);
		header_black = (TextView) headerView.findViewById(R.id.header_black);
		about_content = (TextView) headerView.findViewById(R.id.about_content);
		txt_company_title1 = (TextView) footerView.findViewById(R.id.txt_company_title1);
		txt_company_title2 = (TextView) footerView.findViewById(R.id.txt_company_title2);
		txt_company_address1 = (TextView) footerView.findViewById(R.id.txt_company_address1);
		txt_company_address2 = (TextView) footerView.findViewById(R.id.txt_company_address2);
		txt_content = (TextView) footerView.findViewById(R.id.txt_content);
		list_about = (ExpandableListView) findViewById(R.id.list_about);
	}
	
	public void initView() {
		// The %d format requires KChartMain.published_ago to be an integral value; for example 3
		// gives "Published : 3 days ago".
		txt_published.setText(String.format("Published : %d days ago", KChartMain.published_ago));
	}
	
	private void setupButtons() {
		btn_contact = (Button) footerView.findViewById(R.id.btn_contact);
		btn_join = (Button) footerView.findViewById(R.id.btn_join);
		btn_rule = (Button) footerView.findViewById(R.id.btn_rule);
		btn_privacy = (Button) footerView.findViewById(R.id.btn_privacy);
		btn_back = (Button) findViewById(R.id.btn_back);
		
		btn_contact.setOnClickListener(OnButtonClick);
		btn_join.setOnClickListener(OnButtonClick);
		btn_rule.setOnClickListener(OnButtonClick);
		btn_privacy.setOnClickListener(OnButtonClick);
		btn_back.setOnClickListener(OnButtonClick);
	}
	
	private void setupListItem() {
		listItem = new ArrayList<About>();

		// The dialog is stored on the KChartMain singleton so the response callback can find and
		// dismiss it.
		KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext, "", "");
		KChartAPIClient.get("/api/get_about", null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String json_string) {
				try {
					if (KChartMain.getInstance().dlg != null && KChartMain.getInstance().dlg.isShowing())
						KChartMain.getInstance().dlg.dismiss();
					
					listItem = KChartAPIClient.getAboutArray(json_string);
					list_about_adapter = new ListAboutAdapter(mContext, listItem);
					
					// Header and footer are added before setAdapter, which ListView on older
					// platform versions requires.
					list_about.addHeaderView(headerView);
					list_about.addFooterView(footerView);
					list_about.setAdapter(list_about_adapter);
					list_about.setAnimation(null);
					
					// Indexes 0 to 6 are read, so the parsed array needs at least seven entries.
					// Anything thrown here is caught below, and the remaining labels keep their
					// previous text.
					String[] infos = KChartAPIClient.getAboutInfos(json_string);
					
					txt_content.setText(infos[0]);
					txt_company_title1.setText(infos[1]);
					txt_company_title2.setText(infos[2]);
					txt_company_address1.setText(infos[3]);
					txt_company_address2.setText(infos[4]);
					header_black.setText(infos[5]);
					about_content.setText(infos[6]);
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onFailure(Throwable error, String json_string) {
				CommonUtil.showNetworkErrorDialog(json_string);
			}
		});
	}
	
	public void backView() {
		KChartMain.getInstance().changer.showPreviousView();
	}
	
	private View.OnClickListener OnButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btn_back:
					backView();
					break;
					
				case R.id.btn_contact:
					// Each press builds a new screen, shows it through the changer, then calls its
					// initView, so the screen is already in the changer when it loads.
					addContactView = new KChartContact(mContext);
					KChartMain.getInstance().changer.showNextView(addContactView);
					addContactView.initView();
					break;
					
				case R.id.btn_rule:
					addRuleView = new KChartRule(mContext);
					KChartMain.getInstance().changer.showNextView(addRuleView);
					addRuleView.initView();
					
					break;
					
				case R.id.btn_privacy:
					addPrivacyView = new KChartPrivacy(mContext);
					KChartMain.getInstance().changer.showNextView(addPrivacyView);
					addPrivacyView.initView();
					break;
					
				case R.id.btn_join:
					break;
			}
		}
	};
}
