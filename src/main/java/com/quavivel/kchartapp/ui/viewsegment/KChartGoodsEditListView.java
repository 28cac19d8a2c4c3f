/*
 * Keeps a vertical list of goods edit rows inside an inflated container. It starts with one empty
 * row and adds one more each time the more button is pressed. Each row calls back through
 * onDelete, which asks for confirmation in a dialog and then removes the row by its stored index;
 * the list is never left empty. Callers can read goods back either as every row's current state or
 * as only the saved rows that have an image. The more button's visibility follows whether the last
 * row is saved.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavivel.kchartapp.KChartEditGoodsStep;
import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.Goods;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.util.CommonUtil;

import java.util.ArrayList;

public class KChartGoodsEditListView extends LinearLayout implements
		OnDeleteListener {

	private Context mContext;
	private KChartMain main = KChartMain.getInstance();
	private LinearLayout layout_goods_list, layout_more, container;
	private Button btn_more;
	private LayoutInflater mInflater;
	private ArrayList<KChartGoodsEditView> goodsEditViews;
	/**
	 * Next index handed to a new row. It only grows, so indices stay unique after deletions: with
	 * rows 0, 1 and 2, deleting row 1 leaves 0 and 2, and the next new row gets 3.
	 */
	private int rowIndex = 0;
	/**
	 * Index of the row awaiting delete confirmation. It is set in onDelete before the dialog is
	 * shown and read when OK is pressed.
	 */
	private int deleted_item_index = 0;

	View.OnClickListener OnButtonClick = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideKeyBoard();
			switch (v.getId()) {
			case R.id.btn_more:
				addNewRow();
				updateMoreButtonState();
				break;

			}
		}
	};

	CustomDialog.DialogClickListener onDeleteListener = new CustomDialog.DialogClickListener() {

		@Override
		public void onOkClick() {
			deleteRow(deleted_item_index);
		}

		@Override
		public void onCancelClick() {
		}
	};

	public KChartGoodsEditListView(Context context) {
		super(context);
		mContext = context;
		init(context, null);
	}

	public KChartGoodsEditListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		goodsEditViews = new ArrayList<KChartGoodsEditView>();

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layout_goods_list = (LinearLayout) mInflater.inflate(
				R.layout.layout_goods_list, null);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		addView(layout_goods_list, params);

		layout_more = (LinearLayout) layout_goods_list
				.findViewById(R.id.layout_more);

		container = (LinearLayout) layout_goods_list
				.findViewById(R.id.container);

		btn_more = (Button) layout_goods_list.findViewById(R.id.btn_more);

		btn_more.setOnClickListener(OnButtonClick);

		// Guarantees at least one row, which updateMoreButtonState and the top_line step rely on
		// when they read the first and last rows.
		addNewRow();
	}

	/**
	 * Fills rows in list order, adding rows until their count matches the list size. An empty list
	 * adds nothing and leaves the initial row blank.
	 */
	public void addGoodss(ArrayList<Goods> goodss) {
		int goodsSize = goodss.size();

		// one row already exists from init()
		for (int i = 0; i < goodsSize - 1; i++) {
			addNewRow();
		}

		for (int i = 0; i < goodsSize; i++) {
			KChartGoodsEditView editView = goodsEditViews.get(i);
			editView.setGoods(goodss.get(i));
		}

		updateMoreButtonState();
	}

	private void addNewRow() {
		KChartGoodsEditView editView = new KChartGoodsEditView(mContext,
				new Goods(), this);
		editView.setIndex(rowIndex);
		goodsEditViews.add(editView);
		container.addView(editView);
		rowIndex++;

		// The first row hides its top separator; repeating this on every add keeps that true for
		// whichever row is first.
		goodsEditViews.get(0).findViewById(R.id.top_line)
				.setVisibility(View.GONE);
	}

	/**
	 * Finds the row by its stored index rather than its list position, because earlier deletions
	 * shift positions but not indices.
	 */
	private void deleteRow(int index) {

		int total = goodsEditViews.size();

		for (int i = 0; i < total; i++) {
			KChartGoodsEditView editView = goodsEditViews.get(i);

			if (editView.getIndex() == index) {
				goodsEditViews.remove(goodsEditViews.indexOf(editView));
				container.removeView(editView);
				break;
			}
		}

		// Deleting the only row replaces it with a fresh empty one, so the list is never empty.
		if (goodsEditViews.size() == 0)
			addNewRow();
		goodsEditViews.get(0).findViewById(R.id.top_line)
				.setVisibility(View.GONE);

		updateMoreButtonState();
	}

	@Override
	public void onDelete(int index) {
		CustomDialog dlg = new CustomDialog(mContext, "この写真を削除しますか？",
				"削除する", "キャンセル");
		deleted_item_index = index;
		dlg.setDialogListener(onDeleteListener);
		dlg.show();
	}

	/**
	 * Returns every row's goods, saved or not, each refreshed from its form fields by getGoods.
	 */
	public ArrayList<Goods> getGoodsStates() {
		ArrayList<Goods> goodss = new ArrayList<Goods>();

		for (KChartGoodsEditView editView : goodsEditViews) {
			Goods goods = editView.getGoods();
			goodss.add(goods);
		}
		return goodss;
	}

	/**
	 * Returns only rows that have both an image and a saved state.
	 */
	public ArrayList<Goods> getGoodss() {
		ArrayList<Goods> goodss = new ArrayList<Goods>();

		for (KChartGoodsEditView editView : goodsEditViews) {
			if (!(CommonUtil.checkNull(editView.getGoods().getImage()))) {
				if (editView.isSaved == true) {
					goodss.add(editView.getGoods());
				}
			}
		}
		return goodss;
	}

	/**
	 * Checks saved rows only and stops at the first code other than GOODS_EDIT_SUCCESS. If no row
	 * is saved, the result stays 0.
	 */
	public int checkGoodsEditError() {
		int error = 0;

		for (KChartGoodsEditView editView : goodsEditViews) {
			if (editView.isSaved == false)
				continue;
			error = editView.checkGoodsEditError();
			// 1003 means the row has no error
			if (error != KChartEditGoodsStep.GOODS_EDIT_SUCCESS)
				break;
		}

		return error;
	}

	/**
	 * Gives the image to every row whose picker intent token is set, then refreshes the more
	 * button.
	 */
	public void setGoodsImageByIndex(String goodsPath, Bitmap selectedImage) {
		for (KChartGoodsEditView editView : goodsEditViews) {
			if (editView.getIntentToken() == true) {
				editView.setGoodsImage(goodsPath, selectedImage);
			}
		}

		updateMoreButtonState();

	}
	public void setGoodsImageByIndex(String goodsPath, Bitmap selectedImage,
			Bitmap preview) {
		for (KChartGoodsEditView editView : goodsEditViews) {
			if (editView.getIntentToken() == true) {
				editView.setGoodsImage(goodsPath, selectedImage, preview);
			}
		}

		updateMoreButtonState();

	}

	public void setGoodsImageByIndex(String goodsPath, Uri selectedImage) {
		for (KChartGoodsEditView editView : goodsEditViews) {
			if (editView.getIntentToken() == true) {
				editView.setGoodsImage(goodsPath, selectedImage);
			}
		}

		updateMoreButtonState();

	}

	/**
	 * Hides the more area while the last row is unsaved, and shows it once that row is saved and
	 * there are fewer than three rows. It needs at least one row, which init and deleteRow keep.
	 */
	public void updateMoreButtonState() {
		int goodssize = goodsEditViews.size();

		KChartGoodsEditView lastgoods = goodsEditViews.get(goodssize - 1);

		if (lastgoods.isSaved == false) {
			layout_more.setVisibility(View.GONE);
		} else {
			if (goodssize < 3) {
				layout_more.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideKeyBoard() {
		for (KChartGoodsEditView editView : goodsEditViews) {
			editView.hideKeyBoard();
		}

	}
}
