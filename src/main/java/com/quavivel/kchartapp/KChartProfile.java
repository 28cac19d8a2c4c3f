/*
 * Shows one ranked entry's profile as a scrolling list: a header with names, category, a photo
 * strip and description; expandable sections picked by the entry's category; and a footer with
 * rank, trend icon, a check toggle and action buttons. The constructor inflates the layout, header
 * and footer and wires the clicks. initView with arguments stores the entry and calls setupViews,
 * which rebuilds the section list and adapter and fills the header and footer. onRefresh redraws
 * with the current data, then fetches the profile again and redraws with the reply. Buttons push
 * further screens through KChartMain's changer, and view state survives through the nested
 * SavedState parcel.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavivel.kchartapp.adapter.GalleryPhotoAdapter;
import com.quavivel.kchartapp.adapter.ListProfileExpandableAdapter;
import com.quavivel.kchartapp.beans.CategoryInfo;
import com.quavivel.kchartapp.beans.ChildInfo;
import com.quavivel.kchartapp.beans.Link;
import com.quavivel.kchartapp.beans.Movie;
import com.quavivel.kchartapp.beans.Photo;
import com.quavivel.kchartapp.beans.Profile;
import com.quavivel.kchartapp.beans.ProfileObject;
import com.quavivel.kchartapp.json.ProfileJson;
import com.quavivel.kchartapp.ui.CustomHorizontalScrollView;
import com.quavivel.kchartapp.ui.ResizableImageView;
import com.quavivel.kchartapp.ui.WebViewActivity;
import com.quavivel.kchartapp.ui.viewsegment.OnRecycleListener;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.ProfileUtil;
import com.quavivel.kchartapp.util.StyledProgressDialog;
import com.quavivel.kchartapp.util.UserManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONException;

public class KChartProfile extends LinearLayout implements View.OnClickListener,
        KChartMain.OnRefreshListener, KChartMain.OnUserStateChanged,
        KChartMain.OnBackPressedListener, OnRecycleListener
{
	public static final String TAG = "KChart";
	/**
	 * Kind codes handed to each ChildInfo. COL_INFO is shared by every plain text section
	 * (casting, staff, subtitle and the info sections).
	 */
	public static int COL_CAREER = 0;
	public static int COL_INFO = 1;
	public static int COL_MOVIE = 3;
	public static int COL_GOODS = 4;
	public static int COL_LINK = 5;
	public static int COL_RANK_GRAPH = 6;
	public static int COL_VOTE_GRAPH = 7;

	/**
	 * Screens pushed by the buttons. Each is held only while it is shown and initialised, then set
	 * back to null.
	 */
	private KChartEditStep1 addEditStep1View;
	private KChartVote addVoteView;
	private KChartRanking addRankingView;
	private KChartEditPhotoStep addEditPhotoStepView;
	private KChartPhotoList addPhotoListView;

	private KChartMain main;
	private Context mContext;

	private ListProfileExpandableAdapter list_profile_adapter;
	private GalleryPhotoAdapter gallery_photo_adapter;
	private ProfileObject profileObject;
	private ProfileJson profileJson;
	/**
	 * Entry id, used in the refresh request path and as the key for the check toggle's stored
	 * state.
	 */
	private int id;
	/**
	 * Rank shown in the footer. A value of 1 shows an image in place of the number.
	 */
	private int rank;
	private int categoryno;
	/**
	 * Trend of the rank. "up" and "down" pick their icons, and any other value, null included,
	 * shows the equal icon.
	 */
	private String condition;
	/**
	 * Check toggle state, loaded from ProfileUtil in setupViews and flipped by chk_item clicks.
	 */
	private boolean isSelected = true;
	private Button btn_back, btn_vote, btn_edit, btn_gallery, btn_regist_star,
	        btn_search;
	private ExpandableListView list_profile;
	LayoutInflater inflater;
	View header, footer;
	private TextView txt_name;
	private TextView txt_name_ka;
	private TextView txt_category;
	private Gallery gallery_photo;
	private EditText edit_search;
	private CustomHorizontalScrollView gallery_scroll_view;
	/**
	 * The five fixed photo slots. Slot i always shows photo i, and its tag holds i for onClick.
	 */
	ResizableImageView[] images;
	private TextView txt_describe;
	private LinearLayout line_a_txt_name_ka, layout_photo;

	private TextView txt_rank, txt_content;
	private ImageView img_rank, img_rank_updown, chk_item;

	public KChartProfile(Context context) {
		super(context);
		mContext = context;
		main = KChartMain.getInstance();
		
		inflater = (LayoutInflater) getContext().getSystemService(
		        Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this as parent and attached, so the layout's views can be found with
		// findViewById on this view.
		inflater.inflate(R.layout.layout_profile, this, true);
		
		// Header and footer are inflated without a parent, because they are handed to the list
		// below as its header and footer views.
		header = inflater.inflate(R.layout.layout_profile_header, null);
		footer = inflater.inflate(R.layout.layout_profile_footer, null);

		// Must come after the header and footer are inflated, since most buttons are looked up
		// inside them.
		setupButtons();

		txt_name = (TextView) header.findViewById(R.id.txt_name);
		txt_name_ka = (TextView) header.findViewById(R.id.txt_name_ka);
		txt_category = (TextView) header.findViewById(R.id.txt_category);
		gallery_photo = (Gallery) header.findViewById(R.id.gallery_photo);
		edit_search = (EditText) footer.findViewById(R.id.edit_search);
		
		gallery_scroll_view = (CustomHorizontalScrollView) header
		        .findViewById(R.id.gallery_scroll_view);
		View gall = inflater.inflate(R.layout.layout_photo_array, null);
		
		ResizableImageView img1 = (ResizableImageView) gall
		        .findViewById(R.id.photo1);
		ResizableImageView img2 = (ResizableImageView) gall
		        .findViewById(R.id.photo2);
		ResizableImageView img3 = (ResizableImageView) gall
		        .findViewById(R.id.photo3);
		ResizableImageView img4 = (ResizableImageView) gall
		        .findViewById(R.id.photo4);
		ResizableImageView img5 = (ResizableImageView) gall
		        .findViewById(R.id.photo5);
		
		// Only five slots exist, so at most five photos appear in the strip whatever the photo
		// count.
		images = new ResizableImageView[] { img1, img2, img3, img4, img5 };

		gallery_scroll_view.addView(gall);
		// Tags 0 to 4 are read back by onClick as the index into the profile's photo list.
		img1.setTag(0);
		img2.setTag(1);
		img3.setTag(2);
		img4.setTag(3);
		img5.setTag(4);
		
		img1.setOnClickListener(KChartProfile.this);
		img2.setOnClickListener(KChartProfile.this);
		img3.setOnClickListener(KChartProfile.this);
		img4.setOnClickListener(KChartProfile.this);
		img5.setOnClickListener(KChartProfile.this);

		txt_describe = (TextView) header.findViewById(R.id.txt_describe);
		line_a_txt_name_ka = (LinearLayout) header
		        .findViewById(R.id.line_a_txt_name_ka);
		layout_photo = (LinearLayout) header.findViewById(R.id.layout_photo);

		txt_rank = (TextView) footer.findViewById(R.id.txt_rank);
		img_rank = (ImageView) footer.findViewById(R.id.img_rank);
		img_rank_updown = (ImageView) footer.findViewById(R.id.img_rank_updown);
		txt_content = (TextView) footer.findViewById(R.id.txt_content);

		chk_item = (ImageView) footer.findViewById(R.id.chk_item);

		list_profile = (ExpandableListView) findViewById(R.id.list_profile);

		// Header and footer are attached here, before any adapter is set. setupViews sets the
		// adapter later.
		list_profile.addHeaderView(header);
		list_profile.addFooterView(footer);

		gallery_scroll_view.setParent(list_profile);
		list_profile.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
			        int groupPosition, int childPosition, long id) {
				// groupPosition indexes the same child info list the adapter was built from. For
				// movies, links and goods, childPosition indexes the matching list in the profile,
				// whose size became that group's child count.
				ChildInfo childInfo = profileObject.getChildInfos().get(
				        groupPosition);
				if ("movies".equals(childInfo.getName())
				        && childInfo.getChildCount() > 0) {
					// A movie opens as an ACTION_VIEW intent on its URL. Any exception from
					// building or starting the intent is dropped, so the click then does nothing.
					try {
						main.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						        .parse(profileJson.getProfile().getMovies()
						                .get(childPosition).getUrl())));
					} catch (Exception e) {
					}
				} else if ("links".equals(childInfo.getName())
				        && childInfo.getChildCount() > 0) {
					Intent i = new Intent(main, WebViewActivity.class);
					Bundle b = new Bundle();
					b.putString("title", mContext.getResources().getString(
					        R.string.PROFILE_LINKS));
					b.putString("url", profileJson.getProfile().getLinks()
					        .get(childPosition).getUrl());
					i.putExtras(b);
					main.startActivity(i);
				} else if ("goods".equals(childInfo.getName())
				        && childInfo.getChildCount() > 0) {
					// The whole goods list goes along with the tapped index, so the goods screen
					// can start at that item.
					Intent itGoods = new Intent(main,
					        KChartProfileGoods.class);
					itGoods.putExtra("goodsList", profileJson.getProfile()
					        .getGoods());
					itGoods.putExtra("position", childPosition);
					main.startActivity(itGoods);
					main.overridePendingTransition(R.anim.push_left_in,
					        R.anim.push_left_out);

				}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});

		// Created once and reused. setupViews empties its child list before each rebuild.
		profileObject = new ProfileObject();
	}

	@Override
	public void onClick(View v) {
		// The tag is the slot index set in the constructor. A hidden slot can't be clicked, so the
		// index always names a photo that exists. For example, tapping the third slot opens the
		// photo screen at position 2.
		int position = Integer.parseInt(v.getTag().toString());
		Intent itPhoto = new Intent(main, KChartProfilePhoto.class);
		itPhoto.putExtra("photoList", profileJson.getProfile().getPhotos());
		itPhoto.putExtra("position", position);
		main.startActivity(itPhoto);
		main.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Used after state restore. It relies on id, rank, condition, categoryno and profileJson
	 * already being set, and it leaves _markView unchanged.
	 */
	public void initView() {
		setupViews();
		// Called after setupViews so that the adapter it notifies already exists.
		updateUserState();
		this.setId(1000);
	}
	
	public void initView(int id, int rank, String condition,
	        int categoryno, ProfileJson profileJson) {
		this.id = id;
		this.rank = rank;
		this.condition = condition;
		this.profileJson = profileJson;
		this.categoryno = categoryno;
		// Marks this as the view the edit flows return to, each time it is shown; backView clears it.
		main._markView = this;
		setupViews();
		updateUserState();
		this.setId(1000);
	}

	@Override
	public void recycle() {
		for (ResizableImageView imageView : images) {
			// Hidden slots hold no image and are skipped. The drawable is cleared before the
			// bitmap is recycled so the view never draws a recycled bitmap.
			if (!(imageView.getDrawable() instanceof BitmapDrawable)) continue;
			Bitmap oldBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
			imageView.setImageDrawable(null);
			oldBitmap.recycle();
		}
	}

	@Override
	public void backView() {
		// Unlike the back button's handler, this clears the return mark and recycles bitmaps, both
		// KChartMain's and this view's photo slots. It does so after the previous view is shown.
		KChartMain main = KChartMain.getInstance();
		main._markView = null;
		main.refreshHomeRanking();
		main.changer.showPreviousView();
		main.recycleBitmap();
		recycle();
	}

	private void setupViews() {

		// Emptying the list first keeps repeated calls, such as refreshes, from adding the same
		// groups twice.
		profileObject.getChildInfos().removeAll(
		        profileObject.getChildInfos());

		// Finds the category whose name equals the profile's category name. If none matches,
		// catInfo stays null and nothing below runs, so the adapter, header and footer keep what
		// they showed before.
		CategoryInfo catInfo = null;
		for (CategoryInfo candidate : KChartMain.cateInfos) {
			if (candidate.getCategory().equals(
			        profileJson.getProfile().getCategory().getCategory())) {
				catInfo = candidate;
				break;
			}
		}

		if (catInfo != null) {
			// Groups appear in the order they are added. For a category listing career, movies and
			// links, the groups are career, rank_graph, vote_graph, movies and links. Text
			// sections get one child row each.
			if (catInfo.getProfiles().contains("career")) {
				profileObject.getChildInfos().add(
				        new ChildInfo("career", R.string.PROFILE_CAREER,
				                COL_CAREER, 1));
			}
			if (catInfo.getProfiles().contains("casting")) {
				profileObject.getChildInfos().add(
				        new ChildInfo("casting", R.string.PROFILE_CASTING,
				                COL_INFO, 1));
			}
			if (catInfo.getProfiles().contains("staff")) {
				profileObject.getChildInfos().add(
				        new ChildInfo("staff", R.string.PROFILE_STAFF, COL_INFO,
				                1));
			}
			if (catInfo.getProfiles().contains("subtitle")) {
				profileObject.getChildInfos().add(
				        new ChildInfo("subtitle", R.string.PROFILE_SUBTITLE,
				                COL_INFO, 1));
			}
			if (catInfo.getProfiles().contains("memberinfo")) {
				profileObject
				        .getChildInfos()
				        .add(new ChildInfo("memberinfo",
				                R.string.PROFILE_MEMBER_INFO, COL_INFO, 1));
			}
			if (catInfo.getProfiles().contains("singleinfo")) {
				profileObject
				        .getChildInfos()
				        .add(new ChildInfo("singleinfo",
				                R.string.PROFILE_SINGLE_INFO, COL_INFO, 1));
			}
			if (catInfo.getProfiles().contains("albuminfo")) {
				profileObject
				        .getChildInfos()
				        .add(new ChildInfo("albuminfo",
				                R.string.PROFILE_ALBUM_INFO, COL_INFO, 1));
			}
			if (catInfo.getProfiles().contains("moreinfo")) {
				profileObject
				        .getChildInfos()
				        .add(new ChildInfo("moreinfo",
				                R.string.PROFILE_MORE_INFO, COL_INFO, 1));
			}
			// The rank and vote graphs are added for every matched category, whatever its profile
			// list says. Each graph is drawn in its group row, so it has no child rows.
			profileObject
			        .getChildInfos()
			        .add(new ChildInfo("rank_graph",
			                R.string.PROFILE_RANK_GRAPH, COL_RANK_GRAPH, 0));
			profileObject
			        .getChildInfos()
			        .add(new ChildInfo("vote_graph",
			                R.string.PROFILE_VOTE_GRAPH, COL_VOTE_GRAPH, 0));
			// Movies, goods and links get one child row per item in the profile's list. An empty
			// list gives a group with no rows, and the click handler then ignores it.
			if (catInfo.getProfiles().contains("movies")) {
				profileObject
				        .getChildInfos()
				        .add(new ChildInfo("movies", R.string.PROFILE_MOVIES,
				                COL_MOVIE, profileJson.getProfile()
				                        .getMovies().size()));
			}
			if (catInfo.getProfiles().contains("goods")) {
				profileObject
				        .getChildInfos()
				        .add(new ChildInfo("goods", R.string.PROFILE_GOODS,
				                COL_GOODS, profileJson.getProfile().getGoods()
				                        .size()));
			}
			if (catInfo.getProfiles().contains("links")) {
				profileObject
				        .getChildInfos()
				        .add(new ChildInfo("links", R.string.PROFILE_LINKS,
				                COL_LINK, profileJson.getProfile().getLinks()
				                        .size()));
			}
			// A new adapter is built on every call, so it always reflects the freshly rebuilt
			// group list.
			list_profile_adapter = new ListProfileExpandableAdapter(mContext,
			        profileJson, profileObject);
			list_profile.setAdapter(list_profile_adapter);

			// Values that fail CommonUtil.checkNull are not written, so the view keeps whatever
			// text it had.
			if (!CommonUtil.checkNull(profileJson.getProfile().getTitle())) {
				txt_name.setText(profileJson.getProfile().getTitle());
			}
			if (profileJson.getProfile().getCategory() != null) {
				txt_category.setText(profileJson.getProfile().getCategory()
				        .getCategory());
			}
			// With no value, both the text and its surrounding line are hidden.
			if (!CommonUtil.checkNull(profileJson.getProfile().getName_ka())) {
				txt_name_ka.setText(profileJson.getProfile().getName_ka());
			} else {
				txt_name_ka.setVisibility(View.GONE);
				line_a_txt_name_ka.setVisibility(View.GONE);
			}
			// Worked case: with 3 photos, slots 0 to 2 are shown if their image value passes
			// checkNull, and slots 3 and 4 are hidden. With 0 photos the whole strip is hidden.
			if (catInfo.getProfiles().contains("photos")) {
				final int photoSize = profileJson.getProfile().getPhotos()
				        .size();
				final ArrayList<Photo> photos = profileJson.getProfile()
				        .getPhotos();
				if (photoSize > 0) {
					gallery_scroll_view.setVisibility(View.VISIBLE);
					for (int i = 0; i < images.length; i++) {
						ResizableImageView iv = images[i];
						if (photoSize <= i) {
							iv.setVisibility(View.GONE);
						} else {
							if (!CommonUtil.checkNull(photos.get(i)
							        .getImage())) {
								iv.setVisibility(View.VISIBLE);
								// The medium image is requested first with a listener that sets
								// the loaded bitmap on the slot. The full image is then requested
								// for the same slot.
								KChartMain
								        .getInstance()
								        .imageLoader
								        .displayImage(
								                photos.get(i).getMediumImage(),
								                iv,
								                KChartMain.options,
								                new ImageLoadingListener() {

									                @Override
									                public void onLoadingStarted(
									                        String imageUri,
									                        View view) {
									                }

									                @Override
									                public void onLoadingFailed(
									                        String imageUri,
									                        View view,
									                        FailReason failReason) {
									                }

									                @Override
									                public void onLoadingComplete(
									                        String imageUri,
									                        View view,
									                        Bitmap loadedImage) {
										                ((ImageView) view)
										                        .setImageBitmap(loadedImage);
									                }

									                @Override
									                public void onLoadingCancelled(
									                        String imageUri,
									                        View view) {

									                }
								                });
								KChartMain
								        .getInstance()
								        .imageLoader
								        .displayImage(photos.get(i).getImage(),
								                iv, KChartMain.options);
							} else {
								iv.setVisibility(View.GONE);
							}
						}
					}
				} else {
					gallery_scroll_view.setVisibility(View.GONE);
				}
			} else {
				// When the category has no photos, the Gallery widget is hidden. The scroll strip
				// keeps its current visibility.
				gallery_photo.setVisibility(View.GONE);
			}
			if (catInfo.getProfiles().contains("description")) {
				txt_describe.setText(profileJson.getProfile().getDescription());
			} else {
				txt_describe.setVisibility(View.GONE);
			}
			// The stored check state is per category and entry id.
			isSelected = ProfileUtil.isCategoryDataCheck(categoryno, id);
			// When the category's stored value equals CommonUtil.now(), the toggle is hidden. The
			// listener below is still attached.
			if (CommonUtil.now().equals(
			        ProfileUtil.getCategoryData(categoryno))) {
				chk_item.setVisibility(View.GONE);
			} else {
				if (isSelected) {
					chk_item.setImageResource(R.drawable.radio_on);
				} else {
					chk_item.setImageResource(R.drawable.radio_off);
				}
			}
			// Replaced on each setupViews. Every flip is saved together with the rank and title,
			// not only the on state.
			chk_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isSelected = !isSelected;
					if (isSelected) {
						chk_item.setImageResource(R.drawable.radio_on);
					} else {
						chk_item.setImageResource(R.drawable.radio_off);
					}

					ProfileUtil.setCategoryDataCheck(isSelected, categoryno,
					        id, rank, profileJson.getProfile().getTitle());
				}
			});

			// INVISIBLE, unlike GONE, keeps each view's space, so the footer layout doesn't shift
			// between rank 1 and other ranks.
			if (rank == 1) {
				txt_rank.setVisibility(View.INVISIBLE);
				img_rank.setVisibility(View.VISIBLE);
			} else {
				txt_rank.setVisibility(View.VISIBLE);
				txt_rank.setText(String.valueOf(rank));
				img_rank.setVisibility(View.INVISIBLE);
			}
			// The constant comes first in the comparison, so a null condition falls through to the
			// equal icon without an exception.
			if ("up".equals(condition)) {
				img_rank_updown.setImageResource(R.drawable.updown_icon_up);
			} else if ("down".equals(condition)) {
				img_rank_updown.setImageResource(R.drawable.updown_icon_down);
			} else {
				img_rank_updown.setImageResource(R.drawable.updown_icon_equal);
			}

			txt_content.setText(profileJson.getProfile().getTitle());
		}
	}

	private void setupButtons()
	{
		// The back button lives in the main layout. Edit and gallery are in the header, and vote,
		// register and search are in the footer.
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_vote = (Button) footer.findViewById(R.id.btn_vote);
		btn_regist_star = (Button) footer.findViewById(R.id.btn_regist_star);
		btn_edit = (Button) header.findViewById(R.id.btn_edit);
		btn_gallery = (Button) header.findViewById(R.id.btn_gallery);
		btn_search = (Button) footer.findViewById(R.id.btn_search);

		// OnButtonClick is declared further down, but field initialisers run before the
		// constructor body, so it is set by the time this runs.
		btn_back.setOnClickListener(OnButtonClick);
		btn_vote.setOnClickListener(OnButtonClick);
		btn_edit.setOnClickListener(OnButtonClick);
		btn_gallery.setOnClickListener(OnButtonClick);
		btn_regist_star.setOnClickListener(OnButtonClick);
		btn_search.setOnClickListener(OnButtonClick);
	}

	private OnClickListener OnButtonClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			KChartMain main = KChartMain.getInstance();
			switch (v.getId()) {
			// Goes back without clearing _markView or recycling bitmaps, unlike backView.
			case R.id.btn_back:
				main.refreshHomeRanking();
				main.changer.showPreviousView();
				break;
			case R.id.btn_vote:
				addVoteView = new KChartVote(mContext);
				// Each new screen is shown first and initialised afterwards. The field is then
				// nulled so this view keeps no reference to it.
				main.changer.showNextView(addVoteView);
				addVoteView.initView();

				addVoteView = null;
				break;
			case R.id.btn_edit:
				addEditPhotoStepView = new KChartEditPhotoStep(mContext);
				KChartMain.getInstance().changer
				        .showNextView(addEditPhotoStepView);
				addEditPhotoStepView.initView(profileJson.getProfile()
				        .getCategory(), profileJson.getProfile().getId());
				addEditPhotoStepView = null;
				break;
			case R.id.btn_regist_star:
				addEditStep1View = new KChartEditStep1(mContext);
				KChartMain.getInstance().changer.showNextView(addEditStep1View);
				addEditStep1View.initView();

				addEditStep1View = null;
				break;
			case R.id.btn_gallery:
				addPhotoListView = new KChartPhotoList(mContext);
				main.changer.showNextView(addPhotoListView);
				// Editing is allowed for any can_edit value other than exactly "false", null
				// included.
				addPhotoListView.initView(profileJson.getProfile().getPhotos(),
				        profileJson.getProfile().getCategory(), profileJson
				                .getProfile().getId(), !"false".equals( profileJson.getProfile().getCan_edit()));
				addPhotoListView = null;
				main.recycleBitmap();
				break;
			case R.id.btn_search:
				// Searching only opens the ranking screen when CommonUtil.isAnyString accepts the
				// typed text. Otherwise the click does nothing.
				if (CommonUtil.isAnyString(edit_search.getText()
				        .toString())) {
					addRankingView = new KChartRanking(mContext);
					KChartMain.getInstance().changer
					        .showNextView(addRankingView);
					addRankingView.initView(edit_search.getText().toString());

					addRankingView = null;
				}
				break;
			}
		}
	};

	public void updateUserState() {
		if (!UserManager.isLoggedIn()) {
			// Both branches set the two buttons' enabled state to the login state. They differ
			// only in opacity.
			btn_regist_star.setEnabled(UserManager.isLoggedIn());
			btn_edit.setEnabled(UserManager.isLoggedIn());
			
			float alpha = 0.3f;
			// An animation whose start and end alpha are equal, with fill-after, holds the buttons
			// at that opacity once it ends: 0.3 when logged out, 1.0 when logged in.
			AlphaAnimation alphaUp = new AlphaAnimation(alpha, alpha);
			alphaUp.setFillAfter(true);
			btn_regist_star.startAnimation(alphaUp);
			btn_edit.startAnimation(alphaUp);
		} else {
			btn_regist_star.setEnabled(UserManager.isLoggedIn());
			btn_edit.setEnabled(UserManager.isLoggedIn());
			
			float alpha = 1.0f;
			AlphaAnimation alphaUp = new AlphaAnimation(alpha, alpha);
			alphaUp.setFillAfter(true);
			btn_regist_star.startAnimation(alphaUp);
			btn_edit.startAnimation(alphaUp);
		}
		// The adapter is null until setupViews first finds a category. After that, the list
		// redraws with the new login state.
		if (list_profile_adapter != null) {
			list_profile_adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onUserStateChanged(boolean loggedIn) {
		updateUserState();
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray container) {
		// Saves this view's state under key 0 whatever its id. Because the default method is not
		// called, child views save nothing of their own.
		container.put(0, onSaveInstanceState());
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray container) {
		// Reads back key 0. If nothing was saved there, null reaches onRestoreInstanceState and
		// takes its non-SavedState path.
		Parcelable state = (Parcelable) container.get(0);
		onRestoreInstanceState(state);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);

		ss.id = id;
		ss.rank = rank;
		ss.condition = condition;
		ss.categoryno = categoryno;
		// Requires profileJson to be set, which only the argument form of initView and restore do.
		ss.profile = profileJson.getProfile();

		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		id = ss.id;
		rank = ss.rank;
		condition = ss.condition;
		categoryno = ss.categoryno;
		// The profile is wrapped in a new ProfileJson, and the no-argument initView then redraws
		// from the restored fields.
		profileJson = new ProfileJson(ss.profile);

		this.initView();
	}

	/**
	 * Parcel form of the entry fields plus the profile, layered on the superclass's own saved
	 * state.
	 */
	static class SavedState extends BaseSavedState {
		Profile profile;
		int id;
		int rank;
		String condition;
		int categoryno;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			// Fields must be read in the same order writeToParcel writes them: id, rank,
			// condition, categoryno, then profile.
			id = in.readInt();
			rank = in.readInt();
			condition = in.readString();
			categoryno = in.readInt();
			// The profile is read with its own class's loader so that its Parcelable type can be
			// found.
			profile = in.readParcelable(Profile.class
			        .getClassLoader());
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(id);
			out.writeInt(rank);
			out.writeString(condition);
			out.writeInt(categoryno);
			out.writeParcelable(profile, 0);
		}

		/**
		 * The Parcelable mechanism uses this to rebuild saved states and arrays of them from a
		 * Parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	@Override
	public void onRefresh() {
		// Redraws at once with the current data, so the screen is filled while the request is
		// running.
		this.initView(id, rank, condition, categoryno, profileJson);
		// The dialog is stored on KChartMain so that both callbacks can find and dismiss it.
		KChartMain.getInstance().dlg = StyledProgressDialog.show(KChartMain.getInstance(), "", "");

		KChartAPIClient.get("/api/v1/profile/" + id + "/", null,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String json_string) {
                        try {
                        	// The dialog is dismissed before parsing, so it closes even when the
                        	// reply fails to parse. In that case the view keeps its earlier data.
                        	if (KChartMain.getInstance().dlg != null
                                    && KChartMain.getInstance().dlg.isShowing()) {
                                KChartMain.getInstance().dlg.dismiss();
                            }
                        	
                            ProfileJson new_profileJson = KChartAPIClient.getProfileJson(json_string);
                            // The id, rank, trend and category are kept, and only the profile data
                            // is replaced.
                            KChartProfile.this.initView(id, rank, condition, categoryno, new_profileJson);
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String json_string) {
                        // On failure only the dialog is closed. The view keeps the data drawn
                        // before the request.
                        if (KChartMain.getInstance().dlg != null
                                && KChartMain.getInstance().dlg.isShowing()) {
                            KChartMain.getInstance().dlg.dismiss();
                        }
                    }
                });
	}
}
