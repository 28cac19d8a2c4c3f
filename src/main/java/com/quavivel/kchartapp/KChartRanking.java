/*
 * Shows a scrollable ranking in one of two modes: a category's chart, loaded by initView(category,
 * categoryno), or search results, loaded by initView(queryText). Each load fetches a page from the
 * ranking API, stores it in rankJson and rankObjs, and builds a ListRankingAdapter over it. The
 * footer's more button follows the page's next link and adds that page to the list. Tapping a row
 * fetches that profile and pushes a KChartProfile view through KChartMain's view changer.
 * onRefresh reloads the current mode, and so does onViewAppear the first time. The saved instance
 * state keeps only the category, its number and the query, so a load can be repeated.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavivel.kchartapp.adapter.ListRankingAdapter;
import com.quavivel.kchartapp.beans.Category;
import com.quavivel.kchartapp.beans.RankObject;
import com.quavivel.kchartapp.json.ProfileJson;
import com.quavivel.kchartapp.json.RankJson;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.StyledProgressDialog;
import com.quavivel.kchartapp.util.UserManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Listens to KChartMain for refreshes, login changes, first appearance and back presses; each of
 * these ends in reloading, restyling or leaving this view.
 */
public class KChartRanking extends LinearLayout implements KChartMain.OnRefreshListener,KChartMain.OnUserStateChanged,OnViewAppearListener, KChartMain.OnBackPressedListener{

	public static final String TAG = KChartRanking.class.getSimpleName();
	
	private Context mContext;
	LayoutInflater inflater;
	View headerView;
	View footerView;
	private LinearLayout layout_search;
	private LinearLayout layout_vote;
	private LinearLayout layout_more;
	private TextView btn_more;
	private Button btn_vote;
	private Button btn_search;
	private Button btn_regist_star;
	private Button btn_empty_search;
	private Button btn_empty_regist_star;
	private Button btn_back;
	private EditText edit_empty_search;
	private EditText edit_search;
	
	private ProfileJson profileJson;
	private KChartProfile addProfileView;
	private KChartVote addVoteView;
	private int viewId = 99;
	/**
	 * True after a search load and false after a category load; it decides how row taps compute
	 * the rank and how the more button adds a page.
	 */
	private boolean isQueryRanking = false;
	private String queryText;
	private KChartEditStep1 addEditStep1View = null;
	
	private RankJson rankJson;
	/**
	 * Rows currently shown. Each initView replaces the list, and the more button appends to it or
	 * rebuilds it. It stays null until the first load succeeds.
	 */
	private ArrayList<RankObject> rankObjs;
	private ListRankingAdapter list_ranking_adapter;
	private StickyListHeadersListView list_ranking;
	private String category;
	private int categoryno;
	private KChartMain main;
	/**
	 * Set by either initView, so onViewAppear loads only if nothing has been loaded yet.
	 */
	private boolean init = false;
	
	/**
	 * Category order for search results, taken from KChartMain in search mode; makeAddedRankObjs
	 * groups the rows by it.
	 */
	private ArrayList<Category> categories;
	
	public KChartRanking(Context context) {
		super(context);
		
		mContext = context;
		
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the main layout into this view; the header and footer are inflated without a
		// parent because the list adds them itself.
		inflater.inflate(R.layout.layout_ranking, this, true);
		headerView = inflater.inflate(R.layout.layout_ranking_headerview, null);
		footerView = inflater.inflate(R.layout.layout_ranking_footer, null);
		layout_search = (LinearLayout)footerView.findViewById(R.id.layout_search);
		layout_vote = (LinearLayout)footerView.findViewById(R.id.layout_vote);
		
		// These lookups and setupButtons run before the footer is added to the list. Calls on this
		// therefore reach only the empty view's search field and buttons, while calls on
		// footerView reach the footer's copies, which have the same ids.
		edit_empty_search = (EditText)findViewById(R.id.edit_search);
		edit_search = (EditText)footerView.findViewById(R.id.edit_search);
		
		setupButtons();
		
		main = KChartMain.getInstance();
		
		list_ranking = (StickyListHeadersListView)findViewById(R.id.list_ranking);
		list_ranking.addHeaderView(headerView);
		list_ranking.addFooterView(footerView);
		list_ranking.setEmptyView(findViewById(R.id.empty));
		list_ranking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list has a header view, so list positions are shifted by one; the header and the footer open nothing
				if (position == 0 || position > rankObjs.size()) return;
				// getPositionForView counts the header, so subtracting one gives the index into
				// rankObjs; list position 1 maps to index 0.
				RankObject item = rankObjs.get(parent.getPositionForView(view)-1);
				// A category row's rank is its raw list position, header included, so the first
				// data row gives rank 1; a search row carries the server's rank, as the row shows.
				// The category number is the row's own, which the adapter tagged its radio with.
				int rank = isQueryRanking ? item.getRank() : parent.getPositionForView(view);
				
				// A progress dialog covers the profile request and is dismissed once the response
				// parses.
				KChartMain.getInstance().dlg = StyledProgressDialog.show(KChartMain.getInstance(), "", "");
		    	KChartAPIClient.get("/api/v1/profile/" + item.getId() + "/",  null, new AsyncHttpResponseHandler() {
		    		@Override
		    		public void onSuccess(String json_string) {
		    			try {
		    				profileJson = KChartAPIClient.getProfileJson(json_string);
		    				if(KChartMain.getInstance().dlg != null && KChartMain.getInstance().dlg.isShowing()){
		    					KChartMain.getInstance().dlg.dismiss();
		    				}
		    				
		    				// The profile view is created on the first tap and reused on later
		    				// taps, refilled each time by initView.
		    				if(addProfileView == null){
		    					addProfileView = new KChartProfile(mContext);
		    					KChartMain.getInstance().changer.showNextView(addProfileView);
		    				}else{
		    					KChartMain.getInstance().changer.showNextView(addProfileView);
		    				}
		    				addProfileView.initView(Integer.parseInt(item.getId()), rank, item.getCondition(), (Integer) view.findViewById(R.id.chk_item).getTag(), profileJson);
		    			}catch (JSONException e) {
		    				CommonUtil.showNetworkErrorDialog(json_string);
		    			}
		    		}
		    		
		    		@Override
		            public void onFailure(Throwable error, String json_string) {
		                CommonUtil.showNetworkErrorDialog(json_string);
		            }
		    	});
			}
		});
		
		list_ranking.setAnimation(null);
		
	}
	
	@Override
	public void backView() {
		// Refreshes the home ranking before going back, the same as the back button does.
		main = KChartMain.getInstance();
		main.refreshHomeRanking();
		main.changer.showPreviousView();
	}
	
	@Override
	public void onViewAppear() {
		// Loads on first appearance only; an explicit initView before that sets init, so the list
		// is not fetched twice.
		if(init == false) { 
			 onRefresh();
			 init = true;
		}
	}
	
	/**
	 * Search mode: remembers queryText, puts it in both search fields, shows the footer's search
	 * row instead of the vote row and loads the first page of results. queryText must be non-null,
	 * since getRankingUrl encodes it.
	 */
	public void initView(String queryText){
		// The save and restore overrides below store state under key 0, not under this id.
		setId(viewId);
		
		init = true;
		
		this.queryText = queryText;
		edit_search.setText(queryText);
		edit_empty_search.setText(queryText);
		isQueryRanking = true;
		
		// Categories must be set before a further page arrives, since makeAddedRankObjs iterates
		// them.
		categories = KChartMain.getInstance().categories;
		
		layout_search.setVisibility(View.VISIBLE);
    	layout_vote.setVisibility(View.GONE);
		
		KChartMain.getInstance().dlg = StyledProgressDialog.show(KChartMain.getInstance(), "", "");
    	KChartAPIClient.get(getRankingUrl(),  null, new AsyncHttpResponseHandler() {
    		@Override
    		public void onSuccess(String json_string) {
    			try {
    				rankJson = KChartAPIClient.getRankJson(json_string);
    				if(KChartMain.getInstance().dlg != null && KChartMain.getInstance().dlg.isShowing()){
    					KChartMain.getInstance().dlg.dismiss();
    				}
    				
    				// A null next link and the text "null" both count as the last page and hide
    				// the more row.
    				if(rankJson.getMeta().getNext() != null && !rankJson.getMeta().getNext().equals("null")){
    					layout_more.setVisibility(View.VISIBLE);
    				}else{
    					layout_more.setVisibility(View.GONE);
    				}
    				
    				// A fresh list replaces any earlier results, so a repeated search does not
    				// append.
    				rankObjs = new ArrayList<RankObject>();
					if(rankJson.getRanks() != null && rankJson.getRanks().size() != 0){
		                rankObjs.addAll(rankJson.getRanks());
		            }
    				// category and categoryno keep whatever an earlier category load or a restore
    				// left in them; search mode is flagged on the adapter separately.
    				list_ranking_adapter = new ListRankingAdapter(mContext, categoryno, category, rankObjs);
    				list_ranking_adapter.setIsQueryRanking(true);
					list_ranking.setAdapter(list_ranking_adapter);
    				
    			}catch (JSONException e) {
    				CommonUtil.showNetworkErrorDialog(json_string);
    			}
    		}
    		
    		@Override
            public void onFailure(Throwable error, String json_string) {
                CommonUtil.showNetworkErrorDialog(json_string);
            }
    	});
    	
    	// Disables and dims both register buttons unless a user is logged in.
    	updateUserState();
	}
	
	/**
	 * Category mode: shows the vote row instead of the search row and loads the first page of the
	 * ranking for categoryno. Unlike search mode, it leaves queryText as it was.
	 */
	public void initView(String category, int categoryno){
		
		setId(viewId);
		
		init = true;
		
		isQueryRanking = false;
		
		layout_search.setVisibility(View.GONE);
    	layout_vote.setVisibility(View.VISIBLE);
		
		this.category = category;
		this.categoryno = categoryno;
		
		KChartMain.getInstance().dlg = StyledProgressDialog.show(KChartMain.getInstance(), "", "");
    	KChartAPIClient.get("/api/v1/ranking/?category="+this.categoryno,  null, new AsyncHttpResponseHandler() {
    		@Override
    		public void onSuccess(String json_string) {
    			try {
    				// The category name is passed to the parser along with the response.
    				rankJson = KChartAPIClient.getRankJson(json_string,KChartRanking.this.category);
    				if(KChartMain.getInstance().dlg != null && KChartMain.getInstance().dlg.isShowing()){
    					KChartMain.getInstance().dlg.dismiss();
    				}
    				
    				if(rankJson.getMeta().getNext() != null && !rankJson.getMeta().getNext().equals("null")){
    					layout_more.setVisibility(View.VISIBLE);
    				}else{
    					layout_more.setVisibility(View.GONE);
    				}
    				
    				// As in search mode, a new list replaces the old rows, so a refresh shows only
    				// the first page again.
    				rankObjs = new ArrayList<RankObject>();
					if(rankJson.getRanks() != null && rankJson.getRanks().size() != 0){
		                rankObjs.addAll(rankJson.getRanks());
		            }
    				list_ranking_adapter = new ListRankingAdapter(mContext, KChartRanking.this.categoryno, KChartRanking.this.category, rankObjs);
					list_ranking.setAdapter(list_ranking_adapter);
    				
    			}catch (JSONException e) {
    				CommonUtil.showNetworkErrorDialog(json_string);
    			}
    		}
    		
    		@Override
            public void onFailure(Throwable error, String json_string) {
                CommonUtil.showNetworkErrorDialog(json_string);
            }
    	});
    	
    	// Only the footer's register button is updated here, and only its enabled state.
    	btn_regist_star.setEnabled(UserManager.isLoggedIn());
    	
	}
	
	/**
	 * Footer lookups get the controls shown under the list rows. The other lookups, made on this
	 * before the footer is attached, get the empty view's controls. All of them share one
	 * listener.
	 */
	private void setupButtons() {
		
		btn_more = (TextView)footerView.findViewById(R.id.btn_more);
		layout_more = (LinearLayout)footerView.findViewById(R.id.more_area);
		btn_vote = (Button)footerView.findViewById(R.id.btn_vote);
		btn_empty_search = (Button)findViewById(R.id.btn_search);
		btn_search = (Button)footerView.findViewById(R.id.btn_search);
		btn_regist_star = (Button)footerView.findViewById(R.id.btn_regist_star);
		btn_empty_regist_star = (Button)findViewById(R.id.btn_regist_star);
		btn_back = (Button)findViewById(R.id.btn_back);
		
		btn_vote.setOnClickListener(OnButtonClick);
		btn_more.setOnClickListener(OnButtonClick);
		btn_search.setOnClickListener(OnButtonClick);
		btn_empty_search.setOnClickListener(OnButtonClick);
		btn_regist_star.setOnClickListener(OnButtonClick);
		btn_empty_regist_star.setOnClickListener(OnButtonClick);
		btn_back.setOnClickListener(OnButtonClick);
	}
	
	/**
	 * Dispatches by view id, so the footer and empty-view copies of the search and register
	 * buttons share a branch.
	 */
	private OnClickListener OnButtonClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

        	KChartMain main = KChartMain.getInstance();
        	
        	switch (v.getId()) {

        	case R.id.btn_back :
                main.refreshHomeRanking();
                main.changer.showPreviousView();
                break;
                
            // Reached only while the more row is visible, which needs a next link, so getNext
            // holds the URL of the following page.
            case R.id.btn_more :    
            	KChartMain.getInstance().dlg = StyledProgressDialog.show(KChartMain.getInstance(), "", "");
            	KChartAPIClient.get(rankJson.getMeta().getNext(),  null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String json_string) {
                    	try {
                			// Category pages are appended in server order to the list the adapter
                			// was built with.
                			if(isQueryRanking == false){
                				rankJson = KChartAPIClient.getRankJson(json_string,category);
                				
                				if(KChartMain.getInstance().dlg != null && KChartMain.getInstance().dlg.isShowing()){
        	    					KChartMain.getInstance().dlg.dismiss();
        	    				}
                				
                    			if(rankJson.getMeta().getNext() != null && !rankJson.getMeta().getNext().equals("null")){
                					layout_more.setVisibility(View.VISIBLE);
                				}else{
                					layout_more.setVisibility(View.GONE);
                				}
                    			if(rankJson.getRanks() != null && rankJson.getRanks().size() != 0){
        			                rankObjs.addAll(rankJson.getRanks());
        			            }
                    			list_ranking_adapter.notifyDataSetChanged();
                			}else{
                				// Search pages go through makeAddedRankObjs, which builds a new
                				// list, so the adapter receives it through setItems before being
                				// notified.
                				rankJson = KChartAPIClient.getRankJson(json_string);
                				if(KChartMain.getInstance().dlg != null && KChartMain.getInstance().dlg.isShowing()){
        	    					KChartMain.getInstance().dlg.dismiss();
        	    				}
                				if(rankJson.getMeta().getNext() != null && !rankJson.getMeta().getNext().equals("null")){
                					layout_more.setVisibility(View.VISIBLE);
                				}else{
                					layout_more.setVisibility(View.GONE);
                				}
                				
                				if(rankJson.getRanks() != null && rankJson.getRanks().size() != 0){
                    				makeAddedRankObjs(rankJson.getRanks());
        			            }
    	                		// When the page had no ranks, rankObjs is unchanged and is simply
    	                		// set again.
    	                		list_ranking_adapter.setItems(rankObjs);
                				list_ranking_adapter.notifyDataSetChanged();
                			}
                    	}catch (JSONException e) {
                    		CommonUtil.showNetworkErrorDialog(json_string);
						}
                    }
                    @Override
                    public void onFailure(Throwable error, String json_string) {
                        CommonUtil.showNetworkErrorDialog(json_string);
                    }
                });
                break;
            case R.id.btn_vote :
            	// The vote view is created once and reused, and initView runs on each open.
            	if (addVoteView == null) {
            		addVoteView = new KChartVote(mContext);
            		KChartMain.getInstance().changer.showNextView(addVoteView);
            	}else{
            		KChartMain.getInstance().changer.showNextView(addVoteView);	
            	}
            	addVoteView.initView();
            	
                break;
            case R.id.btn_search:
            	// With no ranks (none found, or none loaded) the empty view is shown, so its search
            	// field holds the text. Otherwise the footer's field does. Both buttons share this id.
            	if(rankObjs == null || rankObjs.size() == 0){
            		initView(edit_empty_search.getText().toString());
            	}else{
            		initView(edit_search.getText().toString());
            	}
                break;
            case R.id.btn_regist_star:
            	// Unlike the vote and profile views, a new edit view is made on every tap.
            	addEditStep1View = new KChartEditStep1(mContext);
            	KChartMain.getInstance().changer.showNextView(addEditStep1View);
            	addEditStep1View.initView();
                break;
        	}
        }
    };
    
    /**
     * Called after a search load and on each login change; both register buttons follow
     * UserManager.isLoggedIn for their enabled state and opacity.
     */
    public void updateUserState() {
        if (!UserManager.isLoggedIn()) {
        	btn_regist_star.setEnabled(UserManager.isLoggedIn());
        	btn_empty_regist_star.setEnabled(UserManager.isLoggedIn());
        	// An animation from 0.3 to 0.3 with fillAfter keeps the buttons drawn at 30% opacity
        	// after it ends.
        	AlphaAnimation alphaUp = new AlphaAnimation(0.3f, 0.3f);
        	alphaUp.setFillAfter(true);
        	btn_regist_star.startAnimation(alphaUp);
        	btn_empty_regist_star.startAnimation(alphaUp);
        }else{
        	btn_regist_star.setEnabled(UserManager.isLoggedIn());
        	btn_empty_regist_star.setEnabled(UserManager.isLoggedIn());
        	// The same technique at 1 undoes the dimming.
        	AlphaAnimation alphaUp = new AlphaAnimation(1, 1);
        	alphaUp.setFillAfter(true);
        	btn_regist_star.startAnimation(alphaUp);
        	btn_empty_regist_star.startAnimation(alphaUp);
        }
    }
    
    @Override
    public void onUserStateChanged(boolean loggedIn) {
        updateUserState();
    }

	@Override
	public void onRefresh() {
		// Reloads the category when CommonUtil.checkNull returns false for it and otherwise reruns
		// the search, so the category wins when both are set.
		if(!CommonUtil.checkNull(category)){
			initView(category,categoryno);
		}else{
			initView(queryText);
		}
	}
	
	/**
	 * Builds the search URL with the query URL-encoded as UTF-8; for example "k pop" becomes
	 * ?q=k+pop. Every Java platform must support UTF-8, so standard runtimes do not reach the
	 * raw-query branch.
	 */
	private String getRankingUrl() {
		String url;
		try {
			url = "/api/v1/ranking/?q=" + URLEncoder.encode(queryText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			url = "/api/v1/ranking/?q=" + queryText;
		}
		return url;
	}
	
	// merges the loaded and the newly fetched ranks, grouped in category order
	private void makeAddedRankObjs(ArrayList<RankObject> moreRankObj){
		// Walks categories in order and, for each, adds the loaded ranks of that category and then
		// the new ones. Categories [A, B], loaded [A1, B1] and new [A2, B2] give [A1, A2, B1, B2].
		// Ranks matching none of the categories are left out, duplicates are kept, and each rank's
		// category must be non-null.
		ArrayList<RankObject> addedRankObj = new ArrayList<RankObject>();
		
		for(Category category:categories){
			for(RankObject obj:rankObjs){
				if(obj.getCategory().equals(category.getCategory())){
					addedRankObj.add(obj);
				}
			}
			for(RankObject obj:moreRankObj){
				if(obj.getCategory().equals(category.getCategory())){
					addedRankObj.add(obj);
				}
			}
		}
		
		// Replaces the field instead of editing it, so the caller must hand the new list to the
		// adapter.
		rankObjs = addedRankObj;
		
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray container) {
	    // Stores this view's state under key 0 without calling super, so child views such as the
	    // search fields do not save their own state; restore reads the same key.
	    Parcelable p = onSaveInstanceState();
	    container.put( 0, p);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray container) {
	    Parcelable p = (Parcelable) container.get(0);
	    onRestoreInstanceState(p);
	}
	
	@Override
    public Parcelable onSaveInstanceState() {

        // Saves only what onRefresh needs to fetch the list again; the loaded ranks are not kept.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.queryText = this.queryText;
        ss.category = this.category;
        ss.categoryno = this.categoryno;
        return ss;
    }
	
	@Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state this class did not create goes to the superclass untouched.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
		// An empty category marks a search view; it is read back as null with categoryno -1.
		// Any other category is read back with its number, so refresh reloads that category.
		if(    "".equals(ss.category) ){
			this.category = null;
			this.categoryno = -1;
		}else{
			this.category = ss.category;
			this.categoryno = ss.categoryno;
		}
		this.queryText = ss.queryText;
    }

    /**
     * Parcelable holder for the three fields. The Parcel constructor must read them in the order
     * writeToParcel writes them: categoryno, category, queryText.
     */
    static class SavedState extends BaseSavedState {
    	String queryText;
    	String category;
        int categoryno;
        
        /**
         * Required by Parcelable; rebuilds a SavedState from a parcel or makes an array of them.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.categoryno = in.readInt();
            this.category   = in.readString();
            this.queryText  = in.readString();
        }

        /**
         * Writes a null string as "", so both strings come back non-null after a restore.
         */
        private String getString(String str){
        	return (str==null) ? "" :str;
        }
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.categoryno);
            out.writeString(getString(this.category));
            out.writeString(getString(this.queryText));
        }
    }
}
