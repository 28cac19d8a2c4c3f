/*
 * Manages a vertical list of link editor rows, each a KChartLinkEditView that reports saves and
 * delete requests back here through OnSavedListener and OnDeleteListener. The list always holds at
 * least one row: init adds one, and deleteRow adds a fresh row when the last is removed. Rows
 * carry ids from a counter that only grows, so ids are not list positions. The "more" area is
 * shown only when the last row is saved, so users add rows one at a time. Deletion goes through a
 * confirmation dialog and uses the id remembered in deleted_item_index.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavivel.kchartapp.KChartEditLinkStep;
import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.Link;
import com.quavivel.kchartapp.ui.CustomDialog;

import java.util.ArrayList;

public class KChartLinkEditListView extends LinearLayout implements OnSavedListener,OnDeleteListener{
    private LinearLayout layout_link_list,layout_more;
    private LinearLayout container;
    private Button btn_more;

    private ArrayList<KChartLinkEditView> linkEditViews;

    private LayoutInflater mInflater;
    /**
     * Next row id; it is never reset, so ids stay unique even after deletions.
     */
    private int rowIndex = 0;
    private Context mContext;
    /**
     * Holds the row id between onDelete opening the dialog and the OK callback; a later onDelete
     * overwrites it.
     */
    private int deleted_item_index = 0;

    View.OnClickListener OnButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden on every row before the list changes.
            hideKeyBoard();
            switch (v.getId()){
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
    private KChartMain main = KChartMain.getInstance();

    public KChartLinkEditListView(Context context, AttributeSet attrs){
        super(context,attrs);
        mContext = context;
        init(context, attrs);
    }

    public KChartLinkEditListView(Context context) {
        super(context);
        mContext = context;
        init(context,null);
    }

    private void init(Context context, AttributeSet attributeSet){
        linkEditViews = new ArrayList<KChartLinkEditView>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout_link_list = (LinearLayout) mInflater.inflate(R.layout.layout_link_list, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        addView(layout_link_list,params);
        layout_more = (LinearLayout)layout_link_list.findViewById(R.id.layout_more);
        container = (LinearLayout)layout_link_list.findViewById(R.id.container);

        btn_more = (Button)layout_link_list.findViewById(R.id.btn_more);
        btn_more.setOnClickListener(OnButtonClick);

        addNewRow();
    }

    public void addLinks(ArrayList<Link> links) {
        int linksSize = links.size();
        // Adds one row fewer than the number of links because init already created a row, so this
        // assumes exactly one row exists; for 3 links it adds 2 rows, then fills rows 0 to 2 in
        // order.
        for(int i=0; i<linksSize-1;i++){
            addNewRow();
        }
        for(int i=0; i<linksSize;i++){
            KChartLinkEditView e = linkEditViews.get(i);
            e.setLink(links.get(i));
        }
        updateMoreButtonState();
    }

    private void addNewRow() {
        KChartLinkEditView e= new KChartLinkEditView(mContext, new Link(), this);
        e.setIndex(rowIndex);

        linkEditViews.add(e);
        container.addView(e);
        rowIndex++;
        // Only the first row hides its top separator line; this is repeated after every add or
        // delete because the first row may change.
        linkEditViews.get(0).findViewById(R.id.top_line).setVisibility(View.GONE);

    }
    /**
     * i is a row id from setIndex, not a list position.
     */
    private void deleteRow(int i){
        int count = 0;
        for(KChartLinkEditView e : linkEditViews){
            if(e.getIndex() == i){
                linkEditViews.remove(linkEditViews.indexOf(e));
                container.removeView(e);
                // row indexes are unique; stop before the iterator sees the modified list
                break;
            }
            count++;
        }
        // Keeps the list non-empty, which the get(0) below and updateMoreButtonState both require.
        if(linkEditViews.size()==0){
            addNewRow();
        }
        linkEditViews.get(0).findViewById(R.id.top_line).setVisibility(View.GONE);
        updateMoreButtonState();
    }

    @Override
    public void onSaved(int index) {
        updateMoreButtonState();
    }


    @Override
    public void onDelete(int index) {
        CustomDialog dlg = new CustomDialog(mContext, "このリンク情報（タイトルおよびURL）を削除しますか？","削除する", "キャンセル");
        deleted_item_index = index;

        dlg.setDialogListener(onDeleteListener);
        dlg.show();
    }

    /**
     * Returns every row's link, saved or not, with each link's isSaved flag refreshed by getLink.
     */
    public ArrayList<Link> getLinkStates(){
        ArrayList<Link> ll = new ArrayList<Link>();
        for(KChartLinkEditView e : linkEditViews){
                Link l = e.getLink();
                ll.add(l);
        }
        return ll;
    }
    /**
     * Returns only rows that were saved successfully.
     */
    public ArrayList<Link> getLinks(){
        ArrayList<Link> ll = new ArrayList<Link>();
        for(KChartLinkEditView e : linkEditViews){
            if(e.isSaved){
                ll.add(e.getLink());
            }
        }
        return ll;
    }

    /**
     * Stops at the first row whose code is not LINK_EDIT_SUCCESS and returns that code; if every
     * row passes, it returns the last row's success code.
     */
    public int checkLinkEditError(){
        int error = 0;
        for(KChartLinkEditView e : linkEditViews){
            error = e.checkLinkEditError();
            if(error != KChartEditLinkStep.LINK_EDIT_SUCCESS){
                break;
            }
        }
        return error;
    }


    public void hideKeyBoard(){
        for(KChartLinkEditView e : linkEditViews){
            e.hideKeyBoard();
        }
    }


    /**
     * Only the last row decides visibility; the list must be non-empty or get(size-1) fails.
     */
    private void updateMoreButtonState() {
        KChartLinkEditView lastEdit = linkEditViews.get(linkEditViews.size()-1);
        if(!lastEdit.isSaved){
            layout_more.setVisibility(View.GONE);
        }else{
            layout_more.setVisibility(View.VISIBLE);
        }
    }
}
