/*
 * Edits the movies of a profile's category as one step of a flow driven by main.changer. The
 * initView overloads record the category and optional id and make sure the shared
 * main.edit_profile exists. On a valid submit the movies are copied into edit_profile, and the id
 * picks the next step: KChartEditGoodsStep when CommonUtil.checkNull(id) is true, KChartEditStep6
 * otherwise. Instance state keeps id, category and the list's movie states in SavedState, and
 * restoring refills the list and reruns initView.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.beans.Category;
import com.quavivel.kchartapp.beans.Movie;
import com.quavivel.kchartapp.beans.Profile;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.ui.viewsegment.KChartMovieEditListView;
import com.quavivel.kchartapp.util.CommonUtil;

import java.util.ArrayList;

public class KChartEditMovieStep extends LinearLayout
{

	public final static String TAG = "KChart";
	/**
	 * Result codes from checkMovieEditError. A code other than these three moves on to the goods
	 * step when id is null, and otherwise does nothing.
	 */
	public static final int NO_TITLE_ERROR = 1001;
	public static final int INVALID_MOVIE_URL_ERROR = 1002;
	public static final int MOVIE_EDIT_SUCCESS = 1003;
	private LayoutInflater inflater;
	private KChartMain main;
	private TextView txt_category;
	private KChartMovieEditListView movieEditListView;
	private KChartEditGoodsStep addEditGoodsStepView;
	private KChartEditStep6 addEditStep6;
	private Category category;
	private String id;
	private Button btn_back, btn_submit;
	

	public KChartEditMovieStep(Context context)
	{ 
		super(context);
		mContext = context;
		main = KChartMain.getInstance();
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_edit_movie_step, this, true);
		txt_category = (TextView) findViewById(R.id.txt_category);
		movieEditListView = (KChartMovieEditListView) findViewById(R.id.movie_editlist);
		setupButtons();
	}

	/**
	 * Needs category set first, because its label is shown at once. edit_profile is created only
	 * when none exists, so a draft from earlier steps is kept. A new one takes the current id,
	 * which stays null until set by the two-argument form or a restore.
	 */
	public void initView()
	{
		txt_category.setText(category.getCategory());
		this.setId(4000);
		
		if (main.edit_profile == null)
		{
			main.edit_profile = new Profile();
			main.edit_profile.setId(id);			
			main.edit_profile.setCategory(category);
		}
	}

	public void initView(Category category)
	{
		this.category = category;
		initView();
	}

	/**
	 * The one-argument form runs first and may create a profile with the old id. This form then
	 * always replaces edit_profile with a fresh Profile for the given id and category.
	 */
	public void initView(Category category, String id)
	{
		initView(category);
		
		main.edit_profile = new Profile();
		main.edit_profile.setId(id);
		this.id = id;
		
		main.edit_profile.setCategory(category);
	}

	private void setupButtons()
	{
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		btn_back.setOnClickListener(OnButtonClick);
		btn_submit.setOnClickListener(OnButtonClick);
	}

	/**
	 * Both buttons hide the keyboard before acting, so it is closed whichever path follows.
	 */
	View.OnClickListener OnButtonClick = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			hideKeyBoard();
			switch (v.getId())
			{
				case R.id.btn_back:
					main.changer.showPreviousView();
					break;

				case R.id.btn_submit:
					int result = movieEditListView.checkMovieEditError();
					
					if (result == MOVIE_EDIT_SUCCESS)
					{
						// Movies go onto the shared profile before either next step is built.
						// main.checkEditProfile runs only after the new view has been shown and
						// initialized.
						main.edit_profile.setMovies(movieEditListView.getMovies());
						if(CommonUtil.checkNull(id))
						{
							addEditGoodsStepView = new KChartEditGoodsStep(mContext);
							KChartMain.getInstance().changer.showNextView(addEditGoodsStepView);								
							addEditGoodsStepView.initView(category);
						}
						else
						{
							// When CommonUtil.checkNull(id) is false, the goods step is skipped
							// and KChartEditStep6 is initialized with initView(4).
							addEditStep6 = new KChartEditStep6(mContext);
							main.changer.showNextView(addEditStep6);	
							addEditStep6.initView(4);	
						}
						
						main.checkEditProfile();
					}
					else if (result == NO_TITLE_ERROR)
					{
						String message = "正常に完了できません。再度試してください。";
						CustomDialog dlg = new CustomDialog(KChartMain.getInstance(), message, "閉じる",
								onErrorClick);
						dlg.show();
					}
					else if (result == INVALID_MOVIE_URL_ERROR)
					{
						String message = "";
						CustomDialog dlg = new CustomDialog(KChartMain.getInstance(), message, "閉じる",
								onErrorClick);
						dlg.show();
					}					
					else
					{
						if (id == null)
						{
							addEditGoodsStepView = new KChartEditGoodsStep(mContext);
							KChartMain.getInstance().changer.showNextView(addEditGoodsStepView);
							addEditGoodsStepView.initView(category);
						}
					}
					break;

				default:
					break;
			}
		}
	};

	CustomDialog.OnHomeClickListener onErrorClick = new CustomDialog.OnHomeClickListener()
	{

		public void onHomeClick()
		{
		}
	};
	
	private Context mContext;

	/**
	 * Because this overrides the ViewGroup dispatch, child views do not save their own state; this
	 * view's SavedState carries all of it. It is stored under key 0 rather than the view id, and
	 * restore reads the same key.
	 */
	protected void dispatchSaveInstanceState(SparseArray container)
	{
		container.put(0,onSaveInstanceState());
	}
	
	protected void dispatchRestoreInstanceState(SparseArray container)
	{
		Parcelable state = (Parcelable) container.get(0);
		onRestoreInstanceState(state);
	}	
	
	public Parcelable onSaveInstanceState()
	{
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.id = this.id;
		ss.category = this.category;
		ss.movies = this.movieEditListView.getMovieStates();
		return ss;
	}
	

	/**
	 * id and category are restored before initView runs, so the label and any newly created
	 * edit_profile use the restored values. A state of another type goes straight to the
	 * superclass.
	 */
	public void onRestoreInstanceState(Parcelable state)
	{
		if (!(state instanceof SavedState))
		{
			super.onRestoreInstanceState(state);
		}
		else
		{
			SavedState ss = (SavedState) state;
			super.onRestoreInstanceState(ss.getSuperState());
			this.id = ss.id;
			this.category = ss.category;
			this.movieEditListView.addMovies(ss.movies);
			initView();
		}
	}
	
	static class SavedState extends BaseSavedState
	{
		String id;
		Category category;
		ArrayList<Movie> movies;

		SavedState(Parcelable superState)
		{
			super(superState);
		}

		/**
		 * Fields must be read in the same order writeToParcel writes them: category, then id, then
		 * the typed movie list.
		 */
		private SavedState(Parcel in)
		{
			super(in);
			this.category = in.readParcelable(Category.class.getClassLoader());
			this.id = (String) in.readValue(String.class.getClassLoader());
			this.movies = new ArrayList<Movie>();
			in.readTypedList(this.movies, Movie.CREATOR);
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			super.writeToParcel(out, flags);
			out.writeParcelable(this.category,0);
			out.writeValue(this.id);
			out.writeTypedList(this.movies);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
		{
			public SavedState createFromParcel(Parcel in)
			{
				return new SavedState(in);
			}

			public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}
		};
	}
	
	private void hideKeyBoard()
	{
		movieEditListView.hideKeyBoard();
	}
}
