/*
 * An activity that shows one image with pinch zoom up to four times, titled from the intent extras
 * "title" and "imageUrl". Both the back button and the system back key go through backView, which
 * finishes the activity with a slide-right transition.
 */
package com.quavivel.kchartapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavivel.kchartapp.ui.touchgallery.TouchImageView;

public class KChartZoomImageActivity extends Activity {
	private Button btn_back;
	private View.OnClickListener OnButtonClick = 
    	      new View.OnClickListener() { public void onClick(View v) { 
    	    	  switch (v.getId()){
    	    	  	case R.id.btn_back: 
    	    	  				backView();
    	    	  			break;
    	    	  }
    	     }
    	    };

    	    
    	    
	@Override
	public void onBackPressed() {
		backView();
	}	
	
	public void backView()
	{
		finish();
	    // Called right after finish so that the exit uses the push-right animations instead of the
	    // default one.
	    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	    setContentView(R.layout.layout_image_zoom);
	    
	    btn_back = (Button) findViewById(R.id.btn_back);
	    btn_back.setOnClickListener(OnButtonClick);
	    
	    TextView naviTitle = (TextView) findViewById(R.id.txt_navi_title);
	    // The starting intent must carry extras, because they are read without a null check.
	    Bundle extra = getIntent().getExtras();
	    String imageUrl = extra.getString("imageUrl");
	    String title = extra.getString("title");
	    naviTitle.setText(title);
	    
	    TouchImageView img = (TouchImageView) findViewById(R.id.image);
	    // When no URL is given, a placeholder drawable is shown instead of loading an image.
	    if(imageUrl != null){
          KChartMain.getInstance().imageLoader.displayImage(imageUrl, img, KChartMain.options);
        }else {
           img.setImageResource(R.drawable.goods_non);
        } 
	    
	    img.setMaxZoom(4f);
	}
}
