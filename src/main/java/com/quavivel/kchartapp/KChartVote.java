/*
 * A voting screen whose list, framed by a header and a footer view, is filled from the vote list
 * shared on KChartMain. Tapping a row whose id is not -1 loads that profile from the API behind a
 * progress dialog and pushes a KChartProfile view. The footer's logout-vote button sends the vote
 * at once when the item ids sum to zero; otherwise it first shows a confirm dialog whose OK calls
 * onOkClick. sendVote posts every item id together with the device identifier, stamps category
 * data on success and offers a home dialog. Back refreshes the home ranking before popping the
 * view.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavivel.kchartapp.adapter.ListVoteAdapter;
import com.quavivel.kchartapp.beans.Vote;
import com.quavivel.kchartapp.json.ProfileJson;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.ProfileUtil;
import com.quavivel.kchartapp.util.StyledProgressDialog;

import java.util.ArrayList;

import org.json.JSONException;

public class KChartVote extends LinearLayout  implements
	CustomDialog.OnHomeClickListener, CustomDialog.DialogClickListener, KChartMain.OnBackPressedListener
{

	/**
	 * Written by the profile request's success callback just before the profile view is built from
	 * it.
	 */
	private ProfileJson profileJson;
	private Button btn_login_vote;
    private Button btn_logout_vote;
    private Button btn_back;
    
    private ListView list_vote;
    
    private ArrayList<Vote> voteList;
    private ListVoteAdapter list_vote_adapter;
    
    /**
     * Replaced by a new KChartProfile on every successful profile load.
     */
    private KChartProfile addProfileView;

	private Context mContext;
    
	
	private View.OnClickListener OnButtonClick = 
  	      new View.OnClickListener() { public void onClick(View v) { 
  	    	KChartMain main = KChartMain.getInstance();
  	    	  switch (v.getId()){
  	    	  	case R.id.btn_back: 
  	    	  		main.refreshHomeRanking();
  	    	  		main.changer.showPreviousView();
  	    	  		break;
  	    	  	case R.id.btn_login_vote: 
  	    	  		// The login-vote button only shows a dialog with fixed text.
  	    	  		CustomDialog dlg = new CustomDialog(KChartMain.getInstance() , "TEST LOGIN VOTE");
  	    	  		dlg.show();
  	    	  		break;
  	    	  	case R.id.btn_logout_vote: 
		    	  	String VOTE_OK_BUTTON_TITLE = KChartMain.getInstance().getString(R.string.VOTE_OK_BUTTON_TITLE),
						   VOTE_CANCEL_BUTTON_TITLE = KChartMain.getInstance().getString(R.string.VOTE_CANCEL_BUTTON_TITLE),
						   VOTE_TITLE_TEXT = KChartMain.getInstance().getString(R.string.VOTE_TITLE_TEXT);
			       
			       Vote item; 
		 	 	   // The item ids are summed to decide whether confirmation is needed. For
		 	 	   // example, ids 3 and 5 give a total of 8, which opens the confirm dialog, while
		 	 	   // all zeros send the vote directly.
		 	 	   int item_id = 0, total = 0;
		 	 	   StringBuilder itemIdsBuilder = new StringBuilder();
		 	 	   for(int i=0 ; i<voteList.size() ; i++)
		 	 	   {
		 	 		   item = voteList.get(i);
		 	 		   item_id	= item.getItemId();
		 	 		   total += item_id;
		 	 		   itemIdsBuilder.append(item.getItemId()+",");
		 	 	   }
		 	 	   
		 	 	   if(total == 0)
		 	 	   {
		 	 		  sendVote();
		 	 	   }
		 	 	   else
		 	 	   {
		 	 		   CustomDialog alert = new CustomDialog(KChartMain.getInstance() ,
							  VOTE_TITLE_TEXT, 
							  VOTE_OK_BUTTON_TITLE, 
							  VOTE_CANCEL_BUTTON_TITLE);
	 	 			   // With this view as listener, OK reaches onOkClick and then sendVote;
	 	 			   // onCancelClick does nothing, so cancelling leaves the screen unchanged.
	 	 			   alert.setDialogListener(KChartVote.this);
	 	 			   alert.show();
		 	 	   }
		 	 	   break;
  	    	  }
  	     }
  	    };

  	    
  	  LayoutInflater inflater;
	  View headerView, footerView;
	  
	  /**
	   * Called through KChartMain.OnBackPressedListener and does the same as the back button:
	   * refresh the home ranking, then show the previous view.
	   */
	  @Override
	  public void backView() 
	  {
		  KChartMain main = KChartMain.getInstance();
 		  main.refreshHomeRanking();
 		  main.changer.showPreviousView();
	  }
  	  
  	  	
  	 @Override
	 public void onHomeClick() {
		  KChartMain.getInstance().gotoHome();
	  }

	 @Override
	 public void onOkClick() {
		 sendVote();
	 }

	 @Override
	 public void onCancelClick() {}
	 
	 public KChartVote(Context context) 
	 {
	    super(context);
	    mContext = context;
	  
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_vote, this, true);
        
        // The header and footer are inflated with no parent, so they stay detached until they are
        // added to the list. They must exist before setupButtons, which looks up both vote buttons
        // inside footerView.
        headerView = inflater.inflate(R.layout.layout_vote_header, null);
        footerView = inflater.inflate(R.layout.layout_vote_footer, null);
        
        setupButtons();
        
        list_vote = (ListView) findViewById(R.id.list_vote);
        // The header and footer are added here in the constructor, before initView sets the
        // adapter, which older Android versions require.
        list_vote.addHeaderView(headerView);
        list_vote.addFooterView(footerView);
        list_vote.setAnimation(null); 

        list_vote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	  // the header view occupies list position 0 and the footer the one after the items; both open nothing
            	  if (position == 0 || position > list_vote_adapter.getCount()) return;
            	  // Subtracting one skips the header, so list position 1 maps to adapter item 0.
            	  Vote vote = list_vote_adapter.getItem(position-1);
          	      // Rows whose id is -1 open nothing.
          	      if(vote.getId() != -1){
          	    	  // The progress dialog is stored on KChartMain so the async callback can find
          	    	  // it and dismiss it.
          	    	  KChartMain.getInstance().dlg = StyledProgressDialog.show (KChartMain.getInstance(), "", "");
          	    	  KChartAPIClient.get("/api/v1/profile/"+vote.getId()+"/", null , new AsyncHttpResponseHandler(){
          	    		  @Override
          	    		  public void onSuccess(String json_string) {
          	    			  try{
          	    				  profileJson = KChartAPIClient.getProfileJson(json_string);
          	    				  if(KChartMain.getInstance().dlg!= null && KChartMain.getInstance().dlg.isShowing()) 
	          	    			  {
          	    					  KChartMain.getInstance().dlg.dismiss();
	          	    			  }

          	    		  	      // A fresh profile view is pushed first and then filled with the
          	    		  	      // row's id, rank, title, category number and the parsed profile.
          	    		  	      addProfileView = new KChartProfile(mContext);
	          	    		  	  KChartMain.getInstance().changer.showNextView(addProfileView);
	          	    		  	  addProfileView.initView(vote.getId(), vote.getRank(),vote.getTitle(), vote.getCategoryno(), profileJson);
          	    	    	  } catch (JSONException e){ CommonUtil.showNetworkErrorDialog(json_string); } 
          	    		  }
          	    		  
          	    		  @Override
          	    		  public void onFailure(Throwable error, String json_string) {
          	    			CommonUtil.showNetworkErrorDialog(json_string); 
          	    		  }
          	    	  }); 
          	    }
            }
        });  
	 }
	 
	 
	 
	 
	 public void initView() 
	 {
	      // The adapter is built on the list held by KChartMain, so later changes to that list
	      // show after notifyDataSetChanged.
	      this.voteList = KChartMain.getVoteList();
	      this.list_vote_adapter = new ListVoteAdapter(mContext, this.voteList);
	      this.list_vote.setAdapter(list_vote_adapter);
	 }
	 
	 private void setupButtons()
	 {
		    btn_login_vote = (Button) footerView.findViewById(R.id.btn_login_vote);
	        btn_logout_vote = (Button) footerView.findViewById(R.id.btn_logout_vote);
	        btn_back = (Button) findViewById(R.id.btn_back);
	        
	        btn_login_vote.setOnClickListener(OnButtonClick);
	        btn_logout_vote.setOnClickListener(OnButtonClick);
	        btn_back.setOnClickListener(OnButtonClick);
	 }

	 public void sendVote()
	 {
		  // The vote list is read again from KChartMain, so the posted ids come from the current
		  // shared list.
		  voteList = KChartMain.getVoteList();
	      Vote vote;
    	  RequestParams params = new RequestParams();
    	  int item_id = 0;
    	  StringBuilder itemIdsBuilder = new StringBuilder();
		  for(int i=0 ; i<voteList.size() ; i++)
		  {
			  vote = voteList.get(i);
			  item_id = vote.getItemId();
			  // Each id is followed by a comma, so ids 3, 0 and 5 are sent as "3,0,5," including
			  // the trailing comma.
			  itemIdsBuilder.append(item_id+",");
		  }
		  
    	  String itemIds  = itemIdsBuilder.toString();
          params.put("uniqueId", CommonUtil.getIdentifier(mContext));
          params.put("itemIds", itemIds);
          
          KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext, "", "");
    	  KChartAPIClient.post("/api/vote", params, new AsyncHttpResponseHandler(){
    		  @Override
    		  public void onSuccess(String json_string) {
    			   try {
    				  if(KChartMain.getInstance().dlg!= null && KChartMain.getInstance().dlg.isShowing()){ 
    					  KChartMain.getInstance().dlg.dismiss();
    				  }
    				  
     	    	      // Only the exact string "false" takes the error branch; any other value
     	    	      // returned by getSuccess is handled as success.
     	    	      if("false".equals(KChartAPIClient.getSuccess(json_string))){
     	    	    	 CustomDialog dlg = new CustomDialog(mContext , KChartAPIClient.getMessage(json_string));
     	                 dlg.show();
     	    	      }else{
     	    	    	  
     	    	    	  for(Vote vote : voteList){
     	    	    		 int item_id = vote.getItemId();
     	    	    		 // Only items whose id is neither -1 nor 0 record the current time
     	    	    		 // against their category number.
     	    	    		 if(item_id != -1 && item_id != 0)
     	    	    			 ProfileUtil.setCategoryData(vote.getCategoryno(), CommonUtil.now());
     	    	    	  }
     	    	    	  
     	    	    	  // Redraws the rows from the adapter's list after the category data has
     	    	    	  // been updated.
     	    	    	  list_vote_adapter.notifyDataSetChanged();
     	    	    	 
     	    	    	  CustomDialog dlg = new CustomDialog(mContext , KChartAPIClient.getMessage(json_string),"HOME", KChartVote.this );
     			          dlg.show();
     	    	      }
    			   }catch(Exception e){ CommonUtil.showNetworkErrorDialog(json_string); }
    		  }
    		  
    		  @Override
    		  public void onFailure(Throwable error, String json_string) {
    			CommonUtil.showNetworkErrorDialog(json_string);
    		  }
    	  }); 
	 }	 
}
