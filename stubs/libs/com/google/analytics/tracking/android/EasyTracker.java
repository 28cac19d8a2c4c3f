/*
 * Stands in for EasyTracker of the Google Analytics Android SDK v2 (analytics is a service that is
 * not rebuilt here). Only the members the app calls; they do nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();
	private static final Tracker tracker = new Tracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	/**
	 * Empty here; the library's activityStart reports the activity to Analytics.
	 */
	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
