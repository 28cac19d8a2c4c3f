/*
 * A launch screen that reads an optional "action" query parameter from the starting URI, then
 * fetches home data from the API behind a progress dialog anchored at the bottom. On success it
 * passes the parsed home data and the action to KChartMain in a bundle and finishes. On a failure
 * or an unparseable response it shows a network-error dialog whose OK button closes the splash.
 */
package com.quavivel.kchartapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavivel.kchartapp.json.HomeJson;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.StyledProgressDialog;

import org.json.JSONException;

public class Splash extends Activity {
	private StyledProgressDialog dlg;
	/**
	 * This is an empty string when the activity was started without a URI. Android's
	 * getQueryParameter returns null when the URI lacks the parameter.
	 */
	public String action;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);
        
        Uri uri = getIntent().getData();
        action = "";
	    if (uri != null) {
	    	uri.getScheme();
	    	action = uri.getQueryParameter("action");
	   }
        loadHome();
    }
    
    /**
     * OK finishes the splash after a failed load; cancel does nothing.
     */
    CustomDialog.DialogClickListener dialogListener = new CustomDialog.DialogClickListener() {
		@Override
		public void onOkClick() { Splash.this.finish();
		}
		@Override
		public void onCancelClick() {}
	};

	private void loadHome(){
		try {
			dlg = StyledProgressDialog.show (Splash.this, "", "");
			WindowManager.LayoutParams dlgLayoutParmas = dlg.getWindow().getAttributes();
			// With BOTTOM gravity, y is measured upward from the bottom edge, so the dimension
			// resource sets the indicator's height above the bottom of the screen.
			dlgLayoutParmas.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			dlgLayoutParmas.y = 0;
			float bottom = getResources().getDimension(R.dimen.splash_indicator_bottom);
	        dlgLayoutParmas.y = (int) bottom; 
	        dlg.getWindow().setAttributes(dlgLayoutParmas);
	       
	        KChartAPIClient.get("/api/v1/home", null , new AsyncHttpResponseHandler(){
	    		  @Override
	    		  public void onSuccess(String json_string) {
	    			  try {
	    				  HomeJson homeJson = KChartAPIClient.getHomeJson(json_string);
		    			  if(dlg != null && dlg.isShowing()) dlg.dismiss();
	
				    	  Bundle bundle = new Bundle();  
				    	  // putSerializable requires HomeJson to be Serializable for it to travel
				    	  // to KChartMain.
				    	  bundle.putSerializable("homeJson", homeJson);    
		    			  bundle.putString("action", action);
				    	  Intent intent = new Intent(Splash.this, KChartMain.class); 
				    	  intent.putExtras(bundle);
				          startActivity(intent); 
				          // Finishing the splash keeps it off the back stack, so back from
				          // KChartMain does not return here.
				          Splash.this.finish();
	    			  }catch(JSONException e){
	    				  // A parse error takes the same path as a network failure, so it gets the
	    				  // same dialog and the same dismissal.
	    				  onFailure(e, json_string);
	    			  }
	    		  }
	    		  
	    		  @Override
	    		  public void onFailure(Throwable error, String json_string) {
	    			  // A network failure, or an answer that does not parse, closes the progress
	    			  // dialog and leaves the splash open behind a dialog whose button finishes it.
	    			  if(Splash.this.dlg != null && Splash.this.dlg.isShowing()) Splash.this.dlg.dismiss();
	    			  // The local name dlg shadows the progress-dialog field, which is why the
	    			  // dismissal above goes through Splash.this.dlg.
	    			  CustomDialog dlg = new CustomDialog(Splash.this, 
				    				Splash.this.getResources().getString(R.string.general_network_error),
				    				"閉じる");
				        dlg.setDialogListener(dialogListener);
				        dlg.show();
	    		  }
	    	  });  
	        
		} catch (Exception e) {
			// Exceptions thrown while the dialog is set up or the request is started are printed
			// and not rethrown.
			e.printStackTrace();
		}
	}
}
