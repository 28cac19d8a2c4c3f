/*
 * Shows a paged list of movies for one profile id inside KChartMain's view stack. The constructor
 * inflates the layout and separate header and footer views, then wires row clicks and buttons.
 * initView stores the category, id and canEdit, refreshes the edit button and fetches the first
 * page from the movie API. Each response replaces movieJson. Its meta next link is the URL
 * onMoreClick requests to append the following page to the same movies list the adapter holds. The
 * footer's More row is hidden once that link is null or the text "null", and onUserStateChanged
 * re-runs the edit-button check.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavivel.kchartapp.adapter.ListMovieAdapter;
import com.quavivel.kchartapp.beans.Category;
import com.quavivel.kchartapp.beans.Movie;
import com.quavivel.kchartapp.json.MovieJson;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.StyledProgressDialog;
import com.quavivel.kchartapp.util.UserManager;

import java.util.ArrayList;

import org.json.JSONException;

public class KChartMovieList extends LinearLayout implements
		KChartMain.OnUserStateChanged {
	private KChartMain main;
	private Context mContext;
	private KChartPersonal addPersonalView = null;
	private KChartEditMovieStep addEditStep4View;
	/**
	 * Holds the last page response, and onMoreClick requests its next link, so it must be set by
	 * initView's response before More is used.
	 */
	private MovieJson movieJson;
	/**
	 * Backing list shared with the adapter: initView replaces it on each load, while onMoreClick
	 * appends to it in place so notifyDataSetChanged picks up the new rows.
	 */
	private ArrayList<Movie> movies;

	private ListView list_movie;

	private Button btn_back;
	private Button btn_personal;
	private RelativeLayout btn_more;
	private Button btn_edit;

	/**
	 * Set only by initView; until then it is false, so the edit button starts disabled when
	 * setupButtons runs in the constructor.
	 */
	private boolean canEdit = false;

	private LayoutInflater inflater;

	private View headerView, footerView;

	private ListMovieAdapter adapter;

	private Category category;
	private String id;

	public KChartMovieList(Context context) {
		super(context);

		mContext = context;
		movies = new ArrayList<Movie>();

		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_movielist, this, true);
		// Header and footer are inflated without a parent so they can be attached to the ListView
		// later, in initView's success path; the footer holds the edit and More buttons.
		headerView = inflater.inflate(
				R.layout.layout_movielist_header, null);
		footerView = inflater.inflate(
				R.layout.layout_movielist_footer, null);

		list_movie = (ListView) findViewById(R.id.list_movie);
		list_movie.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click counts as the More footer only when the position matches the adapter's
				// count minus one and the clicked view carries the btn_more id; other rows open a
				// movie.
				if (adapter.getCount() == position + 1
						&& view.getId() == R.id.btn_more) {// footer
					onMoreClick();
				} else if (adapter.getCount() >= position) {
					// start browser
					try {
						// The header takes list position 0, so movie rows are offset by one:
						// position 3 opens movies.get(2). Any exception thrown while building or
						// starting the intent is caught and ignored.
						main.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(movies.get(position - 1).getUrl())));
					} catch (Exception e) {

					}
				}
			}
		});

		// setupButtons looks up views in footerView, so it must run after the footer is inflated
		// above.
		setupButtons();
	}

	public void initView(ArrayList<Movie> movie_array, Category category,
			String id, boolean canEdit) {
		// main is only assigned here, so the row click handler depends on initView having run.
		main = KChartMain.getInstance();

		this.canEdit = canEdit;
		this.category = category;
		this.id = id;

		
		// Runs after canEdit is stored, replacing the state setupButtons set in the constructor
		// while canEdit was still false.
		updateUserState();

		// The progress dialog is kept on KChartMain's shared field so the response handler can
		// dismiss it.
		KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext, "",
				"");

		// The id is appended to the query as given, e.g. id 42 requests
		// /api/v1/movie/?format=json&profile=42.
		KChartAPIClient.get("/api/v1/movie/?format=json&profile=" + id, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String json_string) {
						try {
							movieJson = KChartAPIClient
									.getMovieJson(json_string);

							if (KChartMain.getInstance().dlg != null
									&& KChartMain.getInstance().dlg.isShowing()) {
								KChartMain.getInstance().dlg.dismiss();
							}

							// The next link may arrive as a real null or as the string "null";
							// either means there are no more pages, so the More row is hidden.
							if (movieJson.getMeta().getNext() == null
									|| movieJson.getMeta().getNext()
											.equals("null")) {
								btn_more.setVisibility(View.GONE);
							}
							// A new list and a new adapter are built for each load, so a repeated
							// initView shows only the fresh first page.
							movies = new ArrayList<Movie>();
							movies.addAll(movieJson.getMovies());

							adapter = new ListMovieAdapter(mContext, movies);

							// Header and footer are added before setAdapter, which ListView
							// requires on older platform versions for these rows to appear.
							list_movie.addHeaderView(headerView);
							list_movie.addFooterView(footerView);

							list_movie.setAdapter(adapter);
						} catch (JSONException e) {
							// A parse failure shows the network error dialog with the raw body
							// instead of building the list.
							CommonUtil.showNetworkErrorDialog(json_string);
						}
					}

					@Override
					public void onFailure(Throwable error, String json_string) {
						CommonUtil.showNetworkErrorDialog(json_string);
					}
				});
	}

	/**
	 * The edit button is enabled only with a login and canEdit. A same-to-same AlphaAnimation with
	 * fillAfter keeps the button at a fixed alpha: 0.3 dimmed, 1.0 full.
	 */
	public void updateUserState() {

		if (!UserManager.isLoggedIn() || !canEdit) {
			btn_edit.setEnabled(false);

			float alpha = .3f;

			AlphaAnimation alphaUp = new AlphaAnimation(alpha, alpha);

			alphaUp.setFillAfter(true);

			btn_edit.startAnimation(alphaUp);
		} else {
			// The login check already passed in this branch, so this call enables the button.
			btn_edit.setEnabled(UserManager.isLoggedIn());

			float alpha = 1.0f;

			AlphaAnimation alphaUp = new AlphaAnimation(alpha, alpha);

			alphaUp.setFillAfter(true);

			btn_edit.startAnimation(alphaUp);
		}

	}

	public void onUserStateChanged(boolean isLoggedIn) {
		updateUserState();
	}

	/**
	 * One listener serves back, edit and More, dispatching on the view id.
	 */
	View.OnClickListener OnButtonsClick = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_edit:
				// A new edit view is pushed on each tap, then initialized with the same category
				// and profile id this list was loaded with.
				addEditStep4View = new KChartEditMovieStep(mContext);

				KChartMain.getInstance().changer
						.showNextView(addEditStep4View);

				addEditStep4View.initView(KChartMovieList.this.category, id);

				break;
			case R.id.btn_back:
				KChartMain.getInstance().changer.showPreviousView();
				break;
			case R.id.btn_more:
				onMoreClick();
				break;
			}
		}
	};

	private void setupButtons() {
		btn_back = (Button) findViewById(R.id.btn_back);
		// btn_edit and btn_more belong to the footer layout rather than this view's own hierarchy,
		// so they are looked up in footerView.
		btn_edit = (Button) footerView.findViewById(R.id.btn_edit);

		updateButtonState(btn_edit);

		btn_more = (RelativeLayout) footerView.findViewById(R.id.btn_more);

		btn_back.setOnClickListener(OnButtonsClick);
		btn_edit.setOnClickListener(OnButtonsClick);
		btn_more.setOnClickListener(OnButtonsClick);
	}

	private void onMoreClick() {
		KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext, "",
				"");

		// Requests the next link from the last response as given, so it relies on the More row
		// being hidden once no next page exists.
		KChartAPIClient.get(movieJson.getMeta().getNext(), null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String json_string) {
						try {
							movieJson = KChartAPIClient
									.getMovieJson(json_string);

							if (KChartMain.getInstance().dlg != null
									&& KChartMain.getInstance().dlg.isShowing()) {
								KChartMain.getInstance().dlg.dismiss();
							}

							if (movieJson.getMeta().getNext() == null
									|| movieJson.getMeta().getNext()
											.equals("null")) {
								btn_more.setVisibility(View.GONE);
							}

							// Appends to the list the adapter already holds and notifies it, e.g.
							// 20 shown rows plus a 20-item page gives 40 rows without a new
							// adapter.
							movies.addAll(movieJson.getMovies());

							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							CommonUtil.showNetworkErrorDialog(json_string);
						}
					}

					@Override
					public void onFailure(Throwable error, String json_string) {
						CommonUtil.showNetworkErrorDialog(json_string);
					}
				});
	}

	/**
	 * Enables the button only when the user is logged in and canEdit is true; otherwise it is
	 * disabled and dimmed to 0.3. It runs in the constructor, before initView stores canEdit.
	 */
	private void updateButtonState(Button button) {
		float alpha = 1.0f;

		boolean enable = true;

		if (!UserManager.isLoggedIn()) {
			alpha = .3f;
			enable = false;
		} else if (!canEdit) {
			alpha = .3f;
			enable = false;
		}

		button.setEnabled(enable);

		AlphaAnimation alphaUp = new AlphaAnimation(alpha, alpha);

		alphaUp.setFillAfter(true);

		button.startAnimation(alphaUp);
	}
}
