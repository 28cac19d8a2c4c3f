/*
 * Edits one link as a single row with a title field and a URL field, writing into a Link bean that
 * its KChartLinkEditListView parent reads back. Save validates both fields, copies them into the
 * Link, marks the row saved, enables delete and tells the parent so it can update the "more"
 * button. Delete only forwards this row's id to the parent, which confirms and removes it. The
 * isSaved flag is copied from the Link in setLink and back into it in getLink. Button clicks use
 * both link and parent, so a row must be built with the three-argument constructor.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quavivel.kchartapp.KChartEditLinkStep;
import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.Link;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.util.CommonUtil;

public class KChartLinkEditView extends LinearLayout {
    private EditText edit_link_title;
    private EditText edit_link;

    private LinearLayout layout_link_edit;

    private LayoutInflater mInflater;
    private Button btn_save;
    private Button btn_delete;

    /**
     * Set only by a successful save or by loading a saved Link; it is never cleared here, even if
     * the fields are edited afterwards.
     */
    public boolean isSaved = false;
    private Link link;

    View.OnClickListener OnButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden before either action, so a dialog or row removal does not
            // leave it open.
            hideKeyBoard();
            switch (v.getId()){
                case R.id.btn_save:
                    save();
                    break;
                case R.id.btn_delete:
                    parent.onDelete(index);
                    break;
            }
            return;
        }
    };
    CustomDialog.OnHomeClickListener onErrorClick = new CustomDialog.OnHomeClickListener() {
        @Override
        public void onHomeClick() {
        }
    };
    private KChartLinkEditListView parent;
    private int index;
    private InputMethodManager imm;
    private Context mContext;
    private KChartMain main = KChartMain.getInstance();

    public KChartLinkEditView(Context context){
        super(context);
        mContext = context;
        init(context);
    }
    public KChartLinkEditView(Context context, Link link, KChartLinkEditListView parent) {
        super(context);
        mContext = context;
        init(context);
        // Assigned after init, which does not use either field; they are needed only once buttons
        // are clicked.
        this.link = link;
        this.parent = parent;
    }

    private void init(Context context){

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        layout_link_edit= (LinearLayout) mInflater.inflate(R.layout.layout_link_edit, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(layout_link_edit,params);

        edit_link_title = (EditText) layout_link_edit.findViewById(R.id.edit_link_title);
        edit_link = (EditText) layout_link_edit.findViewById(R.id.edit_link);

        // New rows start with this prefix in the URL field, so an untouched row still fails
        // validation because its title is empty.
        edit_link.setText("http://");



        setupButtons();
    }

    public void setLink(Link link){
        this.link = link;
        // Delete is enabled for a saved link but is never disabled for an unsaved one, so a row
        // keeps whatever state it already had.
        isSaved = link.isSaved;
        edit_link_title.setText(link.getTitle());
        edit_link.setText(link.getUrl());
        if(isSaved){
            CommonUtil.setEnabled(btn_delete,true);
        }
    }
    public Link getLink(){
        // The row's flag is written back into the bean so that callers of getLinkStates see
        // whether this row was saved.
        link.isSaved = isSaved;
        return link;
    }

    public void setIndex(int index){
        this.index = index;
    }
    public int getIndex(){
        return index;
    }

    private void save(){
        // This local String shadows the link field, so the Link bean is reached only as this.link
        // below.
        String link = edit_link.getText().toString();
        String link_title = edit_link_title.getText().toString();
        if(CommonUtil.isValidLink(link) && !CommonUtil.checkNull(link_title)){
            this.link.setTitle(link_title);
            this.link.setUrl(link);
            isSaved = true;
            // The parent is told before the dialog opens, so the "more" area already reflects the
            // save.
            parent.onSaved(index);
            CommonUtil.setEnabled(btn_delete, true);
            CustomDialog dlg = new CustomDialog(mContext, "保存しました。","閉じる", onErrorClick);
            dlg.show();
        } else{
            CustomDialog dlg = new CustomDialog(mContext, "正常に完了できません。\n再度試してください。","閉じる", onErrorClick);
            dlg.show();
        }
    }

    /**
     * Validates the stored Link, not the current text in the fields; unsaved rows always pass.
     */
    public int checkLinkEditError(){
        int result;
        if(isSaved){
            if(CommonUtil.checkNull(link.getTitle())){
                result=KChartEditLinkStep.NO_TITLE_ERROR;
            }else if(!CommonUtil.isValidLink(link.getUrl())){
                result=KChartEditLinkStep.INVALID_LINK_URL_ERROR;
            }else{
                result=KChartEditLinkStep.LINK_EDIT_SUCCESS;
            }
        }else{
            result=KChartEditLinkStep.LINK_EDIT_SUCCESS;
        }
        return result;
    }

    private void setupButtons() {
        btn_save = (Button)layout_link_edit.findViewById(R.id.btn_save);
        btn_delete = (Button) layout_link_edit.findViewById(R.id.btn_delete);

        // Save is always available, while delete waits until the row has a saved link.
        CommonUtil.setEnabled(btn_save,true);
        CommonUtil.setEnabled(btn_delete,false);

        btn_save.setOnClickListener(OnButtonClick);
        btn_delete.setOnClickListener(OnButtonClick);
    }
    public void hideKeyBoard(){
        CommonUtil.hideKeyBoard(edit_link);
        CommonUtil.hideKeyBoard(edit_link_title);
    }
}
