/*
 * Runs as the main screen: a ViewChanger holds a stack of page views, and lifecycle events, back
 * presses, refreshes, activity results and date picks are passed to whichever child is current, by
 * casting it to one of the listener interfaces declared here. onCreate reads a HomeJson and an
 * optional action from the intent extras and sets up the image loader. It then fills the static
 * category list once per process, builds the home page, the navigation and ranking drawers and the
 * bottom buttons. Static main and cateInfos let other classes reach this activity and the category
 * order. On save, each child's class name and part of its view state are stored; on restore, views
 * are rebuilt by reflection through a Context constructor.
 */
package com.quavivel.kchartapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import com.google.analytics.tracking.android.EasyTracker;
import com.quavivel.kchartapp.adapter.ListNaviAdapter;
import com.quavivel.kchartapp.beans.Category;
import com.quavivel.kchartapp.beans.CategoryInfo;
import com.quavivel.kchartapp.beans.Navi;
import com.quavivel.kchartapp.beans.Photo;
import com.quavivel.kchartapp.beans.Profile;
import com.quavivel.kchartapp.beans.Vote;
import com.quavivel.kchartapp.json.HomeJson;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.ui.LoginDialog;
import com.quavivel.kchartapp.ui.RuleDialog;
import com.quavivel.kchartapp.ui.viewsegment.OnRecycleListener;
import com.quavivel.kchartapp.util.ProfileUtil;
import com.quavivel.kchartapp.util.StyledProgressDialog;
import com.quavivel.kchartapp.util.UserManager;
import com.quavivel.kchartapp.util.ViewChanger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The drawer open and close callbacks come only from slide_navi_btns, which is registered in
 * initNavi. onHomeClick, required by CustomDialog.OnHomeClickListener, does nothing here.
 */
public class KChartMain extends Activity implements SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener, CustomDialog.OnHomeClickListener {

	private static final String TAG ="KChart";
	/**
	 * Created fresh in each onCreate and emptied on every onPause by recycleBitmap. It is public
	 * and reachable through getInstance().
	 */
	public ArrayList<Bitmap> bitmapForRecycle;
	/**
	 * Read from the "homeJson" intent extra in runApplication. It supplies categories, the ranking
	 * navi list and published_ago, and gotoHome reuses it to rebuild the home page.
	 */
	private HomeJson homeJson;
	
	/**
	 * Null until initView runs, which is why refreshHomeRanking checks it. gotoHome replaces it
	 * with a new instance.
	 */
	private KChartHome home_view = null;
	
	OnSavedInstanceListener 		mSavedListener;
	OnRestoreInstanceListener 		mRestoreListener;
	/**
	 * These are not registered from outside; each is assigned by casting changer's current child
	 * at the moment the matching callback arrives, so it points at whatever view was on top then.
	 */
	OnCreateListener 				mCreateListener;
	OnBackPressedListener 			mBackListener;
	OnActivityResultListener 		mResultListener;
	
	/**
	 * Set by showDateDialog and read by onCreateDialog; when null, the picker starts at 1 January
	 * 1980.
	 */
	private GregorianCalendar bornDate;
	/**
	 * Static, so it outlives activity recreation within the process; it keeps setupCategoryInfo
	 * from appending a second set of entries to the static cateInfos list.
	 */
	private static boolean isSetupOk = false;
	// 外部から呼べるように公開してある
	public  StyledProgressDialog dlg;
	
	// カテゴリーの優先順を保持する変数
	public static ArrayList<CategoryInfo> cateInfos = new ArrayList<CategoryInfo>();;
	
	/**
	 * Set in onCreate to the newest instance; getInstance returns null before the first onCreate.
	 * It is also used as the Context for the progress dialog and the date picker.
	 */
	private static KChartMain main = null;
	
	public static KChartMain getInstance(){
		return main;
	}
	
	/**
	 * runApplication runs last, so every field that it and the views it builds can reach through
	 * getInstance is already set when it starts.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		try{
			if(changer != null){
				mCreateListener = (OnCreateListener)(changer.getCurrentView());
				mCreateListener.onCreate(savedInstanceState);
			}
		} catch(Exception e){
			
		}
		
		// Both static references are set before setContentView, so views inflated from the layout
		// or built afterwards can already find this activity.
		main = this;
		UserManager.mContext = this;
		setContentView(R.layout.layout_main);
		tracker = EasyTracker.getInstance();
		bitmapForRecycle = new ArrayList<Bitmap>();
		photos = new ArrayList<Photo>();

        photoPath = "";
		
		// The ImageLoader singleton is initialized on every onCreate. The options clear the target
		// view before loading, use default_image_square for an empty URI and frame_news_thum while
		// loading, and cache in memory and on disc. RGB_565 uses 2 bytes per pixel instead of the
		// 4 of ARGB_8888.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.showImageForEmptyUri(R.drawable.default_image_square)
		.showStubImage(R.drawable.frame_news_thum)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();	
		runApplication();

	}
	
	public void onStart() {
        super.onStart();
        // activityStart here pairs with activityStop in onStop, so analytics sees one session per
        // visible period.
        tracker.activityStart(this);
    }
    public void onStop() {
        super.onStop();
        tracker.activityStop(this);
    }
   
	public void onDestroy(){
		super.onDestroy();
		
		
	}
	
	public void onPause(){
		super.onPause();
		
		// The image memory cache is dropped each time the activity leaves the foreground; images
		// can then come from the disc cache set in options.
		recycleBitmap();
	}
	
	public void onRestart(){
		super.onRestart();
		
	}
		
	public void onHomeClick() {
		
	}
	
	// recycleViewに登録されたViewを開放して取り除く
	public void recycleViewBitmap(){
		// recycleView must also be a View; the cast at the removeView step is outside the try. A
		// failing recycle is only printed, and the view is still removed and the reference
		// cleared, so it never stays attached.
		if(recycleView != null){
			try {
				recycleView.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
			changer.removeView((View)recycleView);
			recycleView = null;
		}
	}
	// 保持しているbitmapの参照とメモリキャッシュを開放する
	public void recycleBitmap(){
		bitmapForRecycle.size();

		// This drops references only; Bitmap.recycle is not called on the entries.
		bitmapForRecycle.clear();
		imageLoader.clearMemoryCache();
	}

	private void runApplication() {
	    
		changer = (ViewChanger) findViewById(R.id.roller);
		// The intent must carry extras with a "homeJson" entry; getExtras() returning null, or a
		// missing entry, ends in a NullPointerException when categories are read.
		homeJson = (HomeJson) getIntent().getExtras().get("homeJson");
		action = (String) getIntent().getExtras().get("action");
		categories = homeJson.getCategories();	
		
		// Both actions, "activation" and "email_update", end the stored session and ask for a
		// fresh login. The action extra is then removed from this activity's intent, so later
		// getIntent reads see no action. The local dlg shadows the public progress-dialog field.
		if ("activation".equals(action)) {
			UserManager.removeSession();
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
			getIntent().removeExtra("action");
		} else if ("email_update".equals(action)) {
			UserManager.removeSession();
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
			getIntent().removeExtra("action");
		}
		photos = new ArrayList<Photo>();
		setupCategoryInfo();
		initView();
		
	}
	public static int published_ago;
	/**
	 * Fills cateInfos with four entries in priority order, category numbers 3, 4, 1, 2 (drama,
	 * artist, actor, actress). Each entry starts with selectedId -1 and a list of profile section
	 * keys in display order. getVoteList walks the entries in this order.
	 */
	private void setupCategoryInfo(){
		if(true == isSetupOk)return;
		isSetupOk = true;
		CategoryInfo info = new CategoryInfo();
		// 順番と選択したカテゴリを設定する
		info.setCategoryno(3);
		info.setCategory("ドラマ");
		info.setSelectedId(-1);
		ArrayList<String> profiles;
		profiles = new ArrayList<String>();
		profiles.add("photos");
		profiles.add("description");
		profiles.add("casting");
		profiles.add("staff");
		profiles.add("subtitle");
		profiles.add("moreinfo");
		profiles.add("subtitle");
		profiles.add("movies");
		profiles.add("goods");
		profiles.add("links");
		info.setProfiles(profiles);
		cateInfos.add(info);
		
		info = new CategoryInfo();
		info.setCategoryno(4);
		info.setCategory("アーティスト");
		info.setSelectedId(-1);
		profiles = new ArrayList<String>();
		profiles.add("photos");
		profiles.add("description");
		profiles.add("career");
		profiles.add("memberinfo");
		profiles.add("singleinfo");
		profiles.add("albuminfo");
		profiles.add("moreinfo");
		profiles.add("movies");
		profiles.add("goods");
		profiles.add("links");
		info.setProfiles(profiles);
		cateInfos.add(info);
		
		info = new CategoryInfo();
		info.setCategoryno(1);
		info.setCategory("俳優");
		info.setSelectedId(-1);
		profiles = new ArrayList<String>();
		profiles.add("photos");
		profiles.add("description");
		profiles.add("career");
		profiles.add("moreinfo");
		profiles.add("movies");
		profiles.add("goods");
		profiles.add("links");
		info.setProfiles(profiles);
		cateInfos.add(info);
		
		info = new CategoryInfo();
		info.setCategoryno(2);
		info.setCategory("女優");
		info.setSelectedId(-1);
		profiles = new ArrayList<String>();
		profiles.add("photos");
		profiles.add("description");
		profiles.add("career");
		profiles.add("moreinfo");
		profiles.add("movies");
		profiles.add("goods");
		profiles.add("links");
		info.setProfiles(profiles);
		cateInfos.add(info);
	
	}
	
	// ランキングが編集されたことをホーム画面に知らせる。
	public void refreshHomeRanking(){
		// Called from other views; does nothing if the home page has not been built yet.
		if(home_view != null){
			home_view.refreshAdapter();
		}
	}
	/**
	 * Drawers and buttons are set up before the login icon is chosen, because btn_login is only
	 * found in setupButtons. If the rules have not been accepted, the rule dialog is shown and the
	 * timed drawer sequence is not started here; otherwise the bottom buttons open and close again
	 * after two seconds.
	 */
	private void initView() {
		home_view = new KChartHome(this);
		initNavi();
		initRanking();
		setupButtons();
		if(UserManager.isLoggedIn())
		{
			btn_login.setImageResource(R.drawable.btn_navi_mypage);
		}
		else
		{
			btn_login.setImageResource(R.drawable.btn_navi_login);
		}
		
		home_view.initView(homeJson);
		published_ago = homeJson.getPublished_ago();
		changer.addView(home_view);
		changer.showNOANINext();
		if(!ProfileUtil.isRuleOK()){
			RuleDialog ruleDlg = new RuleDialog(this);
			ruleDlg.show();
		}else{
			closeSlideAfter2();
		}	
	}
	public void showProgress(){
		// The new dialog replaces any earlier one in dlg; removeProgress dismisses only the dialog
		// held there.
		dlg = StyledProgressDialog.show(main, "", "");
	}
	public void removeProgress(){
		try {
			// dlg is not cleared after dismissing, so a later call dismisses the same dialog
			// again; exceptions are printed, not thrown.
			if(dlg!=null){
				dlg.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private SlidingDrawer slide_menu;
	private SlidingDrawer slide_navi_btns;
	private ListView list_navi;
	private ListNaviAdapter list_navi_adapter;
	private ArrayList<Navi> navis;
	private SlidingDrawer slide_ranking;
	private ListView list_ranking;
	private ListNaviAdapter list_ranking_adapter;
	private ArrayList<Navi> rankings;
	private LinearLayout content_menu;
	private ImageView img_button_padding;
	
	@Override
	public void onDrawerOpened() {
		// The list takes the menu height minus the open button-bar height, and the padding image
		// takes the bar height. For example, 800 px content with a 120 px bottom_navi_height gives
		// a 680 px list and a 120 px spacer. getDimension returns pixels, truncated by the int
		// cast.
		int content_height = content_menu.getHeight();
		int button_padding = (int) getResources().getDimension(R.dimen.bottom_navi_height);
		int content_height_padded = content_height - button_padding;
		LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, content_height_padded);
		LinearLayout.LayoutParams mpaddingParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, button_padding);
		list_navi.setLayoutParams(mParam);
		img_button_padding.setLayoutParams(mpaddingParam);
	}
	@Override
	public void onDrawerClosed() {
		int content_height = content_menu.getHeight();
		// Same split as onDrawerOpened but using bottom_navi_height_closed, so the list grows when
		// the button bar closes.
		int button_padding = (int) getResources().getDimension(R.dimen.bottom_navi_height_closed);
		int content_height_padded = content_height - button_padding;
		LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, content_height_padded);
		LinearLayout.LayoutParams mpaddingParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, button_padding);
		list_navi.setLayoutParams(mParam);
		img_button_padding.setLayoutParams(mpaddingParam);
	}
	
	/**
	 * Builds the ten menu entries and their click handling. Dispatch is by each Navi's key, not by
	 * its position, so reordering the list keeps each entry's behaviour.
	 */
	private void initNavi() {
		slide_menu = (SlidingDrawer) findViewById(R.id.slide_menu);
		slide_navi_btns = (SlidingDrawer) findViewById(R.id.slide_navi_btns);
		slide_navi_btns.setOnDrawerOpenListener(this);
		slide_navi_btns.setOnDrawerCloseListener(this);
		list_navi = (ListView) findViewById(R.id.list_navi);
		content_menu = (LinearLayout) findViewById(R.id.content_menu);
		img_button_padding = (ImageView) findViewById(R.id.img_button_padding);
		navis = new ArrayList<Navi>();
		navis.add(new Navi("home", "HOME"));
		navis.add(new Navi("news", "News（ニュース一覧）"));
		navis.add(new Navi("ranking", "RANKING（カテゴリ一覧）"));
		navis.add(new Navi("about", "はじめての方（アプリの説明）"));
		navis.add(new Navi("regist", "新規会員登録"));
		navis.add(new Navi("password", "パスワード忘れ"));
		navis.add(new Navi("login", "マイページ（ログイン）"));
		navis.add(new Navi("rule", "利用規約"));
		navis.add(new Navi("privacy", "プライバシーポリシー"));
		navis.add(new Navi("qna", "Q&A・お問い合わせ"));
		list_navi_adapter = new ListNaviAdapter(this, navis);
		list_navi.setAdapter(list_navi_adapter);
		list_navi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ("about".equals(navis.get(position).getNavi()))
				{
					// Every page entry follows the same order: create the view, push it with
					// showNextView, then call initView once it is in the changer, close the menu
					// and drop the field. The field therefore holds the view only during this
					// call.
					addAboutView = new KChartAbout(KChartMain.this);
					changer.showNextView(addAboutView);
					addAboutView.initView();
					slide_menu.close();
					addAboutView = null;
				}
				else if ("news".equals(navis.get(position).getNavi()))
				{
					addNewsView = new KChartNews(KChartMain.this);
					changer.showNextView(addNewsView);
					addNewsView.initView();
					slide_menu.close();
					addNewsView = null;
				}
				else if ("rule".equals(navis.get(position).getNavi()))
				{
					addRuleView = new KChartRule(KChartMain.this);
					changer.showNextView(addRuleView);
					addRuleView.initView();
					slide_menu.close();
					addRuleView = null;
				}
				else if ("privacy".equals(navis.get(position).getNavi()))
				{
					addPrivacyView = new KChartPrivacy(KChartMain.this);
					changer.showNextView(addPrivacyView);
					addPrivacyView.initView();
					slide_menu.close();
					addPrivacyView = null;
				}
				else if ("qna".equals(navis.get(position).getNavi()))
				{
					addQnAView = new KChartQnA(KChartMain.this);
					changer.showNextView(addQnAView);
					addQnAView.initView();
					slide_menu.close();
					addQnAView = null;
				}
				else if ("home".equals(navis.get(position).getNavi()))
				{
					gotoHome();
					slide_menu.close();
				}
				else if ("ranking".equals(navis.get(position).getNavi()))
				{
					// This does not open a page; it swaps the main menu drawer for the ranking
					// drawer, animating both.
					slide_menu.animateClose();
					slide_ranking.animateOpen();
				}
				else if ("regist".equals(navis.get(position).getNavi()))
				{
					addRegisterView = new KChartRegister(KChartMain.this);
					changer.showNextView(addRegisterView);
					addRegisterView.initView();
					slide_menu.close();
					addRegisterView = null;
				}
				else if ("login".equals(navis.get(position).getNavi()))
				{
					// When logged out, the login dialog is shown instead of a page. The menu
					// closes in both cases.
					if(!UserManager.isLoggedIn())
					{
		    			LoginDialog dlg = new LoginDialog(KChartMain.this);
		    			dlg.show();
					}
					else
					{
						addMypageView = new KChartMypage(KChartMain.this);
						changer.showNextView(addMypageView);
						addMypageView.initView();
						addMypageView = null;
					}
					slide_menu.close();
				}
				else if ("password".equals(navis.get(position).getNavi()))
				{
					addPasswordView = new KChartPassword(KChartMain.this);
					changer.showNextView(addPasswordView);
					addPasswordView.initView();
					slide_menu.close();
					addPasswordView = null;
				}
			}
		});
	}
	
	/**
	 * Each of these is non-null only inside the click handler that creates it; it is set back to
	 * null right after initView.
	 */
	private KChartAbout addAboutView;
	private KChartNews addNewsView;
	private KChartRule addRuleView;
	private KChartRegister addRegisterView;
	private KChartMypage addMypageView;
	private KChartPassword addPasswordView;
	private KChartPrivacy addPrivacyView;
	private KChartQnA addQnAView;
	private KChartRanking addRankingView;
	/**
	 * The ranking list comes from homeJson.getNaviList(). Only entries whose key is "rank" open a
	 * KChartRanking, which receives that entry's category name and number; other entries do
	 * nothing on click.
	 */
	private void initRanking() {
		slide_ranking = (SlidingDrawer) findViewById(R.id.slide_ranking);
		list_ranking = (ListView) findViewById(R.id.list_ranking);
		rankings = homeJson.getNaviList();
		list_ranking_adapter = new ListNaviAdapter(this, rankings);
		list_ranking.setAdapter(list_ranking_adapter);
		list_ranking.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ("rank".equals(rankings.get(position).getNavi()))
				{
					addRankingView = new KChartRanking(KChartMain.this);
					changer.showNextView(addRankingView);
					addRankingView.initView(rankings.get(position).getCategory(), rankings.get(position).getCategoryno());
					slide_ranking.close();
					addRankingView = null;
				}
			}
		});
	}
	
	/**
	 * A current child that implements OnBackPressedListener takes over back completely. Otherwise
	 * the failed cast is swallowed and the changer steps back one view; the same happens if
	 * backView throws. super.onBackPressed is never called, so this method itself never finishes
	 * the activity.
	 */
	public void onBackPressed() {
		try{
			if(changer != null){
		    
				mBackListener = (OnBackPressedListener)(changer.getCurrentView());
				mBackListener.backView();
			    return;

			}
		}catch(Exception e){
			
		}
		changer.showPreviousView();
	}
	private ImageButton btn_home;
	private ImageButton btn_ranking;
	private ImageButton btn_menu;
	public ImageButton btn_login;
	private ImageButton btn_refresh;
	private ImageButton btn_camp;
	private void setupButtons() {
		btn_home = (ImageButton) findViewById(R.id.btn_home);
		btn_ranking = (ImageButton) findViewById(R.id.btn_ranking);
		btn_menu = (ImageButton) findViewById(R.id.btn_menu);
		btn_login = (ImageButton) findViewById(R.id.btn_login);
		btn_refresh = (ImageButton) findViewById(R.id.btn_refresh);
		btn_camp = (ImageButton) findViewById(R.id.btn_camp);
		// btn_camp is disabled, but it still gets the shared listener, whose switch has no case
		// for its id.
		btn_camp.setEnabled(false);
		btn_home.setOnClickListener(OnButtonClick);
		btn_ranking.setOnClickListener(OnButtonClick);
		btn_menu.setOnClickListener(OnButtonClick);
		btn_login.setOnClickListener(OnButtonClick);
		btn_refresh.setOnClickListener(OnButtonClick);
		btn_camp.setOnClickListener(OnButtonClick);
	}

	/**
	 * Removes every child from index 0 without animation until the changer is empty, then builds a
	 * new home page from the same homeJson read at startup and closes both drawers.
	 */
	public void gotoHome()
	{
		while(changer.getChildCount() != 0)
		{
			changer.removeViewNOANIAt(0);
		}
		home_view = new KChartHome(KChartMain.this);
		home_view.initView(homeJson);
		changer.addView(home_view);
		changer.showNOANINext();
		slide_ranking.close();
		slide_menu.close();
	}
	
	// _markViewまで戻り、それより上のViewを取り除く
	public void gotoMarkView()
	{
		// Walks down from the top child, removing each one until _markView is met; index 0 is
		// never checked or removed. With children [home, A, mark, B, C], C and B are removed and
		// index 2 is shown. If the mark is not found, everything above index 0 goes and index 0 is
		// shown.
		if(_markView == null)return;
		int viewIndex = 0;
		for(int i = changer.getChildCount(); i > 1; i--)
		{
			if(_markView.equals(changer.getChildAt(i - 1)))
			{
				viewIndex = i - 1;
				break;
			}
			changer.removeViewNOANIAt(i - 1);
		}
		changer.setDisplayedChild(viewIndex);
		// mListener follows the newly shown view only if it implements OnRefreshListener;
		// otherwise it keeps its previous value. _markView itself is not cleared.
		try {
			mListener = (OnRefreshListener)(changer.getCurrentView());
		} catch(ClassCastException e){
			
		}
	}
	
	private View.OnClickListener OnButtonClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
    		// For the ranking and menu cases, opening one drawer closes the other at once without
    		// animation, so only one of the two is open at a time.
    		switch (v.getId()) {
    		case R.id.btn_login:
    			if(UserManager.isLoggedIn())
    			{
    				addMypageView = new KChartMypage(KChartMain.this);
    				changer.showNextView(addMypageView);
    				addMypageView.initView();
    				addMypageView = null;
    			}
    			else
    			{
    				LoginDialog dlg = new LoginDialog(KChartMain.this);
    				dlg.show();
    			}
    			break;
    		case R.id.btn_home:
				gotoHome();
    			break;
    		case R.id.btn_ranking:
    			if(slide_ranking.isOpened()){
    				slide_ranking.animateClose();
    			} else{
    				slide_ranking.animateOpen();
    				if(slide_menu.isOpened()){
    					slide_menu.close();
    				}
    			}
    			break;
    		case R.id.btn_menu:
    			if(slide_menu.isOpened()){
    				slide_menu.animateClose();
    			} else{
    				slide_menu.animateOpen();
    				if(slide_ranking.isOpened()){
    					slide_ranking.close();
    				}
    			}
    			break;
    		case R.id.btn_refresh:
    			refreshInfo();
    			break;
    		default:
    			break;
    		}
		}
	};
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	            new DatePickerDialog.OnDateSetListener() {
	    public void onDateSet(DatePicker view, int year, 
	                          int monthOfYear, int dayOfMonth) {
	    	// The current view's class name is sent to analytics first. Only classes whose simple
	    	// name starts with "KChart" are searched for a public onDatePickerResult(int, int,
	    	// int), inherited ones included. getMethod throws NoSuchMethodException rather than
	    	// returning null, and the catch absorbs it along with any error from the invoked
	    	// method. monthOfYear is zero-based, as DatePicker supplies it.
	    	try{
				String className = changer.getCurrentView().getClass().getSimpleName();
				// GoogleAnalytics
				EasyTracker.getTracker().trackView(className);

				// Viewクラスの場合のみ確認
				if (className.startsWith("KChart")) {
					Class[] argTypes = new Class[] { int.class, int.class, int.class };
					Object[] args = new Object[] { year, monthOfYear, dayOfMonth };
					Method mFunc = changer.getCurrentView().getClass().getMethod(
							"onDatePickerResult", argTypes);
					// メソッドが存在していたら実行する
					if (mFunc != null) {
						mFunc.invoke(changer.getCurrentView(), args);
					}
				}
	    	} catch(Exception e){
	    		// どんな例外でもCrashだけは防ぐ
	    	}

	    }
	};
	
	
	private void refreshInfo(){
		// The refresh button works only when the current view implements OnRefreshListener;
		// otherwise the cast fails silently and nothing refreshes.
		try{
			mListener = (OnRefreshListener)(changer.getCurrentView());
			mListener.onRefresh();
		} catch(ClassCastException e){
			
		}
	}
	
	// GoogleAnalytics用のプロパティ
	private EasyTracker tracker;
	// UniversalImageLoaderのimageLoader
	public ImageLoader imageLoader;
	/**
	 * Static so page views can use the same display options without holding this activity.
	 */
	public static DisplayImageOptions options;
	// ユーザーフロー
	public String action;
	// リストのカテゴリ
	public ArrayList<Category> categories;
	// 写真一覧
	public ArrayList<Photo> photos;
	// 写真を選択
	public static final int SELECT_PHOTO = 100;
	// 下にスライド
	public static final int SLIDE_DOWN = 101;
	// 写真を撮って保存しているパス
	public String photoPath = "storage/sdcard0/Download/469c137754a1b_filename_1.jpeg";
	// 写真を撮影
	public static final int TAKE_PICTURE = 102;
	// ブランチ
	public static final int INTENT_BRANCH = 103;
	// 画像トリミング
	public static final int INTENT_CROP = 104;
	// 編集用プロフィール
	public Profile edit_profile;
	// gotoMarkViewで戻る先のView
	public View _markView = null;
	// 外部から処理を終了させられるView
	public OnRecycleListener recycleView = null;
	// 外部から処理を渡せるView
	OnRefreshListener mListener;
	// 選択した写真のUri
	public Uri selectedImageUri;

	/**
	 * The id for the managed date dialog, shared by showDateDialog and onCreateDialog.
	 */
	public static final int DATE_DIALOG_ID = 0;
	
	/**
	 * Assigned from R.id.roller in runApplication. Its displayed child is the current view that
	 * back, refresh, activity results and date picks are routed to.
	 */
	public ViewChanger changer = null;

	public interface OnSavedInstanceListener {
		void onSavedInstanceState(Bundle outState);
	}

	public interface OnCreateListener {
		void onCreate(Bundle savedInstanceState);
	}

	public interface OnRestoreInstanceListener {
		void onRestoreInstanceState(Bundle savedInstanceState);
	}

	/**
	 * Used by the refresh button through refreshInfo and kept up to date by gotoMarkView.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * An implementation replaces the default step back entirely, so it must navigate itself if it
	 * wants to leave.
	 */
	public interface OnBackPressedListener {
		void backView();
	}

	public interface OnActivityResultListener {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        ViewGroup viewGroup;
		try {
			// The current view must be both a ViewGroup and an OnActivityResultListener; if either
			// cast fails, the ClassCastException is caught and the result is not delivered to it.
			// Request codes such as SELECT_PHOTO, TAKE_PICTURE or INTENT_CROP reach the view
			// unchanged.
			viewGroup = (ViewGroup) (changer.getCurrentView());
			mResultListener = (OnActivityResultListener) (changer.getCurrentView());
			mResultListener.onActivityResult(requestCode, resultCode, data);
        } catch(ClassCastException ce) {}
	}
	
	/*
	 * 誕生日選択ダイアログを表示する
	 */
	public void showDateDialog(GregorianCalendar date){
		 // Activity.showDialog calls onCreateDialog only the first time an id is shown and reuses
		 // that dialog afterwards, so the starting date comes from the bornDate set before the
		 // first call.
		 bornDate = date;
		 showDialog(DATE_DIALOG_ID);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
	    // Any id other than DATE_DIALOG_ID returns null. In the fallback, month 0 is January, as
	    // in Calendar.
	    Dialog dialog = null;
	    switch(id) {
	    case DATE_DIALOG_ID:
	    	if(bornDate != null){
	    		dialog = new DatePickerDialog(
		                main,
		                mDateSetListener, 
		                bornDate.get(Calendar.YEAR), bornDate.get(Calendar.MONTH), bornDate.get(Calendar.DAY_OF_MONTH));
	    	} else{
	    		dialog = new DatePickerDialog(
		                main,
		                mDateSetListener, 
		                1980, 0, 1);
	    	}
	        break;
	    }
	    return dialog;
	}


	// とりあえず空にしておく
	public void checkEditProfile() {
	}
	
	// スライドメニューを全部閉じる
	public void closeSlide(){
		// Only open drawers are animated closed; closed ones are left alone.
		if (slide_navi_btns.isOpened()) {
			slide_navi_btns.animateClose();
		}
		if (slide_menu.isOpened()) {
			slide_menu.animateClose();
		}
		if (slide_ranking.isOpened()) {
			slide_ranking.animateClose();
		}
	}
	
	public void closeSlideAfter2(){
		if (!slide_navi_btns.isOpened()) {
			slide_navi_btns.animateOpen();
		}

		// The TimerTask runs on the Timer's own thread, so it only posts SLIDE_DOWN and closeSlide
		// runs on the handler's thread. slideTask is a single field and a TimerTask can be
		// scheduled only once, so a second call on the same instance throws IllegalStateException.
		Timer timer = new Timer();
		timer.schedule(slideTask, 2000);
	}
	TimerTask slideTask = new TimerTask() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(SLIDE_DOWN);
		}
	};
	/**
	 * Created without a Looper argument during construction of the activity, so it is bound to the
	 * thread that built the activity.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SLIDE_DOWN:
				closeSlide();
				break;
			default:
				break;
			}
		}
	};	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		String className;
		ArrayList<String> viewClass;
		View v;
		SparseArray<Parcelable> container;
		viewClass = new ArrayList<String>();
		// Each child's class name is recorded in stack order. Its state is saved into a fresh
		// array, and only the entry under view id 0 is kept. Children of the same class share one
		// key, so the last one's state wins while viewClasses still lists each of them.
		for(int i=0;i < changer.getChildCount();i++){
			v = changer.getChildAt(i);
			className = v.getClass().getName();
			viewClass.add(className);
			container = new SparseArray<Parcelable>();
			v.saveHierarchyState(container);
			if(container.size() > 0){
				outState.putParcelable(className, container.get(0));
			}
		}
		if(selectedImageUri != null){
			outState.putString("selectedImage", selectedImageUri.toString());
		}
		outState.putStringArrayList("viewClasses", viewClass);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		ArrayList<String> views = savedInstanceState.getStringArrayList("viewClasses");
		String selectedUriString;
		String viewName;
		selectedUriString = savedInstanceState.getString("selectedImage");
		if(selectedUriString != null){
			selectedImageUri = Uri.parse(selectedUriString);
		}
		Parcelable parcel;
		Class<?> viewClass;
		Constructor<?> ctor;
		ViewGroup viewGroup;
		SparseArray<Parcelable> container;
		for(int i=0;i < views.size();i++){
			viewName = views.get(i);
			parcel = savedInstanceState.getParcelable(viewName);
			if(parcel == null)continue;
			try {
				viewClass = Class.forName(viewName);
				ctor = viewClass.getConstructor(Context.class);
				viewGroup = (ViewGroup)ctor.newInstance(this);
				
				container = new SparseArray<Parcelable>();
				container.put(0, parcel);
				viewGroup.restoreHierarchyState(container);
				changer.addView(viewGroup);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		changer.setDisplayedChild(changer.getChildCount()-1);
	}
	
	/**
	 * updateUserState notifies every child in the changer that implements this, not just the
	 * current view.
	 */
	public interface OnUserStateChanged
	{
		public void onUserStateChanged(boolean is_logined);
	}
	
	public void updateUserState()
	{
		// The button icon is switched first; each child that fails the cast keeps listener null
		// and is skipped.
		if(UserManager.isLoggedIn())
		{
			btn_login.setImageResource(R.drawable.btn_navi_mypage);
		}
		else
		{
			btn_login.setImageResource(R.drawable.btn_navi_login);
		}
		for(int i = 0; i < changer.getChildCount(); i++)
		{
			View v = changer.getChildAt(i);
			OnUserStateChanged listener = null;
			try {
				listener = (OnUserStateChanged)v;
			}catch(ClassCastException c){
				
			}

			if(listener != null)
			{
				listener.onUserStateChanged(UserManager.isLoggedIn());
			}
		}
	}

	
    /**
     * Builds one Vote per cateInfos entry, in that list's order, with values looked up in
     * ProfileUtil by category number and hide set to false. It returns an empty list if
     * setupCategoryInfo has not run yet in this process.
     */
    public static ArrayList<Vote> getVoteList(){
    	ArrayList<Vote> voteList = new ArrayList<Vote>();
    	Vote vote;
    	for(CategoryInfo cate: cateInfos){
    		vote = new Vote();
    		vote.setId(ProfileUtil.getCategoryDataId(cate.getCategoryno()));
    		vote.setCategoryno(cate.getCategoryno());
    		vote.setRank(ProfileUtil.getCategoryDataRank(cate.getCategoryno()));
    		vote.setCategory(cate.getCategory());
    		vote.setTitle(ProfileUtil.getCategoryDataTitle(cate.getCategoryno()));
    		vote.setSelected(ProfileUtil.isCategoryDataCheck(cate.getCategoryno(), ProfileUtil.getCategoryDataId(cate.getCategoryno())));
    		vote.setHide(false);
    		voteList.add(vote);
    	}
    	return voteList;
    }
}
