/*
 * Edits the links of a profile's category as one step of a multi-view flow driven by main.changer.
 * The initView overloads record the category and optional id and make sure the shared
 * main.edit_profile exists. On submit, checkLinkEditError validates the list, the links are copied
 * into edit_profile, and a KChartEditStep6 is shown next. Instance state keeps id, category and
 * the list's link states in SavedState, and restoring refills the list and reruns initView.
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
import com.quavivel.kchartapp.beans.Link;
import com.quavivel.kchartapp.beans.Profile;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.ui.viewsegment.KChartLinkEditListView;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.ViewChanger;

import java.util.ArrayList;

public class KChartEditLinkStep extends LinearLayout implements ViewChanger.OnChangeListener
{

	public final static String TAG = "KChart";
	/**
	 * Result codes from checkLinkEditError; the submit handler acts only on these three values,
	 * and any other value does nothing.
	 */
	public static final int NO_TITLE_ERROR = 1001;
	public static final int INVALID_LINK_URL_ERROR = 1002;
	public static final int LINK_EDIT_SUCCESS = 1003;
	private LayoutInflater inflater;
	private KChartMain main;
	private TextView txt_category;
	private KChartLinkEditListView linkEditListView;
	private Category category;
	private KChartEditStep6 addEditStep6;
	private String id;
	private Button btn_back, btn_submit;
	

	public KChartEditLinkStep(Context context)
	{ 
		super(context);
		mContext = context;
		main = KChartMain.getInstance();
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_edit_link_step, this, true);
		txt_category = (TextView) findViewById(R.id.txt_category);
		linkEditListView = (KChartLinkEditListView) findViewById(R.id.link_editlist);
		setupButtons();
	}

	/**
	 * Needs category set first, because its label is shown at once. edit_profile is created only
	 * when none exists, so an existing draft from earlier steps is kept. A new one takes the
	 * current id, which stays null until the two-argument form or a restore sets it.
	 */
	public void initView()
	{
		txt_category.setText(category.getCategory());
		this.setId(5000);
		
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
	 * always replaces edit_profile with a fresh Profile for the given id and category, dropping
	 * any earlier draft.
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
					int result = linkEditListView.checkLinkEditError();
					
					if (result == LINK_EDIT_SUCCESS)
					{
						// Editing a profile's links with none saved goes no further.
						if(!CommonUtil.checkNull(id) && linkEditListView.getLinks().size() == 0)
						{return;}
						// Links go onto the shared profile before the next step is built. The new
						// step gets initView() when CommonUtil.checkNull(id) is true, and
						// initView(7) otherwise.
						main.edit_profile.setLinks(linkEditListView.getLinks());
						addEditStep6 = new KChartEditStep6(mContext);
						main.changer.showNextView(addEditStep6);		
						if(CommonUtil.checkNull(id))
							addEditStep6.initView();
						else
							addEditStep6.initView(7);						
						
						main.checkEditProfile();
					}
					else if (result == NO_TITLE_ERROR)
					{
						// Both validation failures show the same dialog, and its close callback is
						// empty, so the user stays on this step.
						String message = "正常に完了できません。 再度試してください。";
						CustomDialog dlg = new CustomDialog(KChartMain.getInstance(), message, "閉じる",
								onErrorClick);
						dlg.show();
					}
					else if (result == INVALID_LINK_URL_ERROR)
					{
						String message = "正常に完了できません。 再度試してください。";
						CustomDialog dlg = new CustomDialog(KChartMain.getInstance(), message, "閉じる",
								onErrorClick);
						dlg.show();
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

	/**
	 * ViewChanger calls this on a change in either direction; next is unused and the keyboard is
	 * always hidden.
	 */
	public void onChange(boolean next)
	{
		linkEditListView.hideKeyBoard();
	}
	
	private Context mContext;

	/**
	 * Because this overrides the ViewGroup dispatch, child views do not save their own state; this
	 * view's SavedState carries all of it. It is stored under key 0 rather than under the view id,
	 * and restore reads the same key.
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
		ss.links = this.linkEditListView.getLinkStates();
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
			this.linkEditListView.addLinks(ss.links);
			initView();
		}
	}
	
	static class SavedState extends BaseSavedState
	{
		String id;
		Category category;
		ArrayList<Link> links;

		SavedState(Parcelable superState)
		{
			super(superState);
		}

		/**
		 * Fields must be read in the same order writeToParcel writes them: category, then id, then
		 * the typed link list.
		 */
		private SavedState(Parcel in)
		{
			super(in);
			this.category = in.readParcelable(Category.class.getClassLoader());
			this.id = (String) in.readValue(String.class.getClassLoader());
			this.links = new ArrayList<Link>();
			in.readTypedList(this.links, Link.CREATOR);
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			super.writeToParcel(out, flags);
			out.writeParcelable(this.category,0);
			out.writeValue(this.id);
			out.writeTypedList(this.links);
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

	public void hideKeyBoard()
	{
		linkEditListView.hideKeyBoard();
	}
}
