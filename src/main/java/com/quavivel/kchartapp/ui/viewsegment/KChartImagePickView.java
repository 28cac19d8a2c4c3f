/*
 * Provides a compound view for attaching one image, where the pick button opens a chooser that
 * offers gallery apps plus the camera. The camera writes into a private file named inter_image
 * whose Uri is left in KChartMain.selectedImageUri. The chosen image is expected to come back
 * through setImage, called by the owner after KChartMain receives the SELECT_PHOTO result.
 * intentToken is true only while such a request is pending; it is cleared on setup failure or when
 * an image is set. The pick and delete buttons toggle so that exactly one is enabled: pick while
 * empty, delete while an image is shown, and delete reports this view's index to an
 * OnDeleteListener.
 */
package com.quavivel.kchartapp.ui.viewsegment;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class KChartImagePickView extends LinearLayout {
    private String title;
    private boolean necc;
    private String pickText;
    private String deleteText;
    private Button btn_pick;
    private Button btn_delete;
    private ImageView img_target;
    private TextView txt_title;

    private WeakReference<Bitmap> bitmapImage;

    private int index;
    private OnDeleteListener mDeleteListener;

    private LinearLayout layout_image_pickview;
    private LayoutInflater mInflater;
    private TypedArray ar;

    private Context mContext;
    /**
     * Set when the chooser is launched and cleared by setImage or a failed launch, so outside code
     * can tell a pick is in progress.
     */
    public boolean intentToken = false;

    View.OnClickListener onButtonsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_pick:
                    intentToken = true;
                    Intent pickIntent = new Intent();
                    pickIntent.setType("image/*");
                    pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                    Uri uri;
                    try {
                        // Opening and closing the stream creates an empty private file, so the
                        // camera has a target to write to before its Uri is handed out.
                        FileOutputStream outputStream = mContext.openFileOutput("inter_image", Context.MODE_PRIVATE);
                        outputStream.close();
                        File file = new File(mContext.getFilesDir(), "inter_image");
                        uri = Uri.fromFile(file);
                    } catch (Exception e){
                        intentToken = false;
                        break;
                    }
                    main.selectedImageUri = uri;

                    Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    String pickTitle = "";
                    Intent chooserIntent = Intent.createChooser(pickIntent,pickTitle);
                    // EXTRA_INITIAL_INTENTS puts the camera capture option next to the GET_CONTENT
                    // apps in the same chooser.
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,new Intent[] { takePhotoIntent });
                    main.startActivityForResult(chooserIntent,KChartMain.SELECT_PHOTO);
                    break;
                case R.id.btn_delete:
                    // Deletion is left entirely to the listener; this view does not clear its own
                    // image here.
                    if(mDeleteListener!=null){
                        mDeleteListener.onDelete(index);
                    }
                    break;
            }
            return;
        }
    };
    private KChartMain main = KChartMain.getInstance();

    public KChartImagePickView(Context context, AttributeSet attrs){
        super(context,attrs);
        mContext = context;
        init(context,attrs);
    }

    public KChartImagePickView(Context context) {
        super(context);
        mContext = context;
        init(context,null);
    }

    private void init(Context context, AttributeSet attrs) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout_image_pickview = (LinearLayout) mInflater.inflate(R.layout.layout_image_pickview, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(layout_image_pickview,params);

        btn_pick = (Button)layout_image_pickview.findViewById(R.id.btn_pick);
        btn_delete = (Button)layout_image_pickview.findViewById(R.id.btn_delete);
        img_target = (ImageView)layout_image_pickview.findViewById(R.id.img_target);
        txt_title= (TextView)layout_image_pickview.findViewById(R.id.txt_title);

        btn_pick.setOnClickListener(onButtonsClick);
        btn_delete.setOnClickListener(onButtonsClick);

        // Delete starts disabled because no image is shown yet.
        CommonUtil.setEnabled(btn_delete, false);
        if(attrs!=null){
            // Attributes are read by styleable position: 0 title, 1 required flag, 2 pick label, 3
            // delete label, so the declared order must stay in step.
            ar = context.obtainStyledAttributes(attrs, R.styleable.KChartImagePickView);
            // XML으로 받은 속성들을 받아옴
            title = ar.getString(0);
            // A missing title becomes "", which addNeccessaryText relies on when it calls
            // title.length().
            if (title == null) title = "";
            necc = ar.getBoolean(1, false);
            pickText = ar.getString(2);
            deleteText = ar.getString(3);
            ar.recycle();
        }
        if(CommonUtil.checkNull(title)){
            txt_title.setVisibility(View.GONE);
        } else {
            txt_title.setText(title);
        }
        // Both labels are replaced only when a pick label is given, so a delete label on its own
        // is ignored.
        if(!CommonUtil.checkNull(pickText)){
            btn_pick.setText(pickText);
            btn_delete.setText(deleteText);
        }
        // Without attrs, necc stays false, so the marker is never added.
        if(necc){
            addNeccessaryText();
        }
    }

    private void addNeccessaryText() {
        // The span covers exactly the four characters " *必須"; for a title such as "Photo" (length
        // 5) the text is "Photo *必須" and characters 5 to 9 get the colour.
        int prevLength = title.length();
        SpannableStringBuilder sp = new SpannableStringBuilder(title+" *必須");
        sp.setSpan(new ForegroundColorSpan(0xffcc3333), prevLength, prevLength+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_title.setText(sp);
    }

    public void setImage(Uri uri) {
        img_target.setVisibility(View.VISIBLE);
        try {
            // If decoding throws, the stack trace is printed and the old bitmap stays, but the
            // view is still made visible and the buttons still switch.
            img_target.setImageBitmap(ImageUtil.decodeUri(main, uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        intentToken = false;
        CommonUtil.setEnabled(btn_delete,true);
        CommonUtil.setEnabled(btn_pick,false);
    }

    public void setImage(Bitmap bitmap){
        // Only a weak reference is kept here; the image view holds the bitmap strongly once it is
        // set.
        bitmapImage = new WeakReference<Bitmap>(bitmap);
        img_target.setVisibility(View.VISIBLE);
        img_target.setImageBitmap(bitmapImage.get());
        intentToken = false;
        CommonUtil.setEnabled(btn_delete,true);
        CommonUtil.setEnabled(btn_pick,false);
    }

    /**
     * The drawable is detached before its bitmap is recycled so the view never draws a recycled
     * bitmap; the cast requires the current drawable to be a BitmapDrawable.
     */
    public void recycle() {
        if(img_target != null){
            BitmapDrawable drawable = (BitmapDrawable) img_target.getDrawable();
            Bitmap oldBitmap = null;
            if (drawable != null) {
                oldBitmap = drawable.getBitmap();
            }
            img_target.setImageDrawable(null);
            if (oldBitmap != null) {
                oldBitmap.recycle();
            }
        }
    }


    /**
     * Only detaches the drawable; unlike recycle, it leaves the bitmap itself untouched.
     */
    public void hideImage() {
        img_target.setVisibility(View.GONE);
        img_target.setImageDrawable(null);
    }


    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.mDeleteListener = onDeleteListener;
    }
    public void setIndex(int index){
        this.index = index;
    }
    /**
     * Returns the view to its empty state, with the image hidden, delete disabled and pick
     * enabled.
     */
    public void refreshView() {
        hideImage();
        CommonUtil.setEnabled(btn_delete, false);
        CommonUtil.setEnabled(btn_pick,true);
    }
}
