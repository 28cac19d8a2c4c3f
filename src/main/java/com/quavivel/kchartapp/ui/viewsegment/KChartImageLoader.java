/*
 * Builds a compound view that shows one picked photo above a caption editor and exposes its image
 * view, editors and buttons as public fields so the caller can wire them. Photos are drawn
 * asynchronously through the shared KChartMain image loader from a local file path. Whether the
 * image view is VISIBLE is the only record of whether a photo has been loaded; initImage clears it
 * and both loading methods set it.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;

public class KChartImageLoader extends LinearLayout {
    private String TAG = "testtest";
    public ImageView img_target;
    public KChartEditText1 edit_caption;
    public EditText edit_content;

    private LinearLayout layout_kchart_imageloader;
    private LayoutInflater mInflater;

    public Button btn_upload;
    public Button btn_delete;
    private TypedArray ar;
    private Context mContext;

    private String photoPath;
    private KChartMain main = KChartMain.getInstance();

    public KChartImageLoader(Context context, AttributeSet attrs){
        super(context,attrs);
        init(context,attrs);
    }
    public KChartImageLoader(Context context) {
        super(context);
        init(context,null);
    }

    private int position=0;

    public void init(Context context, AttributeSet attrs){
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout's own root params are dropped and the params
        // passed to addView below apply instead.
        layout_kchart_imageloader = (LinearLayout) mInflater.inflate(R.layout.layout_kchart_imageloader, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(layout_kchart_imageloader,params);

        img_target = (ImageView)layout_kchart_imageloader.findViewById(R.id.img_target);
        edit_caption = (KChartEditText1)layout_kchart_imageloader.findViewById(R.id.edit_caption);
        // Looked up inside the caption view, not the outer layout, so the caption widget's own
        // layout must contain R.id.edit_content or this field is null.
        edit_content = (EditText)edit_caption.findViewById(R.id.edit_content);

        // Buttons are only located here; click listeners must be attached by the owner through the
        // public fields.
        this.setupButtons();
    }

    public void setupButtons(){
        btn_upload = (Button)layout_kchart_imageloader.findViewById(R.id.btn_upload);
        btn_delete = (Button)layout_kchart_imageloader.findViewById(R.id.btn_delete);
    }

    /**
     * The stored position is kept only in this view; setImage overwrites it as well.
     */
    public void setPosition(int pos){
        position = pos;
    }

    public void onActivityResult(){
        photoPath = main.photoPath;
        img_target.setVisibility(View.VISIBLE);
        KChartMain.getInstance().imageLoader.displayImage("file://" + photoPath, img_target
                , KChartMain.options);
    }

    public void setSubtitle(String title){
        edit_caption.setSubtitle(title);
    }

    public void setImage(String imgPath, int position){
        this.position = position;
        img_target.setVisibility(View.VISIBLE);
        KChartMain.getInstance().imageLoader.displayImage("file://" + imgPath, img_target
                , KChartMain.options);
    }

    public void initImage(){
        img_target.setVisibility(View.GONE);
    }

    /**
     * True after onActivityResult or setImage and false after initImage, since visibility is the
     * only state kept.
     */
    public boolean isImageUpLoaded() {
        return img_target.getVisibility() == View.VISIBLE;
    }

    public void hideKeyBoard() {
        edit_caption.hideKeyBoard();
    }

}
