/*
 * Builds one editable goods row: an image picker, a category selector, title, price, description
 * and link fields, and save and delete buttons, all bound to a single Goods object. Saving
 * validates the form, copies the fields into that Goods, marks the row saved and asks the owning
 * list to refresh its more button. Delete passes the row's index to the list. The picker's own
 * delete asks for confirmation, then hides the image and clears the goods image. Image setters
 * update the picker and the goods, and one variant also writes the full image and a preview as
 * JPEG files in app-private storage.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quavivel.kchartapp.KChartEditGoodsStep;
import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.Goods;
import com.quavivel.kchartapp.beans.GoodsCategory;
import com.quavivel.kchartapp.beans.SelectItem;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class KChartGoodsEditView extends LinearLayout {
	public static final String TAG = "KChart";
	private final int CATEGORY_SELECTOR_CODE = 1010;
	private Context mContext;
	private KChartMain main = KChartMain.getInstance();

	private InputMethodManager imm;
	private Goods goods;
	private KChartGoodsEditListView parent;
	private LinearLayout layout_goods_edit;
	private KChartImagePickView picker;
	private KChartEditText1 edit_title, edit_description, edit_link;
	private EditText edit_price;
	private GoodsCategorySelectListView gcListview;
	private SelectView selectView;
	private Button btn_save, btn_delete_save;
	private int deleted_item_index = 0;
	private LayoutInflater mInflater;
	private int index;
	/**
	 * Public so the list can read it. It is set by save or setGoods, and the list uses it to
	 * decide which rows count as saved.
	 */
	public boolean isSaved = false;

	View.OnClickListener onButtonsClick = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideKeyBoard();
			switch (v.getId()) {

			case R.id.btn_save:
				save();
				break;
			case R.id.btn_delete_save:
				parent.onDelete(index);
				break;

			}
		}
	};

	/**
	 * Handles the picker's delete request by remembering the index and asking for confirmation.
	 * The image is cleared only when OK is pressed, in onDeleteDialogListener.
	 */
	OnDeleteListener onPickerDelete = new OnDeleteListener() {

		@Override
		public void onDelete(int index) {
			CustomDialog dlg = new CustomDialog(mContext, "この写真を削除しますか？",
					"削除する", "キャンセル");
			deleted_item_index = index;
			dlg.setDialogListener(onDeleteDialogListener);
			dlg.show();
		}
	};

	/**
	 * Shared by the error and success dialogs; closing either one does nothing further.
	 */
	CustomDialog.OnHomeClickListener onErrorClick = new CustomDialog.OnHomeClickListener() {

		@Override
		public void onHomeClick() {
		}
	};
	CustomDialog.DialogClickListener onDeleteDialogListener = new CustomDialog.DialogClickListener() {

		@Override
		public void onOkClick() {
			picker.hideImage();
			picker.refreshView();
			goods.setImage(null);
		}

		@Override
		public void onCancelClick() {
		}
	};

	public KChartGoodsEditView(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	/**
	 * Used by the list for each new row. The parent receives delete requests and more button
	 * updates.
	 */
	public KChartGoodsEditView(Context context, Goods goods,
			KChartGoodsEditListView parent) {
		super(context);
		mContext = context;
		this.goods = goods;
		this.parent = parent;
		init(context);
	}

	private void init(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		layout_goods_edit = (LinearLayout) mInflater.inflate(
				R.layout.layout_goods_edit, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		addView(layout_goods_edit, params);

		picker = (KChartImagePickView) layout_goods_edit
				.findViewById(R.id.picker);
		picker.setOnDeleteListener(onPickerDelete);
		picker.setIndex(index);
		
		selectView = (SelectView) layout_goods_edit
				.findViewById(R.id.selectview);
		gcListview = new GoodsCategorySelectListView(mContext, "商品ジャンル",
				selectView);
		selectView.setSelectListView(gcListview);

		edit_title = (KChartEditText1) layout_goods_edit
				.findViewById(R.id.edit_title);
		edit_price = (EditText) layout_goods_edit
				.findViewById(R.id.edit_price);
		edit_description = (KChartEditText1) layout_goods_edit
				.findViewById(R.id.edit_description);
		edit_link = (KChartEditText1) layout_goods_edit
				.findViewById(R.id.edit_link);

		edit_link.setText("http://");

		btn_save = (Button) layout_goods_edit.findViewById(R.id.btn_save);
		btn_delete_save = (Button) layout_goods_edit
				.findViewById(R.id.btn_delete_save);

		// Delete stays disabled until the row is saved, either through save or through setGoods
		// with a saved goods.
		CommonUtil.setEnabled(btn_delete_save, false);

		btn_save.setOnClickListener(onButtonsClick);
		btn_delete_save.setOnClickListener(onButtonsClick);

	}

	/**
	 * Category, image, title and description are required, and the link must pass
	 * CommonUtil.isValidLink. Price is optional and is parsed only when non-empty.
	 */
	private void save() {

		GoodsCategory goodsCategory = gcListview.getSelectedObject();
		String title = edit_title.getContent();
		String price = edit_price.getText().toString();
		String description = edit_description.getContent();
		String link = edit_link.getContent();

		if (goodsCategory == null
				|| CommonUtil.checkNull(goods.getImage())
				|| CommonUtil.checkNull(title)
				|| CommonUtil.checkNull(description)
				|| !CommonUtil.isValidLink(link)) {
			CustomDialog dlg = new CustomDialog(mContext,
					"正常に完了できません。\n再度試してください。", "閉じる", onErrorClick);
			dlg.show();

		} else {
			goods.setCategory(goodsCategory.getCategory());
			goods.setCategory_id(goodsCategory.getId());
			goods.setTitle(title);
			goods.setDescription(description);
			goods.setRelated_url(link);
			if (!CommonUtil.checkNull(price))
				goods.setPrice(Double.parseDouble(price));

			CustomDialog dlg = new CustomDialog(mContext, "保存しました。",
					"閉じる", onErrorClick);
			dlg.show();
			// Once saved, the row swaps which button is enabled and lets the list show the more
			// button if this is the last row.
			isSaved = true;
			CommonUtil.setEnabled(btn_delete_save, true);
			CommonUtil.setEnabled(btn_save, false);
			parent.updateMoreButtonState();
		}

	}

	/**
	 * Writes the current form values into the held Goods and returns that same object rather than
	 * a copy. If no category is selected, the previous category is kept. The saved flag and the
	 * picker's intent token are also copied in.
	 */
	public Goods getGoods() {
		GoodsCategory goodsCategory = gcListview.getSelectedObject();
		String title = edit_title.getContent();
		String price = edit_price.getText().toString();
		String description = edit_description.getContent();
		String link = edit_link.getContent();

		if (goodsCategory != null) {
			goods.setCategory(goodsCategory.getCategory());
			goods.setCategory_id(goodsCategory.getId());
		}
		goods.setTitle(title);
		goods.setDescription(description);
		goods.setRelated_url(link);
		if (!CommonUtil.checkNull(price))
			goods.setPrice(Double.parseDouble(price));
		goods.isSaved = isSaved;
		goods.intentToken = getIntentToken();

		return goods;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Always reports success, so the list's error check only ever yields this code or 0.
	 */
	public int checkGoodsEditError() {
		// 1003 means no error
		return KChartEditGoodsStep.GOODS_EDIT_SUCCESS;
	}

	/**
	 * Loads a goods into the form and makes it the row's backing object. Price is shown cut to a
	 * whole number, so 1200.75 shows as 1200, and a price of 0.0 leaves the field empty.
	 */
	public void setGoods(Goods goods) {
		this.goods = goods;

		edit_title.setText(goods.getTitle());
		double price = goods.getPrice();
		String priceString = "" + (int) price;
		if (!CommonUtil.checkNull(priceString) && price != 0.0) {
			edit_price.setText(priceString);
		}
		edit_description.setText(goods.getDescription());
		edit_link.setText(goods.getRelated_url());
		picker.intentToken = goods.intentToken;
		// The category is restored only when the goods carries a non-empty category id.
		if (!"".equals(goods.getCategory_id())) {
			gcListview.setSelectedItem(new SelectItem(goods.getCategory_id(),
					goods.getCategory(), true));
			selectView.setSelectedString(goods.getCategory());
		}

		isSaved = goods.isSaved;

		// A saved goods restores the saved button state; an unsaved one leaves the buttons as init
		// set them.
		if (isSaved == true) {
			CommonUtil.setEnabled(btn_delete_save, true);
			CommonUtil.setEnabled(btn_save, false);
		}
		// The picker shows the stored preview only when a preview path exists and is non-empty.
		Uri previewPath = goods.getPreviewPath();
		if(previewPath!=null && !"".equals(previewPath.getPath()))
			picker.setImage(goods.getPreviewPath());

	}

	public void setGoodsImage(String path, Uri selectedImage) {
		picker.setImage(selectedImage);
		this.goods.setImage(path);
	}

	public void setGoodsImage(String path, Bitmap selectedImage) {
		picker.setImage(selectedImage);
		this.goods.setImage(path);
	}
	/**
	 * Shows the preview in the picker and stores the path. It then writes both bitmaps at JPEG
	 * quality 100 to files named from the row index, so index 2 writes goods_2 and
	 * preview_goods_2, replacing earlier files of those names. Their file URIs go into the goods
	 * as the image and preview paths.
	 */
	public void setGoodsImage(String path, Bitmap selectedImage,Bitmap previewImage) {
		picker.setImage(previewImage);
		this.goods.setImage(path);
		String filename = "goods_"+getIndex();
		String previewFilename = "preview_goods_"+getIndex();
		FileOutputStream outputStream = null;
		try {
			// store the full image and the preview in app-private files
			outputStream = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			
			outputStream.write(bos.toByteArray());
			outputStream.close();
			File filePath = mContext.getFileStreamPath(filename);
			this.goods.setImagePath(Uri.fromFile(filePath));
			
			outputStream = mContext.openFileOutput(previewFilename, Context.MODE_PRIVATE);
			bos = new ByteArrayOutputStream();
			previewImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			
			outputStream.write(bos.toByteArray());
			outputStream.close();
			
			filePath = mContext.getFileStreamPath(previewFilename);
			goods.setPreviewPath(Uri.fromFile(filePath));
			
		} catch (Exception e) {
			// On any failure the trace is printed and the open stream is closed. Paths set before
			// the failure stay in the goods.
			e.printStackTrace();
			try { if (outputStream != null) outputStream.close(); } catch (Exception e2) {}
		}
		
	}

	/**
	 * The picker's intent token marks which row the list sends an incoming image to.
	 */
	public boolean getIntentToken() {
		return picker.intentToken;
	}

	/**
	 * The price field is a plain EditText, so its keyboard is closed through CommonUtil instead of
	 * its own method.
	 */
	public void hideKeyBoard() {
		edit_title.hideKeyBoard();
		CommonUtil.hideKeyBoard(edit_price);
		edit_description.hideKeyBoard();
		edit_link.hideKeyBoard();
	}

}
