/*
 * Runs a category-picker step that lists main's categories as rows with a radio-style image button
 * each and tracks the chosen row in selected. Tapping a row turns its button on and all others
 * off. Submit, only when a row is chosen, puts a new Profile with that category on the shared
 * KChartMain and shows step 2. Back returns to the previous view. Only the selected index is
 * saved, and restoring rebuilds the rows through initView.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.beans.Category;
import com.quavivel.kchartapp.beans.Profile;

import java.util.ArrayList;

public class KChartEditStep1 extends LinearLayout implements
		View.OnClickListener {
	public final static String TAG = "KChart";

	private LayoutInflater inflater;
	private LinearLayout container;

	/**
	 * -1 means no choice yet; otherwise it indexes both categories and btnItems.
	 */
	private int selected = -1;

	private ArrayList<LinearLayout> btnItems;
	private ArrayList<Category> categories;

	private KChartEditStep2 addEditStep2;

	private Button btn_back;
	private Button btn_submit;

	private Context mContext;

	private KChartMain main;

	public KChartEditStep1(Context context) {
		super(context);
		mContext = context;
		main = KChartMain.getInstance();
		main._markView = this;
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_edit_step1, this, true);
		container = (LinearLayout) findViewById(R.id.container);
	}

	/**
	 * Rows and btnItems are built here, so this must run before any row click. A kept selection is
	 * reapplied and must still index a row of main.categories.
	 */
	public void initView() {
		setId(900);
		setupButtons(main.categories);
		if(selected!=-1){
			updateCheckState(selected);
		}
	}

	private void setupButtons(ArrayList<Category> categories) {
		this.categories = categories;

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		LinearLayout buttonLayoutItem;
		ImageButton btn;
		TextView text;
		btnItems = new ArrayList<LinearLayout>();
		// Rows of an earlier call go, so each category shows once and every row is in btnItems.
		container.removeAllViews();

		int totalSize = categories.size();

		for (int i = 0; i < totalSize; i++) {
			buttonLayoutItem = (LinearLayout) inflater.inflate(
					R.layout.layout_step1_item, null);
			btn = (ImageButton) buttonLayoutItem.findViewById(R.id.btn_item);
			text = (TextView) buttonLayoutItem
					.findViewById(R.id.txt_category);

			// Attach the click event handler
			btn.setOnClickListener(this);

			// Set properties for button
			text.setText(categories.get(i).getCategory());
			// The row index stored in the tag is read back by onClick to choose the row.
			btn.setTag(Integer.valueOf(i));
			buttonLayoutItem.setTag(Integer.valueOf(i));

			// Add button to LinearLayout defined in XML
			this.btnItems.add(buttonLayoutItem);
			
			// Only the last row hides its bottom line; with three categories, that is row 2.
			if(i+1 == totalSize){
				buttonLayoutItem.findViewById(R.id.bottom_line).setVisibility(View.GONE);
			}
			container.addView(buttonLayoutItem);
		}

		btn_back.setOnClickListener(OnButtonClick);
		btn_submit.setOnClickListener(OnButtonClick);
	}

	View.OnClickListener OnButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				main.changer.showPreviousView();
				break;
			case R.id.btn_submit:
				// Submit does nothing with no choice; otherwise any existing edit_profile is
				// replaced by a new one holding only the category.
				if (selected != -1) {
					main.edit_profile = new Profile();
					main.edit_profile
							.setCategory(KChartEditStep1.this.categories
									.get(selected));
					addEditStep2 = new KChartEditStep2(mContext);
					main.changer.showNextView(addEditStep2);
					addEditStep2.initView();
				}
			default:
				break;
			}
		}
	};

	public void onClick(View v) {
		// The boxed tag set in setupButtons is unboxed to the row index.
		int index = (Integer) v.getTag();
		updateCheckState(index);
	}

	/**
	 * Every row is first set to radio_off, so exactly one row shows radio_on afterwards, and
	 * selected records it.
	 */
	private void updateCheckState(Integer index) {
		for (int i = 0; i < btnItems.size(); i++) {
			ImageButton btn = (ImageButton) btnItems.get(i).findViewById(
					R.id.btn_item);
			btn.setImageResource(R.drawable.radio_off);
		}
		LinearLayout selected_row = btnItems.get(index);
		ImageButton selected_btn = (ImageButton) selected_row
				.findViewById(R.id.btn_item);
		selected_btn.setImageResource(R.drawable.radio_on);
		selected = index;
	}

	/**
	 * Only this view's state is stored, under key 0; the rows are rebuilt rather than restored.
	 */
	@Override
	protected void dispatchSaveInstanceState(SparseArray container) {
		container.put(0, onSaveInstanceState());
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray container) {
		Parcelable p = (Parcelable) container.get(0);
		onRestoreInstanceState(p);
	}

	@Override
	public Parcelable onSaveInstanceState() {

		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.selected = selected;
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

		selected = ss.selected;
		// initView recreates the rows from main.categories and then reapplies the restored index.
		initView();
	}

	static class SavedState extends BaseSavedState {
		int selected;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			selected = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(selected);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

}
