/*
 * Captures the default display's width and height in pixels and its density scale once at process
 * start, into static fields readable anywhere in the app.
 */
package com.quavivel.kchartapp;

import android.app.Application;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class KChartApplication extends Application {
	public static int width;
	public static int height;
	public static float density;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Display dp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		width = dp.getWidth();
		height = dp.getHeight();
		density = getResources().getDisplayMetrics().density;
	}
}
