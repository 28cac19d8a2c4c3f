/*
 * Shows a remote image in a zoomable TouchImageView with an indeterminate horizontal progress bar
 * stacked over it. init builds both children and starts with the image hidden. setUrl hands the
 * URL, the image view and KChartMain.options to the image loader on the KChartMain singleton. Its
 * listener shows the bar while loading and reveals the image only on success. After a failure or
 * cancel the bar is hidden but the image stays hidden.
 */
package com.quavivel.kchartapp.ui.touchgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quavivel.kchartapp.KChartMain;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class UrlTouchImageView extends RelativeLayout {
    public static final String TAG = "KChart";

    protected Context mContext;
    protected TouchImageView mImageView;
    protected ProgressBar mProgressBar;

    public UrlTouchImageView(Context ctx) {
        super(ctx);
        // mContext is set before init because init builds the children with it.
        mContext = ctx;
        init();
    }

    public UrlTouchImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mContext = ctx;
        init();
    }

    public TouchImageView getImageView(){
        return mImageView;
    }

    protected void init() {
        mImageView = new TouchImageView(mContext);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(imageParams);
        // imageParams is the same object just attached, so these margins still take effect.
        imageParams.setMargins(0, 0, 0, 0);
        addView(mImageView);
        mImageView.setVisibility(View.GONE);

        mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Margins are in pixels, 30 on the left and right, keeping the bar off the edges.
        progressParams.setMargins(30, 0, 30, 0);
        mProgressBar.setLayoutParams(progressParams);
        mProgressBar.setIndeterminate(true);
        addView(mProgressBar);
    }

    public void setUrl(String imageUrl){

        KChartMain.getInstance().imageLoader.displayImage(imageUrl, mImageView, KChartMain.options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				mProgressBar.setVisibility(View.VISIBLE);				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				mProgressBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				mImageView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                ((ImageView) view).setImageBitmap(loadedImage);
                // Runs only after the new bitmap is already on screen.
                KChartMain.getInstance().recycleBitmap();
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
                mProgressBar.setVisibility(View.GONE);
			}
		});
    }
}
