/*
 * Stands in for Tracker of the Google Analytics Android SDK v2 (analytics is a service that is not
 * rebuilt here). Only the member the app calls; it does nothing.
 */
package com.google.analytics.tracking.android;

public class Tracker {

	/**
	 * Sends nothing; the library sends a screen view hit.
	 */
	public void trackView(String screen) {
	}
}
